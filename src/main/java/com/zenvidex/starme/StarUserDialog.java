/*
 * Popup that confirms starring a user. It shows the user's image and a fixed message, and it
 * dismisses on cancel. On the star button it passes the click to the caller's listener and then
 * dismisses. The star request itself is left to that listener; this class only displays and routes
 * the click.
 */
package com.zenvidex.starme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

public class StarUserDialog extends PopupWindow {
    private Context 				mContext;

    private View 					mPopupView;
    private UserData				mUser;
    
	StarUserDialog(Context context, final View.OnClickListener listener, UserData user)
    {
		super(context);
		mContext = context;
		
        // Initialize a new instance of layout inflater
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate the custom layout/view
        mPopupView = inflater.inflate(R.layout.staruser_dialog, null);

        // Set the inflated view as PopupWindow content view
        setContentView(mPopupView);

        // Set content width and height
        setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT,
                    			WindowManager.LayoutParams.WRAP_CONTENT);

        mUser = user;
        
        // Cancel Button click
        Button btnDismiss = (Button)mPopupView.findViewById(R.id.staruser_cancel_button);
        btnDismiss.setOnClickListener(new View.OnClickListener()
        {
        	@Override
            public void onClick(View v) {
                dismiss();
            }
        });
        
        // Star Button click
        Button btnStar = (Button)mPopupView.findViewById(R.id.staruser_star_button);
        btnStar.setOnClickListener(new View.OnClickListener()
        {
        	@Override
            public void onClick(View v) {
        		// The caller's listener runs before dismiss, so it gets the star button as its
        		// view while the popup is still showing.
        		listener.onClick(v);
                dismiss();
            }
        });
        
        ImageLoader imageLoader = new ImageLoader(context);
        ImageView image = (ImageView)mPopupView.findViewById(R.id.staruser_image);
        // The image URL is built from the user with the ".mid.png" suffix and handed to an
        // ImageLoader created for this dialog.
        String imageURL = mUser.getImageURL(".mid.png");
        imageLoader.DisplayImage(imageURL, image);
        
        TextView textInfo = (TextView)mPopupView.findViewById(R.id.staruser_info);
        textInfo.setText("Good job");
    }
}
