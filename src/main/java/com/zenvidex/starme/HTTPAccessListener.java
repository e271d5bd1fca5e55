/*
 * Callback interface with two methods: one receives a JSONArray, the other a boolean completion
 * status.
 */
package com.zenvidex.starme;

import org.json.JSONArray;

public interface HTTPAccessListener {
	public abstract void onProcessJSONArray(JSONArray jsonResult);
	public abstract void onDoneAccess(boolean status);
}
