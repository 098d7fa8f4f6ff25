/*
 * Fetches the campus list in the background for AboutUsActivity2, stores it in Session as a table
 * keyed by campus id and opens the map for the user's campus. Load_Campus starts it only after
 * putting user data in Session. If the user's campus is not in the fetched list, Load_Campus runs
 * again; a failed fetch shows a toast.
 */
package com.belrorio.login;

import android.os.AsyncTask;
import android.widget.Toast;

import com.crittercism.app.Crittercism;
import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.pokitapiinterface.Session;
import com.belrorio.login.utils.Return;
import com.belrorio.login.xml.CampusXmlData;
import com.belrorio.login.xml.UserDetailsXmlData;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * 
 *	Task that loads campuses
 */
class LoadCampuses extends AsyncTask<Object, Void, Return> {
	final private static String TAG = "DashboardActivity.LoadCampuses";
	final AboutUsActivity2 activity;
	LoadCampuses(AboutUsActivity2 act) {
		activity = act;
	}

	@Override
	protected void onPreExecute() {
		Crittercism.leaveBreadcrumb("preexecute of loadcampuses");

		super.onPreExecute();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected Return doInBackground(Object... params) {
		Crittercism.leaveBreadcrumb("doinbackground of loadcampuses");
		return PokitPalApi.getCampuses(activity.getApplicationContext());
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Return result) {
		Crittercism.leaveBreadcrumb("onpostexecute of loadcampuses");
		super.onPostExecute(result);
		Hashtable<Integer, CampusXmlData> campusData = new Hashtable<Integer, CampusXmlData>();
		CampusXmlData data = null;
		if (result != null && result.getStatus() && result.getData() != null) {
		Iterator<CampusXmlData> it = ((List<CampusXmlData>) result.getData()).iterator();
		while (it.hasNext())
		{
			data = it.next();
			// A later campus with the same id replaces an earlier one in the table.
			campusData.put(data.getCampusId(), data);
		}
		Session.setCampusDataSession(campusData);
		//get the userdata
		UserDetailsXmlData userDetails = Session.getUserData();

		// Relies on the user data that Load_Campus stored in Session before starting this task.
		CampusXmlData data_campus = campusData.get(userDetails.getCampusId());
		if(data_campus != null) {
			activity.gotoCampusMap(data_campus);

		} else {
			// try loading the campus again
			activity.Load_Campus();


		}

	} else {

		Toast.makeText(activity, "Failed to Load Campus Data", Toast.LENGTH_SHORT).show();
	}
}
}
