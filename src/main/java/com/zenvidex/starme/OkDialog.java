package com.zenvidex.starme;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

// A message with an OK button.
public class OkDialog extends DialogFragment {
	/**
	 * The system recreates the dialog through this constructor, then reads the title and message
	 * back from the arguments.
	 */
	public OkDialog() {
	}

	// Title and message are kept in the arguments, which the system hands back when it recreates the dialog
	public OkDialog(String title, String message) {
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		setArguments(args);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// OK has no listener, so it only closes the dialog.
		return new AlertDialog.Builder(getActivity()).setTitle(getArguments().getString("title")).setMessage(getArguments().getString("message"))
				.setPositiveButton("OK", null).create();
	}
}
