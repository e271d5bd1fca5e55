/*
 * Popup that shows a user's photo. It inflates its own layout, sizes itself to that content, wires
 * a cancel button that dismisses it, and loads the user's work image URL into the image view.
 */
package com.zenvidex.starme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

public class UserPhotoDialog extends PopupWindow {
	private Context mContext;
	private View mPopupView;
    private UserData mUser;

    UserPhotoDialog(Context context, View.OnClickListener onClickListener, UserData user) {
        super(context);

        mContext = context;

        LayoutInflater layoutInflater = (LayoutInflater) 
        		context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPopupView = layoutInflater.inflate(R.layout.user_photo_dialog, null);  
        setContentView(mPopupView);

        // Sizes the popup to its inflated content instead of a fixed width and height.
        setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mUser = user;

        Button btnDismiss = (Button)mPopupView.findViewById(R.id.user_photo_cancel_button);
        btnDismiss.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				}
        	});

        ImageLoader imageLoader=new ImageLoader(context);
		ImageView imageView = (ImageView)mPopupView.findViewById(R.id.user_photo_image); 
        // Passes null to getWorkImageURL, then gives the result to a new ImageLoader bound to this
        // popup's context.
        String imageURL = mUser.getWorkImageURL(null);
		imageLoader.DisplayImage(imageURL, imageView); 
	}
}
