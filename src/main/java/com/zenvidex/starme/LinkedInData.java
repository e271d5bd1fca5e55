/*
 * Holds a signed-in LinkedIn profile with its access token and expiry. It is filled either from a
 * profile JSON object or from a Parcel, so it can be passed between Android components.
 * processJSONObject reads the id, email, names, first picture URL, and the company, ticker, title
 * and start date of the first listed position. Getters for picture, company, ticker and title
 * return an empty string instead of null. writeToParcel and readFromParcel must keep the same
 * field order.
 */
package com.zenvidex.starme;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkedInData implements Parcelable {
    private String mAccessToken;
    private long mExpiration;

    private String mEmailAddress;
    private String mId;
    private String mFirstName;
    private String mLastName;

    private String mPictureURL;

    private String mCompany;
    private String mTicker;
    private String mTitle;
    private int mStartMonth;
    private int mStartYear;

    LinkedInData() {

    }

    LinkedInData(String accessToken, long expiration) {
        mAccessToken = accessToken;
        mExpiration = expiration;
    }

    LinkedInData(String accessToken, long expiration, JSONObject jsonObject) {
        mAccessToken = accessToken;
        mExpiration = expiration;
        processJSONObject(jsonObject);
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public long getExpiration() {
        return mExpiration;
    }

    /**
     * The email address is used as the user name.
     */
    public String getUserName() {
        return mEmailAddress;
    }

    public String getId() {
        return mId;
    }

    /**
     * The password is derived from the profile id by AccessTokens rather than stored.
     */
    public String getPassword() {
        return AccessTokens.getLinkedInPassword(mId);
    }

    public String getName() {
        return mFirstName;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getImage() {
        if (mPictureURL != null) {
            return mPictureURL;
        } else {
            return "";
        }
    }

    public String getCompany() {
        if (mCompany != null) {
            return mCompany;
        } else {
            return "";
        }
    }

    public String getTicker() {
        if (mTicker != null) {
            return mTicker;
        } else {
            return "";
        }
    }

    /**
     * Joins company and ticker with the ticker in parentheses and no space. For example, company
     * "Acme" and ticker "ACM" give "Acme(ACM)", a ticker alone gives "(ACM)", and neither gives
     * "".
     */
    public String getFullTicker() {
        String fullTicker = "";
        if (mCompany != null) {
            fullTicker = mCompany;
        }
        if (mTicker != null) {
            fullTicker = fullTicker + "(" + mTicker + ")";
        }
        return fullTicker;
    }

    public String getTitle() {
        if (mTitle != null) {
            return mTitle;
        } else {
            return "";
        }
    }

    public int getStartMonth() {
        return mStartMonth;
    }

    public int getStartYear() {
        return mStartYear;
    }


    /**
     * Null JSON leaves every field as it was. id and emailAddress are required: if either is
     * missing, getString throws, the JSONException is caught and printed, and the later fields
     * keep their old values. Names use optString, which gives an empty string when absent.
     */
    public void processJSONObject(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                mId = jsonObject.getString("id");
                mEmailAddress = jsonObject.getString("emailAddress");
                mFirstName = jsonObject.optString("firstName");
                mLastName = jsonObject.optString("lastName");

                JSONObject subObj = jsonObject.optJSONObject("pictureUrls");
                // The picture is taken only when _total is positive, and then only the first entry
                // of values is used.
                int num = (subObj != null) ? subObj.optInt("_total") : 0;
                if (num > 0) {
                    mPictureURL = subObj.getJSONArray("values").getString(0);
                } else {
                    mPictureURL = null;
                }

                // The position fields are cleared before parsing, so a profile without a position
                // does not keep values from an earlier call.
                subObj = jsonObject.optJSONObject("positions");
                num = (subObj != null) ? subObj.optInt("_total") : 0;

                //needs to parse the latest company
                mCompany = null;
                mTicker = null;
                mStartMonth = 0;
                mStartYear = 0;
                mTitle = null;

                // Only the first entry of values is read. Company name is required there; start
                // date, ticker and title are read only when a company is present, and otherwise
                // they stay cleared.
                if (num > 0) {
                    JSONObject position = subObj.getJSONArray("values").getJSONObject(0);
                    if (!position.isNull("company")) {
                        JSONObject company = position.getJSONObject("company");
                        mCompany = company.getString("name");

                        if (!company.isNull("ticker")) {
                            mTicker = company.getString("ticker");
                        }
                        if (!position.isNull("startDate")) {
                            JSONObject startDate = position.getJSONObject("startDate");
                            if (!startDate.isNull("month")) {
                                mStartMonth = startDate.getInt("month");
                            }
                            if (!startDate.isNull("year")) {
                                mStartYear = startDate.getInt("year");
                            }
                        }
                        if (!position.isNull("title")) {
                            mTitle = position.getString("title");
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Android uses this to rebuild instances from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<LinkedInData> CREATOR
            = new Parcelable.Creator<LinkedInData>() {
        public LinkedInData createFromParcel(Parcel in) {
            return new LinkedInData(in);
        }

        public LinkedInData[] newArray(int size) {
            return new LinkedInData[size];
        }
    };

    LinkedInData(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order that readFromParcel reads back exactly, so adding a field
     * means changing both methods at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAccessToken);
        dest.writeLong(mExpiration);

        dest.writeString(mId);
        dest.writeString(mEmailAddress);
        dest.writeString(mFirstName);
        dest.writeString(mLastName);

        dest.writeString(mPictureURL);

        dest.writeString(mCompany);
        dest.writeString(mTicker);
        dest.writeString(mTitle);

        dest.writeInt(mStartMonth);
        dest.writeInt(mStartYear);
    }

    private void readFromParcel(Parcel in) {
        mAccessToken = in.readString();
        mExpiration = in.readLong();

        mId = in.readString();
        mEmailAddress = in.readString();
        mFirstName = in.readString();
        mLastName = in.readString();

        mPictureURL = in.readString();

        mCompany = in.readString();
        mTicker = in.readString();
        mTitle = in.readString();

        mStartMonth = in.readInt();
        mStartYear = in.readInt();
    }
}
