/*
 * Reports a banner click to the server off the main thread: doInBackground reads the ad id that
 * updateAds stored as AdId and the stored sessionID, and passes them to PokitPalApi.doAdClick.
 * onClick starts it before deciding what the click opens.
 */
package com.belrorio.login;

import android.os.AsyncTask;

import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;

class AdClickTask extends AsyncTask<Object, Void, Return> {
    final DiaryMonthActivity4 activity;

    AdClickTask(DiaryMonthActivity4 diaryMonthActivity4) {
        super();
        this.activity = diaryMonthActivity4;
            }

           @Override
           protected void onPreExecute() {
        super.onPreExecute();
    }

            @Override
            protected Return doInBackground(Object... arg0) {
        int clicked_id = SharedPrefMgr.getInt(this.activity.getApplicationContext(), "AdId");
        return PokitPalApi.doAdClick(this.activity, SharedPrefMgr.getString(this.activity, "sessionID"), clicked_id);
    }

            @Override
            protected void onPostExecute(Return response) {
        response.getStatus();
    }
}
