/*
 * Robolectric tests of MainActivity signed in as ALICE, run against the StubServers gateway. Each
 * test seeds gateway data where needed, starts the activity, acts on views, popups and dialogs,
 * and waits for the app's background work. It then checks both the screen and what the gateway
 * recorded. Seeding before startMain lets the first load see the data; changes made afterwards,
 * such as removing a user, make later requests fail. openMenuItem and MENU_SCREENS are
 * package-visible so ScreensTest navigates the same way.
 */
package com.zenvidex.starme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvidex.starme.WheelPicker.WheelView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.StubServers;

public class MainScreenTest extends StarMeTesting {
	static final String ALICE = "alice@acme.example";
	/**
	 * Index i is the screen expected after clicking drawer menu position i, so this order must
	 * follow the drawer menu; for example position 8 shows TermsFragment.
	 */
	private static final Class<?>[] MENU_SCREENS = { HomeFragment.class, SuperstarFragment.class, SummaryFragment.class,
			ProfileFragment.class, RSSFragment.class, GeneralSettingFragment.class, StarMeSettingFragment.class,
			PersonalizeSettingFragment.class, TermsFragment.class };

	@Test
	public void drawerMenuShowsEachScreenAndBackPops() throws Exception {
		MainActivity main = startMain(ALICE);
		assertEquals("Alice Archer", main.getCurrentUser().mName);
		// Star options load asynchronously, so the test waits until all ten are present before
		// reading option 0.
		waitFor("the star options", () -> main.mStarOptions.size() == 10);
		assertEquals("Great teamwork", main.mStarOptions.getOption(0));
		// The location post runs in the background; this waits until the gateway's stored latitude
		// for Alice matches the test location.
		waitFor("the posted location", () -> StubServers.gateway.users.get(ALICE).optJSONObject("loc").optDouble("Latitude") == LATITUDE);

		View decor = main.getWindow().getDecorView();
		ListView menu = (ListView) main.findViewById(R.id.drawer_menu);
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		click(decor, R.id.home_content_button);
		// The drawer slides in as frames are drawn
		Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		// Runs up to 60 frames of 16 ms of simulated time, drawing each one so the slide advances,
		// and stops as soon as the drawer reports open.
		for (int i = 0; i < 60 && !drawer.isDrawerOpen(menu); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			decor.draw(new Canvas(frame));
		}
		assertTrue(drawer.isDrawerOpen(menu));
		for (int i = 0; i < MENU_SCREENS.length; i++) {
			openMenuItem(main, i);
			assertEquals(MENU_SCREENS[i], screen(main).getClass());
		}

		openMenuItem(main, 0);
		// Opens home first, then general settings, so its back button has home to return to.
		openMenuItem(main, 5);
		click(decor, R.id.general_setting_back_button);
		waitFor("home again", () -> screen(main) instanceof HomeFragment);
	}

	@Test
	public void homeListsNearbyColleaguesOfMyCompanyNotYetStarred() throws Exception {
		// Seeds a star between Alice and Carol; the home list still holds two rows, with Bob
		// first.
		StubServers.gateway.addStar(ALICE, "carol@acme.example");
		// The app accepts gzip; the gateway may still answer uncompressed
		StubServers.gateway.gzip = false;
		MainActivity main = startMain(ALICE);

		ListView list = (ListView) main.findViewById(R.id.user_list);
		assertEquals(2, list.getAdapter().getCount());
		View bob = row(main, 0);
		assertEquals("Bob Baker", text(bob, R.id.user_name));
		assertEquals("Engineer at Acme Corp", text(bob, R.id.user_item_name));
		assertEquals("Stars 0", text(bob, R.id.user_number_star));

		// On the 320dp screen, a row shows its name, title, stars and buttons at a list height
		View decor = main.getWindow().getDecorView();
		// Drawing the whole window lays out the list and creates its row views, so real sizes can
		// be read.
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		assertEquals(2, list.getChildCount());
		View drawn = list.getChildAt(0);
		assertTrue(drawn.getHeight() < 200);
		for (int id : new int[] { R.id.user_name, R.id.user_item_name, R.id.user_number_star }) {
			TextView part = (TextView) drawn.findViewById(id);
			// A text view that is at least as wide as its text, measured with its own paint, shows
			// that text uncut.
			assertTrue(part.getWidth() >= part.getPaint().measureText(part.getText().toString()));
		}
		// The report button must end inside the row, so no button is pushed off screen.
		assertTrue(drawn.findViewById(R.id.report_button).getRight() <= drawn.getWidth());
	}

