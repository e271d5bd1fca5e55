/*
 * Robolectric tests of signing in: the LinkedIn intro pager, the LinkedIn OAuth round trip through
 * LinkedInLoginProcess and the registration dialogs after it, sign-in for members the gateway
 * already knows, saved and refreshed tokens, email login, and the terms screen. returnFromLinkedIn
 * plays the browser: it fetches the authorization page from the LinkedIn stub and feeds the
 * redirect to the WebView's client. The login activity then receives the process's result.
 * waitForMain checks that MainActivity was the next activity started. StubServers data is changed
 * before each flow so the app meets it on its first request.
 */
package com.zenvidex.starme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServers;

public class SignInTest extends StarMeTesting {
	private static final String NINA = "nina@acme.example";

	@Test
	public void introPagesMoveTheFilledDot() {
		ActivityController<LinkedInLoginActivity> controller = Robolectric.buildActivity(LinkedInLoginActivity.class).setup();
		LinkedInLoginActivity login = controller.get();
		ViewPager pager = (ViewPager) login.findViewById(R.id.linkedin_login_pager);
		// Four pages, with the first showing entry 0 of the intro string array.
		assertEquals(4, pager.getAdapter().getCount());
		String[] pages = login.getResources().getStringArray(R.array.linkedin_intro_pages);
		assertEquals(pages[0], text(login.getWindow().getDecorView(), R.id.linkedin_intro_text));

		// The bitmap drawn for the current page's dot. After moving to page index 2, that same
		// bitmap must sit on the third dot and no longer on the first.
		Object fill = dot(login, R.id.linkedin_dot_page1);
		pager.setCurrentItem(2);
		assertSame(fill, dot(login, R.id.linkedin_dot_page3));
		assertNotSame(fill, dot(login, R.id.linkedin_dot_page1));

		// Turning the screen recreates the pages from their saved state: each keeps its own text
		controller.recreate();
		ViewPager again = (ViewPager) controller.get().findViewById(R.id.linkedin_login_pager);
		Set<String> shown = new HashSet<>();
		// Current item 2 is restored, and the pager keeps one page on each side by default, so
		// pages 1 to 3 are present and each must show its own text.
		for (int i = 0; i < again.getChildCount(); i++) {
			shown.add(text(again.getChildAt(i), R.id.linkedin_intro_text));
		}
		assertTrue(shown.containsAll(Arrays.asList(pages[1], pages[2], pages[3])));
	}

	@Test
	public void firstLinkedInSignInRegistersTheMember() throws Exception {
		StubServers.images.put("linkedin-nina.png", png());
		LinkedInLoginActivity login = Robolectric.setupActivity(LinkedInLoginActivity.class);
		// After the round trip a new member is asked for a referral code; declining leads to a
		// confirmation titled with the member's full name.
		returnFromLinkedIn(login);

		AlertDialog referral = waitForDialog("Got a referral code?");
		referral.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AlertDialog confirm = waitForDialog("Nina Novak");
		assertTrue(dialogText(confirm).contains("Company: Acme Corp"));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Intent main = waitForMain(login);
		assertEquals("linkedin", main.getStringExtra("logintype"));
		assertTrue(((AccessTokens) main.getSerializableExtra("token")).isTokenValid());
		JSONObject user = StubServers.gateway.users.get(NINA);
		// The gateway stores the first and last name apart.
		assertEquals("Nina Novak", user.getString("name") + " " + user.getString("lname"));
		assertEquals("QA Engineer", user.getString("title"));
		// Profile creation and photo uploads continue after MainActivity starts, so the test waits
		// for the profile and four stored images.
		waitFor("the work profile and its photos", () -> StubServers.gateway.profiles.containsKey(NINA)
				&& StubServers.images.stored.size() == 4);
		String image = StubServers.gateway.profiles.get(NINA).getString("image");
		assertNotNull(StubServers.images.stored.get(image + ".tn"));
	}

	@Test
	public void firstSignInKeepsTheMembersOwnNameCompanyAndTitle() throws Exception {
		// No photo, a company without a ticker, a name that is not Latin-1
		JSONObject member = StubServers.linkedIn.members.get(NINA).put("firstName", "Нина");
		member.remove("pictureUrls");
		member.getJSONObject("positions").getJSONArray("values").getJSONObject(0).getJSONObject("company").remove("ticker");
		LinkedInLoginActivity login = Robolectric.setupActivity(LinkedInLoginActivity.class);
		returnFromLinkedIn(login);
		waitForDialog("Got a referral code?").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitForDialog("Нина Novak").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		waitForMain(login);
		JSONObject user = StubServers.gateway.users.get(NINA);
		assertEquals("Нина", user.getString("name"));
		assertEquals("Acme Corp", user.getString("company"));
		assertEquals("QA Engineer", user.getString("title"));
		// Without a ticker, the tickers field holds the company name instead.
		assertEquals("Acme Corp", user.getString("tickers"));
	}

