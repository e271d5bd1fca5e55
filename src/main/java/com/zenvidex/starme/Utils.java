package com.zenvidex.starme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

/**
 * Static helpers for job labels, image download, bitmap shaping and unique file names.
 */
public class Utils {
	private static final Random mRandom = new Random();

	/**
	 * Joins whichever parts are present, for example ("Chef", "Cafe") becomes "Chef at Cafe". If
	 * the company is empty, the title is returned as it is, even if it is null.
	 */
	public static String getJobTitleCompany(String title, String company) {
		if (company == null || company.length() == 0) {
			return title;
		}
		if (title == null || title.length() == 0) {
			return company;
		}
		return title + " at " + company;
	}

	// Downloads an image; null on failure. Blocking: call it off the main thread.
	public static Bitmap getBitmap(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				// A status other than 200 returns null, and the finally block still disconnects.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = connection.getInputStream();
				// decodeStream returns null for data it cannot decode, so a 200 response can still
				// yield null.
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				return bitmap;
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			Log.d("starMe", "Image " + url + ": " + e);
			return null;
		}
	}

	public static Bitmap scaleImage(Bitmap bitmap, int width, int height) {
		// The final true turns on filtering for smoother scaling. The aspect ratio is not kept.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	// A round thumbnail of the given size.
	public static Bitmap getRoundedShape(Bitmap bitmap, int size) {
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The opaque circle acts as a mask. SRC_IN then keeps the bitmap's pixels only where the
		// circle was drawn, and the corners stay transparent.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The whole source is fitted into size by size, so a non-square image is stretched before
		// it is clipped.
		canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, size, size), paint);
		return output;
	}

	public static String generateImageName(String prefix, String extension) {
		// For example, ("img", "jpg") gives "img_<milliseconds>_<0..999999>.jpg". The random part
		// keeps two calls made in the same millisecond apart unless they draw the same number.
		return prefix + "_" + System.currentTimeMillis() + "_" + mRandom.nextInt(1000000) + "." + extension;
	}
}
