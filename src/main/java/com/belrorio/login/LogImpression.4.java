package com.belrorio.login;

import android.os.AsyncTask;

import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;

/**
 * Sends an ad-impression call for the AdId and sessionID held in shared preferences, off the main
 * thread.
 */
class LogImpression extends AsyncTask<Object, Void, Return>
{
    final BarcodeActivity activity;

    LogImpression(BarcodeActivity activity)
    {
        this.activity = activity;
    }

    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected Return doInBackground(Object... params)
    {
        int adId = SharedPrefMgr.getInt(activity.getApplicationContext(), "AdId");
        return PokitPalApi.doAdImpression(activity.getApplication(), SharedPrefMgr.getString(activity, "sessionID"), adId);
    }

    @Override
    protected void onPostExecute(Return result)
    {
        // The status is read but drives nothing.
        result.getStatus();
    }
}
