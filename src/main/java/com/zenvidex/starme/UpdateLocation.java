/*
 * Sends the device location to the server at most once per minute. update reads the position from
 * GPSTracker and stores it in fields. It then starts an AsyncTask that sends the position with the
 * current user's name and received-star count. The constructor calls update right away.
 */
package com.zenvidex.starme;

import android.os.AsyncTask;
import android.util.Log;

public class UpdateLocation  {
    private MainActivity mActivity;
    /**
     * Wall-clock time in milliseconds before which update does nothing; starting at 0 lets the
     * first call through.
     */
    private long mExpiration;
    private double mLatitude;
    private double mLongitude;
    
    UpdateLocation(MainActivity activity) {
        mActivity = activity;
        mExpiration = 0;
        update();
    }

    private class BackgroundProcess extends AsyncTask<Void, Void, Void> {
        
        @Override
        protected Void doInBackground(Void... nothing) {
            HTTPAccess httpAccess = new HTTPAccess();
            // The user name goes into the request path; the other values are sent as name-value
            // pairs.
            httpAccess.setURL("/updateCurLoc/" + mActivity.getCurrentUser().mUserName);
            httpAccess.setMode(HTTPAccess.HTTPAccessMode.HTTP_ACCESS_MODE_GET_POST_NO_RETURN);
            httpAccess.addNameValue("profile", "work");
            if (mActivity.getCurrentUser().mReceivedStars != null) {
                // The star count is the size of the received-stars list, or 0 when that list is
                // null.
                httpAccess.addNameValue("stars", String.valueOf(mActivity.getCurrentUser().mReceivedStars.size()));
            } else {
                httpAccess.addNameValue("stars", "0");
            }
            httpAccess.addNameValue("longitude", String.valueOf(mLongitude));
            httpAccess.addNameValue("latitude", String.valueOf(mLatitude));
            // No listener or access token is set, and the mode requests no return value, so the
            // response is never read.
            httpAccess.setListener(null);
            httpAccess.setAccessToken(null);
            httpAccess.useGzip(false);
            httpAccess.executeNonBlocking();
            return null;
        }
    }
    
    public void update() {
        long current = System.currentTimeMillis();
        
        if (current >= mExpiration) {
            // The window moves before the location check, so a failed attempt also blocks retries:
            // update at time t does nothing again until t + 60000 ms.
            mExpiration = current + 60000;
            GPSTracker gps = new GPSTracker(mActivity);
            if (gps.canGetLocation()) {
                mLatitude = gps.getLatitude();
                mLongitude = gps.getLongitude();
            } else {
                Log.d("starMe", "Didn't get location");
                // When location is unavailable, the user is shown the settings prompt and nothing
                // is sent.
                gps.showSettingsAlert();
                return;
            }

            BackgroundProcess process = new BackgroundProcess();
            process.execute();
        }
    }
}
