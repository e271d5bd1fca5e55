/*
 * Holds an array of items for a WheelView, which shows each item's toString text.
 */
package com.zenvidex.starme.WheelPicker.adapters;

import android.content.Context;

// The items of a WheelView.
public class ArrayWheelAdapter<T> {
	private T[] mItems;

	public ArrayWheelAdapter(Context context, T[] items) {
		// The array is stored, not copied.
		mItems = items;
	}

	public int getItemsCount() {
		return mItems.length;
	}

	public String getItemText(int index) {
		// A null element throws here.
		return mItems[index].toString();
	}
}
