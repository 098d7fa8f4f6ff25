/*
 * Reports one ad impression to the server for the id stored under "AdId". updateAds stores that id
 * just before starting this task, so the reported id is the ad just shown unless another updateAds
 * ran in between. The result is not acted on.
 */
package com.belrorio.login;

import android.os.AsyncTask;

import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;

class LogImpression extends AsyncTask<Object, Void, Return> {

	final WhatsOnActivity activity;

	LogImpression(WhatsOnActivity a) {
		super();
		activity = a;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Return doInBackground(Object... params) {
		int id = SharedPrefMgr
				.getInt(activity.getApplicationContext(), "AdId");
		return PokitPalApi.doAdImpression(activity.getApplication(),
				SharedPrefMgr.getString(activity, "sessionID"), id);
	}

	@Override
	protected void onPostExecute(Return ret) {
		ret.getStatus();
	}
}
