package com.zenvidex.starme;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

// Asks to confirm; OK reports RESULT_OK to the target fragment's onActivityResult.
public class ConfirmDialog extends DialogFragment {
	/**
	 * The system recreates dialog fragments through this no-argument constructor, then reads the
	 * title and message back from the arguments.
	 */
	public ConfirmDialog() {
	}

	// Title and message are kept in the arguments, which the system hands back when it recreates the dialog
	public ConfirmDialog(Fragment fragment, String title, String message) {
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		setArguments(args);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setTitle(getArguments().getString("title")).setMessage(getArguments().getString("message"))
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The caller must set a target fragment first, or this is null. Cancel has
						// no listener, so the target only ever hears about OK.
						getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
					}
				})
				.setNegativeButton("Cancel", null).create();
	}
}
