package com.belrorio.login;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;

import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.pokitapiinterface.Session;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.CalendarXmlData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Fills the activity's list and id map with calendars in case-insensitive name order. It uses the
 * list cached in Session when there is one and searches the server otherwise.
 */
class LoadCalendars extends AsyncTask<Void, Void, Void> {

	private static final String TAG = AddCalendarActivity.class.getSimpleName() + ".LoadCalendars";
	protected ProgressDialog progressDialog;
	final AddCalendarActivity activity;
	private final List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
	
	LoadCalendars(AddCalendarActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Indeterminate and not cancelable, so it stays up until onPostExecute dismisses it.
		progressDialog = ProgressDialog.show(activity,"Processing", "Searching calendars ",true,false);
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		
		// The row maps themselves are kept: after a search the adapter still shows and filters
		// them, so only the list is emptied and refilled with new maps on the UI thread.
		activity.calendar_data_hash.clear();

		activity.calendars_result = new Return();
		List<CalendarXmlData> calendars = Session.getList_CalendarXmlData();
		if(calendars!=null && !calendars.isEmpty()) {
			activity.calendars_result.setStatus(true);
			activity.calendars_result.setData(calendars);
		}else {
			activity.search_text = "";
			// The server search uses empty text and a limit of 100.
			activity.calendars_result = PokitPalApi.doSearchCalendars(activity, SharedPrefMgr.getString(activity, "sessionID"), activity.search_text,100);
		}
		
		if (activity.calendars_result.getStatus()) {
			
			calendars = (List<CalendarXmlData>) activity.calendars_result.getData();
			Session.setList_CalendarXmlData(calendars);
			
			// Keyed by name and id, so calendars that share a name each keep an entry.
			Map<String, CalendarXmlData> unsortedMap = new LinkedHashMap<String, CalendarXmlData>();
			
			for(CalendarXmlData object : calendars) {
				unsortedMap.put(object.getCalendarName() + "\u0000" + object.getCalendarId(), object);
			}
			
			// The list is refilled below in sorted order.
			calendars.clear();
					
			// Sorting calendars in alphabetical order
			TreeMap<String, CalendarXmlData> sortedMap = new TreeMap<String, CalendarXmlData>(String.CASE_INSENSITIVE_ORDER);
			sortedMap.putAll(unsortedMap);
			Set<?> set = sortedMap.entrySet();
			Iterator<?> it = set.iterator();
			
			while(it.hasNext())	{
				@SuppressWarnings("unchecked")
				Map.Entry<String, CalendarXmlData> entry = (Map.Entry<String, CalendarXmlData>) it.next();
				calendars.add(entry.getValue());
			}

			for(CalendarXmlData object : calendars) {
				HashMap<String, String> hashMapItem = new HashMap<String, String>();
				
				String calendarName = object.getCalendarName();
				int calendarId = object.getCalendarId();
				String concat = calendarName+"  "+calendarId;
				hashMapItem.put("txtCalendarName", calendarName);
				hashMapItem.put("txtCalendarId", Integer.toString(calendarId));
				rows.add(hashMapItem);
				activity.calendar_data_hash.put(calendarId, object);
			}
		}

		return null;

	}	
	
	@Override
	protected void onPostExecute(Void result) {
		activity.hashMapListForListView.clear();
		activity.hashMapListForListView.addAll(rows);
		activity.viewListAdapter.notifyDataSetChanged();
		// A further list refresh is also posted.
		activity.handler = new Handler();
		try
		{
			activity.handler.post(new Runnable() { 
				public void run() { 
					activity.viewListAdapter.notifyDataSetChanged(); 
				} 
			});
		}
		catch( Exception e) 
		{ 
			
		}
		try{
			progressDialog.dismiss();
			progressDialog = null;
		}catch(Exception e){
		}
	}
	

}
