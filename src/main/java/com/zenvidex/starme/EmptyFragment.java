/*
 * Builds its view in code as a single centered TextView holding whatever text setText stored
 * beforehand.
 */
package com.zenvidex.starme;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

// A pager page that only says there is nothing to show.
public class EmptyFragment extends Fragment {
	private String mText;

	/**
	 * Call this before the view is built; a later call does not change a view already shown.
	 */
	public void setText(String text) {
		mText = text;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView textView = new TextView(getActivity());
		textView.setGravity(Gravity.CENTER);
		textView.setText(mText);
		return textView;
	}
}
