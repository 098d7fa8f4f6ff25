/*
 * Reads the ad id stored under "AdId" and sends it with the session id to doAdImpression in the
 * background; updateAds starts it right after storing that id, and the result is not used.
 */
package com.belrorio.login;

import android.os.AsyncTask;

import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;

/**
 * This will log the ad impression on our server.
 */
class LogImpression extends AsyncTask<Object, Void, Return> {
	final AddEventActivity2 activity;
	LogImpression(AddEventActivity2 event) {
		this.activity = event;
	}

	protected void onPreExecute() {
		super.onPreExecute();
	}

	protected Return doInBackground(Object... params) {
		int adId = SharedPrefMgr.getInt(activity.getApplicationContext(), "AdId");
		return PokitPalApi.doAdImpression(activity.getApplication(),SharedPrefMgr.getString(activity, "sessionID"),adId);
	}

	protected void onPostExecute(Return result) {
		result.getStatus();
	}
}
