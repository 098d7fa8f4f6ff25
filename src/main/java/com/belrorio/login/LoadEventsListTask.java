/*
 * Runs one refresh of the diary's event list. onPreExecute raises isLoadEventsListRunning,
 * doInBackground calls loadEventsData off the main thread to fill the time slots, and
 * onPostExecute builds the list with populateTable, lowers the flag and, when justUpdatedEventDb
 * is set, clears it and re-marks days for the stored updateEventMonth and updateEventYear.
 */
package com.belrorio.login;

import android.os.AsyncTask;

import com.belrorio.login.utils.SharedPrefMgr;

class LoadEventsListTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "DiaryMonthActivity.LoadEventsLList";
    final DiaryMonthActivity4 activity;
    private final Boolean isRefresh;

    LoadEventsListTask(DiaryMonthActivity4 diaryMonthActivity4, Boolean bool) {
        super();
        this.activity = diaryMonthActivity4;
        this.isRefresh = bool;
            }

           @Override
           protected void onPreExecute() {
        super.onPreExecute();
        // onPreExecute runs on the calling thread inside execute, so a check of the flag right
        // after execute already sees it raised.
        this.activity.isLoadEventsListRunning = true;
    }

    @Override
    protected Void doInBackground(Void... paramVarArgs) {
        this.activity.loadEventsData(this.isRefresh);
        return null;
    }

    @Override
    protected void onPostExecute(Void c) {
        this.activity.populateTable();
        this.activity.isLoadEventsListRunning = false;
        if (SharedPrefMgr.getBool(this.activity, "justUpdatedEventDb")) {
            SharedPrefMgr.setBool(this.activity, "justUpdatedEventDb", false);
            // The stored month goes in as it is, so it has to be 1-based like every other caller's
            // month.
            this.activity.setCustomResourceForDatesWithEvents(SharedPrefMgr.getInt(this.activity, "updateEventMonth"), SharedPrefMgr.getInt(this.activity, "updateEventYear"));
        }
    }
}
