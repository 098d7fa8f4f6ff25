/*
 * Home screen activity that shows one of four layout combinations, chosen from the offers setting
 * and the API URL. It routes tile taps to feature screens and keeps the device location and an ad
 * queue current. Creation picks the layout, starts a MyLocation lookup, and loads the ad queue
 * from the session or, when that is empty, from the ads database. Each resume either dims the
 * offers tile when location is off or, when the session has no fix, connects a Google API client
 * whose callbacks write fixes to shared preferences and the session. The first resume after a
 * login starts the ads runnable and may start the event download service; pause, stop and destroy
 * remove that runnable again.
 */
package com.belrorio.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.belrorio.login.database.datasource.AdsDb;
import com.belrorio.login.utils.BaseActivity;
import com.belrorio.login.utils.CircularQueue;
import com.belrorio.login.utils.Config;
import com.belrorio.login.utils.Constants;
import com.belrorio.login.utils.DownloadEventsService;
import com.belrorio.login.utils.MyLocation;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.CampusXmlData;
import com.belrorio.login.xml.GetAdsXmlData;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DashboardActivity3 extends BaseActivity implements
		View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener {

	private static final String TAG = "DashboardActivity";
	private AlertDialog alert;

	/**
	 * Built in onResume before connect and read in onConnected, which passes it to
	 * requestLocationUpdates; it stays null if onResume found a usable session location.
	 */
	private LocationRequest mLocationRequest;
	// Google Api
	private GoogleApiClient mGoogleApiClient;
	private LocationListener locationListener;

	/**
	 * Public static and not final, so other classes can read or reassign them; none of these three
	 * is read in this class.
	 */
	public static int DEFAULT_RADIUS = 150;
	public static int MAX_DISTANCE = 75;
	public static long MAX_TIME = 900000;
	/**
	 * Passed to the LocationRequest in onResume as milliseconds: an update about every 15 s, never
	 * faster than one every 5 s.
	 */
	public static long UPDATE_INTERVAL = 15000,
			FASTEST_INTERVAL = 5000; // 5 secs

	/**
	 * Set true by onConnected and onLocationChanged respectively when a non-null fix arrives;
	 * nothing in this class sets them back to false.
	 */
	private boolean lastLocationFound = false;
	private boolean newLocationFound = false;
	/**
	 * Package-private because DimOffersRunnable reads it, together with apiURL and the three
	 * offers images, to pick which tile to dim.
	 */
	boolean isOffers = false;

	/**
	 * 999 lies outside the valid latitude and longitude ranges, so these hold a value no real fix
	 * can have until LocationResultListener stores one.
	 */
	double phone_latitude = 999;
	double phone_longitude = 999;
	/**
	 * Set by LocationResultListener as soon as MyLocation reports back, even when it reports a
	 * null location.
	 */
	boolean locationFound = false;

	// ads
	GetLocationTask getLocationTask;
	/**
	 * Static, so it outlives any one activity instance; onCreate appends ads read from the
	 * database to it and hands it to the session.
	 */
	private static CircularQueue adsData = new CircularQueue();
	/**
	 * The queue updateAds dequeues from; it is assigned from the session in onCreate.
	 */
	private CircularQueue adsQueue;

	private AdsDb adsDb;
	/**
	 * Created on the main thread along with the activity, so runnables posted to it run on the UI
	 * thread.
	 */
	private final Handler adsHandler = new Handler();
	/**
	 * Both helpers hold this activity: runnable is what adsHandler posts and removes, and
	 * locationResult receives the MyLocation result.
	 */
	private final Runnable runnable = new UpdateAdsRunnable(this);
	private final MyLocation.LocationResult locationResult = new LocationResultListener(this);
	private Session fbSession;
	/**
	 * Set in onCreate so that the first updateAds call after creation only discards one entry,
	 * without the repeat check.
	 */
	private boolean first_run;
	ImageView imgOffers;
	ImageView imgOffersBase;
	ImageView imgOffers2;
	String apiURL;

	/**
	 * Advances the ads queue, skipping up to three entries that repeat the
	 * currently stored ad id.
	 */
	final void updateAds() {
		GetAdsXmlData assets;
		findViewById(R.id.ll_adContainer);

		try {
			// The first call after creation drops the head entry unconditionally and clears the
			// flag; later calls compare with the AdId stored in preferences.
			if (first_run) {
				adsQueue.dequeue();
				first_run = false;
			} else {
				// Example: stored AdId 7 and queue entries 7, 7, 3. The first dequeue gives 7, the
				// loop takes 7 (count 1) then 3 (count 2) and stops; one call dequeues at most
				// four entries.
				int intTempCurrent = SharedPrefMgr.getInt(getApplicationContext(), "AdId");
				assets = (GetAdsXmlData) adsQueue.dequeue();
				int intTempOnQueue = assets.getId();
				int intCtr = 0;
				while (intTempCurrent == intTempOnQueue && intCtr < 3) {
					assets = (GetAdsXmlData) adsQueue.dequeue();
					intTempOnQueue = assets.getId();
					Log.d(TAG, "current_ad_id: " + intTempCurrent + " onqueue_ad_id: " + intTempOnQueue);
					intCtr++;
				}
			}

		} catch (Exception e) {
			Log.e(getClass().getName(), e.toString());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// set the content view of the layout
		setContentView(R.layout.dashboard_layout);

		// Check and Restore the currLat and currLong from prefs if the device
		// fails to locate on creation
		Constants.checkAndRestoreCurentLocation("DashboardActivity");

		// Only raises the dialog; the rest of creation runs whether or not location is on.
		if (!Constants.locationEnabled()) {
			// Building the alert dialog
			buildAlertMessageNoLocationServices();
		}

		// isOffers and apiURL together decide which layouts are shown below and, later, which
		// offers tile DimOffersRunnable dims and whether the download service starts.
		isOffers = Config.isPokitPalOffers(this);
		apiURL = Config.getUrlApi(this);
		// Tags Crittercism crash reports with the signed-in user's email from the session.
		com.crittercism.app.Crittercism
				.setUsername(com.belrorio.login.pokitapiinterface.Session.getEmailAddress(getApplicationContext()));
		
		first_run = true;
		imgOffers = (ImageView) findViewById(R.id.dashboard_imgOffers);
		imgOffersBase = (ImageView) findViewById(R.id.dashboard_imgOffersBase);
		imgOffers2 = (ImageView) findViewById(R.id.dashboard_imgOffers2);
		
		// Every tile variant across all layouts routes to onClick, which groups the variants of
		// one tile into a single case.
		findViewById(R.id.dashboard_imgDiary).setOnClickListener(this);
		
		findViewById(R.id.dashboard_imgWhatsOn).setOnClickListener(this);
		findViewById(R.id.dashboard_imgWhatsOnBase).setOnClickListener(this);
		findViewById(R.id.dashboard_imgWhatsOn2).setOnClickListener(this);
		
		imgOffers.setOnClickListener(this);
		imgOffersBase.setOnClickListener(this);
		imgOffers2.setOnClickListener(this);
		
		findViewById(R.id.dashboard_imgFaves).setOnClickListener(this);
		findViewById(R.id.dashboard_imgFavesBase).setOnClickListener(this);
		findViewById(R.id.dashboard_imgFaves2).setOnClickListener(this);
		
		findViewById(R.id.dashboard_imgAbout).setOnClickListener(this);
		findViewById(R.id.dashboard_imgAboutBase).setOnClickListener(this);
		findViewById(R.id.dashboard_imgAbout2).setOnClickListener(this);
		
		findViewById(R.id.dashboard_imgJobs).setOnClickListener(this);
		findViewById(R.id.dashboard_imgVolunteer).setOnClickListener(this);
		
		// isOffers takes precedence over the URL, and "base" is tested before "vocation", so a URL
		// containing both gets the base layout. Offers mode shows layoutOffers with layout2,
		// vocation only layout2, any other URL the default layout.
		if (isOffers)
		{
			findViewById(R.id.dashboard_layoutOffers).setVisibility(View.VISIBLE);
			findViewById(R.id.dashboard_layout2).setVisibility(View.VISIBLE);
			findViewById(R.id.dashboard_layoutDefault).setVisibility(View.GONE);
			findViewById(R.id.dashboard_layoutBase).setVisibility(View.GONE);

		} 
		else
		{
			if (apiURL.contains("base"))
			{
				findViewById(R.id.dashboard_layoutOffers).setVisibility(View.GONE);
				findViewById(R.id.dashboard_layout2).setVisibility(View.GONE);
				findViewById(R.id.dashboard_layoutDefault).setVisibility(View.GONE);
				findViewById(R.id.dashboard_layoutBase).setVisibility(View.VISIBLE);
				
			}
			else if (apiURL.contains("vocation"))
			{
				findViewById(R.id.dashboard_layoutOffers).setVisibility(View.GONE);
				findViewById(R.id.dashboard_layout2).setVisibility(View.VISIBLE);
				findViewById(R.id.dashboard_layoutDefault).setVisibility(View.GONE);
				findViewById(R.id.dashboard_layoutBase).setVisibility(View.GONE);

			}
			else
			{
				findViewById(R.id.dashboard_layoutOffers).setVisibility(View.GONE);
				findViewById(R.id.dashboard_layout2).setVisibility(View.GONE);
				findViewById(R.id.dashboard_layoutDefault).setVisibility(View.VISIBLE);
				findViewById(R.id.dashboard_layoutBase).setVisibility(View.GONE);

			}

		}

		// Resets these shared preference flags to false on every creation of the dashboard.
		SharedPrefMgr.setBool(this, "isFromRefresh", false);
		SharedPrefMgr.setBool(this, "hasClickedClusterPin", false);
		SharedPrefMgr.setBool(this, "isDefaultSorting", false);

		View background = findViewById(R.id.dashboard_bg);
		// set the db helper
		
		adsDb = new AdsDb(this);
		// Starts a MyLocation lookup whose result goes to LocationResultListener, which fills
		// phone_latitude, phone_longitude and the session location.
		MyLocation location = new MyLocation();
		location.getLocation(this, locationResult);
		// The extra task runs only right after login, and only when the session still has no
		// current location.
		if (SharedPrefMgr.getBool(this, "FromLoginActivity")
				&& com.belrorio.login.pokitapiinterface.Session.getCurrentLocation() == null) {
			getLocationTask = new GetLocationTask(this);
			getLocationTask.execute();
		}
		
		background.setBackgroundResource(R.drawable.ic_bg_gradient);

		// The session queue is reused when it already holds ads; only an empty one triggers
		// loading from the database.
		adsQueue = com.belrorio.login.pokitapiinterface.Session.getAdsData();
		if(adsQueue.isEmpty()){
			Return dbResult = adsDb.getAll();
			// A null or failed database result hides the ad container and removes any pending ad
			// update instead of loading ads.
			if (dbResult != null && dbResult.getStatus()) {
				List<GetAdsXmlData> AdsData = new ArrayList<GetAdsXmlData>();
				// If getData does not return a List the cast throws, the error is logged and
				// AdsData stays the empty list, so nothing is enqueued.
				try {
					AdsData = (List<GetAdsXmlData>) dbResult.getData();
				} catch (Exception e) {
					Log.d(TAG,"Error in extracting allads here: " +e.getMessage());
				}
				for (GetAdsXmlData data : AdsData) {
					adsData.enqueue(data);
				}
	
				// The queue is read back from the session so that adsQueue refers to whatever the
				// session now returns.
				com.belrorio.login.pokitapiinterface.Session.setAdsData(adsData);
				adsQueue = com.belrorio.login.pokitapiinterface.Session
						.getAdsData();
			} else {
				adsHandler.removeCallbacks(runnable);
				findViewById(R.id.ll_adContainer).setVisibility(View.GONE);
	
			}
		}
	}

	/**
	 * Copies the campus fields into the extras and opens EventMapActivity with a slide-in
	 * animation; any exception, including one from a null session, is logged and no screen opens.
	 */
	protected void gotoCampusMap(CampusXmlData session) {
		try {
			Bundle bundle = new Bundle();

			// Unbundle the data from the item
			String campusId = String.valueOf(session.getCampusId());
			String campusMapOption = String.valueOf(session
					.getCampusMapOption());
			// Latitude and Longitude
			String latitude = String.valueOf(session.getCampusLatitude());
			String longitude = String.valueOf(session.getCampusLongitude());

			String title = session.getCampusName();
			String mapUrl = session.getCampusMapFile();

			bundle.putInt("campusID", session.getCampusId());
			bundle.putInt("campusMapOption", session.getCampusMapOption());
			bundle.putDouble("latitude", session.getCampusLatitude());
			bundle.putDouble("longitude", session.getCampusLongitude());
			bundle.putString("title", session.getCampusName());
			bundle.putString("campusmapurl", session.getCampusMapFile());

			Intent eventCampusMap = new Intent(
					getApplicationContext(), EventMapActivity.class);
			eventCampusMap.putExtras(bundle);
			startActivity(eventCampusMap);
			overridePendingTransition(R.anim.left_in, 0);

		} catch (Exception e) {
			Log.e(getClass().getName(), e.toString());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Stops pending ad updates while the activity is not in the foreground; onResume posts
		// them again only after a login.
		if (runnable != null) {
			adsHandler.removeCallbacks(runnable);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		Log.d(TAG,"Session.getCurrentLocation() = "+com.belrorio.login.pokitapiinterface.Session.getCurrentLocation());
		Log.d(TAG,"Constants.locationEnabled() = "+Constants.locationEnabled());
		

		// With location off, only the offers tile is dimmed and no client is built, so
		// mGoogleApiClient may still be null when onStop runs.
		if (!Constants.locationEnabled()) {
			// Dim the offers button while the location cannot be determined
			try {

				// runOnUiThread runs the runnable at once when called on the UI thread, as it is
				// from onResume.
				runOnUiThread(new DimOffersRunnable(this));

			} catch (Exception e) {
				Log.d(TAG,"Error Exception in dimming here " + e.getMessage());
			}
		} else {
			// A missing location, or a latitude or longitude of exactly 0, counts as no fix.
			if (com.belrorio.login.pokitapiinterface.Session.getCurrentLocation() == null
					|| com.belrorio.login.pokitapiinterface.Session.getCurrentLocation().getLatitude() == 0
					|| com.belrorio.login.pokitapiinterface.Session.getCurrentLocation().getLongitude() == 0) {
				// Get the User's current location
				buildGoogleApiClient();

				// /////////////////
				// Location Requests Here
				// ////////////////
				mLocationRequest = new LocationRequest();
				mLocationRequest.setInterval(UPDATE_INTERVAL);
				mLocationRequest
						.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
				mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
				// Smallest displacement in meters
				mLocationRequest.setSmallestDisplacement(10);
				// connect returns at once and onConnected or onConnectionFailed follows later;
				// onConnected needs the mLocationRequest built above.
				mGoogleApiClient.connect();
			}
		}

		// A new AdsDb is made on every resume, replacing the one from onCreate.
		adsDb = new AdsDb(this);

		// Logs an app activation event through the Facebook SDK.
		AppEventsLogger.activateApp(this);
		// Reset back count upon returning to this activity
		SharedPrefMgr.setInt(this, "backpressCount", 0);
		Log.d(TAG,"value of fromloginactivity switch = "+SharedPrefMgr.getBool(this, "FromLoginActivity"));
		Log.d(TAG,"value of offersandfromlogin switch = "+SharedPrefMgr.getBool(this, "offersAndFromLoginActivity"));
		// Both login flags are one-shot: they are cleared here, so ads start and the download
		// service is considered only on the first resume after a login.
		if (SharedPrefMgr.getBool(this, "FromLoginActivity")
				|| SharedPrefMgr.getBool(this, "offersAndFromLoginActivity")) {
			SharedPrefMgr.setBool(this, "FromLoginActivity", false);
			SharedPrefMgr.setBool(this, "offersAndFromLoginActivity", false);

			if (adsQueue.isEmpty()) {
				adsHandler.removeCallbacks(runnable);
				findViewById(R.id.ll_adContainer).setVisibility(View.GONE);
			} else {
				// A zero delay runs updateAds on the next pass of the main looper rather than
				// inside onResume.
				adsHandler.postDelayed(runnable, 0);
			}
			// The download service starts only when events have not been downloaded, the service
			// is not already running, and the app is in none of the offers, vocation or base
			// modes.
			if (SharedPrefMgr.getBool(this, "hasRunDownloadEvents")
					|| SharedPrefMgr.getBool(this,
							"isDownloadEventsServiceRunning")
					|| isOffers
					|| apiURL.contains("vocation")
					|| apiURL.contains("base")) {
				Log.d(TAG,"hasRunDownloadEvents = "+SharedPrefMgr.getBool(this, "hasRunDownloadEvents"));
				Log.d(TAG,"isDownloadEventsServiceRunning = "+SharedPrefMgr.getBool(this, "isDownloadEventsServiceRunning"));
				Log.d(TAG,"isOffers = "+isOffers);
			} else {
				Intent downloadService = new Intent(this,
						DownloadEventsService.class);
				startService(downloadService);
			}

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Ad updates are removed before the view tree is stripped; if R.id.dash is not found,
		// unbindReferences gets null and its caught exceptions make it do nothing.
		adsHandler.removeCallbacks(runnable);
		// unbind the activity
		unbindReferences(findViewById(R.id.dash));

		// Destroy the alert dialog
		if (alert != null) {
			// alert is set only by buildAlertMessageNoGps; the dialog from
			// buildAlertMessageNoLocationServices is not kept in this field.
			alert.dismiss();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Paired with onEndSession in onStop, so a Flurry session spans each visible period of the
		// activity.
		FlurryAgent.onStartSession(this, Config.getFlurryId(this));
	}

	@Override
	protected void onStop() {

		super.onStop();
		// mGoogleApiClient is null when onResume never built a client. The null case is caught
		// and logged; updates are removed only from a connected client.
		try {
			// Stop the location updates and disconnect the client to avoid
			// memory leaks and performance issues

			if (mGoogleApiClient.isConnected()) {
				LocationServices.FusedLocationApi.removeLocationUpdates(
						mGoogleApiClient, this);
			}
			mGoogleApiClient.disconnect();

		} catch (NullPointerException e) {
			Log.d(TAG,"Exception destroyinglocation services on stop " + e.getMessage());
		} catch (Exception e) {
			Log.d(TAG,"error in destroyinglocatin services on stop dashboard " + e.getMessage());
		}

		adsHandler.removeCallbacks(runnable);

		// Flurry on stop
		FlurryAgent.onEndSession(this);

	}

	/**
	 * Unloads a view from memory
	 * 
	 * @param view
	 *            The view to unload
	 */
	private void unbindReferences(View view) {
		// Only leaf views are cleared; a ViewGroup just recurses into its children and keeps its
		// own listeners and background.
		if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;

			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				unbindReferences(viewGroup.getChildAt(i));
			}
		} else {
			// Each setter sits in its own try so one failure does not skip the rest; with a null
			// view every step throws and is swallowed.
			try {
				view.setOnClickListener(null);
			} catch (Throwable t) {
			}

			try {
				view.setOnCreateContextMenuListener(null);
			} catch (Throwable t) {
			}

			try {
				view.setOnFocusChangeListener(null);
			} catch (Throwable t) {
			}

			try {
				view.setOnKeyListener(null);
			} catch (Throwable t) {
			}

			try {
				view.setOnLongClickListener(null);
			} catch (Throwable t) {
			}

			try {
				view.setOnClickListener(null);
			} catch (Throwable t) {
			}

			try {

				// Clearing the callback detaches the drawable from the view, so the drawable no
				// longer refers back to it.
				Drawable d = view.getBackground();

				if (d != null) {
					d.setCallback(null);
				}

				if (view instanceof ImageView) {
					ImageView imageView = (ImageView) view;

					d = imageView.getDrawable();

					if (d != null) {
						d.setCallback(null);
					}

					// For image views both the image drawable and the background are also removed.
					imageView.setImageDrawable(null);
					imageView.setBackgroundDrawable(null);
				}
			} catch (Exception e) {
			}
		}

	}

	// *******************************COLOR CHECKING METHOD******************
	public static boolean color_is_light(int color) {

		Boolean is_light = false;
		int[] rgbArray = new int[3];

		int red = Color.red(color);
		int blue = Color.blue(color);
		int green = Color.green(color);

		rgbArray[0] = red;
		rgbArray[1] = green;
		rgbArray[2] = blue;

		// Counting the perceptive luminance
		// human eye favors green color...
		int bright = (int) Math.sqrt(rgbArray[0] * rgbArray[0] * 0.241
				+ rgbArray[1] * rgbArray[1] * 0.691
				+ rgbArray[2] * rgbArray[2] * 0.068);

		System.out.println("COLOR: " + color + ", BRIGHT: " + bright);
		// Only bright >= 215 returns true; the band 41 to 214 falls through and returns false like
		// dark colors, e.g. mid grey 128,128,128 gives 128 and false.
		if (bright <= 40) {
			is_light = false;
		} else if (bright >= 215) {
			is_light = true;
		}

		return is_light;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		Intent intent = null;
		// Shared by the jobs and volunteer cases; the other cases build their own bundles.
		Bundle bundle = new Bundle();
		switch (id) {
		case R.id.dashboard_imgOffers:
		case R.id.dashboard_imgOffers2:
		case R.id.dashboard_imgOffersBase:
		// With location off, an offers tap only shows the settings dialog and opens nothing.
		if(!Constants.locationEnabled()){
			buildAlertMessageNoLocationServices();
			break;
		}
			String mode = SharedPrefMgr.getString(getApplicationContext(),
					"offers_mode");
			// On first use the preference is set to offers_list, but the local mode is still
			// empty, so this tap reaches the final else, which also opens the list.
			if (mode.equals("")) {
				SharedPrefMgr.setString(getApplicationContext(),
						"offers_mode","offers_list");

			}
			if (mode.equals("offers_list")) {

				Bundle bun = new Bundle();
				bun.putString("offer_choices", "noclick");
				intent = new Intent(v.getContext(), OffersListActivity4.class);
				intent.putExtras(bun);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, 0);
			} else if (mode.equals("offers_map")) {
				Bundle bun = new Bundle();
				bun.putBoolean("click_findme", false);
				intent = new Intent(v.getContext(), OffersMapActivity2.class);
				intent.putExtras(bun);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, 0);
			} else {
				Bundle bun = new Bundle();
				bun.putString("offer_choices", "noclick");
				intent = new Intent(v.getContext(), OffersListActivity4.class);
				intent.putExtras(bun);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, 0);
			}

			break;
		case R.id.dashboard_imgWhatsOn:
		case R.id.dashboard_imgWhatsOn2:
		case R.id.dashboard_imgWhatsOnBase:
			Bundle eventBundle = new Bundle();
			eventBundle.putBoolean("doRefresh", true);
			intent = new Intent(v.getContext(), WhatsOnActivity.class);
			intent.putExtras(eventBundle);
			startActivity(intent);
			overridePendingTransition(R.anim.left_in, 0);
			break;
		case R.id.dashboard_imgDiary:
			intent = new Intent(v.getContext(), DiaryMonthActivity4.class);
			startActivity(intent);
			overridePendingTransition(R.anim.left_in, 0);
			break;
		case R.id.dashboard_imgFaves:
		case R.id.dashboard_imgFaves2:
		case R.id.dashboard_imgFavesBase:
			// The favourites tile opens the same list screen, flagged through the fave_click
			// preference rather than an extra, and without the slide-in animation.
			SharedPrefMgr.setBool(getApplicationContext(), "fave_click", true);
			intent = new Intent(this, OffersListActivity4.class);
			startActivity(intent);
			
			break;
		case R.id.dashboard_imgAbout:
		case R.id.dashboard_imgAbout2:
		case R.id.dashboard_imgAboutBase:
			// AboutUsActivity2 is used only when the session has a non-empty first about-us image
			// URL; either screen is started with request code 0.
			if(com.belrorio.login.pokitapiinterface.Session.getAboutUsImgUrl1(this)!= null && com.belrorio.login.pokitapiinterface.Session
					.getAboutUsImgUrl1(this).length() > 0){
				intent = new Intent(this, AboutUsActivity2.class);
				
			}else{
				intent = new Intent(this, AboutUsActivity.class);
			}
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.left_in, 0);
			break;
		case R.id.dashboard_imgJobs:
			// The jobs and volunteer tiles differ only in the jobsBookingKey value passed to
			// JobsActivity: 66 is the jobs list and 55 the bookings, as in BaseActivity.
			bundle.putInt("jobsBookingKey", Constants.JOBS);
			intent = new Intent(v.getContext(), JobsActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.left_in, 0);
			break;
		case R.id.dashboard_imgVolunteer:
			bundle.putInt("jobsBookingKey", Constants.BOOKINGS);
			intent = new Intent(v.getContext(), JobsActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.left_in, 0);
			break;
		}
	}

	// Subtract given number of days from a given date
	public static Date substractDays(Date dateToRollBack, int daysToRollBack) {
		// Calendar.add carries into month and year, e.g. 1 March minus 1 day gives the last day of
		// February, and a negative count moves forward; the time of day is kept in the default
		// time zone.
		Calendar cal = Calendar.getInstance();
		cal.setTime(dateToRollBack);
		cal.add(Calendar.DAY_OF_MONTH, -daysToRollBack);

		return cal.getTime();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void buildAlertMessageNoGps() {
		// The dialog cannot be cancelled, so only its buttons close it: one opens location
		// settings through OpenLocationSettingsListener, the other cancels through
		// DialogCancelListener.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				"Please turn on GPS to locate the closest discounts to your location")
				.setCancelable(false)
				.setPositiveButton("Go to settings",
						new OpenLocationSettingsListener(this))
				.setNegativeButton("Close", new DialogCancelListener(this));
		alert = builder.create();
		alert.show();
	}

	private void buildAlertMessageNoLocationServices() {

		// Shown straight from the builder and kept in no field; setCancelable is not called, so
		// back can also dismiss it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.enable_location));
		builder.setPositiveButton(getResources().getString(R.string.goto_settings), 
		new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
				dialog.dismiss();
			}
		});
		
		builder.setNegativeButton(getString(R.string.cancel), 
		new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.show();
	}

	public static boolean isImage(File aFile) {
		// A null or missing file returns false.
		boolean isImage = true;
		// Test to see if the file is an image
		if (aFile != null && aFile.exists()) {
			BitmapFactory.Options lOptions = new BitmapFactory.Options();
			// Only the header is read, so no bitmap is allocated; a failed decode leaves outWidth
			// and outHeight at -1.
			lOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(aFile.getPath(), lOptions);
			if (lOptions.outWidth == -1 || lOptions.outHeight == -1)
				isImage = false;
		} else {
			isImage = false;
		}
		return isImage;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// Method to connect to the location client
	// //////////////////////////////////////////////////////////////////////////////////////////
	protected synchronized void buildGoogleApiClient() {
		// Each call replaces mGoogleApiClient with a new, unconnected client whose callbacks and
		// failures come back to this activity; onResume calls connect right after.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
	}

	@Override
	public void onLocationChanged(Location location) {
        // Each fix is written both to shared preferences, through the application context, and to
        // the session, so later screens see it; null locations are ignored.
        if (location != null) {
            Log.d(TAG,"March 4, AND we did get the currentLatitude = " + location.getLatitude());
            Log.d(TAG,"March 4, AND we did get the currentLongitude = " + location.getLongitude());

            SharedPrefMgr.setDouble(TwitterApplication.getContext(),
                    "currentLatitude", location.getLatitude());
            SharedPrefMgr.setDouble(TwitterApplication.getContext(),
                    "currentLongitude", location.getLongitude());

			com.belrorio.login.pokitapiinterface.Session.setCurrentLocation(location);

			newLocationFound = true;
        }

	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		result.hasResolution();
	}

	@Override
	public void onConnected(Bundle bundle) {

        // getLastLocation may return null when the device has no recent fix; then nothing is
        // stored and only updates are requested.
        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        if (lastLocation != null) {
	        Log.d(TAG,"March 4, AND we did get the currentLatitude = " + lastLocation.getLatitude());
	        Log.d(TAG,"March 4, AND we did get the currentLongitude = " + lastLocation.getLongitude());

            SharedPrefMgr.setDouble(TwitterApplication.getContext(),
                    "currentLatitude", lastLocation.getLatitude());
            SharedPrefMgr.setDouble(TwitterApplication.getContext(),
                    "currentLongitude", lastLocation.getLongitude());

			com.belrorio.login.pokitapiinterface.Session.setCurrentLocation(lastLocation);

			lastLocationFound = true;
		}

        // Updates then arrive in onLocationChanged until onStop removes them.
        LocationServices.FusedLocationApi.requestLocationUpdates(
        		mGoogleApiClient, mLocationRequest, this);
        

	}

	@Override
	public void onConnectionSuspended(int i) {
	}
}
