package com.zenvidex.starme;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

// One intro page of the LinkedIn login screen.
public class LinkedInLoginFragment extends Fragment {
	// The page is kept in the arguments, which the system hands back when it recreates the fragment
	public void setPage(int page) {
		Bundle args = new Bundle();
		args.putInt("page", page);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.linkedin_login_fragment, container, false);
		TextView text = (TextView) rootView.findViewById(R.id.linkedin_intro_text);
		// setPage must come first, since getArguments() is null otherwise. The page must be an
		// index into linkedin_intro_pages.
		text.setText(getResources().getStringArray(R.array.linkedin_intro_pages)[getArguments().getInt("page")]);
		return rootView;
	}
}
