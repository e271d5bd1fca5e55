/*
 * Caches the user list from UserDataLoader for a minute and hands it to a single attached
 * listener. loadData either replays the cached list at once or starts a new loader. The loader's
 * callback stores the list, marks it loaded and forwards it.
 */
package com.zenvidex.starme;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public class UserDB {
	private MainActivity mActivity;
	private boolean mIsLoaded;
	private List<UserData> mUserList = new ArrayList<UserData>();
	private UserDBListener mListener;
	private AccessTokens mAccessToken;
	/**
	 * Static, so the 60-second expiry is shared by every UserDB instance.
	 */
	private static long mExpiration;
	
	UserDB(MainActivity activity, AccessTokens accessToken) {
		mActivity = activity;
		mIsLoaded = false;
		mListener = null;
		mAccessToken = accessToken;
	}
	
	public void attachListener(UserDBListener listener) {
		mListener = listener;
	}
	
    public void loadData(double latitude, double longitude) {
        // Example: a load started at 10000 ms of elapsed time expires at 70000, so a call at 70001
        // forces a reload.
        if (SystemClock.elapsedRealtime() > mExpiration) {
            mIsLoaded = false;
        }
        
		if (mIsLoaded) {
			// attachListener must be called first, because both branches deliver the list through
			// mListener.
			mListener.onDataLoaded(mUserList);
		} else {
	        UserDataLoaderListener listener = new UserDataLoaderListener() {
	            @Override
	            public void onDataLoaded(List userList) {
	                mUserList = userList;
	                mIsLoaded = true;
	                mListener.onDataLoaded(mUserList);
	            }	            
	        };
	        
	        new UserDataLoader(mActivity, mAccessToken, listener, latitude, longitude);
	        // The expiry is counted from when the request starts, not from when its data arrives.
	        mExpiration = SystemClock.elapsedRealtime() + 60000;
	    } 
	}
	
	public UserData getUser(int position) {
		return mUserList.get(position);
	}
	
	public List<UserData> getUserList() {
	    return mUserList;
	}
}
