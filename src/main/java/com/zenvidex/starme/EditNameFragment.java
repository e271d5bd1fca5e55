/*
 * Lets the user edit their display name and posts it to the gateway under their user name. The
 * activity, captured in onAttach, supplies the current name, the access token and the progress
 * dialog. When the request ends, the dialog closes and the previous screen returns, whether or not
 * the update worked.
 */
package com.zenvidex.starme;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

public class EditNameFragment extends Fragment implements View.OnClickListener
{
	private MainActivity mActivity;
	private EditText mNameField;

	public static EditNameFragment newInstance()
	{
		return new EditNameFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.edit_name_fragment, container, false);

		Button backButton = (Button) rootView.findViewById(R.id.edit_name_back_button);
		backButton.setOnClickListener(this);

		Button updateButton = (Button) rootView.findViewById(R.id.edit_name_update_button);
		updateButton.setOnClickListener(this);

		mNameField = (EditText) rootView.findViewById(R.id.edit_name_editText);
		// The current user must be loaded before this screen opens.
		mNameField.setText(mActivity.getCurrentUser().mName);
		return rootView;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		mActivity = (MainActivity) activity;
	}

	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.edit_name_back_button:
			mActivity.popFragmentFromBackStack();
			break;
		case R.id.edit_name_update_button:
			updateName(mNameField.getText().toString());
			break;
		}
	}

	/**
	 * name is final so the listener can store it once the server accepts it.
	 */
	private void updateName(final String name)
	{
		mActivity.startProgressDialog("Updating server ...");

		HTTPAccess access = new HTTPAccess();
		access.setURL("users/name/" + mActivity.getCurrentUserName());
		access.setMode(HTTPAccess.HTTPAccessMode.HTTP_ACCESS_MODE_POST_NO_RETURN);
		access.useGzip(false);
		access.setAccessToken(mActivity.getAccessToken());
		access.setListener(new ActionListener()
		{
			public void onDone(boolean isSuccess)
			{
				mActivity.stopProgressDialog();
				// The local copy changes only on success, so a failed update keeps the old name in
				// the current user.
				if (isSuccess)
					mActivity.getCurrentUser().mName = name;
				mActivity.popFragmentFromBackStack();
			}
		});
		access.addNameValue("name", name);
		access.executeNonBlocking();
	}
}
