/*
 * Runs the offer-tracking call after a confirmed Facebook post. onPreExecute fills the activity's
 * open and close coordinates from the current location, and doInBackground sends all tracking
 * fields with the session ID through doOfferTrack. onPostExecute marks hasSharedFB, clears the
 * registration flags and opens LoginActivity2.
 */
package com.belrorio.login;

import android.content.Intent;
import android.os.AsyncTask;

import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.pokitapiinterface.Session;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;

/*
 * Records a Facebook share with the offer tracker, then opens LoginActivity2.
 * */
class ProcessOfferTrack extends AsyncTask<Object, Void, Return> {

	private static final String TAG = "AppSharingNormal.ProcessOfferTrack";
	/**
	 * Writes the coordinate fields of the activity in onPreExecute and reads all its tracking
	 * fields in doInBackground.
	 */
	final AppSharingNormal activity;

	ProcessOfferTrack(AppSharingNormal activity)
	{
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// String concatenation turns the double coordinates into the strings doOfferTrack takes.
		activity.open_lat = (Session.getCurrentLocation().getLatitude()) + "";
		activity.open_long = (Session.getCurrentLocation().getLongitude()) + "";

		// A share is a single moment, so the close coordinates copy the open ones.
		activity.close_lat = activity.open_lat;
		activity.close_long = activity.open_long;

		String session_id = "Session.getSessionId() = " + SharedPrefMgr.getString(activity,"sessionID");
		String opentypedd = "opentype = " + activity.opentype;
		String offerIdd = "offersId = " + activity.offersId;
		String openTimed = "openDateTime value = " + activity.openDateTime;
		String closeTimed = "closeDateTime value = " + activity.closeDateTime;
		String closetypedd = "closetype = " + activity.closetype;
		String long_opend = "open_lat = " + activity.open_lat;
		String lat_opend = "open_long = " + activity.open_long;
		String long_closed = "close_lat = " + activity.close_lat;
		String lat_closed = "close_long = " + activity.close_long;
		String face_bookd = "facebook_count = " + activity.facebook_count;
		String twitterrd = "twitter_count = " + activity.twitter_count;
		String mapd = "map_count = " + activity.map_count;

	}

	@Override
	protected void onCancelled() {
		// cancelled

		super.onCancelled();
	}

	@Override
	protected Return doInBackground(Object... params) {

		// Runs off the UI thread; note the argument order passes longitude before latitude for
		// both points.
		return PokitPalApi.doOfferTrack(
				activity.getApplicationContext(), 
				SharedPrefMgr.getString(activity, "sessionID"), 
				activity.opentype,
				activity.offersId, 
				activity.openDateTime, 
				activity.closeDateTime, 
				activity.closetype,
				activity.open_long, 
				activity.open_lat, 
				activity.close_long, 
				activity.close_lat, 
				activity.facebook_count, 
				activity.twitter_count, 
				activity.map_count);
	}

	@Override
	protected void onPostExecute(Return result) {
		super.onPostExecute(result);
		if (!this.isCancelled()) {
			// Set whenever the task was not cancelled, whether the server reported success or not.
			SharedPrefMgr.setBool(activity, "hasSharedFB", true);

			if (result.getStatus() == true) {
				String login_data = (String) result.getData();

				String values = "value of login_data" + login_data;

			} else {
				result.getData();

			}
		} else {

			this.onCancelled();
		}

		// Clear the fresh registration/new-login flags
		SharedPrefMgr.setBool(activity, "isFromNewRegistration", false);
		SharedPrefMgr.setBool(activity, "isANewLogin", false);
		SharedPrefMgr.setBool(activity, "isAnUpgrade", false);
		activity.startActivity(new Intent(activity, LoginActivity2.class));
		activity.finish();

	}
}
