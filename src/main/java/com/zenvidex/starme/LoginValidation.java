/*
 * Wraps a password-grant AccessTokens. execute runs getInitToken on a background thread and passes
 * isSuccess to the listener on the UI thread; getToken then gives the tokens.
 */
package com.zenvidex.starme;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;

// Checks a user name and password against the gateway's token endpoint in the background.
public class LoginValidation {
	private ActionListener mListener;
	private AccessTokens mToken;

	LoginValidation(Fragment fragment, ActionListener listener, String userName, String password) {
		mListener = listener;
		mToken = new AccessTokens(userName, password);
	}

	public void execute() {
		new BackgroundProcess().execute();
	}

	public AccessTokens getToken() {
		return mToken;
	}

	class BackgroundProcess extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			mToken.getInitToken();
			return mToken.isSuccess();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A null listener is allowed; the result is then dropped.
			if (mListener != null) {
				mListener.onDone(result);
			}
		}
	}
}
