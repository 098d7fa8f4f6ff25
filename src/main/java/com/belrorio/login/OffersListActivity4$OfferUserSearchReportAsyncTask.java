package com.belrorio.login;

import android.os.AsyncTask;

import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;

/**
 * A term is sent only if activity.searchStrings lacks it, and it is added there only after a
 * successful report. A failed report is therefore tried again on the next search.
 */
class OffersListActivity4$OfferUserSearchReportAsyncTask extends AsyncTask<String, Void, Return> {
	private String searchTerm;

	final OffersListActivity4 activity;

	OffersListActivity4$OfferUserSearchReportAsyncTask(OffersListActivity4 activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		// can be used to disable the button for example or get UI parameters
		super.onPreExecute();
	}

	@Override
	protected Return doInBackground(String... searchTerms) {
		Return ret;

		// Only the first argument is used, and execute() with no term throws here.
		searchTerm = searchTerms[0];

		// make sure we haven't previously reported it
		if (activity.searchStrings.contains(searchTerm)) {
			// yup, it is here
			String searchTermReportStatus = "this term = " + searchTerm + " has been previously reported..";
			// Status false here keeps onPostExecute from adding the term again.
			ret = new Return(false, "Already reported as searched string");
		}
		else {
			// this term has not been reported yet..so report it
			String searchTermReportStatus = "this term = " + searchTerm + " has NOT been previously reported..";
			String sessionID = SharedPrefMgr.getString(activity, "sessionID");
			ret = PokitPalApi.doUserSearch(activity, sessionID, searchTerm);
		}

		return ret;
	}

	@Override
	protected void onPostExecute(Return result) {

		if (result.getStatus()) {
			// succesfully posted to api
			// add string to the list to to be checked
			activity.searchStrings.add(searchTerm);
		}
	}

}
