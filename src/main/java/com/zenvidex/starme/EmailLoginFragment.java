/*
 * Reads the email and password typed into the inflated layout and, when the login button is
 * clicked, passes them with a listener to a new LoginValidation. When that listener fires, the
 * validation's token either goes to the hosting LoginActivity or causes an error dialog.
 */
package com.zenvidex.starme;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

public class EmailLoginFragment extends Fragment implements View.OnClickListener
{
    private EditText mUserNameField;
    private EditText mPasswordField;
    private LoginValidation mLoginValidation;
    private AccessTokens mToken;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
		View view = inflater.inflate(R.layout.email_login_fragment, container, false);

		Button login = (Button) view.findViewById(R.id.email_login_button);
		login.setOnClickListener(this);

		Button forgotPassword = (Button) view.findViewById(R.id.forgot_password_button);
		forgotPassword.setOnClickListener(this);
		
		mUserNameField = (EditText) view.findViewById(R.id.login_username);
		mPasswordField = (EditText) view.findViewById(R.id.login_password);
    	return view;
    }

    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.email_login_button:
            	onClickLoginButton();
                break;
        }
    }
	
	private void onClickLoginButton()
	{
		String userName = mUserNameField.getText().toString();
		String password = mPasswordField.getText().toString();
		// Cleared before each attempt so a token from an earlier login is not reused.
		mToken = null;

		ActionListener listener = new ActionListener()
		{
			public void onDone(boolean isSuccess)
			{
				// The success flag is ignored, and the outcome is read from the token instead.
				processLogin();
			}
		
		};

		mLoginValidation = new LoginValidation(this, listener, userName, password);
		mLoginValidation.execute();
		return;
	}

	private void processLogin()
	{
		mToken = mLoginValidation.getToken();
		
		// On success, the host activity must be a LoginActivity or the cast fails.
		if ( mToken.isSuccess() )
		{
			((LoginActivity) getActivity() ).processLogin(mToken);
		}
		else
		{
			// Invalid credential.
			OkDialog optionDialog = new OkDialog(null,"Incorrect email address or password!");
			// Sets this fragment as the dialog's target so the dialog can refer back to it.
			optionDialog.setTargetFragment(this, 0);
			optionDialog.show(getFragmentManager(), "invalid credential");
			mToken = null;
			return;
		}
		
	}
}
