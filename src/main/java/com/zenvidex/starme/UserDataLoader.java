/*
 * Loads nearby users for the current user's position: the constructor shows a progress dialog and
 * sends a non-blocking gzip GET to "geonear" with longitude, latitude and user name. When the
 * request finishes, the callback parses each returned object's "results" array into UserData,
 * keeping only users of the current user's company other than the current user, then hands the
 * list to the listener. The listener is called after each completed request, with an empty list
 * when nothing came back or nothing matched.
 */
package com.zenvidex.starme;

import android.app.ProgressDialog;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDataLoader {
	private MainActivity mActivity;

	private UserDataLoaderListener mListener;

	private List mUserList;
	
	private double mLatitude;
	private double mLongitude;
	private HTTPAccess mHTTPAccess;

	private String mCurrentUserCompany;
	private String mCurrentUserName;
	private ProgressDialog mProgressDialog;

	private int mDistanceUnit;
	
	public UserDataLoader(MainActivity activity, AccessTokens accessTokens, UserDataLoaderListener listener,
			double latitude, double longitude) {
		
		mActivity = activity;
		mListener = listener;
		mCurrentUserCompany = mActivity.getCurrentUser().mCompany;
		mCurrentUserName = mActivity.getCurrentUserName();
		
		ActionListener actionListener = new ActionListener() {
			@Override
			public void onDone(boolean isSuccess) {
				// Reads the result through the field, which is assigned below before the request
				// is started, so it is set by the time this callback runs.
				JSONArray jsonArray = mHTTPAccess.getJSONResult();
				if ((null != jsonArray) && (jsonArray.length() > 0)) {
				    processJSONArray(jsonArray);
				}
				
				doneAccess();
			}
		};
		
		activity.startProgressDialog(null);
		mLatitude = latitude;
		mLongitude = longitude;
		mUserList = new ArrayList();

		mDistanceUnit = 4;
		
		mHTTPAccess = new HTTPAccess();
		mHTTPAccess.setURL("geonear");
		mHTTPAccess.setMode(HTTPAccess.HTTPAccessMode.HTTP_ACCESS_MODE_GET);
		mHTTPAccess.setListener(actionListener);
		mHTTPAccess.useGzip(true);
		mHTTPAccess.setAccessToken(accessTokens);
		mHTTPAccess.addNameValue("lon", String.valueOf(mLongitude));
		mHTTPAccess.addNameValue("lat", String.valueOf(mLatitude));
		mHTTPAccess.addNameValue("username", accessTokens.getUserName());
		Log.d("starMe", "LAT / LON:" + String.valueOf(mLatitude) + " / " + String.valueOf(mLongitude));
		
		// Returns without waiting; the constructor ends before any users are loaded, and results
		// arrive only through the listener.
		mHTTPAccess.executeNonBlocking();
	}

	protected void processJSONArray(JSONArray jsonArray) {
		if (null != jsonArray) {
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					// Objects without a "results" array are logged and skipped rather than failing
					// the parse.
					if (obj != null && obj.optJSONArray("results") != null) {
						JSONArray jarray = obj.getJSONArray("results");
						Log.d("starMe", "OUTPUT JSON ARRAY " + jarray);

				    	for (int j = 0; j < jarray.length(); j++) {
				    		JSONObject jObj = jarray.getJSONObject(j);
				    		// A bad entry is dropped here and the loop goes on, whereas a failure
				    		// reading the outer objects ends the whole parse at the outer catch.
				    		try {
								UserData userData = new UserData(jObj, mLatitude, mLongitude, mDistanceUnit);
								//Skip the current user and users of other companies
								boolean add = true;
								
								String company = userData.getCompany();
								// Companies are compared after lowercasing both, so "Acme" matches
								// "ACME"; the user name check below must match exactly.
								if (!company.toLowerCase().equals(mCurrentUserCompany.toLowerCase())){
									add = false;
									Log.d("starMe", "Skipping: my company "+mCurrentUserCompany+", Users company "+company);
								}
								if (userData.getUserName().equals(mCurrentUserName))
									add = false;
								if (add)
									mUserList.add(userData);
							} catch (JSONException e) {
								e.printStackTrace();
							}
				    	}
					}
					else {
						Log.d("starMe","GET EMPTY RESPONSE");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	protected void doneAccess() {
		mListener.onDataLoaded(mUserList);
	}
}
