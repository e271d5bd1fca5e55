package com.zenvidex.starme;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

// One intro page of the LinkedIn login screen.
public class LinkedInLoginFragment extends Fragment {
	private int mPage;

	public void setPage(int page) {
		mPage = page;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.linkedin_login_fragment, container, false);
		TextView text = (TextView) rootView.findViewById(R.id.linkedin_intro_text);
		text.setText(getResources().getStringArray(R.array.linkedin_intro_pages)[mPage]);
		return rootView;
	}
}
