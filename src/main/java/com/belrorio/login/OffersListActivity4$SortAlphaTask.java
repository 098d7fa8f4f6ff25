/*
 * Sorts the offer list A to Z behind a non-cancelable progress dialog, then redraws the table and
 * records alphabetical mode in the sort icon and the isOnAlphaSorting preference.
 */
package com.belrorio.login;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;

class OffersListActivity4$SortAlphaTask extends AsyncTask<Void, Void, Return> {

    protected ProgressDialog progressDialog;
    final OffersListActivity4 activity;

    OffersListActivity4$SortAlphaTask(OffersListActivity4 offersListActivity4) {
        super();
        activity = offersListActivity4;
    }

    /**
     * Errors from dismiss are swallowed, for example when progressDialog is already null.
     */
    protected void onCancelled() {
        super.onCancelled();
        try {
            progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception ee) {
        }
    }

    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(activity, "Processing", "Sorting list alphabetically.", true, false);
    }

    protected Return doInBackground(Void... vArr) {
        // Returns null, so onPostExecute always redraws without checking a status.
        activity.sortAZ();
        return null;
    }

    protected void onPostExecute(Return offerData) {
        activity.populateTable(false);
        try {
            progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception ee) {
        }

        // Icon code 1 is paired with isOnAlphaSorting set to true; SortDistanceTask sets code 2
        // with the flag false.
        activity.setSortIcon(1);
        SharedPrefMgr.setBool(activity, "isOnAlphaSorting", true);
    }
}
