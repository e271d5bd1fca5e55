/*
 * Drives the stock news screen that menu item 4 opens. The first test covers the ACME feed for the
 * user's ticker, row titles, shortened descriptions and thumbnails, opening a post in
 * PostActivity's WebView, switching to GLBX through the edit dialog and going back home. The
 * second test checks that the symbol NOPE produces the feed error toast. Feed data and images are
 * changed in StubServers before MainActivity starts.
 */
package com.zenvidex.starme;

import static com.zenvidex.starme.MainScreenTest.ALICE;
import static com.zenvidex.starme.MainScreenTest.openMenuItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServers;

public class StockNewsTest extends StarMeTesting {
	@Test
	public void stockNewsOfMyTickerThenAnotherSymbol() throws Exception {
		StubServers.images.put("acme-news-1.png", png());
		// Removing the third item's thumbnail (index 2) leaves one row with no image, which the
		// reuse check further down relies on.
		StubServers.feed.items.get("ACME").getJSONObject(2).remove("thumbnail");
		MainActivity main = startMain(ALICE);
		openMenuItem(main, 4);
		View root = main.getWindow().getDecorView();
		ListView list = (ListView) main.findViewById(R.id.rss_list);
		waitFor("the ACME feed", () -> list.getAdapter() != null);
		assertEquals("Stock: ACME", text(root, R.id.rss_stock_symbol));
		assertEquals(3, list.getAdapter().getCount());
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("Acme Corp opens new design studio in San Francisco", text(second, R.id.rss_entry_title));
		String description = text(second, R.id.rss_entry_description);
		// A length of 203 matches 200 characters of description followed by the three dots checked
		// below.
		assertEquals(203, description.length());
		assertTrue(description.startsWith("The new studio will house more than 200 designers and engineers & focus on \"human-centred\""));
		assertTrue(description.endsWith("..."));
		// A row that is used again for a news item without a thumbnail shows none
		View first = list.getAdapter().getView(0, null, list);
		ImageView thumbnail = (ImageView) first.findViewById(R.id.rss_entry_image);
		waitFor("the thumbnail", () -> thumbnail.getDrawable() != null);
		// Passes the first row back in as the view to reuse for position 2, whose thumbnail was
		// removed, so the drawable loaded for position 0 has to be cleared.
		list.getAdapter().getView(2, first, list);
		assertNull(thumbnail.getDrawable());

		list.performItemClick(second, 1, 1);
		Intent post = shadowOf(main).getNextStartedActivity();
		assertEquals("http://news.example/acme/2", post.getStringExtra("url"));
		// PostActivity is built from the very Intent the click started, and its WebView is taken
		// to be the first child of the content view.
		PostActivity postActivity = Robolectric.buildActivity(PostActivity.class, post).setup().get();
		WebView web = (WebView) ((android.view.ViewGroup) postActivity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://news.example/acme/2", shadowOf(web).getLastLoadedUrl());

		editSymbol(root, "GLBX");
		// The adapter is already set from the ACME feed, so waiting for two rows is what tells
		// that the GLBX feed has arrived.
		waitFor("the GLBX feed", () -> list.getAdapter().getCount() == 2);
		assertEquals("Stock: GLBX", text(root, R.id.rss_stock_symbol));
		// The new symbol also replaces the user's first ticker.
		assertEquals("GLBX", main.getCurrentUser().mTickerArray.get(0));

		click(root, R.id.rss_home_button);
		waitFor("home", () -> screen(main) instanceof HomeFragment);
	}

	@Test
	public void unknownSymbolShowsTheFeedError() {
		MainActivity main = startMain(ALICE);
		openMenuItem(main, 4);
		editSymbol(main.getWindow().getDecorView(), "NOPE");
		waitFor("the error toast", () -> "An error occured while requesting feed".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void editSymbol(View root, String symbol) {
		click(root, R.id.rss_edit_stock_button);
		AlertDialog dialog = waitForDialog("Please enter a new stock symbol");
		((EditText) shadowOf(dialog).getView()).setText(symbol);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
