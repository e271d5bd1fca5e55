/*
 * Shows an RSS feed for a stock symbol taken from slot 0 of the current user's ticker list. Each
 * onResume reloads that feed through RssEntryLoader, and the loader's callback rebuilds the list
 * adapter. Tapping an entry opens PostActivity with the entry's link. The edit button opens a
 * dialog that writes a new symbol into the same slot and reloads at once, so the choice stays on
 * the current-user data for later visits. The other header buttons open the drawer or return to
 * the home fragment.
 */
package com.zenvidex.starme;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvidex.starme.RSS.EntryAdapter;
import com.zenvidex.starme.RSS.RssEntry;
import com.zenvidex.starme.RSS.RssEntryLoader;

import java.util.List;

//////////////////////////////////////////////////////////////////////////////////////////////////
// RSSFragment
//////////////////////////////////////////////////////////////////////////////////////////////////
public class RSSFragment extends Fragment implements View.OnClickListener
{
	private MainActivity mActivity;
	private View mRootView;
	private ListView mListView;

	public static RSSFragment newInstance()
	{
		RSSFragment myFragment = new RSSFragment();
		return myFragment;
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mRootView = inflater.inflate(R.layout.rss_fragment, container, false);

		Button menuButton = (Button)mRootView.findViewById(R.id.rss_content_button);
		menuButton.setOnClickListener(this);

		Button homeButton = (Button)mRootView.findViewById(R.id.rss_home_button);
		homeButton.setOnClickListener(this);

		Button editStock = (Button)mRootView.findViewById(R.id.rss_edit_stock_button);
		editStock.setOnClickListener(this);

		mActivity = (MainActivity) getActivity();

		return mRootView;
	}

	/**
	 * Receives the ticker string, shows it as "Stock: " followed by the string, and hands it to
	 * the loader, whose response or error callback finishes the work.
	 */
	private void loadFeed(String url)
	{
		TextView symbol = (TextView) mRootView.findViewById(R.id.rss_stock_symbol);
		symbol.setText("Stock: " + url);

		RssEntryLoader client = new RssEntryLoader();
		client.request(url, new RssEntryLoader.RssEntryResponseHandler()
		{
			public void onResponse(List<RssEntry> entries)
			{
				setupListView(entries);
			}

			public void onErrorResponse()
			{
				// A failed request leaves any earlier list in place and only shows a short toast.
				Toast.makeText(mActivity, "An error occured while requesting feed", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void editStock()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
		final EditText edittext = new EditText(mActivity);
		edittext.setSingleLine(true);
		alert.setMessage("Please enter a new stock symbol");
		alert.setTitle("Edit stock feed");

		alert.setView(edittext);

		alert.setPositiveButton("Edit", new DialogInterface.OnClickListener()
		{
		    public void onClick(DialogInterface dialog, int whichButton)
		    {
				String url =edittext.getText().toString();
				// Replaces slot 0, so the edited symbol is what onResume loads next time; the text
				// is used exactly as typed.
				mActivity.getCurrentUser().mTickerArray.set(0, url);

				loadFeed(url);

				// force keyboard close
				InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
		    public void onClick(DialogInterface dialog, int whichButton)
		    {
				// force keyboard close
				InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
		    }
		});

		alert.show();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// setupListView needs this view, and it is set here before loadFeed starts the request
		// whose callback uses it.
		mListView = (ListView) mRootView.findViewById(R.id.rss_list);

		String url = mActivity.getCurrentUser().mTickerArray.get(0);

		loadFeed(url);
	}

	private void setupListView(List<RssEntry> rssEntries)
	{
        // Each load replaces the adapter with a new one.
        final EntryAdapter entryAdapter = new EntryAdapter(mActivity, rssEntries);
        mListView.setAdapter(entryAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				RssEntry entry = (RssEntry) entryAdapter.getItem(position);
				
				// PostActivity receives the entry's link as the "url" extra.
				startActivity(new Intent(mActivity.getBaseContext(), PostActivity.class).putExtra("url", entry.getLink().toString()));
			}
		});
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}

	@Override
	public void onDestroy()
	{
		if (mListView != null)
			mListView.setAdapter(null);

		super.onDestroy();
	}

	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.rss_content_button:
				mActivity.onClickDrawerButton(view);
				break;
			case R.id.rss_home_button:
				mActivity.backToHomeFragment();
				break;
			case R.id.rss_edit_stock_button:
				editStock();
				break;
		}
	}
}
