/*
 * Shows the StarMe settings screen: three switches start from the current user's flags, and the
 * back button pops this screen off the activity's fragment stack. Android calls onAttach before
 * onCreateView, and onCreateView relies on the activity reference that onAttach stores to read the
 * user.
 */
package com.zenvidex.starme;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

public class StarMeSettingFragment extends Fragment implements View.OnClickListener {

    /**
     * This is set in onAttach, and the cast there means the host must be a MainActivity or
     * attaching throws ClassCastException.
     */
    private MainActivity        mActivity;
    private TextView			mDistanceText;
    
    public static StarMeSettingFragment newInstance() {
        StarMeSettingFragment fragment = new StarMeSettingFragment ();

        return fragment;
    }

    public StarMeSettingFragment() {
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.starme_setting_fragment, container, false);
        
        Button backButton = (Button)rootView.findViewById(R.id.starme_setting_back_button);
		backButton.setOnClickListener(this);
		
		// The switch states are only read from the user here; no listener is attached, so toggling
		// a switch does not change the user object.
		CurrentUserData user = mActivity.getCurrentUser();
		
		Switch starMeSwitch = (Switch)rootView.findViewById(R.id.switch_starme);
		starMeSwitch.setChecked(user.mStarMe);
		
		Switch showLocationSwitch = (Switch)rootView.findViewById(R.id.switch_show_location);
		showLocationSwitch.setChecked(user.mShowLocation);
		
		Switch showStoreNameSwitch = (Switch)rootView.findViewById(R.id.switch_show_storename);
		showStoreNameSwitch.setChecked(user.mShowStore);
		
		mDistanceText = (TextView)rootView.findViewById(R.id.starme_setting_distance_text);
		mDistanceText.setOnClickListener(this);
		
		return rootView;
    }
    
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    mActivity = (MainActivity)activity;
	}

	@Override
	public void onClick(View view) {
		// The distance text also sends its clicks here, but its id matches no case, so those
		// clicks end in default.
		switch (view.getId()) {
		case R.id.general_name_option:
			mActivity.pushFragmentToStack(EditNameFragment.newInstance());
	        break;
	        
		case R.id.general_photo_option:
			mActivity.pushFragmentToStack(EditPhotoFragment.newInstance());
	        break;

		case R.id.starme_setting_back_button:
			mActivity.popFragmentFromBackStack();
	        break;
	        
		default:
			break;
		} 
	}
}
