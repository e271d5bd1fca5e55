/*
 * Keeps downloaded bitmaps in one synchronized map, keyed by URL and shared by every instance, so
 * a URL fetched once shows at once afterwards.
 */
package com.zenvidex.starme;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

// Shows an image from a URL: from the memory cache, else downloaded in the background.
public class ImageLoader {
	private static final Map<String, Bitmap> mCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		Bitmap cached = mCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		// The download runs on the thread pool, and onPostExecute sets the bitmap on the UI
		// thread.
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return Utils.getBitmap(url);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// A failed download is not cached, so the next call for that URL tries again.
				if (bitmap != null) {
					mCache.put(url, bitmap);
					imageView.setImageBitmap(bitmap);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
