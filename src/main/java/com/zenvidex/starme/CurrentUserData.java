/*
 * Fills the signed-in user's fields from a users JSON object. loadCurrentUserData can run again on
 * the same instance to refresh it: the ticker, following and received-star lists are cleared
 * before they are refilled. mMyStars is left alone there and is filled through addMyStar. Each
 * method here that changes the following list also resets the following count to the list's size;
 * the follower count comes straight from the JSON.
 */
package com.zenvidex.starme;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The signed-in user as the gateway's users/{user} returns it, with the stars given and the colleagues followed.
public class CurrentUserData {
	public String mUserName;
	public String mName;
	public String mCompany;
	public String mTitle;
	public String mImage;
	public List<ProfileData> mProfiles;
	public List<UserData> mMyStars = new ArrayList<UserData>();
	public List<UserData> mFollowing = new ArrayList<UserData>();
	public int mNumFollowing;
	public int mNumFollowers;
	public List<String> mTickerArray = new ArrayList<String>();
	public List<JSONObject> mReceivedStars = new ArrayList<JSONObject>();
	public int mStarsToday;
	public int mStarsWeek;
	public int mStarsMonth;
	public int mStarsLifetime;
	public int mStarMesToday;
	public int mStarMesWeek;
	public int mStarMesMonth;
	public int mStarMesLifetime;
	public boolean mStarMe;
	public boolean mAllowFollow;
	public boolean mShowLocation;
	public boolean mShowStore;

	CurrentUserData(JSONObject json) throws JSONException {
		loadCurrentUserData(json);
	}

	public void loadCurrentUserData(JSONObject json) throws JSONException {
		// Any missing key throws JSONException and stops the load part-way, with the earlier
		// fields already updated.
		mUserName = json.getString("username");
		mName = json.getString("name");
		mCompany = json.getString("company");
		mTitle = json.getString("title");
		mImage = json.getString("image");
		// Any value other than "0" counts as on.
		mStarMe = !json.getString("starMe").equals("0");
		mAllowFollow = !json.getString("followSetting").equals("0");
		mShowLocation = !json.getString("showLocation").equals("0");
		mShowStore = !json.getString("storeSetting").equals("0");

		// "Acme Corp(ACME)": the symbol is in the brackets
		mTickerArray.clear();
		String ticker = json.getString("myticker");
		String tickers = json.getString("tickers");
		// Used only when myticker has no characters. For "Acme Corp(ACME)" the last '(' is at 9
		// and the last ')' at 14, so substring(10, 14) gives "ACME".
		if (ticker.length() == 0 && tickers.contains("(")) {
			ticker = tickers.substring(tickers.lastIndexOf('(') + 1, tickers.lastIndexOf(')'));
		}
		// Exactly one entry is added, whether or not a symbol was found.
		mTickerArray.add(ticker);

		mFollowing.clear();
		JSONArray following = json.getJSONArray("following");
		for (int i = 0; i < following.length(); i++) {
			mFollowing.add(new UserData(following.getJSONObject(i), false));
		}
		mNumFollowing = mFollowing.size();
		mNumFollowers = json.getInt("numFollowers");

		mReceivedStars.clear();
		JSONArray received = json.getJSONArray("receivedStars");
		for (int i = 0; i < received.length(); i++) {
			mReceivedStars.add(received.getJSONObject(i));
		}
		mStarsToday = json.getInt("starsToday");
		mStarsWeek = json.getInt("starsWeek");
		mStarsMonth = json.getInt("starsMonth");
		mStarsLifetime = json.getInt("starsLifetime");
		mStarMesToday = json.getInt("starMesToday");
		mStarMesWeek = json.getInt("starMesWeek");
		mStarMesMonth = json.getInt("starMesMonth");
		mStarMesLifetime = json.getInt("starMesLifetime");
	}

	// The newest star goes first when atFront is set.
	public void addMyStar(UserData user, boolean atFront) {
		if (atFront) {
			mMyStars.add(0, user);
		} else {
			mMyStars.add(user);
		}
	}

	public void addFollowing(UserData user) {
		mFollowing.add(user);
		mNumFollowing = mFollowing.size();
	}

	public void removeFollowing(UserData user) {
		// Walks backwards so that removing an index does not skip the next entry. Every entry with
		// the same user name is removed, duplicates included.
		for (int i = mFollowing.size() - 1; i >= 0; i--) {
			if (mFollowing.get(i).getUserName().equals(user.getUserName())) {
				mFollowing.remove(i);
			}
		}
		mNumFollowing = mFollowing.size();
	}

	public String getImageURL(String version) {
		String imageAddress = "http://images.example:8161/images/" + mImage;
		if (version != null) {
			// The version is appended with no separator; null gives the unversioned image.
			imageAddress += version;
		}
		return imageAddress;
	}
}
