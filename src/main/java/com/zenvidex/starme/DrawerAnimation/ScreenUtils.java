/*
 * Returns the pixel width of the activity's default display, read through Display.getSize on
 * Android 3.2 and later and through the older Display.getWidth below that.
 */
package com.zenvidex.starme.DrawerAnimation;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtils {

	public static int getScreenWidth(Activity activity){
		int width;
		
		Point size = new Point();
		WindowManager windowManager = activity.getWindowManager();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)  {
			windowManager.getDefaultDisplay().getSize(size);
			width = size.x;
		}else{
	    	Display display = windowManager.getDefaultDisplay(); 
			width = display.getWidth();
		}
		return width;
	}
}
