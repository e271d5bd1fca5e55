/*
 * Stars another user on the server in the background, then tells a listener whether it worked.
 * execute stores the target, category and item and starts BackgroundProcess. Its doInBackground
 * first fetches any existing star record for the target. It then posts either a short update to
 * that record or a full new record, and on success records the star locally. onPostExecute passes
 * mIsSuccess to the listener on the UI thread.
 */
package com.zenvidex.starme;

import android.os.AsyncTask;

import org.json.JSONArray;

public class StarUserAction {
    private MainActivity		mActivity;
    private ActionListener		mListener;
    private HTTPAccess			mHTTPAccess;
    private boolean				mIsSuccess;
    private UserData			mTargetUser;
    private String				mCategoryName;
    private String				mItemName;
    
    StarUserAction(MainActivity activity, ActionListener listener) {
		mActivity = activity;
		mListener = listener;
		
		mHTTPAccess = new HTTPAccess();
		mHTTPAccess.setListener(null);
		mHTTPAccess.useGzip(false);
		mHTTPAccess.setAccessToken(mActivity.getAccessToken());
     }
    
    /**
     * Note the swap downstream: item is sent under "category" and category under "busRating".
     */
    public void	execute(UserData targetUser, String category, String item)
    {
    	mTargetUser = targetUser;
    	mCategoryName = category;
    	mItemName = item;

	    new BackgroundProcess().execute();
    }
    
    class BackgroundProcess extends AsyncTask<Void, Void, String> {
    	    
	   @Override
	    protected String doInBackground(Void... params) {
		   // Cleared first so that a failed lookup or a failed post both report false.
		   mIsSuccess = false;

	   	   /* Look up any existing star record for the target user */
           mHTTPAccess.setURL("starrecord1/" + mTargetUser.getUserName());
	       // A plain GET of starrecord1/<target username>; the JSON array it returns decides which
	       // post follows.
	       mHTTPAccess.setMode(HTTPAccess.HTTPAccessMode.HTTP_ACCESS_MODE_GET);
           mHTTPAccess.execute();
           // If the lookup fails, nothing is posted and the listener gets false.
           if (mHTTPAccess.isSuccess()) {

        	   JSONArray jsonArray = mHTTPAccess.getJSONResult();
        	      	   
        	   // The lookup and the post share one HTTPAccess, so the name values are reset and
        	   // the mode is switched before the post body is built.
        	   mHTTPAccess.resetNameValue();
        	   mHTTPAccess.setMode(HTTPAccess.HTTPAccessMode.HTTP_ACCESS_MODE_POST_NO_RETURN);
        	   // A non-empty array means a record exists, so only the star fields go to
        	   // starrecord/<username>. A null or empty array creates the record at starrecord
        	   // with the target's full profile.
        	   if (jsonArray != null && jsonArray.length() != 0) {
	           		mHTTPAccess.setURL("starrecord/" + mTargetUser.getUserName());
	           		mHTTPAccess.addNameValue("starprofile", mTargetUser.getProfileType());
		           	mHTTPAccess.addNameValue("starrername", mActivity.getCurrentUser().mUserName);
	           		mHTTPAccess.addNameValue("starrerloc", mActivity.getLocationString());
	           		mHTTPAccess.addNameValue("stardistance",
	           				mTargetUser.getDistanceInMeter(mActivity.getLatitude(), mActivity.getLongitude()));
	           		mHTTPAccess.addNameValue("devicetype", "Android");
	           		mHTTPAccess.addNameValue("uuid", "");
	           		mHTTPAccess.addNameValue("category", mItemName);
	           		
	           		mHTTPAccess.addNameValue("busRating", mCategoryName);
	 				mHTTPAccess.addNameValue("other", "0");
	 				mHTTPAccess.addNameValue("busId", "0");
	 				
	 				mHTTPAccess.addNameValue("starfollow", mTargetUser.getFollowSetting() ? "1" : "0");
		       }
		       else {
	    	       mHTTPAccess.setURL("starrecord");
	    	   	   // We are uploading all the data at once
	    	   	   mHTTPAccess.addNameValue("starusername", mTargetUser.getUserName());
	    	   	   mHTTPAccess.addNameValue("starname", mTargetUser.getName());
	    	   	   mHTTPAccess.addNameValue("stardistance",
    				mTargetUser.getDistanceInMeter(mActivity.getLatitude(), mActivity.getLongitude()));
     			   mHTTPAccess.addNameValue("profile", mTargetUser.getProfileType());
	    	   	   mHTTPAccess.addNameValue("starrername", mActivity.getCurrentUser().mUserName);
	    	   	   mHTTPAccess.addNameValue("starrerloc", mActivity.getLocationString());
	    	   	   mHTTPAccess.addNameValue("devicetype", "Android");
	    	   	   mHTTPAccess.addNameValue("uuid", "");
	    	   	   mHTTPAccess.addNameValue("category", mItemName);
	    	   	   mHTTPAccess.addNameValue("jobTitle", "");
	    	   	   mHTTPAccess.addNameValue("maxDistance", mTargetUser.getMaxDistance());
	    	   	   mHTTPAccess.addNameValue("industry", "");
	    	   	   mHTTPAccess.addNameValue("starcompany", "");
	    	   	   mHTTPAccess.addNameValue("starfunchoice", mTargetUser.getFunChoice());
	    	   	   mHTTPAccess.addNameValue("starfuntype", mTargetUser.getItemName());
	    	   	   mHTTPAccess.addNameValue("city", mTargetUser.getCity());
	    	   	   mHTTPAccess.addNameValue("busRating", mCategoryName);
	    	   	   mHTTPAccess.addNameValue("other", "0");
	    	   	   mHTTPAccess.addNameValue("busId", "0");
	    	   	   mHTTPAccess.addNameValue("longitude", String.valueOf(mTargetUser.getLongitude()));
	    	   	   mHTTPAccess.addNameValue("latitude", String.valueOf(mTargetUser.getLatitude()));
	    	   	
	    	   	   // Add image property
	    	   	   mHTTPAccess.addNameValue("starimage", mTargetUser.getImage());
	    		   // Add user group attributes
	    		   mHTTPAccess.addNameValue("roomname", mTargetUser.getRoomName());
	    	   	   mHTTPAccess.addNameValue("roompassword", mTargetUser.getRoomPassword());
	    	   	   mHTTPAccess.addNameValue("roomid", mTargetUser.getRoomId());
	    	   	   mHTTPAccess.addNameValue("starworkimage", mTargetUser.getWorkImage());
	    	   	   mHTTPAccess.addNameValue("starfollow", mTargetUser.getFollowSetting() ? "1" : "0");
	 			   mHTTPAccess.addNameValue("zip", mTargetUser.getZip());
	 			   mHTTPAccess.addNameValue("storename", mTargetUser.getStoreName());
	 			   mHTTPAccess.addNameValue("dob", mTargetUser.getDOB());
	 			   mHTTPAccess.addNameValue("gender", mTargetUser.getGender());
	    	   	   }
	           	// One post serves both branches. Only on success is the target added to the
	           	// current user's stars and its star count raised, and both happen on this
	           	// background thread.
	           	mHTTPAccess.execute();
	           	if (mHTTPAccess.isSuccess()) {
	           		mIsSuccess = true;
	           		mActivity.getCurrentUser().addMyStar(mTargetUser, true);
	           		mTargetUser.incNumberStars();
	           	}
           	}
            return "Done Process";
	    }

	   @Override
	    protected void onPostExecute(String result) {
	    	if (mListener != null) {
				mListener.onDone(mIsSuccess);
			}
	   }
	}  
}
