/*
 * Deletes activity.eventId on the server with mode "all" in the background. On success the local
 * copy is removed: one row when the activity has no recurring type, otherwise via delete(null,
 * null). A toast follows and DownloadEventsService is started. On failure the server message is
 * shown. Both outcomes then open DiaryMonthActivity4.
 */
package com.belrorio.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.utils.DownloadEventsService;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;

class RemoveEvent extends AsyncTask<Object, Void, Return> {
	private static final String TAG = "AddEventActivity2.RemoveEvent";
	protected ProgressDialog progressDialog;
	final AddEventActivity2 activity;
	RemoveEvent(AddEventActivity2 activity) {
		this.activity = activity;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();		
		progressDialog = ProgressDialog.show(activity, "Processing",
				"Deleting Event", true, false);
	}
	
	@Override
	protected Return doInBackground(Object... params) {
 		Return ret = PokitPalApi.doDeleteEvent(activity.getApplicationContext(), SharedPrefMgr.getString(activity, "sessionID"), "all", activity.eventId);
		return ret;		
	}
	
	@Override
	protected void onPostExecute(Return result) {
		String mes = "";							
		if(result != null && result.getStatus()) {					
			progressDialog.dismiss();
			// eventRecurringType is set only by LoadEvent, for an event with a non-empty recurring
			// type.
			if(activity.eventRecurringType == null) { // Delete particular event in list
				activity.eventsDb.delete(activity.eventId);
			}
			else { // Recurring event selected
				activity.eventsDb.delete(null, null);
			}
			Toast.makeText(activity, "Event Deleted", Toast.LENGTH_SHORT).show();
			
			Intent virtualScrollerIntent = new Intent(activity, DownloadEventsService.class);
	    	activity.startService(virtualScrollerIntent);			
		} 
		else {
			progressDialog.dismiss();
			// A null result gives an empty message instead of a cast.
			mes = result != null ? (String)result.getData() : "";
			Toast.makeText(activity, "Failed to delete event: " + mes, Toast.LENGTH_SHORT).show();
		}
		// Runs after either outcome, so the month view opens even when the delete failed.
		Intent i = new Intent(activity, DiaryMonthActivity4.class);
		activity.startActivityForResult(i, 0);
		activity.overridePendingTransition(R.anim.move_up,0);
	}
}
