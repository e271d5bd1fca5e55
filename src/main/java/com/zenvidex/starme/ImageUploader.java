/*
 * Uploads each bitmap given to execute as a PNG over HTTP, one connection per image, and names it
 * in the URL with the setName string at the same index. It then reports one combined success flag
 * to the listener on the main thread. Call setName, and setListener if wanted, before execute.
 */
package com.zenvidex.starme;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// Uploads each bitmap as PNG to the image server, under the name given at the same position.
public class ImageUploader extends AsyncTask<Bitmap, Void, Boolean> {
	private String[] mNames;
	private ActionListener mListener;

	public void setName(String... names) {
		// Name i goes with bitmap i, so there must be at least as many names as bitmaps.
		mNames = names;
	}

	public void setListener(ActionListener listener) {
		mListener = listener;
	}

	@Override
	protected Boolean doInBackground(Bitmap... bitmaps) {
		boolean success = true;
		for (int i = 0; i < bitmaps.length; i++) {
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL("http://images.example:8161/images/" + mNames[i]).openConnection();
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "image/png");
				try (OutputStream out = connection.getOutputStream()) {
					bitmaps[i].compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				// One failed upload turns the result false, but later bitmaps are still sent.
				success &= (connection.getResponseCode() == HttpURLConnection.HTTP_OK);
			} catch (IOException e) {
				Log.d("starMe", "Upload " + mNames[i] + ": " + e);
				success = false;
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
		return success;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (mListener != null) {
			mListener.onDone(result);
		}
	}
}
