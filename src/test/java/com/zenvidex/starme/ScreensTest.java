/*
 * Robolectric tests of the drawer's screens for Alice: superstars, star summary, profile, terms,
 * and the general, StarMe and personalize settings. Each test seeds StubServers, reaches its
 * screen through openMenuItem, acts on it, and checks the views and what the gateway and image
 * store recorded. pickPhoto walks PhotoPicker's gallery route, and follow writes following entries
 * straight into the gateway.
 */
package com.zenvidex.starme;

import static com.zenvidex.starme.MainScreenTest.ALICE;
import static com.zenvidex.starme.MainScreenTest.openMenuItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServers;

public class ScreensTest extends StarMeTesting {
	@Test
	public void superstarsPagerShowsTheMostStarredColleagues() throws Exception {
		// Two stars go to Bob and one to Carol, which gives two superstar pages with Bob first.
		StubServers.gateway.addStar(ALICE, "bob@acme.example");
		StubServers.gateway.addStar("erin@globex.example", "bob@acme.example");
		StubServers.gateway.addStar(ALICE, "carol@acme.example");
		// Putting a latitude into Bob's star record lets the last check confirm that the superstar
		// list reads it from there.
		StubServers.gateway.starRecords.get("bob@acme.example").put("latitude", "37.7776");
		ActivityController<MainActivity> controller = buildMain(ALICE).setup();
		MainActivity main = home(controller);
		// A fetch that failed is made again when the screen opens next
		StubServers.gateway.down = true;
		openMenuItem(main, 1);
		StubServers.gateway.down = false;
		openMenuItem(main, 8);
		openMenuItem(main, 1);

		ViewPager pager = (ViewPager) main.findViewById(R.id.superstar_pager);
		// The pager is filled asynchronously; waiting for a child view means the first page exists
		// to read.
		waitFor("the superstar pages", () -> pager.getAdapter() != null && pager.getChildCount() > 0);
		assertEquals(2, pager.getAdapter().getCount());
		View page = pager.getChildAt(0);
		assertEquals("Bob Baker", text(page, R.id.superstar_user_name));
		assertEquals("Engineer", text(page, R.id.superstar_item_name));
		assertEquals("Stars: 2", text(page, R.id.superstar_item_starnum));
		// A delta of 0 means the parsed latitude must equal the seeded string exactly.
		assertEquals(37.7776, main.getSuperstar().getSuperStars().get(0).getLatitude(), 0);

		// Turning the screen recreates the pages from their saved state, then MainActivity starts at home
		controller.recreate();
		assertTrue(screen(controller.get()) instanceof HomeFragment);
	}

	@Test
	public void noSuperstarsYet() {
		MainActivity main = startMain(ALICE);
		openMenuItem(main, 1);
		ViewPager pager = (ViewPager) main.findViewById(R.id.superstar_pager);
		waitFor("the empty page", () -> pager.getChildCount() > 0);
		// With no stars at all the pager gets the empty adapter, whose first page holds a text
		// view as its first child.
		assertTrue(pager.getAdapter() instanceof EmptyPagerAdapter);
		assertEquals("No superstars yet.", ((TextView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0)).getText().toString());
	}

	@Test
	public void starSummaryCountsStarsAndFollowers() throws Exception {
		// Alice gives two stars and gets one from Bob, so one row of period counts shows 2 and the
		// other shows 1.
		StubServers.gateway.addStar(ALICE, "bob@acme.example");
		StubServers.gateway.addStar(ALICE, "carol@acme.example");
		StubServers.gateway.addStar("bob@acme.example", ALICE);
		// Alice follows Bob and Carol follows Alice, which gives one following and one follower.
		follow(ALICE, "bob@acme.example", "Bob Baker");
		follow("carol@acme.example", ALICE, "Alice Archer");
		MainActivity main = startMain(ALICE);
		openMenuItem(main, 2);

		View root = main.getWindow().getDecorView();
		for (int id : new int[] { R.id.user_star_today, R.id.user_star_week, R.id.user_star_month, R.id.user_star_lifetime }) {
			assertEquals("2", text(root, id));
		}
		for (int id : new int[] { R.id.self_star_today, R.id.self_star_week, R.id.self_star_month, R.id.self_star_lifetime }) {
			assertEquals("1", text(root, id));
		}
		assertEquals("1", text(root, R.id.num_followings));
		assertEquals("1", text(root, R.id.num_followers));
	}

