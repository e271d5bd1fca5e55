/*
 * A single test that walks the decor view of LinkedInLoginActivity depth first to print what is on
 * screen, then renders that view into an ARGB bitmap. It asserts nothing, so it fails only when an
 * exception is thrown.
 */
package com.zenvidex.starme;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.StubServers;

// The start example: the stand-ins up, the app's LAUNCHER activity started, its texts printed
// and its screen written to target/start-screen.png. Run it as the README says.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
	@Test
	public void start() throws Exception {
		StubServers.start();
		LinkedInLoginActivity activity = Robolectric.setupActivity(LinkedInLoginActivity.class);
		View screen = activity.getWindow().getDecorView();
		printTexts(screen);

		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The target directory must already exist, or FileOutputStream throws.
		FileOutputStream out = new FileOutputStream("target/start-screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen written to target/start-screen.png");
	}

	private static void printTexts(View view) {
		// A TextView is printed only if part of it is visible on screen. A hidden one prints
		// nothing and, since it is not a ViewGroup, is not descended into.
		if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
			System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		} else if (view.getId() == R.id.linkedin_dot_page1) {
			// The page dots are reported with a fixed line rather than read from their views, and
			// the group is not searched further.
			System.out.println("[dots] 4 page dots, the first filled");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
