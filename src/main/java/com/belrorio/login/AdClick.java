/*
 * Reports a click on the banner ad now on screen, working on a background thread. The ad id that
 * EventMapActivity.updateAds saved under "AdId" and the stored session id go to the API's click
 * call. onPostExecute only reads the returned status.
 */
package com.belrorio.login;

import android.os.AsyncTask;

import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;

class AdClick extends AsyncTask< Object, Void, Return >
{
	final EventMapActivity activity;
	
	AdClick( EventMapActivity a )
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
		
		return PokitPalApi.doAdClick(activity, SharedPrefMgr.getString(this.activity, "sessionID"), id);
	}
	
	protected void onPostExecute(Return result)
	{
		boolean ret_val = result.getStatus();		
	}

}
