/*
 * Callback that receives the sort key chosen in SortOrderPicker.
 */
package com.zenvidex.starme;

public interface SortOrderPickerListener {
	void onPickerButtonClicked(String sortOrder);
}
