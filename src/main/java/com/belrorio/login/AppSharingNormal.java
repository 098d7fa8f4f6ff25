/*
 * Shows a screen that lets the user post a share of the app to their Facebook feed or skip
 * straight to LoginActivity2. onCreate checks connectivity and the required keys, restores a saved
 * Facebook session and wires both buttons. When the launching intent carries the Twitter callback
 * URI, it exchanges the verifier for an access token and stores it in preferences. The Facebook
 * button opens or reuses a session; statusCallback sends opened sessions to shareToFacebook, whose
 * feed dialog starts ProcessOfferTrack on a confirmed post. ProcessOfferTrack reads this
 * activity's tracking fields and then moves on to LoginActivity2. The Twitter helpers post
 * MESSAGE_TO_SHARE using the stored token.
 */
package com.belrorio.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.facebook.widget.WebDialog.OnCompleteListener;
import com.belrorio.login.database.datasource.OffersCategoryDb;
import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.utils.AlertDialogManager;
import com.belrorio.login.utils.Config;
import com.belrorio.login.utils.ConnectionDetector;
import com.belrorio.login.utils.Constants;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.OfferCategoryXmlData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/*
 * Screen offering to share the app on Facebook, or to skip on to LoginActivity2.
 * */
public class AppSharingNormal extends Activity implements View.OnClickListener {

	private final String TAG = "AppSharingNormal";

	static final String URL_TWITTER_AUTH = "auth_url";
	static final String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";
	static final String URL_TWITTER_OAUTH_TOKEN = "oauth_token";
	/**
	 * onCreate treats intent data that starts with this prefix as the return from the Twitter
	 * authorization page.
	 */
	static final String TWITTER_CALLBACK_URL = "callback://tweeter";

	static String PREFERENCE_NAME = "twitter_oauth";
	/**
	 * Keys in mSharedPreferences; the login flag is what isTwitterLoggedInAlready reads.
	 */
	static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
	static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
	static final String PREF_KEY_TWITTER_LOGIN = "isTwitterLogedIn";
	/**
	 * Static, so the instance that handles the callback URI in onCreate uses the client and
	 * request token that loginToTwitter set.
	 */
	private static Twitter twitter;
	private static RequestToken requestToken;

	/**
	 * Assigned only if onCreate passes its three checks; isTwitterLoggedInAlready and
	 * doInBackground read it.
	 */
	static SharedPreferences mSharedPreferences;

	AlertDialogManager alert = new AlertDialogManager();

	// Internet detector
	private ConnectionDetector cd;

	/**
	 * Created in updateTwitterStatus.onPreExecute and dismissed in its onPostExecute.
	 */
	ProgressDialog pDialog; 

	static final String MESSAGE_NAME = "Download Bargainly - $5K cash up for grabs!"; 
	/**
	 * Posted as the tweet text by updateTwitterStatus.
	 */
	static final String MESSAGE_TO_SHARE = "I downloaded the discount app, Bargainly, for cheap burgers, booze & stuff!  Check it out http://www.bargainly.example/";
	static final String MESSAGE_CAPTION = "www.bargainly.example";
	static final String MESSAGE_URL = "http://www.bargainly.example/content/win-5000-cash";
	/**
	 * Attached to the Facebook feed post only when Config reports the offers flag (isPP).
	 */
	static final String MESSAGE_PIX = "http://cdn.example/pp_5000_cash.jpg";

	// Facebook
	private Session fbSession;
	/**
	 * Passed to openActiveSession and openForRead, and removed again in onDestroy.
	 */
	private StatusCallback statusCallback = new StatusCallback() {    
		public void call(Session session, SessionState state, Exception exception) {
			// When exception is null, exception.toString() throws NullPointerException; the catch
			// absorbs it, so onFBSessionStateChange below still runs.
			try {
				String fb1 = "session = " + session.toString();
				String fb2 = "state = " + state.toString();
				String fb3 = "exception = " + exception.toString();
			} catch (Exception e) {
				String fb_error = "Error: " + e.toString();
			}

			onFBSessionStateChange(session, state, exception);

		}};

