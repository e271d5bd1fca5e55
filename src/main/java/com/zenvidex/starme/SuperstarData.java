/*
 * Fetches "starresults" and splits its entries into superstars and super items, with a 60-second
 * cache. While the cache window is open, load reports success at once. Otherwise it starts a gzip
 * GET whose callback parses the result and then forwards the outcome to the caller's listener.
 */
package com.zenvidex.starme;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuperstarData {

    private List<UserData>		mSuperstar = null;
    private List<UserData>		mSuperitem = null;
	private MainActivity		mActivity;
	/**
	 * This is static, so every instance shares one cache window, while the two lists belong to
	 * each instance and stay null until a fetch on that instance has parsed data.
	 */
	private static long			mExpiration;
	private HTTPAccess			mHTTPAccess;
	private ActionListener		mListener = null;
	
	SuperstarData() {
		mExpiration = 0;
    }
    
    public List<UserData>	getSuperStars() {
    	return mSuperstar;
    }
    
    public List<UserData>	getSuperItems() {
    	return mSuperitem;
    }
    
	void load(MainActivity activity, ActionListener listener)
	{
		mActivity = activity;
		mListener = listener;
		if (SystemClock.elapsedRealtime() < mExpiration) {
			if (mListener != null) {
				mListener.onDone(true);
			}
		}
		else {
			ActionListener actionListener = new ActionListener() {
				@Override
				public void onDone(boolean isSuccess) {
					if (!isSuccess) {
						mExpiration = 0;
					}
					// Parsing runs even on failure, and a null result leaves both lists as they
					// were.
					processJSONArray(mHTTPAccess.getJSONResult());

					if (mListener != null) {
						mListener.onDone(isSuccess);
					}
				   }
				};
			mHTTPAccess = new HTTPAccess();
			mHTTPAccess.setURL("starresults");
			mHTTPAccess.setMode(HTTPAccess.HTTPAccessMode.HTTP_ACCESS_MODE_GET);
			mHTTPAccess.setListener(actionListener);
			mHTTPAccess.useGzip(true);
			mHTTPAccess.setAccessToken(mActivity.getAccessToken());
			// The window is set before the request starts, so calls within the next 60 s skip
			// fetching; e.g. at 5000 ms uptime it becomes 65000. A failed request resets it to 0.
			mExpiration = SystemClock.elapsedRealtime() + 60000;
			mHTTPAccess.executeNonBlocking();
		}
    }

    protected void processJSONArray(JSONArray jsonArray) {
        if (jsonArray != null) {
		   	 try {
		   		mSuperstar = new ArrayList<UserData>();
		   		mSuperitem = new ArrayList<UserData>();
		   		
		   		int j = 0;
				while (j < jsonArray.length()) {
			    	JSONObject jsonObject = jsonArray.getJSONObject(j);
					
				   	if (jsonObject != null) {
				   		try {
				   			UserData user = new UserData(jsonObject, true);
					    	// Matching is case-insensitive, and any other fun choice counts as a
					    	// superstar. An entry that throws while being built is skipped alone.
					    	if (user.getFunChoice().equalsIgnoreCase("SuperItems")) {
					    		mSuperitem.add(user);
					    	}
					    	else {
					    		mSuperstar.add(user);
					    	}
				   		}
				   		catch (JSONException e) {
					    	e.printStackTrace();
					    }
				   	}
				   	j += 1;
				}
		   	 } catch (JSONException e) {
					e.printStackTrace();
		   	 }
		}
    }  
}
