/*
 * Fetches the calendar list from the server when CalendarDb is empty and stores each calendar. It
 * then starts LoadNews unless one is already running, which is how news is loaded when onCreate
 * finds no cached calendar ids.
 */
package com.belrorio.login;

import android.os.AsyncTask;

import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.CalendarXmlData;

import java.util.List;

class WhatsOnLoadCalendars extends AsyncTask<Object, Void, Return> {

	private static final String TAG = "DashboardActivity.LoadCalendars";
	final WhatsOnActivity activity;

	WhatsOnLoadCalendars(WhatsOnActivity a) {
		super();
		activity = a;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Return doInBackground(Object... params) {
		// The server is called only when CalendarDb is empty. Otherwise null is returned and
		// onPostExecute skips the storing step.
		Return ret = activity.calDb.isEmpty() ? PokitPalApi.doListCalendars(
				activity.getApplicationContext(),
				SharedPrefMgr.getString(activity, "sessionID")) : null;

		return ret;
	}

	@Override
	protected void onPostExecute(Return ret) {
		if (activity.calDb.isEmpty()) {
			if (ret != null && ret.getStatus()) {
				List<CalendarXmlData> listcals = (List<CalendarXmlData>) ret
						.getData();
				for (CalendarXmlData cals : listcals) {
					activity.calDb.create(cals);
				}
			} else {
				ret.getData();
			}
		}

		// The check uses WhatsOnActivity's static loadNews, so this does not overlap a load
		// started from onResume.
		if (WhatsOnActivity.loadNews == null
				|| WhatsOnActivity.loadNews.getStatus() != AsyncTask.Status.RUNNING)
			WhatsOnActivity.loadNews = new LoadNews(activity).execute();
	}
}
