/*
 * Loads the signed-in user's data in the background as soon as it is constructed: first the user
 * record, then the user's 'mystars' list, which is fetched only if the first request succeeds.
 * Both requests reuse one HTTPAccessOld object, and its name-value pairs are reset before the URL
 * is switched. The user record either refreshes the activity's existing current user or creates
 * one, and each star entry is added to that user. When the task is done, the listener is told
 * success exactly when the activity then has a current user, whether or not the star request
 * succeeded.
 */
package com.zenvidex.starme;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstTimeLoader
{
	private static final String TAG = "StarMe";
	private HTTPAccessOld mHTTPAccess;
	private boolean mIsNew;
	private String mUserName;
	private MainActivity mActivity;
    private ActionListener mListener;
	private CurrentUserData mCurrentUser;
	
	public FirstTimeLoader(MainActivity activity, AccessTokens accessTokens, ActionListener listener)
	{
		mActivity = activity;
		mUserName = accessTokens.getUserName();
		mListener = listener;
		mHTTPAccess = new HTTPAccessOld("users/" + mUserName, HTTPAccessOld.HTTPAccessMode.HTTP_ACCESS_MODE_GET);
		// Blocking mode lets doInBackground read isSuccess right after each execute returns, and
		// run the two requests strictly one after the other.
		mHTTPAccess.setNonBlockingMode(false);
		mHTTPAccess.useToken(true);
		mHTTPAccess.setAccessToken(accessTokens);
		// The task starts from the constructor, so callers never call a separate run method, and
		// AsyncTask expects the constructor to be called on the UI thread.
		new BackgroundProcess().execute();
	}

	class BackgroundProcess extends AsyncTask<Void,Integer,String>
	{
		ProgressDialog mProgressDialog;
		
		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected String doInBackground(Void... params)
		{
			mHTTPAccess.execute();
			
			if ( mHTTPAccess.isSuccess() )
			{
				processJSONArrayForCurrentUser(mHTTPAccess.getJSONResult());
				mHTTPAccess.resetNameValue();
				mHTTPAccess.setURL("mystars/" + mUserName);
				mHTTPAccess.execute();
				if ( mHTTPAccess.isSuccess() )
				{
					processJSONArrayForMyStar(mHTTPAccess.getJSONResult());
				}
			}
			return "Done Process";
		}

		@Override
		protected void onPostExecute(String result)
		{
			if ( mIsNew )
				Toast.makeText(mActivity, "Welcome to StarMe", Toast.LENGTH_LONG).show();
			if ( mListener != null )
				mListener.onDone(mActivity.getCurrentUser() != null);
		}
	}

	// Process the JSONArray that contains the UserData for CurrentUser. 
	protected void processJSONArrayForCurrentUser(JSONArray jsonArray)
	{
		mCurrentUser = mActivity.getCurrentUser();
		if ( jsonArray != null && jsonArray.length() > 0 )
		{
			if ( jsonArray.length() > 1 )
				Log.d(TAG, "Number of return JSONARRAY too big");
			
			try
			{
				// Only process the first element of the array.
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				if ( jsonObject != null )
				{
					Log.d(TAG, "CURRENT USER OUTPUT JSON " + jsonObject);
					// A new CurrentUserData is built only when the activity has none; otherwise
					// the existing object is refreshed in place and keeps its identity.
					if ( mCurrentUser == null )
						mCurrentUser = new CurrentUserData(jsonObject);
					else
						mCurrentUser.loadCurrentUserData(jsonObject);

					mActivity.setCurrentUserData(mCurrentUser);
				}
				else
				{
					Log.d(TAG, "GET EMPTY RESPONSE");
				}
			}
			catch (JSONException je)
			{
				je.printStackTrace();
			}
		}
	}
	
	// Process the JSONArray that contains the current user's stars. 
	protected void processJSONArrayForMyStar(JSONArray jsonArray)
	{
		mCurrentUser = mActivity.getCurrentUser();
		// Star entries are dropped when there is no current user, which is the case if the first
		// request produced none.
		if ( jsonArray != null && mCurrentUser != null && jsonArray.length() > 0 )
		{
			for ( int i = 0; i < jsonArray.length(); i++ )
			{
				// Each element has its own try block, so one malformed entry is logged and skipped
				// while the rest are still added.
				try
				{
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					if ( jsonObject != null )
					{
						Log.d(TAG, "CURRENT MYSTAR JSON [" + String.valueOf(i) + "]:" + jsonObject);
						UserData user = new UserData(jsonObject, true);
						mCurrentUser.addMyStar(user, true);
					}
					else
					{
						Log.d(TAG, "GET EMPTY RESPONSE");
					}
				}
				catch (JSONException je)
				{
					je.printStackTrace();
				}
			}
		}
	}
}
