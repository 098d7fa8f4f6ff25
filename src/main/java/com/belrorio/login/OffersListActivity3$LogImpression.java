/*
 * Reports one ad impression to the server. It reads the ad id from the "AdId" preference and the
 * stored session ID, then calls doAdImpression with the application context. onPostExecute logs
 * either success or the result's data as the failure text.
 */
package com.belrorio.login;

import android.os.AsyncTask;

import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;

class OffersListActivity3$LogImpression extends AsyncTask<Object, Void, Return>
{
    final OffersListActivity3 activity;

    OffersListActivity3$LogImpression(OffersListActivity3 activity)
    {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected Return doInBackground(Object... data) {
        Return retImpression = null;
        int AdId = SharedPrefMgr.getInt(OffersListActivity3$LogImpression.this.activity, "AdId");
        // The Application context is passed rather than the activity.
        retImpression = PokitPalApi.doAdImpression(OffersListActivity3$LogImpression.this.activity.getApplication(), SharedPrefMgr.getString(OffersListActivity3$LogImpression.this.activity, "sessionID"), AdId);
        return retImpression;
    }

    protected void onPostExecute(Return retImp) {
        if(retImp.getStatus()){
            android.util.Log.d("TAG3", "Ad impression logged successfully");
        }
        else
            android.util.Log.d("TAG3", String.valueOf(retImp.getData()));
    }


}
