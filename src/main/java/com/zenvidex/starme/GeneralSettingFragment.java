/*
 * Shows the signed-in user's general settings and hands taps to the host activity's fragment
 * stack. onCreateView inflates the layout and registers this fragment as the click listener for
 * the back button and the name and photo rows. onResume fills in the name, photo, e-mail and app
 * version from the host, so onAttach must already have stored the host.
 */
package com.zenvidex.starme;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class GeneralSettingFragment extends Fragment implements View.OnClickListener {
	/**
	 * Set in onAttach, where the cast means the host must be a MainActivity or attaching throws
	 * ClassCastException.
	 */
	private MainActivity mActivity = null;
	/**
	 * Kept so that onResume can find the value views after onCreateView has returned.
	 */
	private View mRootView = null;

	public static GeneralSettingFragment newInstance() {
		GeneralSettingFragment fragment = new GeneralSettingFragment();
		return fragment;
	}

	public GeneralSettingFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mRootView = inflater.inflate(R.layout.general_setting_fragment, container,
				false);

		Button backButton = (Button) mRootView.findViewById(R.id.general_setting_back_button);
		backButton.setOnClickListener(this);

		TextView nameOption = (TextView) mRootView.findViewById(R.id.general_name_option);
		nameOption.setOnClickListener(this);

		TextView photoOption = (TextView) mRootView.findViewById(R.id.general_photo_option);
		photoOption.setOnClickListener(this);

		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Values are read again on every resume, not once in onCreateView, so changes made on the
		// pushed edit screens appear when the user comes back here.
		CurrentUserData user = mActivity.getCurrentUser();
		
		TextView nameView = (TextView) mRootView.findViewById(R.id.general_name_value);
		nameView.setText(user.mName);
		
		ImageView image = (ImageView) mRootView.findViewById(R.id.general_photo_value);
		String imageURL = user.getImageURL(null);
		ImageLoader imageLoader = new ImageLoader(mActivity.getApplicationContext());
		imageLoader.DisplayImage(imageURL, image);

		TextView emailView = (TextView) mRootView.findViewById(R.id.general_email_value);
		emailView.setText(user.mUserName);
		
		TextView versionView = (TextView) mRootView.findViewById(R.id.general_version_value);
		PackageManager manager = mActivity.getPackageManager();
		// If the package manager cannot find this app's own package, the label falls back to the
		// fixed text "1.0.0".
		try {
			PackageInfo info = manager.getPackageInfo(mActivity.getPackageName(), 0);
			String versionName = info.versionName;
			versionView.setText(versionName);
		} catch (PackageManager.NameNotFoundException ex) {
			versionView.setText("1.0.0");
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		this.mActivity = (MainActivity) activity;
	}

	@Override
	public void onClick(View view) {
		// Only the three views registered in onCreateView reach here; any other id matches no case
		// and does nothing.
		switch (view.getId()) {
		case R.id.general_setting_back_button:
			mActivity.popFragmentFromBackStack();
			break;
		case R.id.general_name_option:
			mActivity.pushFragmentToStack(EditNameFragment.newInstance());
			break;
		case R.id.general_photo_option:
			mActivity.pushFragmentToStack(EditPhotoFragment.newInstance());
			break;
		}

	}
}
