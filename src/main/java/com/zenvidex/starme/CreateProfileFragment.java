/*
 * Shows the user's job title for editing. On Create it posts a work profile built from the
 * signed-in user's name, company and image, the edited title and the activity's stored location.
 * The activity is captured in onAttach, which runs before onCreateView reads the current user from
 * it. A progress dialog blocks the screen while the request runs; the listener then closes the
 * dialog and returns to the previous screen.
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

//////////////////////////////////////////////////////////////////////////////////////////////////
// CreateProfileFragment: creates the work profile, as the LinkedIn registration does
//////////////////////////////////////////////////////////////////////////////////////////////////
public class CreateProfileFragment extends Fragment implements View.OnClickListener
{
	private MainActivity mActivity;
	private EditText mJobTitle;

	public static CreateProfileFragment newInstance()
	{
		return new CreateProfileFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.create_profile_fragment, container, false);

		Button backButton = (Button) rootView.findViewById(R.id.create_profile_back_button);
		backButton.setOnClickListener(this);

		Button createButton = (Button) rootView.findViewById(R.id.create_profile_create_button);
		createButton.setOnClickListener(this);

		mJobTitle = (EditText) rootView.findViewById(R.id.create_profile_jobtitle);
		// The title is prefilled from the current user, so getCurrentUser must already be set when
		// this screen opens.
		mJobTitle.setText(mActivity.getCurrentUser().mTitle);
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
		case R.id.create_profile_back_button:
			mActivity.popFragmentFromBackStack();
			break;
		case R.id.create_profile_create_button:
			createProfile();
			break;
		}
	}

	private void createProfile()
	{
		CurrentUserData user = mActivity.getCurrentUser();
		// Taken from the activity's last setLocation call, or 0.0 if it was never called.
		String longitude = String.valueOf(mActivity.getLongitude());
		String latitude = String.valueOf(mActivity.getLatitude());
		mActivity.startProgressDialog("Updating server ...");

		HTTPAccess httpAccess = new HTTPAccess();
		httpAccess.setURL("profiles");
		httpAccess.setMode(HTTPAccess.HTTPAccessMode.HTTP_ACCESS_MODE_POST_NO_RETURN);
		httpAccess.useGzip(false);
		httpAccess.setAccessToken(mActivity.getAccessToken());
		httpAccess.setListener(new ActionListener()
		{
			public void onDone(boolean isSuccess)
			{
				mActivity.stopProgressDialog();
				// This runs on success and failure alike, so the cached profile list is dropped
				// either way and the screen closes.
				mActivity.getCurrentUser().mProfiles = null;
				mActivity.popFragmentFromBackStack();
			}
		});
		httpAccess.addNameValue("username", user.mUserName);
		// The same position is sent twice: as the [longitude,latitude] string here and as the
		// separate lon and lat fields below.
		httpAccess.addNameValue("loc", mActivity.getLocationString());
		httpAccess.addNameValue("profile", "work");
		httpAccess.addNameValue("address", "currentLocation");
		httpAccess.addNameValue("company", user.mCompany);
		httpAccess.addNameValue("profileImage", user.mImage);
		httpAccess.addNameValue("image", user.mImage);
		// Read at click time, so edits made after the screen opened are included.
		httpAccess.addNameValue("jobTitle", mJobTitle.getText().toString());
		httpAccess.addNameValue("status", "on");
		httpAccess.addNameValue("approved", "YES");
		httpAccess.addNameValue("create", "0");
		httpAccess.addNameValue("lon", longitude);
		httpAccess.addNameValue("lat", latitude);
		httpAccess.executeNonBlocking();
	}
}
