/*
 * Shows a horizontally paged list of users, either superstars or superitems, inside a ViewPager.
 * Each resume opens a progress dialog and asks the activity's superstar source to load. When the
 * load reports done, the pager switches to list 0. updateListAdapter picks the list by id and
 * skips rebuilding when that id is already shown. It then installs either a one-page empty-message
 * adapter or a paging adapter whose pages are SuperstarScreenSlideFragment instances.
 */
package com.zenvidex.starme;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

public class SuperstarFragment extends Fragment implements View.OnClickListener  {
    private List<UserData> mUserList;
    private CurrentUserData mCurrentUser;
    /**
     * Id of the list on screen: 0 for superstars, 1 for superitems, -1 for none yet.
     * updateListAdapter compares against it to avoid rebuilding the adapter.
     */
    private int mCurrentDisplayedList;
    private MainActivity mActivity;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private TextView mInfoText;
    private TextView mSuperstarText;
    private TextView mSuperitemText;
    
    public static SuperstarFragment newInstance() {
        SuperstarFragment fragment = new SuperstarFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {        
		View rootView = inflater.inflate(R.layout.superstar_fragment,  container,  false);
		Button menuButton = (Button) rootView.findViewById(R.id.superstar_content_button);
		menuButton.setOnClickListener(this);
		
	    // The host is cast to MainActivity, so this fragment only works inside that activity; the
	    // field is set here, while onAttach adds nothing.
	    mActivity = (MainActivity)getActivity();
	    mInfoText = (TextView)rootView.findViewById(R.id.superstar_description_text);
	    
        mCurrentUser = mActivity.getCurrentUser();
        mCurrentDisplayedList = -1; 
        
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("starMe", "SUPERSTAR RESUME");
        // Reset so that the updateListAdapter(0) after loading always rebuilds the adapter and
        // picks up freshly loaded data, even if list 0 was shown before the pause.
        mCurrentDisplayedList = -1;

        // The dialog opened here is closed only in the listener's onDone, so the load has to call
        // back for the dialog to go away.
        mActivity.startProgressDialog(null);
        ActionListener listener = new ActionListener() {
            @Override
            public void onDone(boolean success) { 
                mActivity.stopProgressDialog();
                // The success flag is ignored: the superstar list is shown next, or the empty page
                // if getSuperStars returns nothing.
                updateListAdapter(0);
            }
        };
        
        // The pager is found through the activity's view tree, so the view holding
        // R.id.superstar_pager has to be attached by the time onResume runs.
        mPager = (ViewPager) mActivity.findViewById(R.id.superstar_pager);
        mPager.setClipToPadding(false);
        // Pages sit 5 px apart, and with clipping to padding off, the pager may draw pages into
        // its padding.
        mPager.setPageMargin(5);

        mActivity.getSuperstar().load(mActivity, listener);
    }

    public void updateListAdapter(int id) {
        Log.d("starMe", "UPDATE LIST ADAPTER");
        // Example: calling updateListAdapter(1) while list 1 is installed returns here; after
        // onResume resets the id to -1, the same call rebuilds.
        if (id == mCurrentDisplayedList && mPagerAdapter != null) {
            return;
        }
        mCurrentDisplayedList = id;
        
        String emptyText = "";
        
        // Any id other than 0 or 1 keeps the previous mUserList and leaves emptyText empty.
        switch (mCurrentDisplayedList) {
        case 0: // superstar
	        mInfoText.setText("Latest superstars from your company");
	        mUserList = mActivity.getSuperstar().getSuperStars();
	        emptyText = "No superstars yet.";
	        break;
	        
        case 1: // superitem
            mInfoText.setText("Latest superitems, pull down to refresh");
            mUserList = mActivity.getSuperstar().getSuperItems();
            emptyText = "No superitems yet.";
            break;
        }

        // A null or empty list gets a single placeholder page showing the message chosen above.
        if (mUserList == null || mUserList.size() <= 0) {
            mPagerAdapter = new EmptyPagerAdapter(getChildFragmentManager(), emptyText);
        } else { 
            mPagerAdapter = new SuperstarScreenSlidePagerAdapter(getChildFragmentManager(), mUserList);
        }
        // Setting a new adapter replaces every page; the child fragment manager is used because
        // the pages are nested in this fragment.
        mPager.setAdapter(mPagerAdapter);
    }    
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.superstar_content_button:
            mActivity.onClickDrawerButton(v);
            break;
        }
    }
    
    /**
     * Pager adapter over a fixed list. FragmentStatePagerAdapter keeps only nearby page fragments
     * alive and saves the state of the others, so getItem can be called again for the same
     * position.
     */
    private class SuperstarScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        private List<UserData> mList;
               
        public SuperstarScreenSlidePagerAdapter(FragmentManager fm, List<UserData> list) {
            super(fm);
            mList = list;
        }

        @Override
        public Fragment getItem(int position) {
            SuperstarScreenSlideFragment fragment = new SuperstarScreenSlideFragment();
            // setUser copies this user's fields into the new page's arguments before the page is
            // shown.
            fragment.setUser(mList.get(position));
            return fragment;
        }

        @Override
        public int getCount() {
            return mList.size();
        }
        
        @Override
        public float getPageWidth(int position) {
            // Each page fills the full pager width.
            return 1f;
        }
    }
}
