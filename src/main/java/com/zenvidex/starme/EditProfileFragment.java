/*
 * Shows an editing screen for the user's first profile, with its job title and company line and
 * its mid-size image, and buttons to go back, pick a new photo and submit. Picking a photo builds
 * three bitmaps from the same source: a 320-square original, a 280-square mid-size copy that is
 * also previewed, and a rounded thumbnail made from the mid-size copy with 60 as its size.
 * Submitting reads the device location and posts a fixed set of form fields. If a new photo was
 * picked, it also starts a separate upload of the three bitmaps under one generated base name.
 * When the request finishes, whatever the result, the progress dialog is closed and the screen is
 * popped.
 */
package com.zenvidex.starme;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidex.starme.CameraLibrary.OnPictureTaken;

import java.io.File;

public class EditProfileFragment extends Fragment implements View.OnClickListener
{
	private MainActivity mActivity;
	private Bitmap mOriginalPhoto;
	private Bitmap mMidSizePhoto;
	private Bitmap mThumbNailPhoto;
	private ImageView mImage;
	/**
	 * Set only by the picker callback; it decides whether updateData uploads new images or sends
	 * 'nochange'.
	 */
	private boolean mNeedUpdateImage;
	private String mImageName;
	private ImageUploader mImageUploader;
	private Button mObjTypeButton;
	private String mObjectCategory;
	private String mObjectName;
	private static final int CONFIRM_DIALOG_DELETE_PROFILE = 6;
	
	public static EditProfileFragment newInstance()
	{
		EditProfileFragment fragment = new EditProfileFragment();
		return fragment;
	}

