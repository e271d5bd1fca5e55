/*
 * Pop-up that lets the user pick an existing photo from the gallery or cancel. Picking starts an
 * ACTION_PICK activity with request code SELECT_PHOTO and dismisses the pop-up. The result comes
 * back through onActivityResult, which decodes the image, turns it upright from its EXIF
 * orientation and hands the bitmap to the OnPictureTaken listener. The picker registers itself
 * with the activity when built and clears that registration once a successful result has been
 * handled.
 */
package com.zenvidex.starme;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zenvidex.starme.CameraLibrary.CustomCamera;
import com.zenvidex.starme.CameraLibrary.OnPictureTaken;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

//////////////////////////////////////////////////////////////////////////////////////////////////
// PhotoPicker
//////////////////////////////////////////////////////////////////////////////////////////////////
public class PhotoPicker extends PopupWindow
{
	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int SELECT_PHOTO = 1;
	private MainActivity mActivity;
	private Context mContext;
	private View mPopupView;
	private String mObjectName;
	private CustomCamera mCustomCamera;
	private OnPictureTaken mListener;

	PhotoPicker(MainActivity activity, Context context, OnPictureTaken listener)
	{
		super(context);

		mActivity = activity;
		mContext = context;
		mListener = listener;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPopupView = inflater.inflate(R.layout.photo_picker, null);
		setContentView(mPopupView);

		// Lets the pop-up size itself to the inflated layout instead of using a fixed size.
		setWindowLayoutMode(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		Button button = (Button)mPopupView.findViewById(R.id.photo_picker_cancel_button);
        button.setOnClickListener(new View.OnClickListener()
		{
           	public void onClick(View v)
           	{
               	dismiss();
           	}
       	});

        button = (Button)mPopupView.findViewById(R.id.photo_picker_select_photo_button);
        button.setOnClickListener(new View.OnClickListener()
		{
           	public void onClick(View v)
           	{
			   Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
			   photoPickerIntent.setType("image/*");
			   // The activity, not this pop-up, launches the picker, so Android delivers the
			   // result to the activity.
			   mActivity.startActivityForResult(photoPickerIntent, SELECT_PHOTO); 
           	   dismiss();
           	}
       	});

		// Registers this picker with the activity; the finally block below clears it after a
		// successful pick.
		mActivity.setPhotoPicker(this);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent)
	{
		switch (requestCode)
		{
			case SELECT_PHOTO:
			{
				// Cancelled picks and other request codes do nothing and leave the registration in
				// place.
				if (resultCode == android.app.Activity.RESULT_OK)
				{
					InputStream imageStream = null;
					try
					{
						Uri imageUri = imageReturnedIntent.getData();
						imageStream = mActivity.getContentResolver().openInputStream(imageUri);
						Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
						imageStream.close();

						// The first stream was consumed by decodeStream, so a fresh one is opened
						// for ExifInterface to read the header from the start.
						imageStream = mActivity.getContentResolver().openInputStream(imageUri);
						ExifInterface exif = new ExifInterface(imageStream);
						int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
						// Turn the photo upright as its EXIF orientation says
						Matrix matrix = new Matrix();
						matrix.postRotate(orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
								: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
								: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0);
						// The rotated copy swaps width and height for 90 and 270 degrees: a
						// 4000x3000 photo tagged ROTATE_90 becomes 3000x4000, with filtering on to
						// smooth it. At 0 degrees the size is unchanged.
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

						if (mListener != null)
							mListener.pictureTaken(bitmap, null);
					}
					catch (FileNotFoundException e)
					{
					   e.printStackTrace();
					}
					catch (IOException e)
					{
					   e.printStackTrace();
					}
					finally
					{
						// Runs whether or not decoding succeeded, so the activity stops holding
						// this picker after each successful pick.
						mActivity.setPhotoPicker(null);
						try
						{
							if (imageStream != null)
								imageStream.close();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
}
