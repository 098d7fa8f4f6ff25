package com.belrorio.login;

import android.os.AsyncTask;

import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;

/**
 * Sends one ad impression for the stored "AdId". onPostExecute discards the outcome, so a failed
 * report is neither retried nor shown to the user.
 */
class OffersListActivity4$LogImpression extends AsyncTask<Object, Void, Return> {
	final OffersListActivity4 activity;

	OffersListActivity4$LogImpression(OffersListActivity4 activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		// can be used to disable the button for example or get UI parameters
		super.onPreExecute();
	}

	@Override
	protected Return doInBackground(Object... params) {
		Return ret = null;

		// get the ad id
		int adId = SharedPrefMgr.getInt(activity, "AdId");

		// log the ad impression with the server
		String sessionID = SharedPrefMgr.getString(activity, "sessionID");
		ret = PokitPalApi.doAdImpression(activity.getApplication(), sessionID, adId);

		return ret;
	}

	@Override
	protected void onPostExecute(Return result) {

		// nothing to do on success or failure,, we are not interrupting UX here
		result.getStatus();
	}

}
