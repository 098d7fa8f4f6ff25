/*
 * Sorts the offer list alphabetically behind a non-cancelable progress dialog. sortAZ runs on the
 * background thread, then onPostExecute on the UI thread repopulates the table and removes the
 * dialog. It also sets sort icon 1 and stores isOnAlphaSorting as true.
 */
package com.belrorio.login;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;

class OffersListActivity3$SortAlphaTask extends AsyncTask<Void, Void, Return>
{
    protected ProgressDialog progressDialog;
    final OffersListActivity3 activity;

    OffersListActivity3$SortAlphaTask(OffersListActivity3 activity)
    {
        this.activity = activity;
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();
        try
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
        catch(Exception e){}
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog =  ProgressDialog.show(OffersListActivity3$SortAlphaTask.this.activity, "Processing",
                "Sorting list alphabetically.",
                true, false);
    }

    protected Return doInBackground(Void... params) {
        // Here sortAZ runs off the UI thread, while LoadOffersTask and SaveOffersLocationTask call
        // it from onPostExecute.
        OffersListActivity3$SortAlphaTask.this.activity.sortAZ();

        return null;
    }

    protected void onPostExecute(Return result) {
        // The table is repopulated while the dialog is still showing. The dismissal follows,
        // wrapped in a try/catch for an already-cleared dialog.
        OffersListActivity3$SortAlphaTask.this.activity.populateTable(false);
        try
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
        catch(Exception e){}
        OffersListActivity3$SortAlphaTask.this.activity.setSortIcon(1);
        SharedPrefMgr.setBool(OffersListActivity3$SortAlphaTask.this.activity, "isOnAlphaSorting", true);
    }
}