	@Test
	public void currentUserThatCannotBeLoadedIsAnError() {
		// With Alice gone from the gateway the current user cannot load: the app shows the failure
		// dialog, ends the loading state and keeps no current user.
		StubServers.gateway.users.remove(ALICE);
		MainActivity main = buildMain(ALICE).setup().get();
		waitForDialog("Fail to update server");
		assertFalse(loading());
		assertNull(main.getCurrentUser());
	}

	@Test
	public void withoutALocationFixNoLocationIsPosted() throws Exception {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With both providers off the app has no fix, so Alice's seeded location must come back
		// unchanged.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		String seeded = StubServers.gateway.users.get(ALICE).getJSONObject("loc").toString();
		startMain(ALICE);
		// Time for UpdateLocation's post to reach the gateway
		for (int i = 0; i < 20; i++) {
			// The post would arrive off the main thread, so the loop mixes main looper idling with
			// real sleeps, 20 × 25 ms = 500 ms in all.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertEquals(seeded, StubServers.gateway.users.get(ALICE).getJSONObject("loc").toString());
	}

	@Test
	public void homeWithNoColleagueShowsStockNews() {
		MainActivity main = startMain("erin@globex.example");
		assertTrue(screen(main) instanceof RSSFragment);
	}

	@Test
	public void sortOrderPickerSortsByDistanceOrStars() throws Exception {
		// Gives Bob a star from Erin. The default order puts Carol first, order 0 puts Bob first,
		// and order 1 puts Carol first again.
		StubServers.gateway.addStar("erin@globex.example", "bob@acme.example");
		MainActivity main = startMain(ALICE);
		assertEquals("Carol Chen", text(row(main, 0), R.id.user_name));

		sortBy(main, 0);
		assertEquals("Bob Baker", text(row(main, 0), R.id.user_name));
		sortBy(main, 1);
		assertEquals("Carol Chen", text(row(main, 0), R.id.user_name));
	}

	@Test
	public void distanceSortPutsHiddenLocationsLast() throws Exception {
		StubServers.gateway.users.get("bob@acme.example").put("showLocation", "0");
		MainActivity main = startMain(ALICE);
		sortBy(main, 0);
		assertEquals("Carol Chen", text(row(main, 0), R.id.user_name));
	}

	@Test
	public void starPickerStarsAColleagueForTheChosenOption() throws Exception {
		MainActivity main = startMain(ALICE);
		click(row(main, 0), R.id.star_button);
		View picker = latestPopup().getContentView();
		((WheelView) picker.findViewById(R.id.object_picker_wheel)).setCurrentItem(2);
		// Wheel item 2 is the option the star is sent with; it is checked below as Bright idea.
		click(picker, R.id.object_picker_star_button);

		waitForDialog("You have starred Bob Baker");
		assertStar("Bright idea");
		assertEquals("Carol Chen", text(row(main, 0), R.id.user_name));
		assertEquals(2, ((ListView) main.findViewById(R.id.user_list)).getAdapter().getCount());
	}

	@Test
	public void tappingThePhotoStarsWithGoodJob() throws Exception {
		MainActivity main = startMain(ALICE);
		click(row(main, 0), R.id.user_image);
		View popup = latestPopup().getContentView();
		shadowOf(Looper.getMainLooper()).idle();
		TextView cancel = popup.findViewById(R.id.staruser_cancel_button);
		// The cancel text must fit on one line and, counting its parent's left offset, end within
		// the popup's width.
		assertTrue("Cancel lies whole inside the pop-up", cancel.getLineCount() == 1
				&& ((View) cancel.getParent()).getLeft() + cancel.getRight() <= popup.getWidth());
		click(popup, R.id.staruser_star_button);

		waitForDialog("You have starred Bob Baker");
		assertStar("Good job");
	}

	@Test
	public void followThenUnfollowAColleague() throws Exception {
		MainActivity main = startMain(ALICE);
		confirm(main, R.id.follow_button, "Confirm to follow Bob Baker");
		waitForDialog("You are now following user Bob Baker.");
		// The following entry stored on the gateway carries Bob's city as well as his user name.
		assertEquals("bob@acme.example", StubServers.gateway.following.get(ALICE).get(0).getString("starname"));
		assertEquals("San Francisco", StubServers.gateway.following.get(ALICE).get(0).getString("starcity"));
		assertEquals("unfollow", text(row(main, 0), R.id.follow_button));

		// The same button now asks to unfollow; confirming empties Alice's following list on the
		// gateway.
		confirm(main, R.id.follow_button, "Confirm to unfollow Bob Baker");
		waitForDialog("You have successfully stopped following user Bob Baker");
		assertTrue(StubServers.gateway.following.get(ALICE).isEmpty());
		assertEquals("follow", text(row(main, 0), R.id.follow_button));
	}

	@Test
	public void followThatTheGatewayRefusesIsNotDone() {
		MainActivity main = startMain(ALICE);
		// Removing Alice only after start makes the follow request itself fail, so the local
		// following list and the button must stay unchanged.
		StubServers.gateway.users.remove(ALICE);
		confirm(main, R.id.follow_button, "Confirm to follow Bob Baker");
		waitForDialog("Fail to update server");
		assertTrue(main.getCurrentUser().mFollowing.isEmpty());
		assertEquals("follow", text(row(main, 0), R.id.follow_button));
	}

	@Test
	public void reportAColleague() throws Exception {
		MainActivity main = startMain(ALICE);
		confirm(main, R.id.report_button, "Confirm to report Bob Baker");
		waitForDialog("Reported successfully");
		assertEquals("bob@acme.example", StubServers.gateway.reports.get(0).getString("starname"));

		// A reply that comes after home was closed changes nothing
		List<Runnable> held = new ArrayList<>();
		// Holds AsyncTask work instead of running it, so the second report's reply can be released
		// after home has been replaced by the terms screen.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		confirm(main, R.id.report_button, "Confirm to report Bob Baker");
		openMenuItem(main, 8);
		// Running the held tasks still sends the report, which the gateway counts as a second one,
		// yet the screen stays on terms.
		held.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, StubServers.gateway.reports.size());
		assertTrue(screen(main) instanceof TermsFragment);
	}

