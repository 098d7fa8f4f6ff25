/*
 * Reports one ad impression to the server in the background, for the ad id that
 * AboutUsActivity2.updateAds saved under AdId just before starting this task, together with the
 * sessionID from shared preferences.
 */
package com.belrorio.login;

import android.app.Activity;
import android.os.AsyncTask;

import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;

class LogImpression extends AsyncTask<Object, Void, Return> {
	final Activity activity;

	LogImpression(Activity act) {

		this.activity = act;
	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();
	}

	@Override
	protected Return doInBackground(Object... params) {

		final int ad_id = SharedPrefMgr.getInt(activity.getApplicationContext(), "AdId");

		return PokitPalApi.doAdImpression(activity.getApplication(), SharedPrefMgr.getString(activity, "sessionID"), ad_id);
	}

	@Override
	protected void onPostExecute(Return result) {
		result.getStatus();
	}
}
