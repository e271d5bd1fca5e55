/*
 * Runs the LinkedIn sign-in and sign-up screen: a four-page pager with dot indicators sits above a
 * login button and a terms link. The login button first tries the tokens saved in the "user_info"
 * preferences. When they are missing, expired or rejected by the "usercheck" request, it starts
 * LinkedInLoginProcess and continues in onActivityResult. A known user goes through loginProcess;
 * a new one goes through an optional referral prompt, a confirmation dialog and registerProcess.
 * Both background tasks share the m-prefixed fields with the UI thread and finish in
 * launchMainActivity, which saves the tokens and opens MainActivity.
 */
package com.zenvidex.starme;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class LinkedInLoginActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Milliseconds to wait after the register request and between each token retry in
	 * registerProcess.
	 */
	private static final int SLEEP_TIME_FOR_REGISTRATION_PROCESS = 3000;
	
	/**
	 * Single shared progress dialog; null means none has been created since the last
	 * stopProgressDialog.
	 */
	ProgressDialog mProgressDialog;
	private Activity mActivity;
	/**
	 * The coordinates stay 0.0 unless registerUser gets a location fix; createProfile sends them.
	 */
	private double  mLatitude;
	private double  mLongitude;
	private PopupDialog mDialog;
	private LoginValidation mLoginValidation;
	/**
	 * Null means there are no usable tokens: loadUserInfo found none, they expired, or
	 * loginProcess must request fresh ones.
	 */
	private AccessTokens mToken;
	private LinkedInData mLinkedInData;
	/**
	 * Sent as referral_code at registration; this class only ever sets it to the empty string.
	 */
	private String mMyReferralCode;
	private String mReferredBy;
	/**
	 * Both arrays hold four entries; the page listener indexes mDotImage by pager position, so the
	 * two lengths must stay equal.
	 */
	private final LinkedInLoginFragment[] mFragment = new LinkedInLoginFragment[4];
	private final ImageView[] mDotImage = new ImageView[4];
	private Bitmap mDotFill = null;
	private Bitmap mDotHollow = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mActivity = this;
		
		setContentView(R.layout.linkedin_login_activity);
		
		// Each fragment is created once and told its page index; the adapter hands out these same
		// instances.
		for (int iLoop = 0; iLoop < mFragment.length; iLoop++) {
			mFragment[iLoop] = new LinkedInLoginFragment();
			mFragment[iLoop].setPage(iLoop);
		}
		
		mDotImage[0] = (ImageView)findViewById(R.id.linkedin_dot_page1);
		mDotImage[1] = (ImageView)findViewById(R.id.linkedin_dot_page2);
		mDotImage[2] = (ImageView)findViewById(R.id.linkedin_dot_page3);
		mDotImage[3] = (ImageView)findViewById(R.id.linkedin_dot_page4);
		mDotFill = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.dots_fill);
		mDotHollow = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.dots_hollow);
		// Only the first dot is set here; the others show whatever the layout defines until the
		// first page change.
		mDotImage[0].setImageBitmap(mDotFill);
		
		mMyReferralCode = "";
		mReferredBy     = "";
		
		ViewPager pager = (ViewPager)findViewById(R.id.linkedin_login_pager);
		pager.setAdapter(new LinkedInScreenSlidePagerAdapter(getSupportFragmentManager()));
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageSelected(int position) {
				// Fills the dot at the selected position and hollows all others, e.g. position 2
				// fills the third dot and hollows dots one, two and four.
				for (int iLoop = 0; iLoop < mDotImage.length; iLoop++) {
					if (iLoop == position) mDotImage[iLoop].setImageBitmap(mDotFill);
					else mDotImage[iLoop].setImageBitmap(mDotHollow);
				}
			}
			
		});
		
		Button buttonLogin = (Button)findViewById(R.id.linkedin_login_button);
		buttonLogin.setOnClickListener(this);
		TextView textTerms = (TextView)findViewById(R.id.linkedin_terms_text);
		textTerms.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linkedin_login_button:
			processLoginButton();
			break;
		case R.id.linkedin_terms_text:
			startActivity(new Intent(this, TermActivity.class));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows the LinkedIn profile fields for the user to check. Only "Ok" moves on to registerUser;
	 * "Cancel" ends the flow without sending anything.
	 */
	private void userInfoConfirmation() {
		String title = "Confirm your LinkedIn information";
		String message = "Please confirm your LinkedIn information is accurate and up-to-date. If it's not up-to-date, update LinkedIn and register again.\n\n";
		// getStartMonth indexes the zero-based array of month names, so it must be 0 to 11; 0
		// gives January.
		String info = "Name: " + mLinkedInData.getFirstName() + " " + mLinkedInData.getLastName() + "\n"
				+ "Company: " + mLinkedInData.getCompany() + "\n"
				+ "Title: " + mLinkedInData.getTitle() + "\n"
				+ "Start date: " + new DateFormatSymbols().getMonths()[mLinkedInData.getStartMonth()] + " " + String.valueOf(mLinkedInData.getStartYear());
		AlertDialog.Builder confirmation = new AlertDialog.Builder(this);
		confirmation.setMessage(message + info);
		confirmation.setTitle(title);
		confirmation.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				registerUser();
			}
		});
		confirmation.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {}
		});
		confirmation.show();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		// Request code 1 matches the one doLinkedInLogin uses; results with any other code are
		// ignored.
		case 1:
			if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
				Bundle extra      = data.getExtras();
				// Replaces any data loaded from preferences with the profile returned by the
				// LinkedIn login screen.
				mLinkedInData     = extra.getParcelable("linkedInData");
				final ActionListener listener = new ActionListener() {
					@Override
					public void onDone(boolean success) {
						// A successful usercheck means the account already exists, so it logs in.
						// Otherwise the user is treated as new and asked for an optional referral
						// code.
						if (success) {
							new loginProcess().execute();
						} else {
							AlertDialog.Builder alert      = new AlertDialog.Builder(LinkedInLoginActivity.this);
							final EditText      edittext   = new EditText(LinkedInLoginActivity.this);
							edittext.setSingleLine(true);
							alert.setMessage("Please enter your friend's code");
							alert.setTitle("Got a referral code?");
							alert.setView(edittext);
							alert.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// Whatever text is typed, including nothing, becomes
									// referred_by; Skip forces it to empty.
									mReferredBy = edittext.getText().toString();
									userInfoConfirmation();
									// Closes the soft keyboard the EditText may have opened, since
									// the dialog is gone.
									InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
								}
							});
							alert.setNegativeButton("Skip", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									mReferredBy = "";
									userInfoConfirmation();
									InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
								}
							});
							alert.show();
						}
					}					
				};
				validateUser(mLinkedInData.getUserName(), listener);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Fills the coordinates, then starts registration. When no location is available, the settings
	 * alert is shown, but registration still proceeds at once with 0.0, 0.0.
	 */
	private void registerUser() {
		Log.d("starMe", "Register new user");
		mLatitude  = 0.0;
		mLongitude = 0.0;
		GPSTracker gps = new GPSTracker(mActivity);
		if (gps.canGetLocation()) {
			mLatitude  = gps.getLatitude();
			mLongitude = gps.getLongitude();
		} else {
			Log.d("starMe", "Didn't get location");
			gps.showSettingsAlert();
		}
		new registerProcess().execute();
	}
	
	/**
	 * Opens the LinkedIn login screen; its answer comes back in onActivityResult under request
	 * code 1.
	 */
	private void doLinkedInLogin() {
		Intent intent = new Intent(this, LinkedInLoginProcess.class);
        startActivityForResult(intent, 1);
	}
	
	/**
	 * Restores saved credentials. All four strings must be present, or both mLinkedInData and
	 * mToken are cleared; a missing expiration reads as 0. The restored LinkedInData holds only
	 * the LinkedIn token and its expiration.
	 */
	private void loadUserInfo() {
		SharedPreferences prefs = getSharedPreferences("user_info", MODE_PRIVATE);
		String linkedInToken    = prefs.getString("linkedInToken", null);
		String userName         = prefs.getString("userName", null);
		String accessToken      = prefs.getString("accessToken", null);
		String refreshToken     = prefs.getString("refreshToken", null);
		long   expiration       = prefs.getLong("expiration", 0);
		if (userName == null || linkedInToken == null || accessToken == null || refreshToken == null) {
			mLinkedInData  = null;
			mToken         = null;
			return;
		}
		
		mLinkedInData = new LinkedInData(linkedInToken, expiration);
		mToken        = new AccessTokens(userName, accessToken, refreshToken, 0);
	}
	
	/**
	 * Writes the state that loadUserInfo reads back. The LinkedIn token and expiration are always
	 * written; the three mToken values are written only when mToken exists, so older stored values
	 * otherwise stay. commit writes synchronously, before launchMainActivity starts the next
	 * screen.
	 */
	private void saveUserInfo() {
		SharedPreferences prefs = getSharedPreferences("user_info", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("linkedInToken", mLinkedInData.getAccessToken());
		if (mToken != null) {
			editor.putString("userName", mToken.getUserName());
			editor.putString("accessToken", mToken.getAccessToken());
			editor.putString("refreshToken", mToken.getRefreshToken());
		}
		editor.putLong("expiration", mLinkedInData.getExpiration());
		editor.commit();
	}
	
	/**
	 * Decides between reusing saved tokens and a fresh LinkedIn login.
	 */
	private void processLoginButton() {
		loadUserInfo();
		if (mLinkedInData != null) {
			// Expiration is compared with milliseconds since device boot, so it must be stored on
			// that clock. A missing value of 0 always counts as expired.
			long currentTime = SystemClock.elapsedRealtime();
			if (currentTime >= mLinkedInData.getExpiration()) {
				mLinkedInData  = null;
				mToken         = null;
				Toast.makeText(mActivity, "LinkedIn certificate has expired", Toast.LENGTH_LONG).show();
			}
		}
		// Saved tokens are checked on the server first. On failure the user goes through LinkedIn
		// login again, and mToken keeps the loaded tokens.
		if (mToken != null && mLinkedInData != null) {
			ActionListener listener = new ActionListener() {
				@Override
				public void onDone(boolean success) {
					if (success) {
						new loginProcess().execute();
					} else {
						doLinkedInLogin();
					}
				}				
			};
			validateUser(mToken.getUserName(), listener);
		} else {
			doLinkedInLogin();
		}
	}
	
	/**
	 * Asks the server whether the account exists, with a GET to "usercheck/<userName>", and
	 * reports the outcome to listener without blocking the caller.
	 */
	private void validateUser(String userName, ActionListener listener) {
		HTTPAccess httpAccess = new HTTPAccess();
		httpAccess.setURL("usercheck/" + userName);
		httpAccess.setMode(HTTPAccess.HTTPAccessMode.HTTP_ACCESS_MODE_GET);
		httpAccess.useGzip(false);
		httpAccess.setListener(listener);
		httpAccess.executeNonBlocking();
	}
	
	/**
	 * Starts an email-style validation with empty credentials; processLoginOld reads its result.
	 */
	private void onClickLoginButton() {
		String userName = "";
		String password = "";
		mToken = null;
		
		ActionListener listener = new ActionListener() {
			@Override
			public void onDone(boolean success) {
				processLoginOld();
			}
		};
		
		mLoginValidation = new LoginValidation(null, listener, userName, password);
		mLoginValidation.execute();	
	}
	
	private void processLoginOld() {
		// Depends on onClickLoginButton having created mLoginValidation; MainActivity opens only
		// when the returned token reports success.
		mToken = mLoginValidation.getToken();
		
		if (mToken.isSuccess()) {
			Intent mainActivityIntent = new Intent(this, MainActivity.class);
			mainActivityIntent.putExtra("token", mToken);
			mainActivityIntent.putExtra("username", mToken.getUserName());
			mainActivityIntent.putExtra("logintype", "email");
			startActivity(mainActivityIntent); 	
		}
		
		return;
	}
	
	/**
	 * Builds tokens from the LinkedIn username and password and requests the initial token. Both
	 * callers run it on a background thread because of that request.
	 */
	public void getNewAccessToken() {
		Log.d("starMe", "INSIDE GET NEW ACCESS TOKEN");
		String password = mLinkedInData.getPassword();
		mToken = new AccessTokens(mLinkedInData.getUserName(),password);
		mToken.getInitToken();
		return;
	}
	
	
	
	/**
	 * Saves the credentials before leaving, so the next login button press can reuse them; mToken
	 * must be non-null here.
	 */
	public void launchMainActivity() {
		Intent mainActivityIntent = new Intent(this,MainActivity.class);
		saveUserInfo();
		mainActivityIntent.putExtra("token", mToken);
		mainActivityIntent.putExtra("username", mToken.getUserName());
		mainActivityIntent.putExtra("logintype", "linkedin");
		startActivity(mainActivityIntent);
		stopProgressDialog();
	}
	
	
	
	/**
	 * Creates the dialog on first use and makes it non-cancellable. Later calls only reshow it if
	 * it is hidden, so a call while it is showing keeps the old message. A null str uses the
	 * default text.
	 */
	public void startProgressDialog(String str) {
		   if (mProgressDialog == null) {
			   mProgressDialog = new ProgressDialog(this);
			   if (str != null) {
				   mProgressDialog.setMessage(str);
			   } else {
				   mProgressDialog.setMessage("Loading, please wait...");
			   }
			   mProgressDialog.show();
			   mProgressDialog.setCanceledOnTouchOutside(false);
			   mProgressDialog.setCancelable(false);
		   } else {
			   if (!mProgressDialog.isShowing()) {
				   if (str != null) mProgressDialog.setMessage(str);
				   else mProgressDialog.setMessage("Loading, please wait...");
				   mProgressDialog.show();
			   }
		   }
	}
	
	
	/**
	 * Dismisses and drops the dialog, so the next start builds a new one.
	 */
	public void stopProgressDialog() {
		   if (mProgressDialog != null) {
			   mProgressDialog.dismiss();
		   }
		   mProgressDialog = null;
	}

	
	/**
	 * Logs in a known user in the background and always opens MainActivity afterwards.
	 */
	class loginProcess extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// With no tokens, new ones come from the current LinkedIn data. Otherwise the profile
			// is refreshed with the LinkedIn token. New tokens are fetched only when that refresh
			// returns data; if it does not, the existing mToken is kept.
			if (mToken == null) {
				getNewAccessToken();
			} else {
				LinkedInData newData = LinkedInLoginProcess.getLinkedInData(mLinkedInData.getAccessToken(), mLinkedInData.getExpiration());
				if (newData != null) {
					mLinkedInData = newData;
					getNewAccessToken();
				}
			}
			
			return null;
		}
		@Override
		protected void onPreExecute() {
			startProgressDialog("Logging in ...");
		}
		@Override
		protected void onPostExecute(Void result) { 
			launchMainActivity();
		}
	}
	
	
	
	/**
	 * Registers a new user; the Boolean result decides between opening MainActivity and a failure
	 * toast.
	 */
	class registerProcess extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			if (mLinkedInData != null) {
				String url;
				HTTPAccess httpAccess = new HTTPAccess();
				url = "oauthRegister";
				httpAccess.setURL(url);
				// The account does not exist yet, so this first request carries no token.
				httpAccess.setAccessToken(null);
				httpAccess.setMode(HTTPAccess.HTTPAccessMode.HTTP_ACCESS_MODE_POST_NO_RETURN);
				httpAccess.useGzip(false);
				httpAccess.setListener(null);								
				httpAccess.addNameValue("username", mLinkedInData.getUserName());									
				httpAccess.addNameValue("password", mLinkedInData.getPassword());
				
				Log.d("starMe", "UserName: " + mLinkedInData.getUserName());
				
				httpAccess.execute();
				
				// Gives the server time to create the account before asking for a token.
				SystemClock.sleep(SLEEP_TIME_FOR_REGISTRATION_PROCESS);
				
				getNewAccessToken();
				
				// The new account may not be usable yet, so retry fetching the token a few times
				if (mToken.isTokenValid() == false) {
					// Up to ten more tries, each after another 3000 ms wait. Counting the first
					// wait, the worst case sleeps 33 seconds before giving up.
					for (int iLoop = 0; iLoop < 10 && mToken.isTokenValid() == false; iLoop++) {
						SystemClock.sleep(SLEEP_TIME_FOR_REGISTRATION_PROCESS);
						mToken.getInitToken();
					}
				}
				
				if (mToken.isTokenValid()) {
					Log.d("starMe", "Valid token, now posting user info");
					
					// Posts the location and profile first, then reuses httpAccess for the users
					// record after clearing its name-value pairs.
					createProfile();
					
					Calendar c = Calendar.getInstance();
					
					httpAccess.resetNameValue();
					url = "users";
					httpAccess.setURL(url);
					httpAccess.setAccessToken(mToken);
					
					httpAccess.addNameValue("username", mToken.getUserName());
					httpAccess.addNameValue("password", "");									
					httpAccess.addNameValue("name", mLinkedInData.getName());									
					httpAccess.addNameValue("fname", mLinkedInData.getFirstName());									
					httpAccess.addNameValue("lname", mLinkedInData.getLastName());									
					httpAccess.addNameValue("starMe", "1");											
					httpAccess.addNameValue("image", mLinkedInData.getImage());									
					httpAccess.addNameValue("workSetting", "1");											
					httpAccess.addNameValue("funSetting", "0");											
					httpAccess.addNameValue("busSetting", "");											
					httpAccess.addNameValue("maxDistance", "30m");										
					httpAccess.addNameValue("login", "linkedin");										
					httpAccess.addNameValue("approved", "YES");											
					httpAccess.addNameValue("popup", "1");								
					httpAccess.addNameValue("followSetting", "1");			
					httpAccess.addNameValue("dob", "");			
					httpAccess.addNameValue("gender", "");			
					httpAccess.addNameValue("referred_by", mReferredBy);			
					httpAccess.addNameValue("referral_code", mMyReferralCode);			
					httpAccess.addNameValue("uuid", "");			
					httpAccess.addNameValue("company", mLinkedInData.getCompany());			
					// Calendar.MONTH is zero-based, so updatedMonth and the comparison below use 0
					// for January, matching the start month's range.
					httpAccess.addNameValue("updatedYear", String.valueOf(c.get(Calendar.YEAR)));			
					httpAccess.addNameValue("updatedMonth", String.valueOf(c.get(Calendar.MONTH)));			
					httpAccess.addNameValue("updatedDay", String.valueOf(c.get(Calendar.DATE)));	
					httpAccess.addNameValue("startMonth", String.valueOf(mLinkedInData.getStartMonth()));
					httpAccess.addNameValue("startYear", String.valueOf(mLinkedInData.getStartYear()));
					httpAccess.addNameValue("title", mLinkedInData.getTitle());
					httpAccess.addNameValue("tickers", mLinkedInData.getFullTicker());
					httpAccess.addNameValue("myticker", mLinkedInData.getTicker());
					
					httpAccess.execute();
					
					// isSuccess is read right after execute, so that call must finish the request
					// before returning. Even after a successful post, the task returns true only
					// when the LinkedIn start year or month differs from the current one. A job
					// started this month gives false and the failure toast.
					if (httpAccess.isSuccess()) {
						if (mLinkedInData.getStartYear() != c.get(Calendar.YEAR) || mLinkedInData.getStartMonth() !=  c.get(Calendar.MONTH)) {
							return true;
						} else {
							return false;
						}
					}
				} else {
					Log.d("starMe", "TOKEN INVALID");
				}
			}
			// Reached when there is no LinkedIn data, no valid token, or the users post failed.
			return false;
		}
		@Override
		protected void onPreExecute() {
			startProgressDialog("Logging in ...");
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				launchMainActivity();
			} else {
				stopProgressDialog();
				Toast.makeText(mActivity, "Registration failed, please try again", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Uploads the profile photo under three names: the base name with a 320 px version,
	 * base.mid.png with a 280 px version, and base.tn with a 60 px rounded copy of the mid-size
	 * image. When the image can't be loaded, nothing is uploaded, though the profile still refers
	 * to the name.
	 */
	private void uploadImage(String imageName) {
		Bitmap inputImage = Utils.getBitmap(mLinkedInData.getImage());
		
		if (inputImage != null) {
			ImageUploader imageUploader = new ImageUploader();
			imageUploader.setName(imageName, imageName + ".mid.png", imageName + ".tn");
			
			Bitmap originalPhoto = Utils.scaleImage(inputImage, 320, 320);
			Bitmap midSizePhoto  = Utils.scaleImage(inputImage, 280, 280);
			Bitmap thumbNailPhoto  = Utils.getRoundedShape(midSizePhoto, 60);
			imageUploader.execute(originalPhoto,midSizePhoto,thumbNailPhoto);
		}
		
	}
	
	/**
	 * Sends the login location and the work profile, both without waiting for a reply.
	 */
	private void createProfile() {
		HTTPAccess locHTTPAccess = new HTTPAccess();
		String url = "loginLocation/" + mToken.getUserName();
		locHTTPAccess.setURL(url);
		locHTTPAccess.setMode(HTTPAccess.HTTPAccessMode.HTTP_ACCESS_MODE_GET_POST_NO_RETURN);
		locHTTPAccess.setAccessToken(mToken);
		locHTTPAccess.addNameValue("longitude", String.valueOf(mLongitude));
		locHTTPAccess.addNameValue("latitude", String.valueOf(mLatitude));
		locHTTPAccess.executeNonBlocking();
		
		
		HTTPAccess httpAccess = new HTTPAccess();
		url = "profiles";
		httpAccess.setURL(url);
		httpAccess.setMode(HTTPAccess.HTTPAccessMode.HTTP_ACCESS_MODE_POST_NO_RETURN);
		httpAccess.setListener(null);
		httpAccess.useGzip(false);
		httpAccess.setAccessToken(mToken);
		httpAccess.addNameValue("username", mLinkedInData.getUserName());
		// loc lists longitude before latitude, e.g. "[0.0,0.0]" when no fix was obtained.
		httpAccess.addNameValue("loc", "[" + String.valueOf(mLongitude) + "," + String.valueOf(mLatitude) + "]");
		httpAccess.addNameValue("profile", "work");
		httpAccess.addNameValue("address", "currentLocation");
		httpAccess.addNameValue("company", mLinkedInData.getCompany());
		// The same generated name goes into profileImage, into image and to the upload, so all
		// three refer to one file.
		String imageName = Utils.generateImageName("linkedin", "png");
		Log.d("starMe", "IMAGE:" + imageName);
		httpAccess.addNameValue("profileImage", imageName);
		uploadImage(imageName);
		httpAccess.addNameValue("image", imageName);
		httpAccess.addNameValue("jobTitle", mLinkedInData.getTitle());
		httpAccess.addNameValue("industry",	"");
		httpAccess.addNameValue("funchoice","");
		httpAccess.addNameValue("funtype",""); 
		httpAccess.addNameValue("city","");
		httpAccess.addNameValue("state",""); 
		httpAccess.addNameValue("currentLocation","");
		
		httpAccess.addNameValue("status","on");
		httpAccess.addNameValue("approved","YES");

		httpAccess.addNameValue("roomname", ""); 

		httpAccess.addNameValue("roompassword","");
		httpAccess.addNameValue("roomid","");
		httpAccess.addNameValue("create",	"0");

		httpAccess.addNameValue("lon", String.valueOf(mLongitude)); 

		httpAccess.addNameValue("lat",String.valueOf(mLatitude)); 
		httpAccess.addNameValue("roomcity","");
		httpAccess.addNameValue("roomstate","");
		httpAccess.addNameValue("roomzip","");																	
		httpAccess.addNameValue("zip", ""); 

		httpAccess.addNameValue("storeName","");								
		httpAccess.executeNonBlocking();		
	}

	/**
	 * Serves the prebuilt fragments by position; the page count is the array length, four.
	 */
	private class LinkedInScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		public LinkedInScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragment[position];
		}

		@Override
		public int getCount() {
			return mFragment.length;
		}
	}

}
