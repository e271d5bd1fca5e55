/*
 * Callback for a finished request, told only whether it succeeded.
 */
package com.zenvidex.starme;

public interface ActionListener {
	void onDone(boolean isSuccess);
}