	@Test
	public void registrationThatEndsWithoutSignInSaysSo() throws Exception {
		// registerProcess ends without signing in when the LinkedIn start date is this month
		Calendar now = Calendar.getInstance();
		StubServers.linkedIn.members.get(NINA).getJSONObject("positions").getJSONArray("values").getJSONObject(0)
				.put("startDate", new JSONObject().put("month", now.get(Calendar.MONTH)).put("year", now.get(Calendar.YEAR)));
		LinkedInLoginActivity login = Robolectric.setupActivity(LinkedInLoginActivity.class);
		returnFromLinkedIn(login);
		waitForDialog("Got a referral code?").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitForDialog("Nina Novak").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The failure shows as a toast; loading ends and no further activity is started.
		waitFor("the failure message", () -> "Registration failed, please try again".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(loading());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void knownMemberSignsInWithoutRegistering() throws Exception {
		// The gateway already has Nina, so signing in skips the referral and confirmation dialogs.
		seedNina();
		LinkedInLoginActivity login = Robolectric.setupActivity(LinkedInLoginActivity.class);
		returnFromLinkedIn(login);

		Intent main = waitForMain(login);
		assertEquals(NINA, main.getStringExtra("username"));
		assertTrue(((AccessTokens) main.getSerializableExtra("token")).isSuccess());
		// No work profile is created for a member who was already registered.
		assertFalse(StubServers.gateway.profiles.containsKey(NINA));
	}

	@Test
	public void returningSignInUsesTheSavedUser() throws Exception {
		seedNina();
		// The first sign-in leaves Nina's user saved, so the second activity's button goes
		// straight to MainActivity without another LinkedIn round trip.
		LinkedInLoginActivity first = Robolectric.setupActivity(LinkedInLoginActivity.class);
		returnFromLinkedIn(first);
		waitForMain(first);

		LinkedInLoginActivity again = Robolectric.setupActivity(LinkedInLoginActivity.class);
		click(again.getWindow().getDecorView(), R.id.linkedin_login_button);
		Intent main = waitForMain(again);
		assertTrue(((AccessTokens) main.getSerializableExtra("token")).isTokenValid());
	}

	@Test
	public void expiredLinkedInCertificateSignsInAgain() {
		LinkedInLoginActivity login = Robolectric.setupActivity(LinkedInLoginActivity.class);
		// Stores a LinkedIn token and app tokens expiring at 0. The button then finds them
		// expired, says so in a toast, and starts the LinkedIn process again.
		login.getSharedPreferences("user_info", Activity.MODE_PRIVATE).edit().putString("linkedInToken", "old")
				.putString("userName", NINA).putString("accessToken", "a").putString("refreshToken", "r").putLong("expiration", 0).commit();
		click(login.getWindow().getDecorView(), R.id.linkedin_login_button);

		assertEquals("LinkedIn certificate has expired", ShadowToast.getTextOfLatestToast());
		assertEquals(LinkedInLoginProcess.class.getName(), shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void deniedLinkedInSignInIsCancelled() {
		LinkedInLoginProcess process = Robolectric.setupActivity(LinkedInLoginProcess.class);
		WebView web = (WebView) ((ViewGroup) process.findViewById(android.R.id.content)).getChildAt(0);
		Uri authorization = Uri.parse(shadowOf(web).getLastLoadedUrl());
		// Builds the redirect that signals denial from the redirect_uri in the loaded
		// authorization URL.
		String denied = authorization.getQueryParameter("redirect_uri") + "?error=user_cancelled_login";

		// The client claims the redirect and finishes the process with RESULT_CANCELED.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, denied));
		assertTrue(process.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(process).getResultCode());
	}

	@Test
	public void savedTokenIsRefreshedWhenExpired() {
		AccessTokens signedIn = new AccessTokens("alice@acme.example", "password1");
		// A real sign-in supplies tokens; copying them with expiration 0 gives a token that is
		// already expired.
		signedIn.getInitToken();
		AccessTokens saved = new AccessTokens("alice@acme.example", signedIn.getAccessToken(), signedIn.getRefreshToken(), 0);
		assertFalse(saved.isTokenValid());

		// getToken refreshes an expired token, so the result is valid and differs from the
		// original access token.
		String refreshed = saved.getToken();
		assertTrue(saved.isTokenValid());
		assertFalse(refreshed.equals(signedIn.getAccessToken()));
	}

	@Test
	public void emailLoginStartsMainWithTheToken() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		logIn(login, "alice@acme.example", "password1");

		Intent main = waitForMain(login);
		assertEquals("email", main.getStringExtra("logintype"));
		assertEquals("alice@acme.example", main.getStringExtra("username"));
		assertTrue(((AccessTokens) main.getSerializableExtra("token")).isTokenValid());
	}

	@Test
	public void emailLoginWithAWrongPasswordIsRefused() {
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = controller.get();
		logIn(login, "alice@acme.example", "wrong");

		waitForDialog("Incorrect email address or password!");
		assertNull(shadowOf(login).getNextStartedActivity());
		// Turning the screen recreates the dialog from its saved state
		controller.recreate();
		waitForDialog("Incorrect email address or password!");
	}

	@Test
	public void termsOpenFromTheLoginScreenAndClose() {
		LinkedInLoginActivity login = Robolectric.setupActivity(LinkedInLoginActivity.class);
		// Tapping the terms text starts an activity with a plain intent; the test builds
		// TermActivity from that intent.
		click(login.getWindow().getDecorView(), R.id.linkedin_terms_text);
		Intent intent = shadowOf(login).getNextStartedActivity();

		TermActivity terms = Robolectric.buildActivity(TermActivity.class, intent).setup().get();
		assertEquals(terms.getString(R.string.terms_service), text(terms.getWindow().getDecorView(), R.id.term_activity_text));
		click(terms.getWindow().getDecorView(), R.id.terms_activity_close_button);
		assertTrue(terms.isFinishing());
	}

	private static Object dot(Activity activity, int id) {
		// Returns the dot's bitmap object itself, so callers compare dots by identity with
		// assertSame.
		return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
	}

	private static void seedNina() throws Exception {
		JSONObject nina = new JSONObject().put("username", NINA).put("name", "Nina").put("company", "Acme Corp")
				.put("title", "QA Engineer").put("image", "nina.png");
		// Registers Nina on the gateway at the test location, with the password from
		// AccessTokens.getLinkedInPassword, so a LinkedIn sign-in finds her.
		StubServers.gateway.addUser(nina, AccessTokens.getLinkedInPassword("li-nina"), LATITUDE, LONGITUDE);
	}

	private static void logIn(LoginActivity login, String user, String password) {
		((EditText) login.findViewById(R.id.login_username)).setText(user);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		click(login.getWindow().getDecorView(), R.id.email_login_button);
	}

	// The LinkedIn button, then the browser's part: Nina signs in and LinkedIn redirects with a code.
	private static void returnFromLinkedIn(LinkedInLoginActivity login) throws Exception {
		click(login.getWindow().getDecorView(), R.id.linkedin_login_button);
		// The button starts LinkedInLoginProcess for a result. The intent is kept to build the
		// process and later to return its result.
		ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		// Robolectric also records that start in the plain started-activity queue; taking it off
		// leaves MainActivity as the next start that waitForMain finds.
		shadowOf(login).getNextStartedActivity();
		LinkedInLoginProcess process = Robolectric.buildActivity(LinkedInLoginProcess.class, started.intent).setup().get();
		WebView web = (WebView) ((ViewGroup) process.findViewById(android.R.id.content)).getChildAt(0);

		// Plays the browser: it requests the loaded authorization URL with Nina's session key and
		// must get a 302 whose Location is the redirect carrying the code.
		HttpURLConnection browser = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl() + "&session_key=" + NINA).openConnection();
		// Redirects are not followed, so the Location header can still be read.
		browser.setInstanceFollowRedirects(false);
		assertEquals(302, browser.getResponseCode());
		// Handing the redirect to the WebView's client makes the process take it over instead of
		// loading it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, browser.getHeaderField("Location")));

		// The process finishes only after the member's profile has been fetched in the background.
		waitFor("LinkedIn's profile", process::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(process).getResultCode());
		// Delivers the process's result intent to the login activity as if the system had returned
		// it.
		shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(process).getResultIntent());
	}

	private static Intent waitForMain(Activity activity) {
		// MainActivity is started after background work, so the test first waits for any started
		// intent, then checks that it is MainActivity.
		waitFor("MainActivity", () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent main = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		return main;
	}
}
