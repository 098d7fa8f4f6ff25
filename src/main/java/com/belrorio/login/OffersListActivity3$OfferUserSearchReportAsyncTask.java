/*
 * Reports a user's search term to the server at most once per successful report. Terms already in
 * the activity's searchStrings get a failed Return without a network call. Other terms go through
 * doUserSearch. onPostExecute adds the term to searchStrings only on success, so a failed report
 * is sent again the next time that term is searched.
 */
package com.belrorio.login;

import android.os.AsyncTask;

import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;

class OffersListActivity3$OfferUserSearchReportAsyncTask extends AsyncTask<String, Void, Return> {
    final OffersListActivity3 activity;

    OffersListActivity3$OfferUserSearchReportAsyncTask(OffersListActivity3 activity)
    {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    /**
     * Holds the term for onPostExecute. Only params[0] is used, so each task reports one term.
     */
    private String searchTerm;

    @Override
    protected Return doInBackground(String... params) {
        searchTerm = params[0];
        Return result = null;

        // The check runs on the background thread while the add runs later on the UI thread. Two
        // tasks started for the same term before either finishes will both report it.
        if (OffersListActivity3$OfferUserSearchReportAsyncTask.this.activity.searchStrings.contains(searchTerm))
        {
            android.util.Log.d("TAG", "this term = " + searchTerm + " has been previously reported..");
            result = new Return(false, "Already reported as searched string");
        }
        else
        {
            android.util.Log.d("TAG", "this term = " + searchTerm + " has NOT been previously reported..");
            result = PokitPalApi.doUserSearch(OffersListActivity3$OfferUserSearchReportAsyncTask.this.activity, SharedPrefMgr.getString(OffersListActivity3$OfferUserSearchReportAsyncTask.this.activity, "sessionID"), searchTerm);
        }

        return result;
    }

    protected void onPostExecute(Return result) {
        if (result.getStatus()) OffersListActivity3$OfferUserSearchReportAsyncTask.this.activity.searchStrings.add(searchTerm);
    }
}
