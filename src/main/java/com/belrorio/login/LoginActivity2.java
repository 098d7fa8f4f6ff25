package com.belrorio.login;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.belrorio.login.database.datasource.AdsDb;
import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.utils.Config;
import com.belrorio.login.utils.Constants;
import com.belrorio.login.utils.Downloader;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SavedFaveUtils;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.CampusXmlData;
import com.belrorio.login.xml.GetAdsXmlData;
import com.belrorio.login.xml.LoginXmlData;
import com.belrorio.login.xml.UserDetailsXmlData;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The launcher. It loads the config, shows the login form and logs in through ProcessLogin: by
 * hand, automatically with the stored email and password, or with Facebook. After a login it
 * loads the user's details, their saved favourites and the ads, then goes on to the dashboard.
 */
public class LoginActivity2 extends Activity implements View.OnClickListener {
	private static final String TAG = "LoginActivity2";

	public static String PACKAGE_NAME;
	/** Shown and dismissed by ProcessLogin. */
	static ProgressDialog processLoginDialog;
	/** The Facebook user of the last Facebook login, set by ProcessLogin. */
	static GraphUser fbUser;

	String uname = "";
	String pword = "";
	String apiURL = "";
	boolean isOffers = false;
	/** The campus, region or base picked for a Facebook registration (ProcessLoginRegisterListener). */
	String selectedCampus = "";
	int selectedCampusId;
	List<String> campus_names = new ArrayList<String>();
	Hashtable<Integer, CampusXmlData> campuses_hash = new Hashtable<Integer, CampusXmlData>();
	/** The running login, or null; ProcessLogin clears it when it ends. */
	ProcessLogin processLoginTask = null;

	private EditText editEmail;
	private EditText edtPassword;
	private final Session.StatusCallback statusCallback = new SessionStatusCallback(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PACKAGE_NAME = getApplicationContext().getPackageName();

		try {
			Config.loadConfig(this, false);
		} catch (Exception e) {
			String errorMessage = "Error loading the config: " + e.getMessage();
		}
		// Constants.sendRegistrationIdToBackend reads app_version with getInt, which config.xml
		// cannot store.
		try {
			SharedPrefMgr.setInt(this, "app_version", getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			String errorMessage = "Error reading the version: " + e.getMessage();
		}
		apiURL = Config.getUrlApi(this);
		isOffers = Config.isPokitPalOffers(this);
		Constants.checkAndRestoreCurentLocation(TAG);

		setContentView(R.layout.login);
		editEmail = (EditText) findViewById(R.id.editEmail);
		edtPassword = (EditText) findViewById(R.id.edtPassword);
		findViewById(R.id.ButtonLogin).setOnClickListener(this);
		findViewById(R.id.button_Register).setOnClickListener(this);
		findViewById(R.id.button_Forgot).setOnClickListener(this);
		findViewById(R.id.fbAuthButton).setOnClickListener(this);

		uname = SharedPrefMgr.getString(this, "emailAddress");
		pword = com.belrorio.login.pokitapiinterface.Session.getPassword(this);
		editEmail.setText(uname);

		String calledFrom = getIntent().getStringExtra("calledFrom");
		boolean isBailOut = SharedPrefMgr.getBool(this, "FromDashBailOut");
		SharedPrefMgr.setBool(this, "FromDashBailOut", false);

		if ("clickedFB".equals(getIntent().getStringExtra("clickedFB"))) {
			// RegisterActivity's Facebook button
			loginWithFacebook();
		} else if (isBailOut && SharedPrefMgr.getString(this, "sessionID").length() > 0
				&& com.belrorio.login.pokitapiinterface.Session.getUserData() != null
				&& com.belrorio.login.pokitapiinterface.Session.getUserData().getCampusId() > 0) {
			// a double-Back bail-out of the user logged in in this process goes home again; a
			// flag left from an earlier run leads to the login below, which loads the user again
			startActivity(new Intent(this, DashboardActivity3.class));
		} else if (!"RegisterActivity".equals(calledFrom) && uname.length() > 0 && pword.length() > 0) {
			// stored by a previous login or by DoRegister
			processLoginTask = new ProcessLogin(this);
			processLoginTask.isAutoLogin = true;
			processLoginTask.execute();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this);
	}

	@Override
	protected void onDestroy() {
		Session session = Session.getActiveSession();
		if (session != null)
			session.removeCallback(statusCallback);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ButtonLogin:
			uname = editEmail.getText().toString().trim();
			pword = edtPassword.getText().toString();
			if (!eMailValidation(uname)) {
				Toast.makeText(this, "You typed in an invalid email address.", Toast.LENGTH_SHORT).show();
			} else if (pword.length() == 0) {
				Toast.makeText(this, "Please enter your password.", Toast.LENGTH_SHORT).show();
			} else if (processLoginTask == null) {
				processLoginTask = new ProcessLogin(this);
				processLoginTask.execute();
			}
			break;
		case R.id.button_Register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.button_Forgot:
			startActivity(new Intent(this, ForgotPassActivity.class));
			break;
		case R.id.fbAuthButton:
			loginWithFacebook();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the Facebook session; SessionStatusCallback hands each state to onFBSessionStateChange.
	 * The campuses are loaded first, for the picker of an unregistered Facebook user.
	 */
	private void loginWithFacebook() {
		if (campus_names.isEmpty()) {
			new LoadCampusNames().execute();
		}
		Session session = Session.getActiveSession();
		if (session == null || session.isClosed()) {
			Session.openActiveSession(this, true, statusCallback);
		} else if (session.isOpened()) {
			onFBSessionStateChange(session, session.getState(), null);
		} else {
			session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));
		}
	}

