package com.belrorio.login;

import android.os.AsyncTask;

import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.CalendarXmlData;

import java.util.List;

/**
 * Fills calDb from the API only while it is empty. When rows exist, doInBackground makes no
 * network call and returns null.
 */
class OffersListActivity4$LoadCalendars extends AsyncTask<Object, Void, Return> {
	private static final String	TAG	= "OffersListActivity4.LoadCalendars";

	final OffersListActivity4	activity;

	OffersListActivity4$LoadCalendars(OffersListActivity4 activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		// can be used to disable the button for example or get UI parameters
		super.onPreExecute();
	}

	@Override
	protected Return doInBackground(Object... params) {
		Return ret = null;

		// we only want IF it not already loaded
		if (activity.calDb.isEmpty()) {
			// get the calendars from the api
			String sessionID = SharedPrefMgr.getString(activity, "sessionID");
			ret = PokitPalApi.doListCalendars(activity, sessionID);
		}

		return ret;
	}

	@Override
	protected void onPostExecute(Return result) {

		// populate db
		if (activity.calDb.isEmpty()) {
			// Emptiness is checked again on the UI thread, so rows added to calDb after the
			// background check are not loaded a second time.
			if (result != null && result.getStatus()) {
				// process the data object
				List<CalendarXmlData> calData = (List<CalendarXmlData>) result.getData();
				// iterate through the list and add to our calData return/values
				for (CalendarXmlData calItem : calData) {
					// load the db
					activity.calDb.create(calItem);
				}
			} else {
				// didn't work
				result.getData();
			}
		}
	}

}
