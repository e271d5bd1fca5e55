/*
 * Sends one request to a fixed HTTPS gateway and turns the reply into a JSONArray. The caller sets
 * the path, mode, optional token, gzip flag and parameters, then calls execute on the current
 * thread or executeNonBlocking on an AsyncTask. Both paths run doExecute and report through the
 * listener's onDone. The parameter list and client stay on the instance until resetNameValue
 * clears the list, so one object can serve several requests.
 */
package com.zenvidex.starme;

import android.app.Activity;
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
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HTTPAccess {
	private String mURL;
	private HTTPAccessMode mMode;
	private Activity mActivity;
	private ActionListener mListener;
	private List<NameValuePair> mNameValueArray;
	private AccessTokens mAccessToken;
	private HttpClient mHTTPClient;
	private HttpResponse mResponse;
	private JSONArray mJSONResult;
	private boolean mUseGzip;
	private boolean mIsSuccess;
	private HTTPAccessNonBlocking mBackgroundProcess;
	private boolean mIsDebugOn;

	/**
	 * GET puts parameters in the query string and POST sends them as a url-encoded form body; both
	 * parse the reply. POST_NO_RETURN posts the same way without parsing, and GET_POST_NO_RETURN
	 * posts with the parameters in the query string and no body.
	 */
	public enum HTTPAccessMode {
		HTTP_ACCESS_MODE_GET,
		HTTP_ACCESS_MODE_POST,
		HTTP_ACCESS_MODE_POST_NO_RETURN,
		HTTP_ACCESS_MODE_GET_POST_NO_RETURN,
	}

	HTTPAccess() {
		init();
	}

	private void init() {
		mURL = null;
		mMode = HTTPAccessMode.HTTP_ACCESS_MODE_GET;
		mActivity = null;
		mListener = null;
		// addNameValue appends to this list, so duplicate names are sent as repeated pairs in the
		// order they were added.
		mNameValueArray = new ArrayList<NameValuePair>();
		mAccessToken = null;
		mHTTPClient = new DefaultHttpClient();
		mResponse = null;
		mJSONResult = null;
		mUseGzip = false;
		mIsSuccess = false;
		mBackgroundProcess = null;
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

	public void setListener(ActionListener listener) {
		mListener = listener;
	}

	public void setAccessToken(AccessTokens token) {
		mAccessToken = token;
	}

	public void setDebugOn(boolean debug) {
		mIsDebugOn = debug;
	}

	public void useGzip(boolean gzip) {
		mUseGzip = gzip;
	}

	public boolean isSuccess() {
		return mIsSuccess;
	}

	public boolean isDone() {
		// Also true after a blocking execute or before any call, because only executeNonBlocking
		// creates the task.
		return ((mBackgroundProcess == null) || (mBackgroundProcess.getStatus() == AsyncTask.Status.FINISHED));
	}

	public void resetNameValue() {
		mNameValueArray.clear();
	}

	public void addNameValue(String name, String value) {
		mNameValueArray.add(new BasicNameValuePair(name, value));
	}

	public JSONArray getJSONResult() {
		return mJSONResult;
	}

	/**
	 * Runs the network call on the calling thread, which Android does not allow on the UI thread;
	 * IO and JSON failures become false instead of being thrown.
	 */
	public void execute() {
		mIsSuccess = false;

		try {
			mIsSuccess = doExecute();
		} catch (IOException e) {
			mIsSuccess = false;
		} catch (JSONException e) {
			mIsSuccess = false;
		}

		if(mListener != null) {
			mListener.onDone(mIsSuccess);
		}
	}

	public void executeNonBlocking() {
		mIsSuccess = false;

		// A new task is made for each call because an AsyncTask instance can run only once; the
		// listener is called later from onPostExecute.
		mBackgroundProcess = new HTTPAccessNonBlocking();
		mBackgroundProcess.execute();
	}

	private boolean doExecute() throws IOException, JSONException {
		String url;
		String fullURL;
		String params;
		String token = null;
		boolean useToken = false;
		HttpUriRequest request;

		// The token is read on each request, so a token refreshed between calls is picked up.
		if(mAccessToken != null) {
			token = mAccessToken.getToken();
			useToken = true;
		}

		if(mMode == HTTPAccessMode.HTTP_ACCESS_MODE_GET) {
			// Parameters are url-encoded as UTF-8, so the name "q" with the value "a b" is
			// appended after "?" as "q=a+b".
			if ((mNameValueArray != null) && (mNameValueArray.size() > 0)) {
				params = URLEncodedUtils.format(mNameValueArray, "UTF-8");
				fullURL = "https://api-gateway.example:8191/" + mURL + "?" + params;
			} else {
				fullURL = "https://api-gateway.example:8191/" + mURL;
			}

			request = new HttpGet(fullURL);

			if (mUseGzip) {
				request.addHeader("Accept-Encoding", "gzip");			
			}

			if (useToken) {
				request.addHeader("Authorization", "Bearer " + token);
			}

			if (mIsDebugOn) {
				Log.d("starMe", "GET: " + fullURL);
			}

			mResponse = mHTTPClient.execute(request);
		} else if (mMode == HTTPAccessMode.HTTP_ACCESS_MODE_GET_POST_NO_RETURN) {
			if ((mNameValueArray != null) && (mNameValueArray.size() > 0)) {
				params = URLEncodedUtils.format(mNameValueArray, "UTF-8");
				fullURL = "https://api-gateway.example:8191/" + mURL + "?" + params;
			} else {
				fullURL = "https://api-gateway.example:8191/" + mURL;
			}

			HttpPost postHTTP = new HttpPost(fullURL);

			if (mUseGzip) {
				postHTTP.addHeader("Accept-Encoding", "gzip");			
			}

			if (useToken) {
				postHTTP.addHeader("Authorization", "Bearer " + token);
			}

			if (mIsDebugOn) {
				Log.d("starMe", "GET_POST: " + fullURL);
			}

			mResponse = mHTTPClient.execute(postHTTP);
		} else {
			url = "https://api-gateway.example:8191/" + mURL;
			HttpPost postHTTP = new HttpPost(url);

			if ((mNameValueArray != null) && (mNameValueArray.size() > 0)) {
				postHTTP.setEntity(new UrlEncodedFormEntity(mNameValueArray, "UTF-8"));
			}

			if (mUseGzip) {
				postHTTP.addHeader("Accept-Encoding", "gzip");			
			}

			if (useToken) {
				postHTTP.addHeader("Authorization", "Bearer " + token);
			}

			if (mIsDebugOn) {
				Log.d("starMe", "POST: " + url);
			}

			mResponse = mHTTPClient.execute(postHTTP);
		}

		mJSONResult = null;
		mIsSuccess = false;

		if (mIsDebugOn) {
			Log.d("starMe", "RESPONSE: " + mResponse.toString());
		}

		// The two no-reply modes accept any 2xx status: 204 gives 204/100 = 2, which is success,
		// and 404 gives 4, which is failure. The content is consumed first to release the
		// connection.
		if ((mMode == HTTPAccessMode.HTTP_ACCESS_MODE_POST_NO_RETURN) ||
				(mMode == HTTPAccessMode.HTTP_ACCESS_MODE_GET_POST_NO_RETURN)) {
			// No body is expected; just release the connection
			Log.d("starMe", "RETURN FROM NO_RETURN MODE");

			if(mResponse != null && mResponse.getEntity() != null) {
				mResponse.getEntity().consumeContent();
			}
			return (mResponse != null) && (mResponse.getStatusLine().getStatusCode() / 100 == 2);
		} else if (mResponse != null && mResponse.getStatusLine().getStatusCode() == 200) {			
			String myEntity = "";

			// A reply that is not gzipped is read as it is, even when gzip was asked for
			Header contentEncoding = mResponse.getFirstHeader("Content-Encoding");
			// readLine strips the line breaks, so the lines are joined without them, which JSON
			// accepts between tokens.
			if(mUseGzip && contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
				InputStream instream = mResponse.getEntity().getContent();
				BufferedReader rd = new BufferedReader(new InputStreamReader(new GZIPInputStream(instream)));
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = rd.readLine()) != null) { sb.append(line); }
				String jsonText = sb.toString();

				Log.d("starMe", "JSONTEXT: " + jsonText);
				// Only the text after the first "</div>" is parsed, so "<div>x</div>[1]" yields
				// "[1]"; if there is a second marker, only the text between the first two is kept.
				if(jsonText.contains("</div>")) {
					String split[] = jsonText.split("</div>", -1);
					myEntity = split[1];
				} else {
					myEntity = jsonText;
				}
			} else {
				String jsonText = EntityUtils.toString(mResponse.getEntity(), "UTF-8");

				Log.d("starMe", "JSON RETURN: " + jsonText + ":");
				myEntity = jsonText;

				// A plain body reading "Error", in any letter case, is turned into a thrown
				// JSONException, which both callers record as failure.
				if (jsonText != null && jsonText.equalsIgnoreCase("Error")) {
					Log.d("starMe", "JSONTEXT: " + jsonText);
					throw new JSONException(jsonText);
				}
			}

			Object json = new JSONTokener(myEntity).nextValue();

			// An object is wrapped in a one-element array so callers always read a JSONArray. Any
			// other top-level value leaves the result null while the method still returns true.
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

			mResponse.getEntity().consumeContent();

			return true;
		}

		if (mResponse != null) {
		    Log.d("starMe", "STATUS CODE: " + mResponse.getStatusLine().getStatusCode());
		}
		mResponse.getEntity().consumeContent();		
		return false;
	}

	/**
	 * doInBackground runs off the UI thread and stores the outcome in mIsSuccess; onPostExecute
	 * runs on the UI thread and passes the same value to the listener.
	 */
	class HTTPAccessNonBlocking extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				mIsSuccess = doExecute();
			} catch (IOException e) {
				mIsSuccess = false;
			} catch (JSONException e) {
				mIsSuccess = false;
			}

			return mIsSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(mListener != null) {
				mListener.onDone(result);
			}
		}
	}
}
