/*
 * Reports an ad impression in the background: it sends the stored "AdId" and session ID through
 * the API helper, and the returned status is read but not acted on.
 */
package com.belrorio.login;

import android.os.AsyncTask;

import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;

class LogImpression extends AsyncTask<Object, Void, Return>
{
    final JobsActivity activity;

    LogImpression(JobsActivity activity)
    {
        super();
        this.activity = activity;
    }

    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    protected Return doInBackground(Object params[])
    {
        // updateAds stores "AdId" before it starts this task.
        int i = SharedPrefMgr.getInt(activity.getApplicationContext(), "AdId");
        return PokitPalApi.doAdImpression(activity.getApplication(), SharedPrefMgr.getString(activity, "sessionID"), i);
    }

    protected void onPostExecute(Return result)
    {
        result.getStatus();
    }
}
