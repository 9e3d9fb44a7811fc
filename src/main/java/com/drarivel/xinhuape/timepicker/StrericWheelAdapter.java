/*
 * Holds a fixed string array for WheelView; the count and the lookup read the array directly, so
 * an index outside it throws.
 */
package com.drarivel.xinhuape.timepicker;

/**
 * 滚轮的数据：一组字符串
 */
public class StrericWheelAdapter {
	private String[] strContents;

	public StrericWheelAdapter(String[] strContents) {
		this.strContents = strContents;
	}

	public int getItemsCount() {
		return strContents.length;
	}

	public String getItem(int index) {
		return strContents[index];
	}
}
