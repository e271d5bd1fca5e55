/*
 * Sends a follow or unfollow request for a target user and, when the server reports success,
 * mirrors the change locally in the current user's following list and in the target's followed
 * flag. The request is built on the calling thread, a blocking execute runs on an AsyncTask
 * worker, and the local update and the listener callback run in onPostExecute on the UI thread.
 * The listener receives whether the request succeeded.
 */
package com.zenvidex.starme;

import android.os.AsyncTask;

public class FollowUserAction
{
    private MainActivity mActivity;
    private HTTPAccess mHTTPAccess;
	private ActionListener mListener;
	private UserData mTargetUser;
	private boolean mIsSuccess;
	private boolean mIsFollow;
	
	FollowUserAction(final MainActivity activity, final ActionListener listener)
	{
		mActivity = activity;
		mListener = listener;
		mHTTPAccess = new HTTPAccess();
		// Set the listener to null so that the HTTPAccess.execute() is not asynchronous anymore
		mHTTPAccess.setListener(null);
		mHTTPAccess.useGzip(false);
		mHTTPAccess.setAccessToken(mActivity.getAccessToken());
		mIsFollow = false;
	}
	
	public void execute(UserData targetUser, boolean follow)
	{
		mTargetUser = targetUser;
		mIsFollow = follow;
		// Both URLs carry the current user's name; the target is identified only by the form
		// fields below.
		if ( mIsFollow == true )
			mHTTPAccess.setURL("follow/" + mActivity.getCurrentUser().mUserName);
		else
			mHTTPAccess.setURL("unfollow/" + mActivity.getCurrentUser().mUserName);

		mHTTPAccess.setMode(HTTPAccess.HTTPAccessMode.HTTP_ACCESS_MODE_GET_POST_NO_RETURN);
		
		mHTTPAccess.addNameValue("starname", mTargetUser.getUserName());
		mHTTPAccess.addNameValue("profile", mTargetUser.getProfileType());
		mHTTPAccess.addNameValue("name", mTargetUser.getName());
		mHTTPAccess.addNameValue("starnum", mTargetUser.getNumberStarsString());
		mHTTPAccess.addNameValue("starimage", mTargetUser.getImage());
		// Job title, company and city are sent only when following; an unfollow posts just the
		// five shared fields.
		if ( mIsFollow )
		{
			mHTTPAccess.addNameValue("jobTitle", mTargetUser.getItemName());
			mHTTPAccess.addNameValue("starcompany", "none");
			// The query string is URL-encoded when it is built
			mHTTPAccess.addNameValue("starcity", mTargetUser.getCity());
		}

		// Delegate to the background process.
		new BackgroundProcess().execute();
		return;
	}
	
	class BackgroundProcess extends AsyncTask<Void, Void, String>
	{
		@Override
		protected String doInBackground(Void... params)
		{
			// Cleared on the worker thread so each run starts as unsuccessful; onPostExecute sets
			// it to true only when the request succeeded.
			mIsSuccess = false;
			mHTTPAccess.execute();
			return "Done Process";
		}

		@Override
		protected void onPostExecute(final String result)
		{
			if ( mHTTPAccess.isSuccess() )
        	{
				mIsSuccess = true;
				if ( mIsFollow == true )
				{
					mActivity.getCurrentUser().addFollowing(mTargetUser);
					mTargetUser.setIsFollowed(true);
				}
				else
				{
					mActivity.getCurrentUser().removeFollowing(mTargetUser);
					mTargetUser.setIsFollowed(false);
				}
        	}

			if ( mListener != null )
				mListener.onDone(mIsSuccess);
		}
	}
}
