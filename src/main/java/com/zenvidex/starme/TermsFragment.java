/*
 * Menu page with two text options that open a TermViewFragment for the user agreement or the
 * privacy policy. A button on the page hands off to the activity's drawer. Every click goes
 * through one onClick, which routes by view id.
 */
package com.zenvidex.starme;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class TermsFragment extends Fragment implements View.OnClickListener {
    private MainActivity mActivity;
    
    public static TermsFragment newInstance() {
        TermsFragment fragment = new TermsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {        
		View rootView = inflater.inflate(R.layout.terms_fragment,  container,  false);
		Button menuButton = (Button) rootView.findViewById(R.id.terms_content_button);
		menuButton.setOnClickListener(this);

		// The option TextViews act as buttons by sharing this fragment's click listener.
		TextView termsText = (TextView) rootView.findViewById(R.id.user_agreement_option);
        termsText.setOnClickListener(this);

        termsText = (TextView) rootView.findViewById(R.id.privacy_option);
        termsText.setOnClickListener(this);
        
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (MainActivity)activity;
    }
    
    @Override
    public void onClick(View v) {
        // A fresh TermViewFragment is made on every click, including the drawer button. It is only
        // pushed for the two text options.
        TermViewFragment termFragment = TermViewFragment.newInstance();

        switch (v.getId()) {
        case R.id.terms_content_button:
            mActivity.onClickDrawerButton(v);
            break;
        case R.id.user_agreement_option:
            // false selects the terms of service text in TermViewFragment, and true selects the
            // privacy policy.
            termFragment.setIsPrivacy(false);
            mActivity.pushFragmentToStack(termFragment);
            break;
        case R.id.privacy_option:
            termFragment.setIsPrivacy(true);
            mActivity.pushFragmentToStack(termFragment);
            break;
        }
    }
}
