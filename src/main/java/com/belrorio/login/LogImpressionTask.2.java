/*
 * Reports one banner impression to the server off the main thread, sending the AdId that updateAds
 * stored just before starting this task, with the stored sessionID, to PokitPalApi.doAdImpression.
 */
package com.belrorio.login;

import android.os.AsyncTask;

import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;

class LogImpressionTask extends AsyncTask<Object, Void, Return> {
    final DiaryMonthActivity4 activity;

    LogImpressionTask(DiaryMonthActivity4 diaryMonthActivity4) {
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
        // The Application, not the activity, is passed as context here, unlike AdClickTask.
        return PokitPalApi.doAdImpression(this.activity.getApplication(), SharedPrefMgr.getString(this.activity, "sessionID"), clicked_id);
    }

           @Override
           protected void onPostExecute(Return response) {
        response.getStatus();
    }
}
