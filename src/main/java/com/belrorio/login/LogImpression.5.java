/*
 * Reports an ad impression to the server in the background for the ad ID that updateAds last
 * stored under "AdId", using the session ID from shared preferences; the result's status is read
 * but nothing acts on it.
 */
package com.belrorio.login;

import android.os.AsyncTask;

import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;

class LogImpression  extends AsyncTask<Object, Void, Return> 
{
  final private CalendarDetailActivity activity;
  LogImpression  (final CalendarDetailActivity activity)
  {
    this.activity = activity;
  }
  @Override
  protected void onPreExecute()
  {
    super.onPreExecute();
  }
  @Override
  protected Return doInBackground(Object... params) 
  {
    int AdId = SharedPrefMgr.getInt(activity.getApplicationContext(), "AdId");
    return PokitPalApi.doAdImpression(activity.getApplication(), SharedPrefMgr.getString(activity, "sessionID"),AdId);
  }
  @Override
  protected void onPostExecute(Return ret)
  {
    ret.getStatus();
  }
}
