/*
 * Screen that shows the current user's star and follow counts, read once from the activity's
 * CurrentUserData when the view is built. onCreateView casts the host to MainActivity and fills
 * two sets of today, week, month and lifetime counts, plus the following and follower counts. The
 * values do not refresh until the view is recreated. The single button is forwarded to the
 * activity's drawer handler.
 */
package com.zenvidex.starme;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class SummaryFragment extends Fragment implements View.OnClickListener {

    private MainActivity        mActivity;
    private CurrentUserData     mCurrentUser;

    /**
     * Takes no arguments; all data comes from the host activity when the view is created.
     */
    public static SummaryFragment newInstance() {
        SummaryFragment fragment = new SummaryFragment();

        return fragment;
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must exist
     * and does nothing.
     */
    public SummaryFragment() {
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.summary_fragment, container, false);

        Button menuButton = (Button)rootView.findViewById(R.id.summary_content_button);
		menuButton.setOnClickListener(this);
		
        // The host must be a MainActivity, or the cast throws. onClick relies on mActivity, which
        // is set only here, so clicks work only after onCreateView has run.
        mActivity = (MainActivity)getActivity();
        mCurrentUser = mActivity.getCurrentUser();
        
        // Update user star info
        TextView userStarTodayText = (TextView)rootView.findViewById(R.id.user_star_today);
        // String.valueOf matters, because an int passed to setText would be read as a string
        // resource id.
        userStarTodayText.setText(String.valueOf(mCurrentUser.mStarsToday));
        TextView userStarWeekText = (TextView)rootView.findViewById(R.id.user_star_week);
        userStarWeekText.setText(String.valueOf(mCurrentUser.mStarsWeek));
        TextView userStarMonthText = (TextView)rootView.findViewById(R.id.user_star_month);
        userStarMonthText.setText(String.valueOf(mCurrentUser.mStarsMonth));
        TextView userStarLifetimeText = (TextView)rootView.findViewById(R.id.user_star_lifetime);
        userStarLifetimeText.setText(String.valueOf(mCurrentUser.mStarsLifetime));
        
        // Update self star info
        TextView selfStarTodayText = (TextView)rootView.findViewById(R.id.self_star_today);
        selfStarTodayText.setText(String.valueOf(mCurrentUser.mStarMesToday));
        TextView selfStarWeekText = (TextView)rootView.findViewById(R.id.self_star_week);
        selfStarWeekText.setText(String.valueOf(mCurrentUser.mStarMesWeek));
        TextView selfStarMonthText = (TextView)rootView.findViewById(R.id.self_star_month);
        selfStarMonthText.setText(String.valueOf(mCurrentUser.mStarMesMonth));
        TextView selfStarLifetimeText = (TextView)rootView.findViewById(R.id.self_star_lifetime);
        selfStarLifetimeText.setText(String.valueOf(mCurrentUser.mStarMesLifetime));
        
        // Update number of followings
        TextView numFollowingsText = (TextView)rootView.findViewById(R.id.num_followings);
        numFollowingsText.setText(String.valueOf(mCurrentUser.mNumFollowing));

        // Update number of followers
        TextView numFollowersText = (TextView)rootView.findViewById(R.id.num_followers);
        numFollowersText.setText(String.valueOf(mCurrentUser.mNumFollowers));
        
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    
	@Override
	public void onClick(View view) {
		// Only the summary button is handled; it goes to the activity's drawer handler, and any
		// other id is ignored.
		switch (view.getId()) {
		case R.id.summary_content_button:
			mActivity.onClickDrawerButton(view);
	        break;

		default:
			break;
		} 
	}
}
