/*
 * Holds one user's profile parsed from server JSON and formats it for display. Three JSON shapes
 * are accepted: a full record under an "obj" key, a mystar record, and a short star record. Only
 * the full record gets a distance computed from the caller's position. Comparators sort by
 * distance or star count, and helpers build image addresses, distance strings and a list row view.
 */
package com.zenvidex.starme;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class UserData {
	private String mName;
	private String mCompany;

	private String mUserName;
	private String mImage;
	private String mWorkImage;
	private String mItemName;
	private String mFunChoice;
	private int mNumberStars;
	private String mProfileType;
	private String mCity;
	private String mZip;
	private double mLatitude;
	private double mLongitude;
	/**
	 * Distance from the position passed to the first constructor, always computed with unit 4; it
	 * stays 0 in the second constructor.
	 */
	private double mDistanceInFeet;
	/**
	 * Display label computed once by the first constructor; the second constructor sets it empty.
	 */
	private String mDistance;
	private String mStoreName;
	private boolean mFollowSetting;
	private boolean mStoreSetting;
	private String mMaxDistance;   // max distance for superstar or superitem
	private String mRoomName;
	private String mRoomPassword;
	private String mRoomId;
	private String mDOB;
	private String mGender;
	private boolean mIsFollowed;
    private boolean mIsHidden;
	/**
	 * Parsed only by the first constructor and false otherwise, so DistanceComparator sorts those
	 * users as 100000.
	 */
	private boolean mShowLocation;
	
	// Lowest number first
	public static final Comparator<UserData> DistanceComparator = new Comparator<UserData>() {
		@Override
		public int compare(UserData u1, UserData u2) {
			// if showLocation is false, return 100,000 distance
			int distance1 = u1.mShowLocation ? (int) u1.mDistanceInFeet : 100000;
			int distance2 = u2.mShowLocation ? (int) u2.mDistanceInFeet : 100000;
			return ((distance1 - distance2));
		}
	};
	
	// Lowest number first
	public static final Comparator<UserData> NumStarComparator = new Comparator<UserData>() {
		@Override		
		public int compare(UserData u1, UserData u2) {
			// Ascending star count: a user with 3 stars sorts before one with 8.
			return u1.getNumberStars() - u2.getNumberStars();
		}
	};

	
	UserData(JSONObject jObj, double latitude, double longitude, int unit) throws JSONException {
		// The profile sits under "obj". getString, getInt and getJSONObject throw JSONException
		// for a missing key, so one absent field fails the whole constructor.
		JSONObject juser = jObj.getJSONObject("obj");

		mUserName = juser.getString("username");
		mName = juser.getString("name");
		mItemName = juser.getString("jobTitle");
		mFunChoice = juser.getString("funchoice");
		mNumberStars = juser.getInt("stars");
		mImage = juser.getString("myImage");
		mWorkImage = juser.getString("workImage");
		mProfileType = juser.getString("profile");
		mCompany = juser.getString("company");
		mCity = juser.getString("city");
		mZip = juser.getString("zip");
		JSONObject loc = juser.getJSONObject("loc");
		mLatitude = loc.getDouble("Latitude");
		mLongitude = loc.getDouble("Longitude");
        // Unit 4 is used here whatever unit the caller passes, so comparator order does not depend
        // on the display unit.
        mDistanceInFeet = GeoLocation.distance(latitude, longitude, mLatitude, mLongitude, 4);
		mDistance = getDistance(latitude, longitude, unit);
		mStoreName = juser.getString("storename");
		mMaxDistance = juser.getString("maxDistance");
		// Any value other than "0", compared ignoring case, counts as true; the same rule applies
		// to the two flags below.
		mFollowSetting = !juser.getString("followSetting").equalsIgnoreCase("0");
		mShowLocation = !juser.getString("showLocation").equalsIgnoreCase("0");
		mStoreSetting = !juser.getString("storeSetting").equalsIgnoreCase("0");
		mRoomName = juser.getString("roomname");
		mRoomPassword = juser.getString("roompassword");
		mRoomId = juser.getString("roomid");
		mDOB = juser.getString("dob");
        mGender = juser.getString("gender");
		mIsFollowed = false;
		mIsHidden = false;
	}

	/**
	 * isForMystar chooses between two key sets. The short form fills only user name, name, item,
	 * stars and image, sets coordinates to 0, and leaves company and the other strings null.
	 */
	UserData(JSONObject juser, boolean isForMystar) throws JSONException {
	    if (isForMystar) {
	        mUserName = juser.getString("starusername");
	        mName = juser.getString("starname");
	        mItemName = juser.getString("funtype");
	        mFunChoice = juser.getString("funchoice");
	        mNumberStars = juser.getInt("stars");
	        mImage = juser.getString("starimage");
	        mWorkImage = juser.getString("starworkimage");
	        mProfileType = juser.getString("profile");
	        mCity = juser.getString("city");
	        mZip = juser.getString("zip");
	        JSONObject loc = juser.getJSONObject("loc");
	        mLatitude = loc.getDouble("Latitude");
	        mLongitude = loc.getDouble("Longitude");
	        mStoreName = juser.getString("storename");
	        mMaxDistance = juser.getString("maxDistance");
	        mRoomName = juser.getString("roomname");
	        mRoomPassword = juser.getString("roompassword");
	        mRoomId = juser.getString("roomid");
	        mDOB = juser.getString("dob");
	        mGender = juser.getString("gender");
	    } else {
    		mUserName = juser.getString("starname");
    		mName = juser.getString("name");
    		mItemName = juser.getString("jobTitle");
    		mNumberStars = juser.getInt("starnum");
    		mImage = juser.getString("starimage");
    		mLatitude = 0;
    		mLongitude = 0;
	    }
		// No caller position is given here, so the distance label is empty.
		mDistance = "";	
        mIsFollowed = false;
        mIsHidden = false;
	}
	
	public String getName() {
		return mName;
	}

	public String getCompany() {
		return mCompany;
	}

	public String getUserName() {
		return mUserName;
	}

	public String getImage() {
		return mImage;
	}    
    
	public String getWorkImage() {
		return mWorkImage;
	}
	
	public String getItemName() {
		return mItemName;
	}
	
	public String getFunChoice() {
		return mFunChoice;
	}
	
	public int getNumberStars() {
		return mNumberStars;
	}
	
	/**
	 * Changes only this object's count; nothing here sends it anywhere.
	 */
	public void incNumberStars() {
	    mNumberStars++;
	}
	
	public String getNumberStarsString() {
		return String.valueOf(mNumberStars);
	}
	
	public String getProfileType() {
		return mProfileType;
	}
	
	public String getCity() {
		return mCity;
	}
	
	public String getZip() {
		return mZip;
	}
	
	public String getStoreName() {
	    return mStoreName;
	}
	
	public double getLatitude() {
		return mLatitude;
	}
	
	public double getLongitude() {
		return mLongitude;
	}
    
	public String getMaxDistance() {
	    return mMaxDistance;
	}
	
	public String getRoomName() {
		return mRoomName;
	}
	
	public String getRoomPassword() {
		return mRoomPassword;
	}
	
	public String getRoomId() {
		return mRoomId;
	}
	
	public String getDOB() {
	    return mDOB;
	}

	public String getGender() {
	    return mGender;
	}
	
	public boolean getFollowSetting() {
	    return mFollowSetting;
	}
	
	public boolean getIsFollowed() {
		return mIsFollowed;
	}
	
	public void setIsFollowed(boolean isFollowed) {
		mIsFollowed = isFollowed;
	}
	
    public boolean getIsHidden() {
        return mIsHidden;
    }
    
    public void setIsHidden(boolean isHidden) {
        mIsHidden = isHidden;
    }
    
	public String getDistanceInMeter(double latitude, double longitude) {
	    double d = GeoLocation.distance(latitude, longitude, mLatitude, mLongitude, 3);
	    // Uses unit 3 and formats with six decimals and an m suffix, so 12.5 becomes "12.500000m".
	    String distance = String.format("%.6fm", d);
		return distance;
	}	

    /**
     * The unit chooses both the distance calculation and the labels used to format the result.
     */
    public String getDistance(double latitude, double longitude, int unit) {
        double d = GeoLocation.distance(latitude, longitude, mLatitude, mLongitude, unit);
        String distance;
        // For unit 4, values below 1000 print as whole feet and larger ones as miles: 800 gives
        // "800 feet", and 2640 / 5280 gives "0.5 mi".
        if (unit == 4) {
	        if (d >= 1000) {
	            d = d / 5280;
	            distance = String.format("%1.1f mi", d);
	        } else {
	            distance = String.format("%d feet", (int) d);
	        }
        } else {
            // For any other unit, values below 1000 print as whole m and larger ones as km: 1500 /
            // 1000 gives "1.5 km".
            if (d >= 1000) {
                d = d / 1000;
                distance = String.format("%1.1f km", d);
            } else {
                distance = String.format("%d m", (int) d);
            } 
        }
        return distance;
    }    
    
    public void setUserView(View v, ImageLoader imageLoader) {
        ImageView image = (ImageView)v.findViewById(R.id.user_image);
        // The list row uses the ".tn" variant of the image address.
        String imageURL = getImageURL(".tn");
        imageLoader.DisplayImage(imageURL, image);

        TextView text = (TextView)v.findViewById(R.id.user_name);
        text.setText(mName);

        text = (TextView) v.findViewById(R.id.user_item_name);
        // Utils combines job title and company into the single line shown under the name.
        text.setText(Utils.getJobTitleCompany(mItemName, mCompany));

        text = (TextView) v.findViewById(R.id.user_number_star);
        text.setText("Stars " + getNumberStarsString());
    }
    
    public String getImageURL(String version) {
	    // The image name is appended to a fixed base address and then the optional version suffix,
	    // such as ".mid.png"; a null version leaves the bare name.
	    String imageAddress = "http://images.example:8161/images/" + mImage;
	    if (version != null) {
	        imageAddress += version;
	    }
	    return imageAddress;
    }
    
    public String getWorkImageURL(String version) {
        // Same scheme as getImageURL, applied to the work image name.
        String imageAddress = "http://images.example:8161/images/" + mWorkImage;
        if (version != null) {
            imageAddress += version;
        }
        return imageAddress;
    }
}