	public EditProfileFragment()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.edit_profile_fragment, container, false);
		// Reads the first entry of the profile list, so that list must be non-null and non-empty
		// when the view is created.
		ProfileData profile = mActivity.getCurrentUser().mProfiles.get(0);
		
		Button backButton = (Button) rootView.findViewById(R.id.edit_profile_back_button);
		backButton.setOnClickListener(this);
		
		TextView jobTitleCompany = (TextView) rootView.findViewById(R.id.edit_profile_jobtitle_textView);
		jobTitleCompany.setText(Utils.getJobTitleCompany(mActivity.getCurrentUser().mTitle, 
				mActivity.getCurrentUser().mCompany));

		Button changePhotoButton = (Button) rootView.findViewById(R.id.profile_change_photo_button);
		changePhotoButton.setOnClickListener(this);
		
		Button updateButton = (Button) rootView.findViewById(R.id.profile_update_button);
		updateButton.setOnClickListener(this);

		mImage = (ImageView) rootView.findViewById(R.id.edit_profile_photo_imageView);
		ImageLoader imageLoader = new ImageLoader(mActivity.getApplicationContext());
		// Requests the '.mid.png' variant, the same suffix updateData gives the mid-size copy when
		// it uploads a new photo.
		imageLoader.DisplayImage(profile.getImageURL(".mid.png"), mImage);
		
		mNeedUpdateImage = false;
		return rootView;
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		mActivity = (MainActivity) activity;
	}

	@Override
	public void onClick(View view)
	{
		switch ( view.getId() )
		{
		case R.id.edit_profile_back_button:
			mActivity.popFragmentFromBackStack();
			break;

		case R.id.profile_update_button:
			updateData();
			break;
			
		case R.id.profile_change_photo_button:
	        OnPictureTaken photoListener = new OnPictureTaken()
	        {

				public void pictureTaken(Bitmap data, File fileurl)
				{
					mOriginalPhoto = Utils.scaleImage(data, 320, 320);
					mMidSizePhoto = Utils.scaleImage(data, 280, 280);
					// The thumbnail is made from the 280 copy rather than from the raw picture.
					mThumbNailPhoto = Utils.getRoundedShape(mMidSizePhoto, 60);
					mImage.setImageBitmap(mMidSizePhoto);
					mNeedUpdateImage = true;
				}
	        };

	        PhotoPicker photoPicker = new PhotoPicker(mActivity, mActivity.getBaseContext(), photoListener);
	        FrameLayout pickerLayoutView = (FrameLayout) getActivity().findViewById(R.id.container);
	        photoPicker.showAtLocation(pickerLayoutView, Gravity.CENTER, 0, 0);
			
			break;

		default:
			break;
		}
		
		return;
	}

	private void changeObjectType(String category, String name)
	{
		mObjectCategory = category;
		mObjectName = name;
		mObjTypeButton.setText("Star what? " + mObjectCategory + " - " + mObjectName);
	}
	
	private void deleteProfile()
	{
		ActionListener actionListener = new ActionListener()
		{
			public void onDone(boolean isSuccess)
			{
				doneAccess();
			}
		};
		
		HTTPAccess httpAccess = new HTTPAccess();
		httpAccess.setURL("profiles/" + mActivity.getAccessToken().getUserName());
		httpAccess.setMode(HTTPAccess.HTTPAccessMode.HTTP_ACCESS_MODE_GET_POST_NO_RETURN);
		httpAccess.setListener(actionListener);
		httpAccess.useGzip(false);
		httpAccess.setAccessToken(mActivity.getAccessToken());
		httpAccess.addNameValue("profile", "fun");
		httpAccess.executeNonBlocking();
		mActivity.getCurrentUser().mProfiles = null;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch ( requestCode )
		{
			case CONFIRM_DIALOG_DELETE_PROFILE:
				break;
		}
	}
		
	private void doneAccess()
	{
		mActivity.popFragmentFromBackStack();
	}

	private void updateData()
	{
		mActivity.startProgressDialog("Updating server ...");

		// Both coordinates stay 0 when no location is available, and those zeros are what get sent
		// as lon and lat.
		double longitude, latitude;
		longitude = 0;
		latitude = 0;
		
		GPSTracker gps = new GPSTracker(this.getActivity());
         
        if(gps.canGetLocation()) {
              
           latitude = gps.getLatitude();
           longitude = gps.getLongitude();
              
        }
        else {
      	  Log.d("starMe", "Didn't get location");
      	  // The settings prompt is shown, but the update still goes ahead with the zero
      	  // coordinates.
      	  gps.showSettingsAlert();
        }
         
		ActionListener actionListener = new ActionListener()
		{				
			// The success flag is ignored: success and failure both close the dialog and leave the
			// screen.
			public void onDone(boolean isSuccess)
			{
				mActivity.stopProgressDialog();
				doneAccess();
			}
		};

		HTTPAccess httpAccess = new HTTPAccess();
		httpAccess.setURL("updateProfile/" + mActivity.getAccessToken().getUserName());
		httpAccess.setMode(HTTPAccess.HTTPAccessMode.HTTP_ACCESS_MODE_POST_NO_RETURN);
		httpAccess.setListener(actionListener);
		httpAccess.useGzip(false);
		httpAccess.setAccessToken(mActivity.getAccessToken());
		httpAccess.addNameValue("profile", "work");

		if(mNeedUpdateImage) {
			mImageName = Utils.generateImageName("work", "png");
			Log.d("starMe", "IMAGE:" + mImageName);
			httpAccess.addNameValue("profileImage", mImageName);
			mImageUploader = new ImageUploader();
			// One base name yields three names, in the same order as the bitmaps passed to
			// execute: the base alone for the 320 original, the base plus '.mid.png' for the 280
			// copy, and the base plus '.tn' for the thumbnail.
			mImageUploader.setName(mImageName, mImageName + ".mid.png", mImageName + ".tn");
			// No listener is set on this uploader, and the HTTP request below is sent without
			// waiting for it.
			mImageUploader.execute(mOriginalPhoto, mMidSizePhoto, mThumbNailPhoto);
		}
		else {
			// Pass up 'nochange' since the same photo will still be used.
			httpAccess.addNameValue("profileImage", "nochange");
		}
		
		// Fields this screen does not edit are still sent, either empty or with fixed values; only
		// profileImage, lon and lat vary between calls.
		httpAccess.addNameValue("funchoice", "");
		httpAccess.addNameValue("funtype", "");
		httpAccess.addNameValue("roomname", "");
		httpAccess.addNameValue("roompassword", "");
		httpAccess.addNameValue("roomid", "");
		httpAccess.addNameValue("create", "0");
		httpAccess.addNameValue("roomcity", "");
		httpAccess.addNameValue("roomstate", "");
		httpAccess.addNameValue("roomzip", "");
		// String.valueOf on a double gives text such as '0.0' when no location was found.
		httpAccess.addNameValue("lon", String.valueOf(longitude));
		httpAccess.addNameValue("lat", String.valueOf(latitude));
		httpAccess.addNameValue("storeName", "");
		
		httpAccess.executeNonBlocking();
		// The cached profile list is cleared as soon as the non-blocking request starts, before
		// its result arrives.
		mActivity.getCurrentUser().mProfiles = null;
	}
}
