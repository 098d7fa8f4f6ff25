/*
 * Makes sure the activity has a device location before offers are loaded. If Session already has a
 * current location, its coordinates are copied into the activity. Otherwise the background thread
 * polls the activity's locationFound flag until it turns true. When done, it always starts a new
 * LoadOffersTask, whether or not a location was found. It shows a failure toast only when it had
 * to wait and still ended without a location.
 */
package com.belrorio.login;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belrorio.login.pokitapiinterface.Session;

class OffersListActivity3$GetLocationTask extends AsyncTask<Void, Void, Void>
{
    protected ProgressDialog progressDialog;
    final OffersListActivity3 activity;
    private boolean showFoundLocationToastMessage = false;

    OffersListActivity3$GetLocationTask(OffersListActivity3 activity)
    {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The last argument makes the dialog cancelable, and onCancelled dismisses it.
        progressDialog =  ProgressDialog.show(OffersListActivity3$GetLocationTask.this.activity, "Acquiring Location",
                "Please wait while we get your current location",
                true, true);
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

    protected Void doInBackground(Void... params) {
        if (Session.getCurrentLocation() == null) {

            // Set only on the waiting path, so the failure toast below can appear only after
            // waiting.
            showFoundLocationToastMessage = true;

            // wait until the activity reports a location
            while (OffersListActivity3$GetLocationTask.this.activity.locationFound == false) {
                try {
                    Thread.sleep(100);
                } catch (Exception ex) {

                }
            }
        } else {
            OffersListActivity3$GetLocationTask.this.activity.locationFound = true;
            OffersListActivity3$GetLocationTask.this.activity.phone_latitude = Session.getCurrentLocation().getLatitude();
            OffersListActivity3$GetLocationTask.this.activity.phone_longitude = Session.getCurrentLocation().getLongitude();
        }

        if (Session.getCurrentLocation() != null && !OffersListActivity3$GetLocationTask.this.activity.locationFound) {
            OffersListActivity3$GetLocationTask.this.activity.locationFound = true;
            OffersListActivity3$GetLocationTask.this.activity.phone_latitude = Session.getCurrentLocation().getLatitude();
            OffersListActivity3$GetLocationTask.this.activity.phone_longitude = Session.getCurrentLocation().getLongitude();
        }

        // When both coordinates are exactly 999.0 the location counts as not found, so the toast
        // and later code treat it as a failure.
        if (OffersListActivity3$GetLocationTask.this.activity.phone_latitude == 999.0 && OffersListActivity3$GetLocationTask.this.activity.phone_longitude == 999.0)
        {
            OffersListActivity3$GetLocationTask.this.activity.locationFound = false;
        }

        return null;
    }

    protected void onPostExecute(Void result) {
        try
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
        catch(Exception e){}

        if (showFoundLocationToastMessage) {
            if (!OffersListActivity3$GetLocationTask.this.activity.locationFound)
                Toast.makeText(OffersListActivity3$GetLocationTask.this.activity, "Failed to Acquire your location", Toast.LENGTH_LONG).show();
        }

        OffersListActivity3$GetLocationTask.this.activity.getLocationTask = null;

        // LoadOffersTask is chained here on the UI thread regardless of the location outcome. The
        // activity's getLocationTask reference is already cleared.
        OffersListActivity3$GetLocationTask.this.activity.loadOffersTask = new OffersListActivity3$LoadOffersTask(OffersListActivity3$GetLocationTask.this.activity);
        OffersListActivity3$GetLocationTask.this.activity.loadOffersTask.execute();

    }
}
