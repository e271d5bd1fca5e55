/*
 * Backs a list with one row per user plus a final RSS link row. Each user row's star, follow and
 * report buttons, its image and its info frame are tagged with the row position. They all send
 * clicks to the HomeFragment, which reads the tag to find the user. The row's user content is
 * drawn by UserData.setUserView, using the adapter's ImageLoader.
 */
package com.zenvidex.starme;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

public class UserListAdapter extends BaseAdapter {
	private Activity mActivity;
	private HomeFragment mHomeFragment;
	private List mUserList;
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	
	public UserListAdapter(Activity activity, HomeFragment fragment, List usersList) {
		mActivity = activity;
		mHomeFragment = fragment;
		mUserList = usersList;
		inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader=new ImageLoader(mActivity.getApplicationContext());
	}

	@Override
	public int getCount() {
		// Adds one row past the users for the RSS link. With 3 users, getCount is 4 and position 3
		// is the link row.
		return mUserList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// The last row is the RSS link, the others are user rows
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Gives the link row its own view type, so a recycled convertView always comes from the
		// same layout and the null checks below only need to inflate the right one.
		return position == mUserList.size() ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (position == mUserList.size()) {
			if (convertView == null) {
				view = inflater.inflate(R.layout.rss_link_from_home, null);
			}
			Button rssButton = (Button) view.findViewById(R.id.go_to_rss_button);
            // The fragment handles this click too; this button carries no tag.
            rssButton.setOnClickListener(mHomeFragment);
		} else {
			if (convertView == null) {
				view = inflater.inflate(R.layout.user_item, null);
			}

			UserData userData = (UserData) mUserList.get(position);
			
	        Button starButton = (Button) view.findViewById(R.id.star_button);
	        // The position tag lets the single shared click handler find which user's row was
	        // tapped.
	        starButton.setTag(Integer.valueOf(position));
            starButton.setOnClickListener(mHomeFragment);
	        
	        Button followButton = (Button) view.findViewById(R.id.follow_button);
            followButton.setTag(Integer.valueOf(position));
            
            // Follow is disabled when the user's follow setting is off. Otherwise the label shows
            // the action that fits the current follow state.
            if(!userData.getFollowSetting()){
            	followButton.setEnabled(false);
            }else{
            	followButton.setEnabled(true);
            	if (userData.getIsFollowed())
            		followButton.setText("unfollow");
            	else
                    followButton.setText("follow");
            }
            followButton.setOnClickListener(mHomeFragment);
            
            Button reportButton = (Button) view.findViewById(R.id.report_button);
            reportButton.setTag(Integer.valueOf(position));
            reportButton.setOnClickListener(mHomeFragment);
			
			// Fills this row's user-specific views; the image goes through the adapter's shared
			// ImageLoader.
			userData.setUserView(view, imageLoader);

			ImageView imageView = (ImageView) view.findViewById(R.id.user_image);
			imageView.setTag(Integer.valueOf(position));
			imageView.setOnClickListener(mHomeFragment);

			LinearLayout frameView = (LinearLayout) view
					.findViewById(R.id.user_info_frame);
			frameView.setTag(Integer.valueOf(position));
			frameView.setOnClickListener(mHomeFragment);

		}
		return view;
	}
}
