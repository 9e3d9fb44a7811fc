/*
 * Callback for click and long click that passes the view and a caller-chosen int type.
 */
package com.drarivel.xinhuape.utils;

import android.view.View;

public interface MyClick {

	public void myClick(View v, int type);

	public void myLongClick(View v, int type);
}
