/*
 * Shows the e-mail login fragment. Once that fragment hands over a token, it opens MainActivity
 * with the token, user name and login type.
 */
package com.zenvidex.starme;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

// E-mail login: holds EmailLoginFragment and starts MainActivity once the token is valid.
public class LoginActivity extends FragmentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);

		// On recreation the fragment manager restores the fragment, so adding it again would stack
		// a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.login_container, new EmailLoginFragment()).commit();
		}
	}

	public void processLogin(AccessTokens token) {
		Intent mainActivityIntent = new Intent(this, MainActivity.class);
		mainActivityIntent.putExtra("token", token);
		mainActivityIntent.putExtra("username", token.getUserName());
		mainActivityIntent.putExtra("logintype", "email");
		startActivity(mainActivityIntent);
	}
}