	/**
	 * Once the session is open, asks Facebook who the user is and logs in with that user.
	 */
	void onFBSessionStateChange(Session session, SessionState state, Exception exception) {
		if (state.isOpened()) {
			com.belrorio.login.pokitapiinterface.Session.setFbSession(session);
			Request.newMeRequest(session, new Request.GraphUserCallback() {
				public void onCompleted(GraphUser user, Response response) {
					if (user != null && processLoginTask == null) {
						processLoginTask = new ProcessLogin(LoginActivity2.this);
						processLoginTask.execute(user);
					}
				}
			}).executeAsync();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
	}

	/**
	 * Called by ProcessLogin after a login the server accepted.
	 */
	void doSuccessfullLoginAction(LoginXmlData loginData, boolean isFbLogin) {
		SharedPrefMgr.setString(this, "sessionID", loginData.getSession_key());
		if (!isFbLogin) {
			// Session.resetSession and the next start log in again with these
			com.belrorio.login.pokitapiinterface.Session.setEmailAddress(this, uname);
			com.belrorio.login.pokitapiinterface.Session.setPassword(this, pword);
		}
		new LoadUserData().execute();
	}

	boolean eMailValidation(String emailstring) {
		return emailstring != null && Patterns.EMAIL_ADDRESS.matcher(emailstring).matches();
	}

	/**
	 * True when another app's activity is on top of the task.
	 */
	public static boolean isApplicationSentToBackground(final Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks != null && !tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (topActivity != null && !topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Fills campus_names and campuses_hash for the campus picker of ProcessLoginRegisterListener.
	 */
	class LoadCampusNames extends AsyncTask<Object, Void, Return> {

		@Override
		protected Return doInBackground(Object... params) {
			return PokitPalApi.getCampuses(getApplicationContext());
		}

		@Override
		protected void onPostExecute(Return rtrn) {
			if (rtrn != null && rtrn.getStatus()) {
				campus_names.clear();
				campuses_hash.clear();
				for (CampusXmlData campus : (List<CampusXmlData>) rtrn.getData()) {
					campus_names.add(campus.getCampusName());
					campuses_hash.put(campus.getCampusId(), campus);
				}
				com.belrorio.login.pokitapiinterface.Session.setCampusDataSession(campuses_hash);
			}
		}
	}

	/**
	 * Loads the user's details into Session, restores the user's saved favourites (SavedFaveUtils)
	 * and loads the ads into AdsDb (their files into the app's files, each video's address in the
	 * pref "<file>_url"), then goes on: to AppSharingNormal after a new registration, else to the
	 * dashboard.
	 */
	class LoadUserData extends AsyncTask<Object, Void, Return> {
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(LoginActivity2.this, "Authenticating", "Loading your details.", true, false);
		}

		@Override
		protected Return doInBackground(Object... params) {
			Context context = getApplicationContext();
			String sessionID = SharedPrefMgr.getString(context, "sessionID");

			Return userReturn = PokitPalApi.getUserDetails(context, sessionID);
			if (userReturn.getStatus()) {
				com.belrorio.login.pokitapiinterface.Session.setUserData((UserDetailsXmlData) userReturn.getData());
			}
			// the user's favourites kept in files by SaveFaveService and at logout
			SavedFaveUtils.getSavedFaveCount();

			Return adsReturn = PokitPalApi.getAds(context, sessionID);
			if (adsReturn.getStatus()) {
				AdsDb adsDb = new AdsDb(context);
				for (GetAdsXmlData ad : (List<GetAdsXmlData>) adsReturn.getData()) {
					try {
						ad.setImage(Downloader.DownloadFromUrl(context, ad.getImage(), null));
						String videoUrl = ad.getVideo();
						if (videoUrl != null && videoUrl.length() > 0) {
							String videoFile = videoUrl.substring(videoUrl.lastIndexOf('/') + 1);
							ad.setVideo(Downloader.VideoDownloadFromUrl(context, videoUrl, null,
									new File(getFilesDir(), videoFile).length()));
							SharedPrefMgr.setString(context, ad.getVideo() + "_url", videoUrl);
						}
						adsDb.create(ad);
					} catch (Exception e) {
						String errorMessage = "Error loading ad " + ad.getId() + ": " + e.getMessage();
					}
				}
			}
			return userReturn;
		}

		@Override
		protected void onPostExecute(Return userReturn) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			if (SharedPrefMgr.getBool(LoginActivity2.this, "isFromNewRegistration")) {
				startActivity(new Intent(LoginActivity2.this, AppSharingNormal.class));
			} else {
				SharedPrefMgr.setBool(LoginActivity2.this, "FromLoginActivity", true);
				startActivity(new Intent(LoginActivity2.this, DashboardActivity3.class));
			}
		}
	}

	/**
	 * Registers the Facebook user (fbUser) with the campus, region or base picked in
	 * ProcessLoginRegisterListener, then logs in with the same user.
	 */
	public class FacebookPreRegister extends AsyncTask<Object, Void, Return> {
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(LoginActivity2.this, "Processing", "Registering new user", true, false);
		}

		@Override
		protected Return doInBackground(Object... params) {
			// Facebook gives the birthday as MM/dd/yyyy
			String dob = "";
			try {
				dob = new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("MM/dd/yyyy").parse(fbUser.getBirthday()));
			} catch (Exception e) {
				String errorMessage = "No birthday: " + e.getMessage();
			}
			String latitude = "";
			String longitude = "";
			Double currentLatitude = SharedPrefMgr.getDouble(LoginActivity2.this, "currentLatitude");
			Double currentLongitude = SharedPrefMgr.getDouble(LoginActivity2.this, "currentLongitude");
			if (currentLatitude != null && currentLatitude != 0.0) {
				latitude = String.valueOf(currentLatitude);
			}
			if (currentLongitude != null && currentLongitude != 0.0) {
				longitude = String.valueOf(currentLongitude);
			}

			JSONObject fbUserObj = new JSONObject();
			try {
				fbUserObj.put("membership", "");
				fbUserObj.put("dob", dob);
				fbUserObj.put("course", "");
				fbUserObj.put("gender", text(fbUser.getProperty("gender")));
				fbUserObj.put("year", "");
				fbUserObj.put("country", "0");
				fbUserObj.put("campus_id", String.valueOf(selectedCampusId));
				fbUserObj.put("email", text(fbUser.getProperty("email")));
				fbUserObj.put("first_name", text(fbUser.getFirstName()));
				fbUserObj.put("last_name", text(fbUser.getLastName()));
				fbUserObj.put("name", text(fbUser.getName()));
				fbUserObj.put("facebook_id", text(fbUser.getId()));
				fbUserObj.put("facebook_url", text(fbUser.getLink()));
				fbUserObj.put("locale", text(fbUser.getProperty("locale")));
				fbUserObj.put("timezone", text(fbUser.getProperty("timezone")));
				fbUserObj.put("updated_time", text(fbUser.getProperty("updated_time")));
				fbUserObj.put("username", text(fbUser.getUsername()));
				fbUserObj.put("verified", text(fbUser.getProperty("verified")));
				// the offers and base builds register a region or base; a campus build has none
				fbUserObj.put("region", (isOffers || apiURL.contains("base")) ? selectedCampus : "");
				fbUserObj.put("demographic", "");
				fbUserObj.put("age_range", text(fbUser.getProperty("age_range")));
				fbUserObj.put("latitude", latitude);
				fbUserObj.put("longitude", longitude);
			} catch (JSONException e) {
				String errorMessage = "Error building the Facebook user: " + e.getMessage();
			}

			return PokitPalApi.doFacebookRegister(getApplicationContext(), fbUserObj);
		}

		@Override
		protected void onPostExecute(Return rtrn) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			if (rtrn.getStatus()) {
				processLoginTask = new ProcessLogin(LoginActivity2.this);
				processLoginTask.execute(fbUser);
			} else {
				Toast.makeText(LoginActivity2.this, (String) rtrn.getData(), Toast.LENGTH_SHORT).show();
			}
		}

		private String text(Object value) {
			return value == null ? "" : String.valueOf(value);
		}
	}
}
