/*
 * Saves the event built by the activity's save button on a background thread, then updates local
 * state on the UI thread. A new event (activity eventId of -1) is first created on the server
 * without its location, and the returned id is then edited with the location put back. An existing
 * event is only edited. On success the start year and month go to shared preferences. A
 * non-repeating event is then written to the local events database and shown in
 * EventViewActivity2. For a repeating event, UpdateEventsDb rebuilds the local database with the
 * new id instead. The progress dialog from onPreExecute is dismissed on every path.
 */
package com.belrorio.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.EventIdXmlData;
import com.belrorio.login.xml.EventXmlData;

class AddEvent extends AsyncTask<Object, Void, Return> {
	private static final String TAG = "AddEventActivity.AddEvent";
	protected ProgressDialog progressDialog;
	/**
	 * Set in doInBackground and read again in onPostExecute, so the server id written there is
	 * still on this object when the UI thread uses it.
	 */
	private EventXmlData data;
	final AddEventActivity2 activity;
	
	AddEvent(AddEventActivity2 activity) {
		this.activity = activity;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();		
		progressDialog = ProgressDialog.show(activity, "Processing",
				"Adding your event", true, false);
	}
	
	@Override
	protected Return doInBackground(Object... params) {
        Return ret = new Return();
        this.data = (EventXmlData)params[0];
        
        // -1 marks a new event; the activity keeps it when no "eventId" extra, or -1, was passed.
        if(activity.eventId == -1) {
        	// The location is held aside and blanked for the create call, then restored before the
        	// follow-up edit; if creation fails, data keeps the empty location.
        	String tmp = this.data.getEventLocation();
        	this.data.setEventLocation("");
        	
        	ret = PokitPalApi.doCreateEvent(activity.getApplicationContext(), SharedPrefMgr.getString(activity, "sessionID"), this.data, activity.setEventRepeat);
                	
        	if(ret.getStatus()) {
        		EventIdXmlData eid = (EventIdXmlData)ret.getData();
        		// doEditEvent needs the server-assigned id, so it has to be set before that call.
        		this.data.setEventId(eid.getEventId());
        		this.data.setEventLocation(tmp);
        		ret = PokitPalApi.doEditEvent(activity.getApplicationContext(), SharedPrefMgr.getString(activity, "sessionID"), this.data, activity.setEventRepeat);
        	}
        }
        else {
        	this.data.setEventId(activity.eventId);
        	ret = PokitPalApi.doEditEvent(activity.getApplicationContext(), SharedPrefMgr.getString(activity, "sessionID"), this.data, activity.setEventRepeat);
        }		

 		return ret;	
	}
	
	@Override
	protected void onPostExecute(Return result) {
		
		if(result.getStatus()) {			
			EventIdXmlData eid = (EventIdXmlData)result.getData();
		    	// Takes the date part of "yyyy-MM-dd HH:mm:ss" and splits it on dashes: field 0 is
		    	// the year and field 1 the 1-based month. If parsing fails, the values stay 0 and
		    	// 0 is stored.
		    	String sd = data.getEventStartDateTime().split(" ")[0]; 				
    			String[] arrdate = sd.split("-");
    			int year = 0;
    			int month = 0;
    			try {
    			    year = Integer.parseInt(arrdate[0]);
    			    month = Integer.parseInt(arrdate[1]);
    			   
    			} catch (Exception e) {
    			}
    			SharedPrefMgr.setInt(activity, "updateEventYear", year);
    			SharedPrefMgr.setInt(activity, "updateEventMonth", month);
    			
			// Repeating events skip the single-row write because UpdateEventsDb reloads the whole
			// date window from the server.
			if(!activity.setEventRepeat) {
				data.setEventId(eid.getEventId());
				// The activity's original eventId, not the id just set on data, decides between
				// update and create.
				if(activity.eventId != -1) {
					activity.eventsDb.update(data);
				} else {
					activity.eventsDb.create(data);
				}
				// Runs only after the local row exists, because setEvenTimer reads that row back
				// to mark its reminder; setEventTimer is true only after the reminder dialog's Add
				// button.
				if(activity.setEventTimer) {
					activity.setEvenTimer(eid.getEventId(), data.getEventName(), data.getEventStartDateTime());
				}
				try {
					progressDialog.dismiss();
					progressDialog = null;
				} catch(Exception ex) {}				
				
				Intent intentEvent = new Intent(activity, EventViewActivity2.class);
				intentEvent.putExtra("eventId", eid.getEventId());
				intentEvent.putExtra("calledFrom", "AddEventActivity");
				activity.startActivityForResult(intentEvent, 0);
				activity.overridePendingTransition(R.anim.move_up,0);

				// On this path the flag is set here; on the repeating path UpdateEventsDb sets it
				// after its reload succeeds.
				SharedPrefMgr.setBool(activity, "justUpdatedEventDb", true);				
			}
			else {
				try {
					progressDialog.dismiss();
					progressDialog = null;
				} catch(Exception ex) {}				
				// The new id is boxed as the single Integer parameter that UpdateEventsDb reads.
				new UpdateEventsDb(activity).execute(Integer.valueOf(eid.getEventId()));
			}						
		} 
		else {
			try {
				progressDialog.dismiss();
				progressDialog = null;
			} catch(Exception ex) {}			
			
			// On failure the result's data is cast to String and shown as the error text.
			String errmsg = (String)result.getData();
			Toast.makeText(activity, errmsg, Toast.LENGTH_SHORT).show();		
		}
	}
}