	@Test
	public void profileEditGetsANewPhoto() throws Exception {
		MainActivity main = startMain(ALICE);
		openMenuItem(main, 3);
		View item = profileRow(main);
		assertEquals("Product Manager", text(item, R.id.profile_user_item_name));
		assertEquals("Acme Corp", text(item, R.id.profile_address));

		// Tapping the row opens the editor, where a new photo is picked through the popup before
		// updating.
		click(item, R.id.profile_layout);
		waitFor("the profile editor", () -> screen(main) instanceof EditProfileFragment);
		click(main.getWindow().getDecorView(), R.id.profile_change_photo_button);
		pickPhoto(main);
		click(main.getWindow().getDecorView(), R.id.profile_update_button);

		// The update gives the work photo a work_ prefix and stores three images: the name itself
		// plus names ending in .tn and .mid.png.
		waitFor("the new work photo", () -> {
			String image = StubServers.gateway.profiles.get(ALICE).optString("image");
			return image.startsWith("work_") && StubServers.images.stored.containsKey(image + ".tn")
					&& StubServers.images.stored.containsKey(image + ".mid.png") && StubServers.images.stored.containsKey(image);
		});
	}

	@Test
	public void createProfileWhenThereIsNone() throws Exception {
		// With no profile on the gateway, the list offers a create button instead of a profile
		// row.
		StubServers.gateway.profiles.remove(ALICE);
		MainActivity main = startMain(ALICE);
		openMenuItem(main, 3);
		click(profileRow(main), R.id.empty_profile_create_button);
		waitFor("the create screen", () -> screen(main) instanceof CreateProfileFragment);
		((EditText) main.findViewById(R.id.create_profile_jobtitle)).setText("Team Lead");
		click(main.getWindow().getDecorView(), R.id.create_profile_create_button);

		// Back on the profile list, row 0 must show the new title once loading ends. The stored
		// profile has company Acme Corp although only the title was typed.
		waitFor("the new profile in the list", () -> screen(main) instanceof ProfileFragment && !loading()
				&& "Team Lead".equals(text(profileRow(main), R.id.profile_user_item_name)));
		assertEquals("Acme Corp", StubServers.gateway.profiles.get(ALICE).getString("company"));
	}

	@Test
	public void termsAndPrivacyTexts() {
		MainActivity main = startMain(ALICE);
		openMenuItem(main, 8);
		View root = main.getWindow().getDecorView();
		click(root, R.id.user_agreement_option);
		waitFor("the user agreement", () -> screen(main) instanceof TermViewFragment);
		// Each option shows its own string resource in the same term_text view.
		assertEquals(main.getString(R.string.terms_service), text(root, R.id.term_text));

		click(root, R.id.terms_back_button);
		waitFor("the terms menu", () -> screen(main) instanceof TermsFragment);
		click(root, R.id.privacy_option);
		waitFor("the privacy policy", () -> screen(main) instanceof TermViewFragment);
		assertEquals(main.getString(R.string.privacy_policy), text(root, R.id.term_text));
	}

