/*
 * Shows the user's two personalization switches, seeded from the activity's current-user data, and
 * posts each change to the server. The MainActivity reference captured in onAttach is used by
 * onCreateView and by both listeners, so the fragment only works inside that activity. The back
 * button pops this fragment off the activity's back stack.
 */
package com.zenvidex.starme;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

//////////////////////////////////////////////////////////////////////////////////////////////////
// PersonalizeSettingFragment
//////////////////////////////////////////////////////////////////////////////////////////////////
public class PersonalizeSettingFragment extends Fragment implements View.OnClickListener,
																	CompoundButton.OnCheckedChangeListener
{
    private MainActivity mActivity;
	private View mRootView;

	public static PersonalizeSettingFragment newInstance()
	{
		PersonalizeSettingFragment myFragment = new PersonalizeSettingFragment();
		return myFragment;
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        View rootView = inflater.inflate(R.layout.personalize_pro_setting_fragment, container, false);

	    Button backButton = (Button)rootView.findViewById(R.id.personalize_setting_back_button);
	    backButton.setOnClickListener(this);

	    // get current user data
	    CurrentUserData currentUser = mActivity.getCurrentUser();

	    Switch starmeSwitch = (Switch)rootView.findViewById(R.id.switch_starme);
	    // The initial state is set before the listener is attached, so this seeding does not fire
	    // onCheckedChanged and send an update.
	    starmeSwitch.setChecked(currentUser.mStarMe);

	    starmeSwitch.setOnCheckedChangeListener(this);

	    Switch allowFollowSwitch = (Switch)rootView.findViewById(R.id.switch_allow_follow);
	    allowFollowSwitch.setChecked(currentUser.mAllowFollow);

	    allowFollowSwitch.setOnCheckedChangeListener(this);

	    return rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The cast throws ClassCastException for any other host activity; onCreateView relies on
		// this field, and the Fragment lifecycle runs onAttach first.
		mActivity = (MainActivity) activity;
	}

	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.personalize_setting_back_button:
				mActivity.popFragmentFromBackStack();
				break;
		}
	}

	public void onCheckedChanged(CompoundButton button, boolean isChecked)
	{
		// The server receives the flag as the text "1" or "0" rather than a boolean.
		String value = "0";
		if (isChecked)
			value = "1";

		String name = null;
		String url = null;
		// For user name U, turning the star-me switch on posts starme=1 to "starme/U"; turning the
		// follow switch off posts followSetting=0 to "users/followSetting/U".
		switch (button.getId())
		{
			case R.id.switch_starme:
				name = "starme";
				url = name + "/" + mActivity.getCurrentUserName();
				break;
			case R.id.switch_allow_follow:
				name = "followSetting";
				url = "users/" + name + "/" + mActivity.getCurrentUserName();
				break;
			// Any other checkable view is ignored and nothing is sent.
			default:
				return;
		}

	    HTTPAccess access = new HTTPAccess();
	    access.setURL(url);

	    access.setMode(HTTPAccess.HTTPAccessMode.HTTP_ACCESS_MODE_POST_NO_RETURN);
	    access.useGzip(false);
	    access.setAccessToken(mActivity.getAccessToken());
	    // With no listener and the no-return POST mode, the switch is never told whether the
	    // update reached the server.
	    access.setListener(null);

	    access.addNameValue(name, value);
	    access.executeNonBlocking();
	}
}
