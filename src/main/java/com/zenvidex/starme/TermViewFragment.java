/*
 * Shows either the privacy policy or the terms of service in a scrollable text view, chosen by a
 * flag set before the view is created. TermsFragment creates it, sets the flag and pushes it onto
 * MainActivity's fragment stack. The back button pops it again.
 */
package com.zenvidex.starme;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class TermViewFragment extends Fragment implements View.OnClickListener {
    private MainActivity mActivity;
    /**
     * Read only once, in onCreateView. It is a plain field rather than an argument, so it must be
     * set before the view is built; left unset it is false, which shows the terms of service.
     */
    private boolean mIsPrivacy;
    
    public static TermViewFragment newInstance() {
        TermViewFragment fragment = new TermViewFragment();
        return fragment;
    }

    public void setIsPrivacy(boolean isPrivacy) {
        mIsPrivacy = isPrivacy;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {        
		View rootView = inflater.inflate(R.layout.term_view_fragment,  container,  false);
		Button backButton = (Button) rootView.findViewById(R.id.terms_back_button);
		backButton.setOnClickListener(this);
		
		TextView termsText = (TextView) rootView.findViewById(R.id.term_text);
		if (mIsPrivacy) {
		    termsText.setText(getResources().getString(R.string.privacy_policy));
		} else {
		    termsText.setText(getResources().getString(R.string.terms_service));
		}
		termsText.setMovementMethod(new ScrollingMovementMethod());
        
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Cast here, so the host must be MainActivity for the back button to work.
        mActivity = (MainActivity)activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.terms_back_button:
            // Returns to the screen that pushed this fragment.
            mActivity.popFragmentFromBackStack();
            break;        
        }
    }
}