	@Test
	public void generalSettingsChangeNameAndPhoto() throws Exception {
		MainActivity main = startMain(ALICE);
		openMenuItem(main, 5);
		View root = main.getWindow().getDecorView();
		assertEquals("Alice Archer", text(root, R.id.general_name_value));
		assertEquals(ALICE, text(root, R.id.general_email_value));
		assertEquals("1.0", text(root, R.id.general_version_value));

		click(root, R.id.general_name_option);
		waitFor("the name editor", () -> screen(main) instanceof EditNameFragment);
		((EditText) main.findViewById(R.id.edit_name_editText)).setText("Alice Smith");
		click(root, R.id.edit_name_update_button);
		// The name screen returns to general settings, and both its name row and the gateway must
		// hold the new name.
		waitFor("the new name", () -> screen(main) instanceof GeneralSettingFragment && "Alice Smith".equals(text(root, R.id.general_name_value)));
		assertEquals("Alice Smith", StubServers.gateway.users.get(ALICE).getString("name"));

		click(root, R.id.general_photo_option);
		waitFor("the photo editor", () -> screen(main) instanceof EditPhotoFragment);
		click(root, R.id.photo_new_button);
		pickPhoto(main);
		// A refused update keeps the old photo, and the screen stays to try again
		String oldImage = main.getCurrentUser().mImage;
		// With the gateway down, the update must fail before any image is stored: a toast, the
		// same screen, no loading, and the old image name.
		StubServers.gateway.down = true;
		click(root, R.id.photo_update_button);
		waitFor("the failure", () -> "Fail to update server. Check your internet connection and try again.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(screen(main) instanceof EditPhotoFragment && !loading());
		assertTrue(StubServers.images.stored.isEmpty());
		assertEquals(oldImage, main.getCurrentUser().mImage);
		StubServers.gateway.down = false;
		// Once the gateway is back the same button succeeds, storing a profile_ image and
		// switching the current user to it.
		click(root, R.id.photo_update_button);
		waitFor("the new photo", () -> {
			String image = StubServers.gateway.users.get(ALICE).optString("image");
			return image.startsWith("profile_") && StubServers.images.stored.containsKey(image);
		});
		assertTrue(main.getCurrentUser().mImage.startsWith("profile_"));
		// The picked photo has no EXIF rotation: red stays on the left
		BufferedImage photo = ImageIO.read(new ByteArrayInputStream(StubServers.images.stored.get(StubServers.gateway.users.get(ALICE).getString("image"))));
		// The pixel 10 from the left at mid-height must be pure red; the mask drops alpha, so
		// 0xffff0000 compares as 0xff0000.
		assertEquals(0xff0000, photo.getRGB(10, photo.getHeight() / 2) & 0xffffff);
	}

	@Test
	public void starMeSettingsShowTheUsersSettings() throws Exception {
		// A showLocation of 0 turns its switch off, while the StarMe switch stays on.
		StubServers.gateway.users.get(ALICE).put("showLocation", "0");
		MainActivity main = startMain(ALICE);
		openMenuItem(main, 6);
		assertTrue(((Switch) main.findViewById(R.id.switch_starme)).isChecked());
		assertFalse(((Switch) main.findViewById(R.id.switch_show_location)).isChecked());
		assertFalse(((Switch) main.findViewById(R.id.switch_show_storename)).isChecked());
	}

	@Test
	public void personalizeSwitchesPostTheSettings() {
		MainActivity main = startMain(ALICE);
		openMenuItem(main, 7);
		Switch allowFollow = (Switch) main.findViewById(R.id.switch_allow_follow);
		assertTrue(allowFollow.isChecked());
		// Each switch change posts to the gateway, where both settings become 0.
		allowFollow.setChecked(false);
		((Switch) main.findViewById(R.id.switch_starme)).setChecked(false);

		JSONObject alice = StubServers.gateway.users.get(ALICE);
		waitFor("the posted settings", () -> "0".equals(alice.optString("followSetting")) && "0".equals(alice.optString("starMe")));
	}

	private static View profileRow(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.profile_list);
		// Waits for the adapter and for loading to end, then builds row 0 through getView, which
		// works even before the list has laid out its children.
		waitFor("the profile list", () -> list.getAdapter() != null && !loading());
		return list.getAdapter().getView(0, null, list);
	}

	// PhotoPicker's gallery pick, its result handed back through MainActivity.onActivityResult.
	private static void pickPhoto(MainActivity main) throws Exception {
		click(latestPopup().getContentView(), R.id.photo_picker_select_photo_button);
		// The picker must have asked for the gallery with ACTION_PICK; its reply is the intent
		// from pickedPhoto.
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, pickedPhoto());
		// Every photo stream the app opened while handling the pick must be closed by now.
		assertEquals("photo streams left open", 0, sOpenPhotoStreams);
	}

	private static void follow(String user, String star, String name) throws Exception {
		// A minimal following entry: job title and image are empty and the star count is 0.
		JSONObject entry = new JSONObject().put("starname", star).put("name", name).put("jobTitle", "").put("starnum", 0).put("starimage", "");
		// Creates the user's following list on first use, so several calls append to the same
		// list.
		StubServers.gateway.following.computeIfAbsent(user, k -> new ArrayList<>()).add(entry);
	}
}
