/*
 * Reports one ad impression to the server off the UI thread, sending the "AdId" that updateAds
 * stored together with the saved session id through PokitPalApi.doAdImpression. onPostExecute only
 * reads the returned status.
 */
package com.belrorio.login;

import android.os.AsyncTask;

import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;

class LogImpression extends AsyncTask<Object, Void, Return>
{
	final AddCalendarActivity activity;
	LogImpression(AddCalendarActivity activity){
		this.activity = activity;
	}
	
	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
	}
	
	@Override
	protected Return doInBackground(Object... arg0) 
	{
		int adId = SharedPrefMgr.getInt(activity.getApplicationContext(), "AdId");
		return PokitPalApi.doAdImpression(
				activity.getApplication(), SharedPrefMgr.getString(activity, "sessionID"), adId);
	}
	
	@Override
	protected void onPostExecute(Return result)
	{
		result.getStatus();
	}
}
