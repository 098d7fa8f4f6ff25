package com.belrorio.login;

import android.app.Activity;

import com.belrorio.login.database.datasource.CalendarDb;
import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.utils.Return;
import com.belrorio.login.xml.CalendarXmlData;

import java.util.List;

/**
 * Fills calDb from the API only while it is empty (the body of the unused
 * OffersListActivity4$LoadCalendars). The caller runs AddToCalendar off the UI thread.
 */
class LoadCalendarListFromFileRes {
	final Activity activity;
	final CalendarDb calDb;
	final String sessionID;

	LoadCalendarListFromFileRes(Activity activity, CalendarDb calDb, String sessionID) {
		this.activity = activity;
		this.calDb = calDb;
		this.sessionID = sessionID;
	}

	@SuppressWarnings("unchecked")
	void AddToCalendar() {
		// we only want IF it not already loaded
		if (calDb.isEmpty()) {
			// get the calendars from the api
			Return result = PokitPalApi.doListCalendars(activity, sessionID);
			if (result != null && result.getStatus()) {
				// load the db
				for (CalendarXmlData calItem : (List<CalendarXmlData>) result.getData()) {
					calDb.create(calItem);
				}
			}
		}
	}
}
