/*
 * Holds one user's gateway tokens and renews them through a single request helper. getInitToken
 * trades the user name and password for an access and refresh token, and getToken trades the
 * refresh token for a new pair once the access token has expired. A reply replaces the tokens only
 * when it parses. isSuccess reports how the last request went.
 */
package com.zenvidex.starme;

import java.io.Serializable;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// OAuth tokens of the starMe API gateway: a password grant gives them, the refresh token renews them.
public class AccessTokens implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mUserName;
	private String mPassword;
	private String mAccessToken;
	private String mRefreshToken;
	private long mExpiration;
	private boolean mIsSuccess;

	/**
	 * Password-grant form: there are no tokens yet, so isTokenValid stays false until getInitToken
	 * succeeds.
	 */
	AccessTokens(String userName, String password) {
		mUserName = userName;
		mPassword = password;
	}

	/**
	 * These tokens were issued elsewhere, so the object counts as a success at once. The password
	 * stays null, so only a refresh can renew the tokens.
	 */
	AccessTokens(String userName, String accessToken, String refreshToken, long expiration) {
		mUserName = userName;
		mAccessToken = accessToken;
		mRefreshToken = refreshToken;
		mExpiration = expiration;
		mIsSuccess = true;
	}

	// Blocking: call it off the main thread.
	public void getInitToken() {
		requestToken("password", "username", mUserName, "password", mPassword);
	}

	// Blocking when the access token has expired: HTTPAccess calls it off the main thread.
	public String getToken() {
		// With no refresh token, an expired access token is returned unchanged. A failed refresh
		// also returns the old token.
		if (!isTokenValid() && mRefreshToken != null) {
			requestToken("refresh_token", "refresh_token", mRefreshToken, null, null);
		}
		return mAccessToken;
	}

	private void requestToken(String grantType, String name1, String value1, String name2, String value2) {
		HTTPAccess httpAccess = new HTTPAccess();
		httpAccess.setURL("oauth/token");
		httpAccess.setMode(HTTPAccess.HTTPAccessMode.HTTP_ACCESS_MODE_POST);
		httpAccess.useGzip(false);
		httpAccess.addNameValue("grant_type", grantType);
		httpAccess.addNameValue(name1, value1);
		if (name2 != null) {
			httpAccess.addNameValue(name2, value2);
		}
		httpAccess.execute();

		// This is reset only after the request, so a failed or unparsable reply leaves the
		// previous tokens in place but reports failure.
		mIsSuccess = false;
		JSONArray result = httpAccess.getJSONResult();
		if (httpAccess.isSuccess() && result != null) {
			try {
				JSONObject json = result.getJSONObject(0);
				mAccessToken = json.getString("access_token");
				mRefreshToken = json.getString("refresh_token");
				// expires_in is in seconds: 3600 gives an expiry 3,600,000 ms after now, on the
				// wall clock that isTokenValid compares against.
				mExpiration = System.currentTimeMillis() + json.getLong("expires_in") * 1000;
				mIsSuccess = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isSuccess() {
		return mIsSuccess;
	}

	public boolean isTokenValid() {
		return mAccessToken != null && System.currentTimeMillis() < mExpiration;
	}

	public String getUserName() {
		return mUserName;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public String getRefreshToken() {
		return mRefreshToken;
	}

	// The starMe password of a LinkedIn account, derived from its LinkedIn id.
	public static String getLinkedInPassword(String linkedInId) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(("starMe:" + linkedInId).getBytes(StandardCharsets.UTF_8));
			// %064x keeps leading zero digits, so the result is always 64 hex characters. The sign
			// argument 1 makes the digest read as a positive number.
			return String.format("%064x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
