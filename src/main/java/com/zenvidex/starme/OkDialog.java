package com.zenvidex.starme;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

// A message with an OK button.
public class OkDialog extends DialogFragment {
	private String mTitle;
	private String mMessage;

	public OkDialog() {
	}

	public OkDialog(String title, String message) {
		mTitle = title;
		mMessage = message;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setTitle(mTitle).setMessage(mMessage)
				.setPositiveButton("OK", null).create();
	}
}
