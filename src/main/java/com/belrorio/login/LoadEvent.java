/*
 * Loads the event being edited (activity.eventId) in the background. The local events database is
 * used when it is non-empty and holds that id; otherwise the event comes from the server. On
 * success the event becomes activity.event_data and is cached locally if missing. Title,
 * description, location and the Start_ and End_ time fields are then filled and the displays
 * refreshed. Repeat settings are restored when the event has a recurring type. On failure a toast
 * is shown and the activity finishes.
 */
package com.belrorio.login;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.EventXmlData;

class LoadEvent extends AsyncTask<Object, Void, Return> {
	private static final String TAG = "AddEventActivity.LoadEvents";
	protected ProgressDialog progressDialog;
	final AddEventActivity2 activity;
	
		LoadEvent(AddEventActivity2 activity) {
			this.activity = activity;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();		
			progressDialog = ProgressDialog.show(activity, "Processing",
					"Loading event data", true, false);
		}
		
		@Override
		protected Return doInBackground(Object... params) {
	        // The isEmpty check short-circuits, so an empty table goes straight to the server.
	        return ((!activity.eventsDb.isEmpty()) && activity.eventsDb.isExisting(activity.eventId)) ? 
					activity.eventsDb.getData(activity.eventId) :		
	        		PokitPalApi.getEvent(activity.getApplicationContext(), SharedPrefMgr.getString(activity, "sessionID"), activity.eventId);
		}
		
		@Override
		protected void onPostExecute(Return result) {
			
			if(result.getStatus()) {
				activity.event_data = (EventXmlData)result.getData();
							
				// An event fetched from the server is stored, so later loads of the same id read
				// it locally.
				if(!activity.eventsDb.isExisting(activity.eventId)) {
					activity.eventsDb.create(activity.event_data);
    			}
    			
    			String event_name = activity.event_data.getEventName();
    			String event_desc = activity.event_data.getEventDescription();
    			String event_location = activity.event_data.getEventLocation();
    			String start_desc = activity.event_data.getEventStartDateTime();
    			String end_desc = activity.event_data.getEventEndDateTime();
    			
    			// Both times must be "yyyy-MM-dd HH:mm:ss"; a start time of "14:30:00" gives
    			// Start_Hour 14 and Start_Min 30, and month 07 becomes Start_Month 6.
    			String sd = activity.event_data.getEventStartDateTime();
    			String[] arrdatetime = sd.split(" ");
    			String[] arrdate = arrdatetime[0].split("-");
    			String[] arrtime = arrdatetime[1].split(":");
    			
    			String ed = activity.event_data.getEventEndDateTime();
    			String[] arrdatetime_end = ed.split(" ");
    			String[] arredate = arrdatetime_end[0].split("-");
    			String[] arretime = arrdatetime_end[1].split(":");
    			
    			activity.event_title_et.setText(event_name);
    			activity.event_desc_et.setText(event_desc);
    			activity.event_location_et.setText(event_location);
    			
    			
    			try {
    				// A parse failure stops at that field, leaving the later fields at their
    				// previous values.
    				activity.Start_Year = Integer.parseInt(arrdate[0]);
    				activity.Start_Month = Integer.parseInt(arrdate[1]) - 1;
    				activity.Start_Day = Integer.parseInt(arrdate[2]);
    				activity.Start_Hour = Integer.parseInt(arrtime[0]);
    				activity.Start_Min = Integer.parseInt(arrtime[1]);
    				
    				
    				activity.End_Hour = Integer.parseInt(arretime[0]);
    				activity.End_Min = Integer.parseInt(arretime[1]);
    			} catch(Exception e) {
    			}
    			
    			
    			
    			activity.updateDisplayStart();
    			activity.updateDisplayEnd();
    			activity.updateDisplayStartTime();
    			activity.updateDisplayEndTime();
    			
    			
    			// A non-empty recurring type marks the event as repeating; frequency text such as
    			// "+1 month" maps to code 3 through frequencyListText.
    			if(activity.event_data.getEventRecurringType() != null && activity.event_data.getEventRecurringType().length() > 0) { // Repeat event
    				activity.setEventRepeat = true;
    				activity.eventRecurringType = activity.event_data.getEventRecurringType();
    				activity.repeatEndDate = activity.event_data.getEventRecurringEndDate();
    				activity.frequencyCode = activity.frequencyListText.get(activity.event_data.getEventRecurringFrequency());    				
    			}
    			
    			try {
    				progressDialog.dismiss();
    				progressDialog = null;
    			} catch(Exception ex) {}
			}
			else {
				try {
    				progressDialog.dismiss();
    				progressDialog = null;
				} catch(Exception ex) {}
				Toast.makeText(activity, "Event data loading failure", Toast.LENGTH_LONG).show();
				// Without event data the edit screen cannot be filled, so it closes.
				activity.finish();
			}	
		}
	}
