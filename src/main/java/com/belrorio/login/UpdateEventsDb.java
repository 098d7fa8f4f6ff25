/*
 * Runs activity.updateEventsDb off the UI thread behind a progress dialog. On success it opens
 * EventViewActivity2 for the event id passed as the single parameter and sets
 * "justUpdatedEventDb"; on failure it shows a toast.
 */
package com.belrorio.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;

class UpdateEventsDb extends AsyncTask<Object, Void, Return> {
	private static final String TAG = "AddEventActivity.UpdateEventsDb";
	protected ProgressDialog progressDialog;
	private int destinationEventId;
	final AddEventActivity2 activity;
	UpdateEventsDb(AddEventActivity2 activity) {
		this.activity = activity;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();		
		progressDialog = ProgressDialog.show(activity, "Processing",
				"Updating events database", true, false);
	}
	
	@Override
	protected Return doInBackground(Object... params) {
        // The parameter must be an Integer; AddEvent passes the id returned by the server.
        this.destinationEventId = (Integer)params[0];
        return activity.updateEventsDb();
	} 
	
	@Override
	protected void onPostExecute(Return result) {
		try {
			progressDialog.dismiss();
			progressDialog = null;
		} catch (Exception ex) {						
		}
		
		// A null result counts as a failure, so no event view opens.
		if(result != null && result.getStatus()) {
			Intent intentEvent = new Intent(activity, EventViewActivity2.class);	
			intentEvent.putExtra("eventId", this.destinationEventId);
			intentEvent.putExtra("calledFrom", "AddEventActivity");
			activity.startActivityForResult(intentEvent, 0);
			activity.overridePendingTransition(R.anim.move_up,0);
	
			SharedPrefMgr.setBool(activity, "justUpdatedEventDb", true);
		}
		else {
			Toast.makeText(activity, "Updating Events database failed!!", Toast.LENGTH_SHORT).show();
		}
	}
}
