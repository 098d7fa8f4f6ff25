/*
 * Runs one day's event load for DiaryDayActivity behind a progress dialog. The dialog opens on the
 * UI thread, loadEventsData runs in the background, then populateTable fills the list before the
 * dialog closes. isRefresh picks the dialog text and is passed to loadEventsData.
 */
package com.belrorio.login;

import android.app.ProgressDialog;
import android.os.AsyncTask;

class LoadEventsTask extends AsyncTask<Void, Void, Void> {
	
	final DiaryDayActivity  activity;
	protected ProgressDialog progressDialog;
	private final static String TAG = "DiaryDayActivity.LoadEvents";
	private final Boolean isRefresh;

	LoadEventsTask(DiaryDayActivity activity, Boolean b) {		
		this.activity = activity;
		this.isRefresh = b;
	}
	
	@Override
	protected void onPreExecute() {
		
		super.onPreExecute();
		
		String status = "Loading events content";
		if (isRefresh) {
			status = "Reloading events content";
		}
		
		this.progressDialog = ProgressDialog.show(this.activity, "Processing", status, true, false);
	}

	@Override
	protected Void doInBackground(Void... params) {	
		activity.loadEventsData(isRefresh);
		return null;		
	}

	@Override
	protected void onPostExecute(Void result) {
		this.activity.populateTable();
		
		try {
			this.progressDialog.dismiss();
			this.progressDialog = null;
		} catch (Exception ex) { 
		}
	}
	
}
