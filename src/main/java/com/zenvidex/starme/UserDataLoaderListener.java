/*
 * Callback that receives the loaded user list once loading finishes.
 */
package com.zenvidex.starme;

import java.util.List;

public interface UserDataLoaderListener {
	public void onDataLoaded(List userList);
}
