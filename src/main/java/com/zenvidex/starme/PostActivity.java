package com.zenvidex.starme;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

// Shows a news post (extra "url") in a WebView.
public class PostActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
