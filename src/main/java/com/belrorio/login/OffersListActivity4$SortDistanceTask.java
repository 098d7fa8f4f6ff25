/*
 * Sorts the offer list by distance in the background behind a non-cancelable progress dialog. It
 * hands the Return from sortDistance to onPostExecute, which uses its status to decide between
 * redrawing and showing an error.
 */
package com.belrorio.login;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;

class OffersListActivity4$SortDistanceTask extends AsyncTask<Void, Void, Return> {

    protected ProgressDialog progressDialog;
    final OffersListActivity4 activity;

    OffersListActivity4$SortDistanceTask(OffersListActivity4 offersListActivity4) {
        super();
        activity = offersListActivity4;
    }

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
        progressDialog = ProgressDialog.show(activity, "Processing", "Sorting list via distance from your location", true, false);
    }

    /**
     * sortDistance runs off the main thread here, whereas SaveOffersLocationTask calls it on the
     * main thread.
     */
    protected Return doInBackground(Void... vArr) {
        return activity.sortDistance();
    }

    /**
     * The table is redrawn, and the icon and preference switch to distance mode, only on success.
     */
    protected void onPostExecute(Return offerData) {
        if (offerData != null && offerData.getStatus()) {
            activity.populateTable(false);
        }

        try {
            progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception ee) {
        }

        // A failed Return must carry a String in getData, because it is cast and shown as a long
        // Toast. A null Return only closes the dialog.
        if (offerData != null) {
            if (!offerData.getStatus()) {
                Toast.makeText(activity, (String) offerData.getData(), Toast.LENGTH_LONG).show();
            }
        }

        if (offerData != null && offerData.getStatus()) {
            activity.setSortIcon(2);
            SharedPrefMgr.setBool(activity, "isOnAlphaSorting", false);
        }
    }
}
