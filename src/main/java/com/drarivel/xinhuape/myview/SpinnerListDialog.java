/*
 * Shows a list of strings in a dialog; tapping a row closes the dialog and passes that row's
 * string to the ShowSpinner callback. The dialog is also handed to the adapter.
 */
package com.drarivel.xinhuape.myview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drarivel.xinhuape.R;
import com.drarivel.xinhuape.adapter.DiaologSpinnerAdapter;

import java.util.List;

/**
 * 列表选择对话框：点击一项后关闭并回调选中的文字
 */
public class SpinnerListDialog {

	public interface ShowSpinner {
		void enter(String txt);
	}

	public static void ShowDialogSpinner(Context context, final List<String> list,
			final ShowSpinner showSpinner) {
		final Dialog dialog = new Dialog(context, R.style.MyDialog);
		dialog.setContentView(R.layout.spinner_dialog);
		ListView lv = (ListView) dialog.findViewById(R.id.lv_spinner);
		lv.setAdapter(new DiaologSpinnerAdapter(context, R.layout.item_spinner_dialog, list, dialog));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				// position indexes the same list given to the adapter. showSpinner is called
				// without a null check, so callers must pass one.
				showSpinner.enter(list.get(position));
			}
		});
		dialog.show();
	}
}
