/*
 * Builds the signed-in session from the token and user name in the starting Intent, then shows the
 * home screen in the container. Drawer items change screens in one of two ways: top-level screens
 * replace the container after clearing the back stack, while settings screens are pushed so that
 * popFragmentFromBackStack returns to the previous one. The activity also holds what its fragments
 * share: the current user, token, last location, one reusable progress dialog and the photo picker
 * that receives activity results.
 */
package com.zenvidex.starme;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

// The signed-in screen: a drawer menu over the container that shows one screen at a time.
public class MainActivity extends FragmentActivity {
	StarOptions mStarOptions;
	private AccessTokens mToken;
	private String mUserName;
	private CurrentUserData mCurrentUser;
	private UserDB mUserDB;
	private HomeFragment mHomeFragment;
	private SuperstarData mSuperstar;
	private UpdateLocation mUpdateLocation;
	private PhotoPicker mPhotoPicker;
	private ProgressDialog mProgressDialog;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerMenu;
	private double mLatitude;
	private double mLongitude;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// LoginActivity.processLogin sets both extras. The token must be in hand before UserDB and
		// the star options are built from it.
		mToken = (AccessTokens) getIntent().getSerializableExtra("token");
		mUserName = getIntent().getStringExtra("username");
		mUserDB = new UserDB(this, mToken);
		// Kept as one instance, so returning home reuses the same fragment instead of creating a
		// new one.
		mHomeFragment = HomeFragment.newInstance(mUserDB);
		mSuperstar = new SuperstarData();
		mStarOptions = new StarOptions();
		mStarOptions.load(mToken);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerMenu = (ListView) findViewById(R.id.drawer_menu);
		mDrawerMenu.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.drawer_menu_items)));
		mDrawerMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mDrawerLayout.closeDrawer(mDrawerMenu);
				onMenuItem(position);
			}
		});

		backToHomeFragment();
	}

	// In the order of the drawer_menu_items array
	private void onMenuItem(int position) {
		// Items 5 to 7 are pushed onto the back stack; items 0 to 4 and 8 clear it.
		switch (position) {
		case 0: backToHomeFragment(); break;
		case 1: showFragment(SuperstarFragment.newInstance()); break;
		case 2: showFragment(SummaryFragment.newInstance()); break;
		case 3: showFragment(ProfileFragment.newInstance()); break;
		case 4: switchToRssFragment(); break;
		case 5: pushFragmentToStack(GeneralSettingFragment.newInstance()); break;
		case 6: pushFragmentToStack(StarMeSettingFragment.newInstance()); break;
		case 7: pushFragmentToStack(PersonalizeSettingFragment.newInstance()); break;
		case 8: showFragment(TermsFragment.newInstance()); break;
		default: break;
		}
	}

	private void showFragment(Fragment fragment) {
		FragmentManager manager = getSupportFragmentManager();
		// Pops every back-stack entry. For example, after Home and then a pushed settings screen,
		// choosing Summary drops the settings entry and replaces the container, so Back cannot
		// return to settings.
		manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		manager.beginTransaction().replace(R.id.container, fragment).commit();
	}

	public void onClickDrawerButton(View view) {
		mDrawerLayout.openDrawer(mDrawerMenu);
	}

	public void pushFragmentToStack(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
	}

	public void popFragmentFromBackStack() {
		getSupportFragmentManager().popBackStack();
	}

	public void switchToRssFragment() {
		showFragment(RSSFragment.newInstance());
	}

	public void backToHomeFragment() {
		showFragment(mHomeFragment);
	}

	public CurrentUserData getCurrentUser() {
		return mCurrentUser;
	}

	// FirstTimeLoader calls it from its background thread.
	public void setCurrentUserData(CurrentUserData user) {
		// Assigned on the calling background thread. UpdateLocation is built on the UI thread, and
		// the null check limits that to the first call.
		mCurrentUser = user;
		runOnUiThread(new Runnable() {
			public void run() {
				if (mUpdateLocation == null) {
					mUpdateLocation = new UpdateLocation(MainActivity.this);
				}
			}
		});
	}

	public String getCurrentUserName() {
		return mUserName;
	}

	public AccessTokens getAccessToken() {
		return mToken;
	}

	public SuperstarData getSuperstar() {
		return mSuperstar;
	}

	public void setLocation(double latitude, double longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	// As the gateway stores locations: [longitude,latitude]
	public String getLocationString() {
		// For longitude -0.1 and latitude 51.5 this gives "[-0.1,51.5]"; both values are 0.0 until
		// setLocation is called.
		return "[" + mLongitude + "," + mLatitude + "]";
	}

	public void setPhotoPicker(PhotoPicker picker) {
		mPhotoPicker = picker;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the photo picker receives results; with none registered, results are dropped after
		// the superclass call.
		if (mPhotoPicker != null) {
			mPhotoPicker.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void startProgressDialog(String message) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			// Not cancelable, so Back cannot dismiss it while a request is pending; only
			// stopProgressDialog closes it.
			mProgressDialog.setCancelable(false);
		}
		mProgressDialog.setMessage(message != null ? message : "Loading, please wait...");
		// A second start while the dialog is showing only changes its message, so the single
		// dialog is reused.
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	public void stopProgressDialog() {
		// Does nothing if no dialog was ever started.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
}
