/*
 * Background service that closes out a tracked offer session. It stamps the close time and
 * location into shared preferences, reads back every stored appTrack value, and sends them
 * together through PokitPalApi.doOfferTrack. On a successful response all appTrack keys are
 * cleared; otherwise they stay stored. processAppTrack is static and keeps its last-read values in
 * static fields, so each call replaces the values left by the previous one.
 */
package com.belrorio.login.utils;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.belrorio.login.TwitterApplication;
import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.pokitapiinterface.Session;

import java.text.SimpleDateFormat;

public class AppTrackingService extends IntentService {

	private static final String TAG = "AppTrackingService";
	/**
	 * Instance fields are initialized at construction using the application-wide context, not the
	 * service's own.
	 */
	final Context context = TwitterApplication.getContext();
	private String calendarIds;
	private final String sessionID = SharedPrefMgr.getString(context,"sessionID");
	private static String openDateTime = "";
	private static String closeDateTime = "";
	private static String open_lat = "";
	private static String open_long = "";
	private static String close_lat = "";
	private static String close_long = "";

	public AppTrackingService() {
		super("AppTrackingService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// The running flag is written before processing starts, so it is already set while the
		// upload runs on the worker thread.
		SharedPrefMgr.setBool(context, "isAppTrackingServiceRunning", true);
		processAppTrack(context);
	}

	public static void processAppTrack(Context context) {

		// Produces close times in the yyyy-MM-dd HH:mm:ss pattern, using a 24-hour clock in the
		// device's default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		try {
			SharedPrefMgr.setString(context, "appTrackCloseDateTime", formatter
					.format(System.currentTimeMillis()));
		} catch (Exception e) {
			// If formatting or storing fails, the previously stored close time remains and is sent
			// unchanged.
			String errorLog = "Error Exception" + e;
		}

		LocationManager locationManager;
		String svcName = Context.LOCATION_SERVICE;
		locationManager = (LocationManager) context.getSystemService(svcName);
		Location mCurrentLocation = Session.getCurrentLocation();
		// Falls back to the last GPS fix only when the session has no location; if neither is
		// available, the close coordinates keep whatever was stored earlier.
		if (mCurrentLocation == null) {
			mCurrentLocation = locationManager.getLastKnownLocation("gps");
		}

		if (mCurrentLocation != null) {

			SharedPrefMgr.setString(context, "appTrackCloseLat",
					Double.toString(mCurrentLocation.getLatitude()));
			SharedPrefMgr.setString(context, "appTrackCloseLong",
					Double.toString(mCurrentLocation.getLongitude()));
		}

		String sessionID = SharedPrefMgr.getString(context,
				"appTrackSessionId");// from session data
		String opentype = SharedPrefMgr
				.getString(context, "appTrackOpenType");
		int offersId = SharedPrefMgr.getInt(context, "appTrackOffersId");
		// Close values are read back from preferences, so the time and location just written are
		// the ones sent.
		openDateTime = SharedPrefMgr.getString(context,
				"appTrackOpenDateTime");
		closeDateTime = SharedPrefMgr.getString(context,
				"appTrackCloseDateTime");
		String closetype = SharedPrefMgr.getString(context,
				"appTrackCloseType");
		open_lat = SharedPrefMgr.getString(context, "appTrackOpenLat");
		open_long = SharedPrefMgr.getString(context, "appTrackOpenLong");
		close_lat = SharedPrefMgr.getString(context, "appTrackCloseLat");
		close_long = SharedPrefMgr.getString(context, "appTrackCloseLong");
		int facebook_count = SharedPrefMgr
				.getInt(context, "appTrackFBCount");
		int twitter_count = SharedPrefMgr.getInt(context,
				"appTrackTWTCount");
		int map_count = SharedPrefMgr.getInt(context, "appTrackMapCount");

		String SessionId = "Session.getSessionId() = " + sessionID;
		String opentypeDebug = "opentype = " + opentype;
		String offersIdDebug = "offersId = " + offersId;
		String openDateTimeDebug = "openDateTime value = " + openDateTime;
		String closeDateTimeDebug = "closeDateTime value = " + closeDateTime;
		String closetypeDebug = "closetype = " + closetype;
		String open_latDebug = "open_lat = " + open_lat;
		String open_longDebug = "open_long = " + open_long;
		String close_latDebug = "close_lat = " + close_lat;
		String close_longDebug = "close_long = " + close_long;
		String facebook_countDebug = "facebook_count = " + facebook_count;
		String twitter_countDebug = "twitter_count = " + twitter_count;
		String map_countDebug = "map_count = " + map_count;

			// Arguments go longitude before latitude for both the open and close points; keep that
			// order if this call is changed.
			Return results = PokitPalApi.doOfferTrack(context,
					sessionID, opentype, offersId, openDateTime,
					closeDateTime, closetype, open_long, open_lat,
					close_long, close_lat, facebook_count, twitter_count,
					map_count);

			// the tracked offer has been recorded, so clear the stored values
			if (results.getStatus()) {
				String loginresultsData = (String) results.getData();
				String loginResultsDebug = "value of login_data"
						+ loginresultsData;
				resetAppTracking(context);
			} else {
				// On failure nothing is cleared, so the stored appTrack values remain for a later
				// attempt.
				results.getData();
			}
	}

	/**
	 * Clears the same thirteen keys that processAppTrack reads, setting strings to empty and
	 * counts or ids to zero.
	 */
	private static void resetAppTracking(Context context) {

		SharedPrefMgr.setString(context, "appTrackSessionId", "");
		SharedPrefMgr.setString(context, "appTrackOpenType", "");
		SharedPrefMgr.setInt(context, "appTrackOffersId", 0);
		SharedPrefMgr.setString(context, "appTrackOpenDateTime", "");
		SharedPrefMgr.setString(context, "appTrackCloseDateTime", "");
		SharedPrefMgr.setString(context, "appTrackCloseType", "");
		SharedPrefMgr.setString(context, "appTrackOpenLat", "");
		SharedPrefMgr.setString(context, "appTrackOpenLong", "");
		SharedPrefMgr.setString(context, "appTrackCloseLat", "");
		SharedPrefMgr.setString(context, "appTrackCloseLong", "");
		SharedPrefMgr.setInt(context, "appTrackFBCount", 0);
		SharedPrefMgr.setInt(context, "appTrackTWTCount", 0);
		SharedPrefMgr.setInt(context, "appTrackMapCount", 0);
	}
}
