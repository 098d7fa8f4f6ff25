package com.belrorio.login;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belrorio.login.pokitapiinterface.Session;

/**
 * Waits for a location for DashboardActivity3 (filled by its LocationResultListener or taken from
 * the session), behind a progress dialog, and says so when none was found.
 */
class GetLocationTask extends AsyncTask<Void, Void, Void> {
	protected ProgressDialog progressDialog;

    private boolean showFoundLocationToastMessage = false;

	final DashboardActivity3 activity;

	GetLocationTask(DashboardActivity3 activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		// can be used to disable the button for example or get UI parameters
		super.onPreExecute();
		// create and start the progress dialog
		progressDialog = ProgressDialog.show(activity, "Acquiring Location", "Please wait while we get your current location", true, true);
	}

	// need to handle this just in case since the default
	// cancel method doesn't do anything
	@Override
	protected void onCancelled() {
		// if it was cancelled make sure we clear the progress dialog
		super.onCancelled();
		// just incase a full cancel occurs
		try {
			progressDialog.dismiss();
			progressDialog = null;
		} catch (Exception e) {
			// nothing
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Without a session location this polls every 100 ms with no timeout. The loop ends only
		// once activity.locationFound is set elsewhere, and only this path can show the failure
		// toast.
		if (Session.getCurrentLocation() == null) {
			showFoundLocationToastMessage = true;
			while (!activity.locationFound) {
				try {
					// put this activity to sleep
					// allow processing while we are checking
					Thread.sleep(100);
				} catch (Exception e) {
					// nothing
				}
			}
		}
		else {
			// set the flag
			activity.locationFound = true;

			// reset the default lat and long to login location
			activity.phone_latitude = Session.getCurrentLocation().getLatitude();
			activity.phone_longitude = Session.getCurrentLocation().getLongitude();
		}

		// just in case we get a permission to use location after we timed out
		// set values now
		if (Session.getCurrentLocation() != null && !activity.locationFound) {
			// set latitude and longitude
			activity.locationFound = true;
            // reset the default lat and long to login location
			activity.phone_latitude = Session.getCurrentLocation().getLatitude();
			activity.phone_longitude = Session.getCurrentLocation().getLongitude();
		}

		// Both coordinates at 999.0 count as no usable location, so the flag is cleared again. For
		// example, 999.0/999.0 clears it, while 999.0/10.0 keeps it.
		if (activity.phone_latitude == 999.0D && activity.phone_longitude == 999.0D) {
			// reset the flag since we have not got any useful location
			activity.locationFound = false;
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {

		try {
			// pd can be null if user is jumping back into activity while task is running
			// since there is no way to prevent them from doing that, we are just going to catch it
			progressDialog.dismiss();
			progressDialog = null;
		} catch (Exception e) {
			// nothing
		}

		// notification if not found
		if (showFoundLocationToastMessage && !activity.locationFound) {
			Toast.makeText(activity, "Failed to Acquire your location", Toast.LENGTH_LONG).show();
		}

		// no more links to this obj
		activity.getLocationTask = null;
	}

}
