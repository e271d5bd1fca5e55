/*
 * Lets the user replace their account photo. The screen first shows the current image loaded from
 * the user's image URL, and the picker swaps in a new picture scaled to 320 by 320. The update
 * button either just closes the screen or, once a new picture is chosen, sends it to the server.
 * Saving is a chain of two asynchronous steps: an HTTP request that records a generated image
 * name, then an upload of the bitmap under the same name, which runs only if the first step
 * succeeds. On either failure the progress dialog is closed, a toast is shown and the screen stays
 * open.
 */
package com.zenvidex.starme;

import android.app.Activity;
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
import android.widget.Toast;

import com.zenvidex.starme.CameraLibrary.OnPictureTaken;

import java.io.File;

public class EditPhotoFragment extends Fragment implements View.OnClickListener
{
	private MainActivity mActivity;
	private Bitmap mOriginalPhoto;
	private ImageView mPhoto;
	private String mImageName;
	/**
	 * Set to true only by the picker callback and reset to false in onCreateView; it decides
	 * whether the update button saves or just leaves.
	 */
	private boolean mNeedUpdate;
	
	public static EditPhotoFragment newInstance()
	{
		EditPhotoFragment fragment = new EditPhotoFragment();
		return fragment;
	}

	public EditPhotoFragment()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.edit_photo_fragment, container, false);
		// onAttach already stored the activity, and this cast repeats it; a host that is not a
		// MainActivity throws ClassCastException here.
		mActivity = (MainActivity) getActivity();
		
		Button backButton = (Button) rootView.findViewById(R.id.edit_photo_back_button);
		backButton.setOnClickListener(this);
		
		Button updateButton = (Button) rootView.findViewById(R.id.photo_update_button);
		updateButton.setOnClickListener(this);
		
		Button newButton = (Button) rootView.findViewById(R.id.photo_new_button);
		newButton.setOnClickListener(this);
		
		CurrentUserData user = mActivity.getCurrentUser();
		
		mPhoto = (ImageView) rootView.findViewById(R.id.photo_imageView);
		// Called with a null suffix, whereas the profile screen asks for its image with the
		// '.mid.png' suffix.
		String imageURL = user.getImageURL(null);
		ImageLoader imageLoader = new ImageLoader(mActivity.getApplicationContext());
		imageLoader.DisplayImage(imageURL, mPhoto);
		
		mNeedUpdate = false;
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
		case R.id.edit_photo_back_button:
			mActivity.popFragmentFromBackStack();
			break;

		case R.id.photo_update_button:
			// With no newly picked photo there is nothing to send, so the button only pops the
			// screen.
			if (mNeedUpdate) updateData();
			else doneAccess();
			break;
			
		case R.id.photo_new_button:
			OnPictureTaken listener = new OnPictureTaken()
	        {

				public void pictureTaken(Bitmap data, File fileurl)
				{
					// The scaled bitmap is both the preview and the exact object that updateData
					// uploads later.
					mOriginalPhoto = Utils.scaleImage(data, 320, 320);
					mPhoto.setImageBitmap(mOriginalPhoto);
					mNeedUpdate = true;
				}
	        };

	        PhotoPicker photoPicker = new PhotoPicker(mActivity, mActivity.getBaseContext(), listener);
	        // The picker popup is anchored to the activity's container layout rather than this
	        // fragment's view, and centred with zero offset.
	        FrameLayout pickerLayoutView = (FrameLayout) getActivity().findViewById(R.id.container);
	        photoPicker.showAtLocation(pickerLayoutView, Gravity.CENTER, 0, 0);
			
			break;
			
		default:
			break;
		}
		
		return;
	}

	private void doneAccess()
	{
		mActivity.popFragmentFromBackStack();
	}

	private void failServerUpdate()
	{
		mActivity.stopProgressDialog();
		Toast.makeText(mActivity, "Fail to update server. Check your internet connection and try again.", Toast.LENGTH_LONG).show();
	}

	private void updateData()
	{
		mActivity.startProgressDialog("Updating server ...");

		// One name is shared by both steps: the server receives it in the 'profileImage' field,
		// and the uploader stores the bitmap under it.
		mImageName = Utils.generateImageName("profile", "png");
		Log.d("starMe", "IMAGE:" + mImageName);

		HTTPAccess httpAccess = new HTTPAccess();
		httpAccess.setURL("updatePhoto/" + mActivity.getAccessToken().getUserName());
		httpAccess.setMode(HTTPAccess.HTTPAccessMode.HTTP_ACCESS_MODE_GET_POST_NO_RETURN);
		httpAccess.setListener(new ActionListener()
		{
			public void onDone(boolean isSuccess)
			{
				if (!isSuccess)
				{
					failServerUpdate();
					return;
				}
				// Reached only after the server accepted the name; the upload sends the bitmap
				// kept by the picker callback.
				ImageUploader uploader = new ImageUploader();
				uploader.setName(mImageName);
				uploader.setListener(new ActionListener()
				{
					public void onDone(boolean isSuccess)
					{
						if (!isSuccess)
						{
							failServerUpdate();
							return;
						}
						mActivity.stopProgressDialog();
						// The local user record takes the new name only after both steps succeed,
						// so after a failure it keeps the old image.
						mActivity.getCurrentUser().mImage = mImageName;
						doneAccess();
					}
				});
				uploader.execute(mOriginalPhoto);
			}
		});
		
		httpAccess.useGzip(false);
		httpAccess.setAccessToken(mActivity.getAccessToken());
		httpAccess.addNameValue("profileImage", mImageName);
		// Returns at once; the listener above finishes the chain on success or failure.
		httpAccess.executeNonBlocking();
	}
}
