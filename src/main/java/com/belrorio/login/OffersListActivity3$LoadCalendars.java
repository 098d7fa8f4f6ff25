/*
 * Fills the activity's local calendar store from the server, but only while calDb is empty.
 * doInBackground calls doListCalendars with the stored session ID. onPostExecute stores each
 * returned CalendarXmlData through calDb.create. If the store already holds rows, nothing is
 * fetched or written.
 */
package com.belrorio.login;

import android.os.AsyncTask;

import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.CalendarXmlData;

import java.util.List;

class OffersListActivity3$LoadCalendars extends AsyncTask<Object, Void, Return>
{
    private static final String TAG = "OffersListActivity3.LoadCalendars";
    final OffersListActivity3 activity;

    OffersListActivity3$LoadCalendars(OffersListActivity3 activity)
    {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected Return doInBackground(Object... data) {
        Return retGetCals = null;

        // Returns null, with no network call, when calDb already has rows.
        if (OffersListActivity3$LoadCalendars.this.activity.calDb.isEmpty()) {
            retGetCals = PokitPalApi.doListCalendars(OffersListActivity3$LoadCalendars.this.activity, SharedPrefMgr.getString(OffersListActivity3$LoadCalendars.this.activity, "sessionID"));
        }

        return retGetCals;
    }

    protected void onPostExecute(Return retCals) {
        // Emptiness is checked again on the UI thread. If rows appeared in the meantime, the
        // fetched result is dropped.
        if (OffersListActivity3$LoadCalendars.this.activity.calDb.isEmpty()) {
            // A null or failed result writes no rows.
            if (retCals == null || !retCals.getStatus()) {
                String errMsg = "An error has occurred while updating calendars... " + (retCals == null ? "" : retCals.getData());
            } else {
                List<CalendarXmlData> calendars = (List<CalendarXmlData>) retCals.getData();
                for (CalendarXmlData cxd : calendars) {
                    OffersListActivity3$LoadCalendars.this.activity.calDb.create(cxd);
                }
            }
        }
    }
}
