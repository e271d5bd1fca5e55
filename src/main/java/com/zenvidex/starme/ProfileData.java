/*
 * Holds one user profile fetched from the server and exposes its fields through getters. load
 * sends a non-blocking GET for "profiles/<user name>". Its callback passes the returned JSON array
 * to processJSONArray, which copies the first object's fields into this instance. The caller's
 * ActionListener then learns whether both the request and the parsing succeeded. Only the status
 * can be changed afterwards, through setStatus.
 */
package com.zenvidex.starme;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//////////////////////////////////////////////////////////////////////////////////////////////////
// ProfileData
//////////////////////////////////////////////////////////////////////////////////////////////////

public class ProfileData
{
    /**
     * Set by load; supplies the user name and the access token for the request.
     */
    private MainActivity mActivity;
	private ActionListener mListener;
	private static long mExpiration; 
	private String mUserName;
	/**
	 * Kept as a field so the callback can read the JSON result once the request completes.
	 */
	private HTTPAccess mHTTPAccess;
	private double mLongitude;
	private double mLatitude;
	private String mAddress;
	private String mCompany;
	private String mIndustry;
	private String mJobTitle;
	private String mStoreName;
	private String mCity;
	private String mState;
	private String mZip;
	private String mImage;
	private String mFunType;
	private String mFunChoice;
	private String mRoomName;
	private String mRoomPassword;
	private String mRoomId;
	private String mRoomCity;
	private String mRoomState;
	private String mRoomZip;
	private String mProfile;
	private String mCurrentLocation;
	private String mStatus;
	
	public String getUserName()
	{
		return mUserName;
	}

	public String getProfile()
	{
		return mProfile;
	}

	public double getLongitude()
	{
		return mLongitude;
	}

	public double getLatitude()
	{
		return mLatitude;
	}

	public String getAddress()
	{
		return mAddress;
	}

	public String getCompany()
	{
		return mCompany;
	}

	public String getJobTitle()
	{
		return mJobTitle;
	}

	public String getIndustry()
	{
		return mIndustry;
	}

	public String getCity()
	{
		return mCity;
	}

	public String getState()
	{
		return mState;
	}

	public String getImage()
	{
		return mImage;
	}

	public String getFunChoice()
	{
		return mFunChoice;
	}

	public String getFunType()
	{
		return mFunType;
	}

	public String getRoomName()
	{
		return mRoomName;
	}

	public String getRoomPassword()
	{
		return mRoomPassword;
	}

	public String getRoomId()
	{
		return mRoomId;
	}

	public String getRoomCity()
	{
		return mRoomCity;
	}

	public String getRoomState()
	{
		return mRoomState;
	}

	public String getRoomZip()
	{
		return mRoomZip;
	}

	public String getZip()
	{
		return mZip;
	}

	public String getStoreName()
	{
		return mStoreName;
	}

	public String getStatus()
	{
		return mStatus;
	}

	public void setStatus(String status)
	{
		mStatus = status;
	}

	public String getCurrentLocation()
	{
		return mCurrentLocation;
	}

	/**
	 * Appends mImage and then the optional suffix to a fixed base address: with mImage "abc.jpg"
	 * and ext ".tn" the URL ends in "abc.jpg.tn". A null ext leaves the name as it is.
	 */
	public String getImageURL(String ext)
	// ext is an optional image postfix such as .tn
	{
		String url;
		url = "http://images-server.example:8161/images/";
		url = url + mImage;

		if (ext != null)
			url = url + ext;

		return url;
	}

	/**
	 * The profile fields stay null or zero until load and a successful parse fill them.
	 */
	ProfileData()
	{
		mUserName = null;
		mListener = null;
		mExpiration = 0;
	}

	/**
	 * Only element 0 is read; other elements are ignored. A null array returns true and changes
	 * nothing. Every key is required: if "zip" is absent, getString throws, fields read before it
	 * keep their new values, later ones keep their old values, and the method returns false.
	 */
	public boolean processJSONArray(JSONArray jsonArray)
	{
		if (jsonArray != null)
		{
			try
			{
				// An empty array throws here and gives false; load avoids this by checking the
				// length first.
				JSONObject jobj = jsonArray.getJSONObject(0);
				if (jobj != null)
				{
					// The coordinates arrive as strings and are parsed into doubles.
					mLatitude = Double.parseDouble(jobj.getString("lat"));
					mLongitude = Double.parseDouble(jobj.getString("lon"));
					mProfile = jobj.getString("profile");
					mAddress = jobj.getString("address");
					mCompany = jobj.getString("company");
					mJobTitle = jobj.getString("jobTitle");
					mIndustry = jobj.getString("industry");
					mCity = jobj.getString("city");
					mState = jobj.getString("state");
					mImage = jobj.getString("image");
					mFunChoice = jobj.getString("funchoice");
					mFunType = jobj.getString("funtype");
					mRoomName = jobj.getString("roomname");
					mRoomPassword = jobj.getString("roompassword");
					mRoomId = jobj.getString("roomid");
					mRoomCity = jobj.getString("roomcity");
					mRoomState = jobj.getString("roomstate");
					mRoomZip = jobj.getString("roomzip");
					mZip = jobj.getString("zip");
					mStoreName = jobj.getString("storename");
					mStatus = jobj.getString("status");
					mCurrentLocation = jobj.getString("currentLocation");
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	public void load(MainActivity activity, ActionListener listener)
	{
		mActivity = activity;
		mListener = listener;
		mUserName = mActivity.getCurrentUser().mUserName;

		mHTTPAccess = new HTTPAccess();

		ActionListener actionListener = new ActionListener()
		{
			public void onDone(boolean success)
			{
				JSONArray jsonArray = mHTTPAccess.getJSONResult();
				// A null or empty result means there is nothing to parse, so the request's own
				// success flag is passed on unchanged.
				if (jsonArray != null && jsonArray.length() > 0)
				{
					// Both must hold: a successful request whose body lacks a required key still
					// reports false.
					success = processJSONArray(jsonArray) && success;
				}

				if (mListener != null)
					mListener.onDone(success);
			}
		};

		// The request path is keyed by the current user name read above.
		String url = "profiles/" + mUserName;
		mHTTPAccess.setURL(url);
		mHTTPAccess.setMode(HTTPAccess.HTTPAccessMode.HTTP_ACCESS_MODE_GET);
		mHTTPAccess.setListener(actionListener);
		mHTTPAccess.useGzip(false);
		mHTTPAccess.setAccessToken(mActivity.getAccessToken());
		mHTTPAccess.executeNonBlocking();
	}
}
