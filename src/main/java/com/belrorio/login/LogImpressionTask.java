/*
 * Reports one ad impression to the server off the UI thread, using the AdId and sessionID stored
 * in shared preferences. updateAds stores AdId before starting this task, so the ad just shown is
 * the one reported.
 */
package com.belrorio.login;

import android.app.Activity;
import android.os.AsyncTask;

import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;

class LogImpressionTask extends AsyncTask<Object, Void, Return> {
	final Activity activity;

	LogImpressionTask(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected Return doInBackground(Object... objects) {
		int adid = SharedPrefMgr.getInt(this.activity.getApplicationContext(), "AdId");
		Return r = PokitPalApi.doAdImpression(this.activity.getApplication(), SharedPrefMgr.getString(this.activity, "sessionID"), adid);
		return r;    
	}

	@Override
	protected void onPostExecute(Return result) {
		result.getStatus();
	}
}
