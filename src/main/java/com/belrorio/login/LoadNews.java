/*
 * Runs WhatsOnActivity.loadNewsData on a background thread behind a progress dialog. onPreExecute
 * resolves calendarIds and sets the empty-list text. onPostExecute attaches the adapters that
 * loadNewsData built to the news, search and events lists, shows a toast on failure, and clears
 * the refresh and resume flags.
 */
package com.belrorio.login;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;

class LoadNews extends AsyncTask<Object, Void, Return> {

	private static final String TAG = "WhatsOnActivity.LoadNews";
	final WhatsOnActivity activity;
	protected ProgressDialog progressDialog;

	LoadNews(WhatsOnActivity a) {
		super();
		activity = a;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// Same resolution as in onCreate: the preference first, then CalendarDb. A non-empty
		// result is cached in the preference.
		if ("".equals(activity.calendarIds)) {
			if (!"".equals(SharedPrefMgr.getString(activity, "calendarIds"))) {
				activity.calendarIds = SharedPrefMgr.getString(activity, "calendarIds");
			} else {
				activity.calendarIds = activity.calDb.getAllCalendarIds();
				
				if (!"".equals(activity.calendarIds))
					SharedPrefMgr.setString(activity, "calendarIds", activity.calendarIds);
			}
		}

		activity.txtNewsEmpty = (TextView) activity.findViewById(R.id.txtNewsEmpty);
		activity.txtNewsEmpty.setText("News Loading");

		// No dialog is shown while the activity is finishing, so progressDialog can stay null; the
		// dismiss calls later sit in try blocks for that reason. The dialog is not cancelable, and
		// its text is blank when cached news exists.
		if (!activity.isFinishing()) {

			if (activity.newsDb.isEmpty()) // this means no cache data
				progressDialog = ProgressDialog.show(activity, "Processing",
						"Loading news content", true, false);
			else
				progressDialog = ProgressDialog.show(activity, "Processing",
						"", true, false);
		}
	}

	@Override
	protected Return doInBackground(Object... params) {
		// Does all of its work in loadNewsData, which builds the adapters read in onPostExecute.
		return activity.loadNewsData();
	}

	@Override
	protected void onPostExecute(Return ret) {
		super.onPostExecute(ret);
		String errorMessage = "";
		if (ret != null && ret.getStatus()) {

			try {
				progressDialog.dismiss();
				progressDialog = null;
			} catch (Exception ex) {

			}

			// Finds and wires the three lists again if they are not set yet, with the same
			// listeners and empty views as onCreate.
			if (activity.lstNews == null) {
				activity.lstNews = (ListView) activity.findViewById(R.id.lstNews);
				activity.lstNews.setClickable(true);
				activity.lstNews.setOnItemClickListener(activity.mNewsClickedHandler);
				activity.lstNews.setEmptyView(activity.findViewById(R.id.txtNewsEmpty));

				activity.lstSearchNews = (ListView) activity.findViewById(R.id.lstSearchNews);
				activity.lstSearchNews.setClickable(true);
				activity.lstSearchNews.setOnItemClickListener(activity.mNewsClickedHandler);
				activity.lstSearchNews.setEmptyView(activity.findViewById(R.id.txtSearchEmpty));

				activity.lstEvents = (ListView) activity.findViewById(R.id.listEvents);
				activity.lstEvents.setClickable(true);
				activity.lstEvents.setOnItemClickListener(activity.mNewsClickedHandler);
				activity.lstEvents.setEmptyView(activity.findViewById(R.id.txtNewsEmpty2));
				activity.lstEvents.setVisibility(View.GONE);
			}

			// Adapters are attached here on the UI thread, although loadNewsData created them on
			// the background thread. The news list is made visible and the events list hidden.
			activity.lstNews.setAdapter(activity.adapterForListNews);
			activity.lstSearchNews.setAdapter(activity.adapterForListNewsCopy);

			if (activity.lstNews.getVisibility() != View.VISIBLE) {
				activity.lstNews.setVisibility(View.VISIBLE);
			}
			activity.lstEvents.setAdapter(activity.adapterForListEvents);
			if (activity.lstEvents.getVisibility() != View.GONE)
				activity.lstEvents.setVisibility(View.GONE);
		} else {
			errorMessage = (ret != null ? (String) ret.getData() : "") + "\n";
		}

		try {
			progressDialog.dismiss();
			progressDialog = null;
		} catch (Exception ex) {

		}

		// On failure the error text from ret is shown as a toast. doRefresh and isNeedToReload are
		// cleared only after a successful load.
		if (errorMessage.length() > 0) {
			Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
		} else if (WhatsOnActivity.doRefresh) {

			WhatsOnActivity.doRefresh = false;
			SharedPrefMgr.setBool(activity, "isNeedToReload", false);
		}

		if (SharedPrefMgr.getBool(activity, "isFromResume")) {
			SharedPrefMgr.setBool(activity, "isFromResume", false);
		}

		if (SharedPrefMgr.getBool(activity, "isFromRefresh")) {
			SharedPrefMgr.setBool(activity, "isFromRefresh", false);
		}

		// Replaces "News Loading" once the load ends, whatever its outcome.
		activity.txtNewsEmpty.setText("No News Loaded");
	}
}
