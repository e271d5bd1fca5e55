/*
 * Receives the colleague, category and option chosen in ObjectPicker.
 */
package com.zenvidex.starme;

public interface ObjectPickerListener {
	void onPickerButtonClicked(UserData user, String objectCategory, String objectName);
}
