/*
 * Reports another user to the server off the main thread and tells a listener whether it worked.
 * execute fills the shared HTTPAccess with the report URL and fields and then starts
 * BackgroundProcess. Its doInBackground sends the request, and its onPostExecute reads the outcome
 * and calls the listener on the UI thread.
 */
package com.zenvidex.starme;

import android.os.AsyncTask;

public class ReportUserAction {
    private MainActivity		mActivity;
    private ActionListener		mListener;
    private HTTPAccess			mHTTPAccess;
    private boolean				mIsSuccess;
    private UserData			mTargetUser;
    
    /**
     * The access token is read once here, so this instance keeps using it even if the activity's
     * token changes later.
     */
    ReportUserAction(MainActivity activity, ActionListener listener) {
		mActivity = activity;
		mListener = listener;
		
		mHTTPAccess = new HTTPAccess();
		mHTTPAccess.setListener(null);
		mHTTPAccess.useGzip(false);
		mHTTPAccess.setAccessToken(mActivity.getAccessToken());
     }
    
    public void	execute(UserData targetUser)
    {
    	mTargetUser = targetUser;

    	// The path carries the reporting user's name, as in report/<current user>, while the
    	// reported user travels in the starname field.
    	mHTTPAccess.setURL("report/" + mActivity.getCurrentUser().mUserName);
        mHTTPAccess.setMode(HTTPAccess.HTTPAccessMode.HTTP_ACCESS_MODE_GET_POST_NO_RETURN);
        mHTTPAccess.addNameValue("starname", mTargetUser.getUserName());
        mHTTPAccess.addNameValue("profile", mTargetUser.getProfileType());
        mHTTPAccess.addNameValue("reason", "User reported from android");

    	// Add image property
 		mHTTPAccess.addNameValue("starimage", mTargetUser.getImage());
		
	    new BackgroundProcess().execute();
    }
    
    class BackgroundProcess extends AsyncTask<Void, Void, String> {
    	    
	   @Override
	    protected String doInBackground(Void... params) {
		   mIsSuccess = false;

           mHTTPAccess.execute();
           
           return "Done Process";
	    }

	   @Override
	    protected void onPostExecute(String result) {
	    	// The result is read here on the UI thread after the request has finished;
	    	// doInBackground clears mIsSuccess first, so a failed request reports false.
	    	if (mHTTPAccess.isSuccess()) {
	    		mIsSuccess = true;
	    	}
	    	if (mListener != null) {
				mListener.onDone(mIsSuccess);
			}
	   }
	}  
}