		//Values to set for offer track
		String opentype = "F";
		/**
		 * Both set in onCreate to the same "yyyy-MM-dd HH:mm:ss" timestamp, so the tracked share
		 * has the same open and close time.
		 */
		String openDateTime,closeDateTime;
		String closetype = "0";
		/**
		 * Left unset here; ProcessOfferTrack.onPreExecute fills them from the current location
		 * before sending.
		 */
		String open_long,open_lat,close_long,close_lat;
		/**
		 * Package-private like the fields above, so ProcessOfferTrack can read them; one Facebook
		 * share is reported per track.
		 */
		int facebook_count = 1, twitter_count = 0, map_count = 0; 
		int offersId = 0;

		private OffersCategoryDb offersCatDb;
		private List<Integer> category_ids;



		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.app_sharing_normal);

			/* Set current location */
			Constants.checkAndRestoreCurentLocation(TAG); // restore lat

			SharedPrefMgr.setBool(this, "isfromAppSharingNormal", true);

			// creating connection detector class instance
			cd = new ConnectionDetector(getApplicationContext());

			// get Internet status
			Boolean isInternetPresent = cd.isConnectingToInternet();

			// check for Internet status
			if (!isInternetPresent) {
				// Internet connection is not present
				// Ask user to connect to Internet
				alert.showAlertDialog(AppSharingNormal.this, "Internet Connection Error",
						"Please connect to working Internet connection", false);
				return;
			}

			// check if twitter keys are set
			if(getString(R.string.twitter_consumer_key).trim().length() == 0 || getString(R.string.twitter_consumer_secret).trim().length() == 0 ){
				// EXIT SINCE THE TWITTER KEYS ARE REQUIRED >>>
				alert.showAlertDialog(AppSharingNormal.this, "AppSharingNormalTwitter oAuth tokens", 
						"Please set your twitter oauth tokens first!", false);
				return;
			}

			// check if facebook id is set
			if(getString(R.string.fb_app_id).trim().length() == 0){
				// EXIT SINCE AN APP ID IS REQUIRED >>>
				alert.showAlertDialog(AppSharingNormal.this, "AppSharingNormalFacebook App ID", 
						"Please set your facebook app id first!", false);
				return;
			}

			/*
			 * Time set for Offer Tracker
			 * */
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				closeDateTime = format.format(System.currentTimeMillis());
				openDateTime = closeDateTime;
			} catch (Exception e) {
				String error = ("Error Exception" + e);
			}

			String session_id = "Session.getSessionId() = " + SharedPrefMgr.getString(this,"sessionID");
			String opentyped = "opentype = " + opentype;
			String offerId = "offersId = " + offersId;
			String openTime = "openDateTime value = " + openDateTime;
			String closeTime = "closeDateTime value = " + closeDateTime;
			String closetyped = "closetype = " + closetype;
			String long_open = "open_lat = " + SharedPrefMgr.getDouble(this, "currentLatitude");
			String lat_open = "open_long = " + SharedPrefMgr.getDouble(this, "currentLongitude");
			String long_close = "close_lat = " + SharedPrefMgr.getDouble(this, "currentLatitude");
			String lat_close = "close_long = " + SharedPrefMgr.getDouble(this, "currentLongitude");
			String face_book = "facebook_count = " + facebook_count;
			String twitterr = "twitter_count = " + twitter_count;
			String map = "map_count = " + map_count;


			// Facebook session handling
			fbSession = com.belrorio.login.pokitapiinterface.Session.getFbSession();
			// Making the saved session the SDK's active session lets onClick find it through
			// Session.getActiveSession().
			if (fbSession!=null)
				Session.setActiveSession(fbSession);
			String fb5 = "monitoring fbsession here = " + fbSession;

			// set button listeners
			findViewById(R.id.share_to_fb).setOnClickListener(this);
			findViewById(R.id.share_to_twitter).setOnClickListener(this);


			// twitter handling
			mSharedPreferences = getApplicationContext().getSharedPreferences(
					"MyPref", 0); // 0 - for private mode

			if (!isTwitterLoggedInAlready()) {
				Uri uri = getIntent().getData();
				// Runs only when no Twitter login is stored and the intent data starts with the
				// callback prefix.
				if (uri != null && uri.toString().startsWith(TWITTER_CALLBACK_URL)) {
					String verifier = uri.getQueryParameter(URL_TWITTER_OAUTH_VERIFIER);

					try {
						// Exchanges the request token and verifier for an access token. The token,
						// secret and login flag are committed before showUser, so they stay stored
						// even if a later call throws; every exception is swallowed.
						AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);

						Editor e = mSharedPreferences.edit();

						e.putString(PREF_KEY_OAUTH_TOKEN, accessToken.getToken());
						e.putString(PREF_KEY_OAUTH_SECRET, accessToken.getTokenSecret());
						e.putBoolean(PREF_KEY_TWITTER_LOGIN, true);
						e.commit();

						String s3 = "> " + accessToken.getToken();
						long userID = accessToken.getUserId();
						User user = twitter.showUser(userID);
						String username = user.getName();


					} catch (Exception ex) {
						String ss = "> " + ex.getMessage();
					}
				}

			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.share_to_fb:		
				//call facebook session
				SharedPrefMgr.setBool(this, "isFromNewRegistration", false);
				SharedPrefMgr.setBool(this, "isANewLogin", false);

				// Cases: no session opens a new one with login UI; an opened session shares at
				// once; a session neither opened nor closed is opened for read; a closed session
				// is replaced. The callback then reaches shareToFacebook.
				Session session = Session.getActiveSession();

				if (session == null) {
					Session.openActiveSession(this, true, statusCallback); 

				} else {
					if (session.getState().isOpened()) {
						shareToFacebook(session);
					} else if (!session.isOpened() && !session.isClosed()) {
						session.openForRead(new Session.OpenRequest(this)
						.setCallback(statusCallback));
					} else {
						Session.openActiveSession(this, true, statusCallback);
					}
				}
				break;

			// Despite the Twitter id, this button skips sharing and clears the registration flags.
			case R.id.share_to_twitter:
				// skip sharing and go on to LoginActivity2
				SharedPrefMgr.setBool(this, "isFromNewRegistration", false);
				SharedPrefMgr.setBool(this, "isANewLogin", false);
				SharedPrefMgr.setBool(this, "isAnUpgrade", false);
				startActivity(new Intent(AppSharingNormal.this, LoginActivity2.class));
				// finish() takes this screen off the back stack.
				finish();
				break;

			default:
				break;
			}		
		}

		/*
		 *  Twitter Details 
		 * */
		private void loginToTwitter() {
			// Check if already logged in
			if (!isTwitterLoggedInAlready()) {
				// The client is built from the consumer key and secret only. The request token
				// carries the callback URI, and the browser is sent to the authentication URL.
				ConfigurationBuilder builder = new ConfigurationBuilder();
				builder.setOAuthConsumerKey(getString(R.string.twitter_consumer_key));
				builder.setOAuthConsumerSecret(getString(R.string.twitter_consumer_secret));
				Configuration configuration = builder.build();

				TwitterFactory factory = new TwitterFactory(configuration);
				twitter = factory.getInstance();

				try {
					requestToken = twitter.getOAuthRequestToken(TWITTER_CALLBACK_URL);
					this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthenticationURL())));
				} catch (TwitterException e) {
					e.printStackTrace();
				}
				// first time login
				SharedPrefMgr.setBool(this, "twitterJustLoggedIn", true);
			} else {
				// already logged in
				updateTwitterStatus obj;
				obj = new updateTwitterStatus(AppSharingNormal.this);    
				obj.execute(MESSAGE_TO_SHARE); 
			}
		}

		@Override
		protected void onResume() {
			super.onResume();
			AppEventsLogger.activateApp(this);

			if (SharedPrefMgr.getBool(this, "twitterJustLoggedIn")) {
				// Do opening via Twitter
				SharedPrefMgr.setBool(this, "twitterJustLoggedIn", false);
				updateTwitterStatus obj;
				obj = new updateTwitterStatus(AppSharingNormal.this);    
				obj.execute(MESSAGE_TO_SHARE);
			}  

			// Prefers the session saved in the app-wide holder and falls back to the SDK's active
			// session.
			fbSession = com.belrorio.login.pokitapiinterface.Session.getFbSession() != null
					? com.belrorio.login.pokitapiinterface.Session.getFbSession() : Session.getActiveSession();
			String fb6 = "now monitoring FB session value here = " + fbSession;
		}

		/**
		 * Returns false when the key was never stored.
		 */
		private boolean isTwitterLoggedInAlready() {
			// return twitter login status from Shared Preferences
			return mSharedPreferences.getBoolean(PREF_KEY_TWITTER_LOGIN, false);
		}

		/**
		 * Inner class, so it uses the outer pDialog and mSharedPreferences and reads the consumer
		 * keys through the outer activity.
		 */
		class updateTwitterStatus extends AsyncTask<String, String, Return> {
			final AppSharingNormal activity;

			updateTwitterStatus(AppSharingNormal activity)
			{
				this.activity = activity;
			}

			/**
			 * Before starting background thread
			 * Show Progress Dialog
			 * */
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pDialog = new ProgressDialog(activity);
				pDialog.setMessage("Updating to twitter...");
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();
			}

			/**
			 * Posts the given status to Twitter
			 * */
			protected Return doInBackground(String... args) {

				// Starts as a failure with empty data; only a completed updateStatus flips it to
				// success.
				Return result = new Return();
				result.setStatus(false);
				result.setData("");

				String message = "> " + args[0];
				String status = args[0];
				try {
					ConfigurationBuilder builder = new ConfigurationBuilder();
					builder.setOAuthConsumerKey(getString(R.string.twitter_consumer_key));
					builder.setOAuthConsumerSecret(getString(R.string.twitter_consumer_secret));

					// Access Token 
					String access_token = mSharedPreferences.getString(PREF_KEY_OAUTH_TOKEN, "");
					// Access Token Secret
					String access_token_secret = mSharedPreferences.getString(PREF_KEY_OAUTH_SECRET, "");

					AccessToken accessToken = new AccessToken(access_token, access_token_secret);
					// A fresh client per post, built from the stored access token rather than the
					// static client.
					Twitter twitter = new TwitterFactory(builder.build()).getInstance(accessToken);

					// Update status
					twitter4j.Status response = twitter.updateStatus(status);

					String status2 = "> " + response.getText();

					result.setStatus(true);
					result.setData("Successully shared...");
				} catch (TwitterException e) {
					String erorr = e.getMessage();

					result.setStatus(false);
					result.setData(e.getMessage());
				}
				return result;
			}

			/**
			 * After completing background task Dismiss the progress dialog
			 * */
			protected void onPostExecute(final Return result) {
				pDialog.dismiss();

				// onPostExecute already runs on the UI thread, so runOnUiThread runs this Runnable
				// at once.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result != null && result.getStatus())
						{
							Toast.makeText(activity.getApplicationContext(), "You have just shared this app" , Toast.LENGTH_LONG).show();
						}
						else
							Toast.makeText(activity.getApplicationContext(), "There was an error sharing this app. " + result.getData(), Toast.LENGTH_LONG).show();	
					}
				});
			}
		}

		/*
		 *  Facebook details
		 * */

		/*
		 * Call back from Facebook
		 * */
		final void onFBSessionStateChange(Session session, SessionState state, Exception exception) {
			// when session is opened, progress with Facebook Opening
			if (session.isOpened() && !this.isFinishing()) {
				// Only an opened session on a live activity shares; every other state change is
				// ignored.
				shareToFacebook(session);
			} 

		}


		/**
		 * Fills the feed dialog fields from the configured API URL and chooses texts by build
		 * flavour.
		 */
		private void shareToFacebook(Session session) {
			fbSession = session;

			String link;
			String caption;
			String name;
			String description = "";


			link = Config.getUrlApi(this);
			// Strips that path segment from the API base URL, so the shared link points at the
			// site root instead of the API.
			link = link.replace("PokitPalApi/", "");

			boolean isPP = Config.isPokitPalOffers(this);

			if (isPP) {
				description = "I downloaded the Bargainly app for cheap burgers, booze & stuff, check it out http://www.bargainly.example/";
				caption = "Awesome Discount App"; 
				name = "from " + getString(getApplicationInfo().labelRes);

			}
			else {
				// Checked in order: a URL containing both "base" and "vocation" gets the "base"
				// texts; a URL with neither gets the last set.
				if ((Config.getUrlApi(this)).contains("base")) {
					description = "I downloaded the Roamer app for backpacker accommodation, jobs and loads of discounts!";
					caption = "Travel & Discount App";
					name = "from " + getString(getApplicationInfo().labelRes);
				}
				else if ((Config.getUrlApi(this)).contains("vocation")){
					description = "I downloaded the " + getString(getApplicationInfo().labelRes) + " app for news and loads of discounts!";
					caption = "News & Discount App";
					name = "from " + getString(getApplicationInfo().labelRes);
				}
				else {
					description = "I downloaded the " + getString(getApplicationInfo().labelRes) + " app for events, news and loads of discounts!";
					caption = "Diary & Discount App";
					name = "from " + getString(getApplicationInfo().labelRes);
				}
			}


			Bundle params = new Bundle();
			params.putString("name", caption);		
			params.putString("caption", name);
			params.putString("description", description);
			params.putString("link", link);
			if (isPP)
				params.putString("picture", MESSAGE_PIX);

			WebDialog feedDialog = (
					new WebDialog.FeedDialogBuilder(this,
							fbSession, params))
							.setOnCompleteListener(new OnCompleteListener() {

								@Override
								public void onComplete(Bundle values,
										FacebookException error) {
									// Only a non-null post_id counts as shared and starts
									// ProcessOfferTrack, which leaves the screen. A missing
									// post_id or a cancel exception shows "Sharing cancelled", and
									// any other error shows the generic message; in those cases
									// the user stays here.
									if (error == null) {
										final String postId = values.getString("post_id");
										if (postId != null) {
											Toast.makeText(AppSharingNormal.this,
													"Application Shared",
													Toast.LENGTH_SHORT).show();
											// record the share with the offer tracker
											ProcessOfferTrack offerT = new ProcessOfferTrack(AppSharingNormal.this);
											offerT.execute();
										} else {
											// User clicked the Cancel button
											Toast.makeText(AppSharingNormal.this, 
													"Sharing cancelled", 
													Toast.LENGTH_SHORT).show();
										}
									} else if (error instanceof FacebookOperationCanceledException) {
										// User clicked the "x" button
										Toast.makeText(AppSharingNormal.this, 
												"Sharing cancelled", 
												Toast.LENGTH_SHORT).show();
									} else {
										// Generic, ex: network error
										Toast.makeText(AppSharingNormal.this, 
												"An error occurred while attempting to share the news!", 
												Toast.LENGTH_SHORT).show();
									}
								}
							}).build();
			feedDialog.show();	

		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Forwarding the result lets the login in progress finish and fire statusCallback. The
			// session is then saved in the app-wide holder, where onCreate and onResume look
			// first.
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);      
			com.belrorio.login.pokitapiinterface.Session.setFbSession(Session.getActiveSession());
			String fb7 = "and there is an active FB session = " + com.belrorio.login.pokitapiinterface.Session.getFbSession().toString();
			String fb8 = resultCode == 0 ? "true" : "false"; 
			super.onActivityResult(requestCode, resultCode, data);
		}

		@Override
		protected void onDestroy() {
			// Detaching the callback stops the session calling onFBSessionStateChange on a
			// destroyed activity.
			Session session = Session.getActiveSession();
			if (session != null)
				session.removeCallback(statusCallback);
			super.onDestroy();
		}

		/**
		 * Collects the ids of selected offer categories. If the local table already has rows they
		 * are read from it (cacheMode); otherwise they are fetched from the API and each is
		 * stored. Each offer's stored row decides selection, so ids 3 and 7 selected give
		 * category_ids [3, 7] and query "offerCatId=3 OR offerCatId=7".
		 */
		private void getCategoryIDs() {
			category_ids = new ArrayList<Integer>();
			String sessionID = SharedPrefMgr.getString(this, "sessionID") + "";
			boolean cacheMode = false;

			Return result;

			if (!offersCatDb.isEmpty()) {
				result = offersCatDb.getAll();
				cacheMode = true;
			} else {
				String s = "Retrieveing Offers category data from " + Config.getUrlApi(this);
				result = PokitPalApi.getOfferCategories(getApplicationContext(), SharedPrefMgr.getString(this, "sessionID"));
			}

			if (result != null && result.getStatus() == true) {
				String query = "";

				List<OfferCategoryXmlData> offers = (List<OfferCategoryXmlData>)result.getData();

				for (OfferCategoryXmlData offer:offers) {
					// categories fetched from the API are stored locally
					if (!cacheMode) {
						offersCatDb.create(offer);
					}
					Return tmp = offersCatDb.getData(offer.getOfferCategoryId());
					OfferCategoryXmlData item = (OfferCategoryXmlData)tmp.getData();

					// Selection comes from the stored row, not from the fetched object.
					if (item.isSelected() == 1) {
						category_ids.add(offer.getOfferCategoryId());
						if (query.length() == 0) {
							query = "offerCatId=" + offer.getOfferCategoryId();
						} else {
							query = String.format("%s OR %s", query, "offerCatId=" + offer.getOfferCategoryId());
						}								
					}
				}
			}			 
		}

}
