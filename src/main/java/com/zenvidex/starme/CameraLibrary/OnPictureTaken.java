package com.zenvidex.starme.CameraLibrary;

import android.graphics.Bitmap;

import java.io.File;

public interface OnPictureTaken {
/**
 * pictureTaken
 * Called once a picture has been taken, so the implementer
 * can update its display and act on the picture.
*/
	void pictureTaken(Bitmap newPic, File file);
}
