/*
 * Reports a click on the banner ad to the server, off the main thread. The ad id comes from the
 * "AdId" preference when the task runs, which is the ad updateAds stored last.
 */
package com.belrorio.login;

import android.os.AsyncTask;

import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;

class OfferDetailMapActivity2$AdClick extends AsyncTask<Object, Void, Return> {

	private final OfferDetailMapActivity2 activity;
	OfferDetailMapActivity2$AdClick(final OfferDetailMapActivity2 activity){
		this.activity = activity;
	}

    @Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected Return doInBackground(Object... param) {
		final int appid = SharedPrefMgr.getInt(activity.getApplicationContext(), "AdId");
		Return mResult = PokitPalApi.doAdClick(activity, SharedPrefMgr.getString(activity, "sessionID"), appid);		
		return mResult;
	}
	
	@Override
	protected void onPostExecute(Return result) {
		// Only the status is read; the result itself is dropped.
		result.getStatus();
	}
}
