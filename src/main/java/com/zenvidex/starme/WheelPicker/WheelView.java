/*
 * Shows an adapter's item texts as a wheel by using the platform NumberPicker. Each item's index
 * serves as the picker value, and setCurrentItem and getCurrentItem simply set and read that
 * value.
 */
package com.zenvidex.starme.WheelPicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.zenvidex.starme.WheelPicker.adapters.ArrayWheelAdapter;

// A wheel of text items: the platform's NumberPicker showing an adapter's texts.
public class WheelView extends NumberPicker {
	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// NumberPicker always shows three rows.
	public void setVisibleItems(int count) {
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		String[] texts = new String[adapter.getItemsCount()];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = adapter.getItemText(i);
		}
		// Clearing the old texts before changing the range keeps the picker from indexing the
		// previous, possibly shorter, array. An adapter with no items gives a maximum of -1, which
		// NumberPicker rejects.
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(texts.length - 1);
		setDisplayedValues(texts);
	}

	public void setCurrentItem(int index) {
		setValue(index);
	}

	public int getCurrentItem() {
		return getValue();
	}
}
