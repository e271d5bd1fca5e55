/*
 * Shared base for the app's Robolectric tests. Before each test it starts StubServers, grants fine
 * and coarse location and simulates a GPS fix at LATITUDE and LONGITUDE. Its helpers build
 * MainActivity from a sign-in Intent, poll the main looper until a condition holds, and read
 * dialogs, popups, list rows and text views. png and pickedPhoto feed a generated image through
 * the content resolver and count its open streams, so a test can check that each one gets closed.
 */
package com.zenvidex.starme;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServers;

// What the job tests share: the stand-ins, the device's location, waiting for the app's background work.
// Views are drawn with real text metrics, as on a device.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class StarMeTesting {
	static final double LATITUDE = 37.7751;
	static final double LONGITUDE = -122.4194;

	@Before
	public void startStandIns() {
		StubServers.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(LATITUDE);
		here.setLongitude(LONGITUDE);
		// Stamps the fix with the current time; a new Location otherwise carries a time of zero.
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
	}

	// Runs the main looper until the app's background work makes the condition true.
	static void waitFor(String what, BooleanSupplier condition) {
		// 400 rounds with a 25 ms sleep between them give about ten seconds of sleeping before the
		// test fails. An interrupt leaves the loop early and goes straight to the failure.
		for (int i = 0; i < 400; i++) {
			// Idling first runs any tasks already posted to the main looper, so a condition that
			// is true at once returns after one round without sleeping.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				break;
			}
		}
		fail("timed out waiting for " + what);
	}

	/**
	 * The text may be in the title or the message, because dialogText joins both; the dialog
	 * returned is whatever is latest once the wait ends.
	 */
	static AlertDialog waitForDialog(final String text) {
		waitFor("a dialog with " + text, () -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing() && dialogText(dialog).contains(text);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String dialogText(AlertDialog dialog) {
		// A dialog with no title yields the word null in front, and a search for text in the
		// message still matches.
		return shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage();
	}

	static boolean loading() {
		// Only the most recent dialog is checked, so an alert shown after a progress dialog makes
		// this false even if the progress dialog is still up.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof ProgressDialog && dialog.isShowing();
	}

	static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	// MainActivity as the sign-in starts it, once the home screen has its colleagues (or stock news).
	static MainActivity startMain(String userName) {
		return home(buildMain(userName).setup());
	}

	static MainActivity home(ActivityController<MainActivity> controller) {
		final MainActivity main = controller.get();
		// Either the stock news screen or a user list with an adapter attached counts as ready;
		// the cast assumes R.id.user_list is found whenever the screen is not an RSSFragment.
		waitFor("the home screen", () -> main.getCurrentUser() != null
				&& (screen(main) instanceof RSSFragment || ((ListView) main.findViewById(R.id.user_list)).getAdapter() != null));
		return main;
	}

	/**
	 * Returns an unstarted controller, so a test can run the lifecycle itself; startMain calls
	 * setup on it and then waits through home.
	 */
	static ActivityController<MainActivity> buildMain(String userName) {
		AccessTokens token = new AccessTokens(userName, "password1");
		token.getInitToken();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("token", token).putExtra("username", userName).putExtra("logintype", "email");
		return Robolectric.buildActivity(MainActivity.class, intent);
	}

	static Fragment screen(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	static void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static View row(MainActivity main, int position) {
		ListView list = (ListView) main.findViewById(R.id.user_list);
		// Inflates a new row with no view to reuse, and that row is not attached to the list.
		return list.getAdapter().getView(position, null, list);
	}

	// Red on the left, blue on the right
	static byte[] png() {
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 30; y++) {
				image.setRGB(x, y, x < 20 ? 0xff0000 : 0x0000ff);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			// A write into memory is not expected to fail, so the checked exception is rethrown
			// unchecked and callers need no throws clause.
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	// How many streams of the picked photo are open
	static int sOpenPhotoStreams;

	// A photo picked in the gallery, which hands back a content Uri.
	static Intent pickedPhoto() {
		Uri photo = Uri.parse("content://media/external/images/media/7");
		// The counter is reset on every call, and each openInputStream on this Uri runs the
		// supplier, which adds one.
		sOpenPhotoStreams = 0;
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(photo, () -> {
			sOpenPhotoStreams++;
			return new ByteArrayInputStream(png()) {
				private boolean mClosed;

				@Override
				public void close() {
					// mClosed makes a second close a no-op, so a stream closed twice still lowers
					// the count only once.
					sOpenPhotoStreams -= mClosed ? 0 : 1;
					mClosed = true;
				}
			};
		});
		return new Intent().setData(photo);
	}
}
