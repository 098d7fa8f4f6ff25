/*
 * Records one impression of the current banner ad in the background, sending the "AdId" written by
 * EventMapActivity.updateAds and the stored session id to the API's impression call. updateAds
 * starts this task after each ad swap, except in the test-account build.
 */
package com.belrorio.login;

import android.os.AsyncTask;

import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;

class LogImpression extends AsyncTask< Object, Void, Return >
{
	final EventMapActivity activity;
	
	LogImpression( EventMapActivity a )
	{
		this.activity = a;
	}
	protected void onPreExecute()
	{
		
		super.onPreExecute();
	}
	
	@Override
	protected Return doInBackground(Object... params)
	{
	
		int id = 0;
		
		// The id of the ad returned
		id = SharedPrefMgr.getInt(activity.getApplicationContext(), "AdId");
		
		return PokitPalApi.doAdImpression(this.activity.getApplication(), SharedPrefMgr.getString(this.activity, "sessionID"), id);
	}
	
	protected void onPostExecute(Return adRet)
	{
		boolean ret_val = adRet.getStatus();
	}

}
