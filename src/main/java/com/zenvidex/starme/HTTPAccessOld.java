/*
 * Sends one request to a base address shared by all instances, parses the reply into a JSONArray
 * and reports through an HTTPAccessListener. execute runs doExecute on an AsyncTask by default, or
 * on the calling thread after setNonBlockingMode(false). While the task runs it can show a
 * progress dialog that cannot be cancelled. The listener receives onProcessJSONArray from inside
 * doExecute, then onDoneAccess once the request is over. Success means only that no exception was
 * thrown, because the HTTP status is never checked.
 */
package com.zenvidex.starme;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HTTPAccessOld {
	private static final String TAG = "StarMe";
	/**
	 * Static, so every instance uses the same base address, and the path in mURL is appended to it
	 * with no separator added.
	 */
	private static String mServerURL = "https://legacy-gateway.example:8191/";
	private String mURL;
	private HTTPAccessMode mMode;
	private Activity mActivity;
	private boolean mShowProgress;
	private boolean mIsNonBlocking;
	private String mMessage;
	private HTTPAccessListener mListener;
	private List<NameValuePair> mNameValueArray;
	private AccessTokens mAccessToken;
	private String mToken;
	private boolean mUseToken;
	private HttpClient mHTTPClient;
	private JSONArray mJSONResult;
	private boolean mUseGzip;
	private boolean mIsSuccess;
	private boolean mIsDebugOn;

	public enum HTTPAccessMode {
		HTTP_ACCESS_MODE_GET,
		HTTP_ACCESS_MODE_POST,
		HTTP_ACCESS_MODE_POST_NO_RETURN,
		HTTP_ACCESS_MODE_GET_POST_NO_RETURN,
	}

	HTTPAccessOld() {
		init();
	}

	/**
	 * init runs first so that these two arguments replace its defaults.
	 */
	HTTPAccessOld(String url, HTTPAccessMode mode) {
		init();
		mURL = url;
		mMode = mode;
	}

	private void init() {
		mURL = null;
		mMode = HTTPAccessMode.HTTP_ACCESS_MODE_GET;
		mActivity = null;
		mShowProgress = false;
		// Defaults to true, so execute runs asynchronously unless setNonBlockingMode(false) is
		// called.
		mIsNonBlocking = true;
		mMessage = "Loading, please wait...";
		mListener = null;
		mNameValueArray = new ArrayList<NameValuePair>();
		mAccessToken = null;
		mToken = null;
		mUseToken = false;
		mUseGzip = false;
		mHTTPClient = new DefaultHttpClient();
		mJSONResult = null;
		mIsSuccess = false;
		mIsDebugOn = true;
	}

	public void setURL(String url) {
		mURL = url;
	}

	public void setMode(HTTPAccessMode mode) {
		mMode = mode;
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	public void setShowProgress(boolean progress) {
		mShowProgress = progress;
	}

	public void setNonBlockingMode(boolean nonBlocking) {
		mIsNonBlocking = nonBlocking;
	}

	public void setListener(HTTPAccessListener listener) {
		mListener = listener;
	}

	/**
	 * The Authorization header is added only when this flag is set, and mAccessToken must be set
	 * by then because doExecute reads it whenever the flag is true.
	 */
	public void useToken(boolean token) {
		mUseToken = token;
	}

	public void setAccessToken(AccessTokens token) {
		mAccessToken = token;
	}

	public void useGzip(boolean gzip) {
		mUseGzip = gzip;
	}

	public void setMessage(String message) {
		mMessage = message;
	}

	public void setDebugOn(boolean debug) {
		mIsDebugOn = debug;
	}

	public void resetNameValue() {
		mNameValueArray.clear();
	}

	public void addNameValue(String name, String value) {
		mNameValueArray.add(new BasicNameValuePair(name, value));
	}

	public boolean isSuccess() {
		return mIsSuccess;
	}

	public JSONArray getJSONResult() {
		return mJSONResult;
	}

	public void execute() {
		mIsSuccess = false;

		if(mIsNonBlocking) {
			// A new task is made for each call because an AsyncTask instance can run only once.
			new HTTPAccessNonBlocking().execute();
		} else {
			try {
				doExecute();
				// Set as soon as doExecute returns normally, so a 500 reply whose body is valid
				// JSON still counts as success.
				mIsSuccess = true;
			} catch (IOException e) {
				mIsSuccess = false;
			} catch (JSONException e) {
				e.printStackTrace();
				mIsSuccess = false;
			}

			if(mListener != null) {
				mListener.onDoneAccess(mIsSuccess);
			}
			if(!mIsSuccess && (mActivity != null)) {
				reportFailure();
			}
		}
	}

	private void doExecute() throws IOException, JSONException {
		String url;
		String fullURL;
		String params;
		HttpResponse response;

		if(mUseToken) {
			mToken = mAccessToken.getToken();
		}

		if(mMode == HTTPAccessMode.HTTP_ACCESS_MODE_GET) {
			if ((mNameValueArray != null) && (mNameValueArray.size() > 0)) {
				params = URLEncodedUtils.format(mNameValueArray, "UTF-8");
				// Parameters are url-encoded as UTF-8 after "?", so the pairs a=1 and b="x y" give
				// "a=1&b=x+y".
				fullURL = mServerURL + mURL + "?" + params;
			} else {
				fullURL = mServerURL + mURL;  
			}

			HttpGet getHTTP = new HttpGet(fullURL);

			if (mUseGzip) {
				getHTTP.addHeader("Accept-Encoding", "gzip");			
			}

			if (mUseToken) {
				getHTTP.addHeader("Authorization", "Bearer " + mToken);
			}

			if (mIsDebugOn) {
				Log.d(TAG, "GET: " + fullURL);
			}

			response = mHTTPClient.execute(getHTTP);
		} else if (mMode == HTTPAccessMode.HTTP_ACCESS_MODE_GET_POST_NO_RETURN) {
			if ((mNameValueArray != null) && (mNameValueArray.size() > 0)) {
				params = URLEncodedUtils.format(mNameValueArray, "UTF-8");
				fullURL = mServerURL + mURL + "?" + params;
			} else {
				fullURL = mServerURL + mURL;  
			}

			HttpPost postHTTP = new HttpPost(fullURL);

			if (mUseGzip) {
				postHTTP.addHeader("Accept-Encoding", "gzip");			
			}

			if (mUseToken) {
				postHTTP.addHeader("Authorization", "Bearer " + mToken);
			}

			if (mIsDebugOn) {
				Log.d(TAG, "GET_POST: " + fullURL);
			}

			response = mHTTPClient.execute(postHTTP);
		}
		else {
			url = mServerURL + mURL;
			HttpPost postHTTP = new HttpPost(url);

			if ((mNameValueArray != null) && (mNameValueArray.size() > 0)) {
				postHTTP.setEntity(new UrlEncodedFormEntity(mNameValueArray, "UTF-8"));
			}

			if (mUseGzip) {
				postHTTP.addHeader("Accept-Encoding", "gzip");			
			}

			if (mUseToken) {
				postHTTP.addHeader("Authorization", "Bearer " + mToken);
			}

			if (mIsDebugOn) {
				Log.d(TAG, "POST: " + url);
			}

			response = mHTTPClient.execute(postHTTP);
		}

		mJSONResult = null;

		if (mIsDebugOn) {
			Log.d(TAG, "RESPONSE: " + response.toString());
		}

		// The no-reply modes release the body and return without reading the status, so they
		// succeed on any response that arrives.
		if ((mMode == HTTPAccessMode.HTTP_ACCESS_MODE_POST_NO_RETURN) ||
			(mMode == HTTPAccessMode.HTTP_ACCESS_MODE_GET_POST_NO_RETURN)) {
			// No body is expected; just release the connection
			response.getEntity().consumeContent();
			return;
		} else {
			String myEntity = "";

			// A reply that is not gzipped is read as it is, even when gzip was asked for
			Header contentEncoding = response.getFirstHeader("Content-Encoding");
			if(mUseGzip && contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
				InputStream instream = response.getEntity().getContent();
				BufferedReader rd = new BufferedReader(new InputStreamReader(new GZIPInputStream(instream)));
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = rd.readLine()) != null) { sb.append(line); }
				String jsonText = sb.toString();

				Log.d(TAG, "JSONTEXT: " + jsonText);
				// Only the text after the first "</div>" is parsed, so "<div>x</div>{}" yields
				// "{}".
				if(jsonText.contains("</div>")) {
					String split[] = jsonText.split("</div>", -1);
					myEntity = split[1];
				} else {
					myEntity = jsonText;
				}
			} else {				
				String jsonText = EntityUtils.toString(response.getEntity(), "UTF-8");

				Log.d(TAG, "JSON RETURN [" + jsonText + "]");
				myEntity = jsonText;

				// A body reading "Error" is thrown as a JSONException; both callers catch it,
				// print the trace and record failure.
				if (jsonText != null && jsonText.equalsIgnoreCase("Error")) {
					throw new JSONException(jsonText);					
				}
			}

			Object json = new JSONTokener(myEntity).nextValue();

			// An object is wrapped in a one-element array so that the listener always receives a
			// JSONArray.
			if (json instanceof JSONObject) {
				mJSONResult = new JSONArray();
				mJSONResult.put(json);
			} else if (json instanceof JSONArray) {
				//Assuming the top object is always an JSON Array.
				//If it is a single object, we will wrap the object
				//into a JSONArray with only contains that single 
				//object.
				mJSONResult = (JSONArray) json;
			}

			// Runs before the content is consumed and, in non-blocking mode, on the background
			// thread, so a listener that touches views must post that work to the UI thread.
			if(mListener != null) {
				mListener.onProcessJSONArray(mJSONResult);
			}
			
			response.getEntity().consumeContent();
			return;
		}
	}

	private void reportFailure() {
		if(!mIsSuccess) {
			if(mActivity == null) {
			}
			else {
			}
		}
	}


	/**
	 * onPreExecute runs on the UI thread before doInBackground; onPostExecute closes the dialog
	 * before calling the listener.
	 */
	class HTTPAccessNonBlocking extends AsyncTask<Void, Integer, String> {
		ProgressDialog mProgressDialog;

		@Override
		protected String doInBackground(Void... params) {
			try {
				doExecute();
				mIsSuccess = true;
			} catch (IOException e) {
				mIsSuccess = false;
			} catch (JSONException e) {
				e.printStackTrace();
				mIsSuccess = false;
			}
			return "Done HTTP Access";
		}

		@Override
		protected void onPostExecute(String result) {	          
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			if(!mIsSuccess && (mActivity != null)) {
				reportFailure();
			}
			if(mListener != null) {
				mListener.onDoneAccess(mIsSuccess);
			}
		}

		@Override
		protected void onPreExecute() {
			// A dialog is made only when progress was asked for and an activity is set; otherwise
			// the field is cleared so that onPostExecute has nothing to dismiss.
			// setCancelable(false) stops the back key from closing it during the request.
			if (mProgressDialog == null && mShowProgress && (mActivity != null)) {
				mProgressDialog = new ProgressDialog(mActivity);
				mProgressDialog.setMessage(mMessage);
				mProgressDialog.show();
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setCancelable(false);
			}
			else {
				mProgressDialog = null;
			}
		}
	}
}
