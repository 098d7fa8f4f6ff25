/*
 * Reports a banner ad impression to the server in the background. It sends the session id and the
 * ad id read from "AdId", which updateAds writes just before it starts this task.
 */
package com.belrorio.login;

import android.os.AsyncTask;

import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;

class OfferDetailMapActivity2$LogImpression extends AsyncTask<Object, Void, Return> {

	final OfferDetailMapActivity2 activity;

	OfferDetailMapActivity2$LogImpression(final OfferDetailMapActivity2 activity){
		this.activity = activity;
	}

    @Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected Return doInBackground(Object... param) {
		final int appid = SharedPrefMgr.getInt(activity.getApplicationContext(), "AdId");
		Return mResult = PokitPalApi.doAdImpression(activity.getApplication(), SharedPrefMgr.getString(activity, "sessionID"), appid);
		return mResult;
	}
	
	@Override
	protected void onPostExecute(Return result) {
		// The result is not used; only its status is read.
		result.getStatus();
	}
}
