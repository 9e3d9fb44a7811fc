/*
 * Feeds a dialog list of plain strings. Each row is a new LinearLayout into which the resitem
 * layout is inflated, and that layout must contain a TextView with id tv_spinner_name to receive
 * the item's text. A recycled row is cast back to LinearLayout and only its text is replaced. The
 * list is stored as given, so it must not be null. Item ids are the positions.
 */
package com.drarivel.xinhuape.adapter;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivel.xinhuape.R;

import java.util.List;

public class DiaologSpinnerAdapter extends BaseAdapter {
	private List<String> list;
	private int resitem;
	private ListView listView;
	private Dialog dialog;

	private Context ctx;

	public DiaologSpinnerAdapter(Context context, int resitem,
			List<String> list, Dialog dialog) {
		this.resitem = resitem;
		this.list = list;
		this.dialog = dialog;
		ctx = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View listLayout, ViewGroup parent) {
		LinearLayout row;
		if (listLayout == null) {
			// Wrapping the inflated layout in a new LinearLayout makes every row a LinearLayout,
			// which the cast on recycled rows relies on.
			row = new LinearLayout(ctx);
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(resitem, row, true);
		} else {
			row = (LinearLayout) listLayout;
		}
		TextView tvName = (TextView) row.findViewById(R.id.tv_spinner_name);

		// Logs each item's text at info level every time a row is bound.
		Log.i(">>>>>>>>>>>>>>>>>>>", list.get(position).toString());
		tvName.setText(list.get(position).toString());
		
		return row;
	}

}
