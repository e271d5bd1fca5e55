/*
 * Runs LinkedIn's authorization-code sign-in inside a WebView. It loads the sign-in page,
 * intercepts the redirect back to get the code, and TokenProcess trades the code for an access
 * token and fetches the member's profile in the background. The activity ends with RESULT_OK and
 * the profile in the "linkedInData" extra, or with RESULT_CANCELED on any failure. getLinkedInData
 * and read are static and need no activity instance.
 */
package com.zenvidex.starme;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

// LinkedIn OAuth 2 in a WebView: authorization code, token exchange, then the member's profile.
public class LinkedInLoginProcess extends Activity {
	private static final String CLIENT_ID = "starme-android";
	private static final String CLIENT_SECRET = "starme-android-secret";
	private static final String REDIRECT_URI = "https://starme.example/auth/linkedin";
	private static final String AUTHORIZATION_URL = "https://www.linkedin.com/uas/oauth2/authorization";
	private static final String ACCESS_TOKEN_URL = "https://www.linkedin.com/uas/oauth2/accessToken";
	private static final String PROFILE_URL = "https://api.linkedin.com/v1/people/~:(id,first-name,last-name,email-address,picture-urls::(original),positions)";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every other page, such as LinkedIn's own sign-in steps, loads in the WebView as
				// usual.
				if (!url.startsWith(REDIRECT_URI)) {
					return false;
				}
				String code = Uri.parse(url).getQueryParameter("code");
				// A redirect without a code ends the activity as cancelled.
				if (code == null) {
					setResult(RESULT_CANCELED);
					finish();
				} else {
					new TokenProcess().execute(code);
				}
				// Returning true keeps the WebView from loading the redirect address itself.
				return true;
			}
		});
		webView.loadUrl(AUTHORIZATION_URL + "?response_type=code&client_id=" + CLIENT_ID
				+ "&scope=r_basicprofile%20r_emailaddress&state=" + SystemClock.elapsedRealtime()
				+ "&redirect_uri=" + Uri.encode(REDIRECT_URI));
	}

	class TokenProcess extends AsyncTask<String, Void, LinkedInData> {
		@Override
		protected LinkedInData doInBackground(String... code) {
			try {
				JSONObject token = new JSONObject(read(ACCESS_TOKEN_URL, "grant_type=authorization_code&code=" + Uri.encode(code[0])
						+ "&redirect_uri=" + Uri.encode(REDIRECT_URI) + "&client_id=" + CLIENT_ID + "&client_secret=" + CLIENT_SECRET));
				// Counted on the time-since-boot clock, not the wall clock: an expires_in of 60
				// gives elapsedRealtime plus 60,000 ms.
				long expiration = SystemClock.elapsedRealtime() + token.getLong("expires_in") * 1000;
				return getLinkedInData(token.getString("access_token"), expiration);
			} catch (IOException e) {
				Log.d("starMe", "LinkedIn token: " + e);
			} catch (JSONException e) {
				Log.d("starMe", "LinkedIn token: " + e);
			}
			// Both kinds of failure are only logged; null makes onPostExecute cancel.
			return null;
		}

		@Override
		protected void onPostExecute(LinkedInData data) {
			if (data != null) {
				setResult(RESULT_OK, new Intent().putExtra("linkedInData", data));
			} else {
				setResult(RESULT_CANCELED);
			}
			finish();
		}
	}

	// The member's profile for this access token; null on failure. Blocking: call it off the main thread.
	public static LinkedInData getLinkedInData(String accessToken, long expiration) {
		try {
			String json = read(PROFILE_URL + "?format=json&oauth2_access_token=" + Uri.encode(accessToken), null);
			return new LinkedInData(accessToken, expiration, new JSONObject(json));
		} catch (IOException e) {
			Log.d("starMe", "LinkedIn profile: " + e);
		} catch (JSONException e) {
			Log.d("starMe", "LinkedIn profile: " + e);
		}
		return null;
	}

	/**
	 * With a form, the request becomes a URL-encoded POST; without one, it is a plain GET. Any
	 * response code other than 200 becomes an IOException that names the code. The connection is
	 * closed in every case.
	 */
	private static String read(String url, String form) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (form != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies until read signals the end of the stream, then decodes the body as UTF-8.
			for (int n; (n = in.read(buffer)) > 0; ) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
