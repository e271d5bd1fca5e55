/*
 * Lists the current user's profiles, loading them once from the server and caching them on the
 * current-user data so later visits reuse them. When the list is empty, the adapter shows a single
 * placeholder row whose button opens profile creation. A profile row opens the profile editor. The
 * header button, the placeholder button and every row all report clicks to this fragment's
 * onClick.
 */
package com.zenvidex.starme;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

//////////////////////////////////////////////////////////////////////////////////////////////////
// ProfileFragment
//////////////////////////////////////////////////////////////////////////////////////////////////
public class ProfileFragment extends Fragment implements View.OnClickListener
{
    private MainActivity mActivity;
	private ProfileListAdapter mAdapter;
	private ListView mListView;
	private HTTPAccess mHTTPAccess;
	/**
	 * The fragment itself, so the inner adapter can register it as the click listener on the rows
	 * it builds.
	 */
	private ProfileFragment mProfileFragment;
	/**
	 * Holds the profile while its load is in flight; the callback adds it to the cached list on
	 * success.
	 */
	private ProfileData mTempProfile;
	private List<ProfileData> mProfiles;

	public static ProfileFragment newInstance()
	{
		ProfileFragment myFragment = new ProfileFragment();
		return myFragment;
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        View rootView = inflater.inflate(R.layout.profile_fragment, container, false);

	    Button menuButton = (Button)rootView.findViewById(R.id.profile_content_button);
	    menuButton.setOnClickListener(this);

        mActivity = (MainActivity)getActivity();
		mProfileFragment = this;

		return rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		mProfiles = mActivity.getCurrentUser().mProfiles;

		if (mProfiles == null)
		{
			mActivity.startProgressDialog(null);
			// The empty list is stored before the request starts, so the cache is no longer null
			// and a later onResume shows the cached list instead of loading again. If the load
			// fails, the list stays empty and the placeholder row appears.
			mActivity.getCurrentUser().mProfiles = new ArrayList<ProfileData>();
			mTempProfile = new ProfileData();
			mTempProfile.load(mActivity, new ActionListener()
			{
				public void onDone(boolean success)
				{
					if (success)
					{
						mActivity.getCurrentUser().mProfiles.add(mTempProfile);
						mProfiles = mActivity.getCurrentUser().mProfiles;
						mTempProfile = null;
					}

					// Runs on failure too, so the list is built and the progress dialog closes
					// either way.
					setupProfileList();

					mActivity.stopProgressDialog();
				}
			});
		}
		else
			setupProfileList();
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}

	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.empty_profile_create_button:
				mActivity.pushFragmentToStack(CreateProfileFragment.newInstance());
				break;
			case R.id.profile_content_button:
				mActivity.onClickDrawerButton(view);
				break;
			// Every profile row shares this id, so any row opens the same editor screen.
			case R.id.profile_layout:
				mActivity.pushFragmentToStack(EditProfileFragment.newInstance());
				break;
		}
	}

	public void onDestroy()
	{
		if (mListView != null)
			mListView.setAdapter(null);

		mAdapter = null;

		super.onDestroy();
	}

	public void setupProfileList()
	{
		// Looked up in the activity's view hierarchy, which holds this fragment's inflated view by
		// the time onResume runs.
		mListView = (ListView) mActivity.findViewById(R.id.profile_list);

		mAdapter = new ProfileListAdapter();
		mListView.setAdapter(mAdapter);
	}

	public class ProfileListAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		public ImageLoader imageLoader;

		public ProfileListAdapter()
		{
			mInflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageLoader(mActivity.getApplicationContext());
		}

		public int getCount()
		{
			// Reports one row when there are no profiles so the placeholder can be drawn: null or
			// zero profiles give 1, three profiles give 3.
			if ((mProfiles == null) || (mProfiles.size() < 1))
				return 1;
			else
				return mProfiles.size();
		}
	
		public Object getItem(int position)
		{
			// Returns the position itself; callers get no ProfileData from here.
			return position;
		}
	
		public long getItemId(int position)
		{
			return position;
		}
	
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View v = convertView;

			if (mProfiles != null && mProfiles.size() > 0)
			{
				if (convertView == null)
	    			v = mInflater.inflate(R.layout.profile_item, null);

				ProfileData profile = mProfiles.get(position);

				ImageView thumbImage = (ImageView) v.findViewById(R.id.profile_user_image);
				// Adds ".tn" to the image URL to request the thumbnail variant.
				imageLoader.DisplayImage(profile.getImageURL(".tn"), thumbImage);

				TextView titleText = (TextView) v.findViewById(R.id.profile_user_item_name);
				titleText.setText(profile.getJobTitle());

				TextView addressText = (TextView) v.findViewById(R.id.profile_address);
				addressText.setText(profile.getCompany());

				LinearLayout layout = (LinearLayout) v.findViewById(R.id.profile_layout);
				layout.setOnClickListener(mProfileFragment);
			}
			else
			{
				if (convertView == null)
				{
	    			v = mInflater.inflate(R.layout.empty_profile, null);

	    			Button button = (Button)v.findViewById(R.id.empty_profile_create_button);
	    			button.setOnClickListener(mProfileFragment);
				}
			}

			return v;
		}

	}

}