	@Test
	public void workPhotoOfAColleague() {
		// Seeds the image store so the photo popup has a picture to load.
		StubServers.images.put("bob-work.png", png());
		MainActivity main = startMain(ALICE);
		click(row(main, 0), R.id.user_info_frame);
		PopupWindow photo = latestPopup();
		ImageView image = (ImageView) photo.getContentView().findViewById(R.id.user_photo_image);
		// The photo loads in the background; cancel must then dismiss the popup.
		waitFor("the work photo", () -> image.getDrawable() != null);
		click(photo.getContentView(), R.id.user_photo_cancel_button);
		assertFalse(photo.isShowing());
	}

	static void openMenuItem(MainActivity main, int position) {
		ListView menu = (ListView) main.findViewById(R.id.drawer_menu);
		// A null view is enough to fire the item click listener; the position doubles as the id.
		menu.performItemClick(null, position, position);
		// The position must be below MENU_SCREENS.length. The wait also needs loading to end, so
		// the next step acts on a finished screen.
		waitFor("menu item " + position, () -> MENU_SCREENS[position].isInstance(screen(main)) && !loading());
	}

	private static void sortBy(MainActivity main, int order) {
		click(main.getWindow().getDecorView(), R.id.sort_button);
		View picker = latestPopup().getContentView();
		((WheelView) picker.findViewById(R.id.sort_order)).setCurrentItem(order);
		click(picker, R.id.sort_order_picker_sort_button);
	}

	private static void confirm(MainActivity main, int button, String question) {
		// Always acts on row 0, then answers the confirmation dialog whose text is the question.
		click(row(main, 0), button);
		AlertDialog dialog = waitForDialog(question);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static void assertStar(String category) throws Exception {
		List<JSONObject> stars = StubServers.gateway.stars;
		// Exactly one star must be recorded, from Alice for Bob in the given category, with a star
		// record kept for Bob.
		assertEquals(1, stars.size());
		JSONObject star = stars.get(0);
		assertEquals("bob@acme.example", star.getString("starusername"));
		assertEquals(ALICE, star.getString("starrername"));
		assertEquals(category, star.getString("category"));
		assertNotNull(StubServers.gateway.starRecords.get("bob@acme.example"));
	}
}
