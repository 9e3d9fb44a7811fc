/*
 * Feeds a dialog list whose items are string maps. It shows each item's "name" value in the
 * tv_spinner_name TextView of the resitem layout, which is inflated into a new LinearLayout for
 * fresh rows. A recycled row is cast back to LinearLayout and only its text changes. The list is
 * stored as given and must not be null. Item ids are the positions.
 */
package com.drarivel.xinhuape.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivel.xinhuape.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DiaologSpinnerAdapterTwo extends BaseAdapter {
	private ArrayList<HashMap<String, String>> list;
	private int resitem;
	private ListView listView;
	private Dialog dialog;

	private Context ctx;

	public DiaologSpinnerAdapterTwo(Context context, int resitem,
			ArrayList<HashMap<String, String>> list, Dialog dialog) {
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
			// Every row is a LinearLayout wrapper, so the cast of a recycled listLayout below
			// holds.
			row = new LinearLayout(ctx);
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(resitem, row, true);
		} else {
			row = (LinearLayout) listLayout;
		}
		TextView tvName = (TextView) row.findViewById(R.id.tv_spinner_name);

		// An item without a "name" key passes null to setText.
		tvName.setText(list.get(position).get("name"));
		
		return row;
	}

}
