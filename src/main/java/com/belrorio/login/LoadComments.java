/*
 * Fetches the comments for the activity's offer on a background thread and rebuilds the activity's
 * list rows from them, with a progress dialog shown during the request. onPostExecute writes
 * straight into the activity's list, rating bar and adapter. It therefore needs onCreate to have
 * set those up before the task runs.
 */
package com.belrorio.login;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.GetCommentsXmlData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class LoadComments extends AsyncTask<Object, Void, Return> {

    private static final String TAG = ReviewActivity.class.getSimpleName() + "." + LoadComments.class.getSimpleName();

    protected HashMap<String, String> entitiesHashMap;

    final ReviewActivity activity;

    protected ProgressDialog progressDialog;

    LoadComments(ReviewActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Indeterminate and not cancelable, so the user cannot close it while the request runs.
        this.progressDialog = ProgressDialog.show(this.activity, "Processing", "Fetching previous comments", true,
                false);
    }

    @Override
    protected Return doInBackground(Object... params) {
        // Runs off the UI thread and reads the session ID from shared preferences under sessionID
        // each time the task runs.
        return PokitPalApi.getOfferComments(activity.getApplicationContext(), SharedPrefMgr.getString(
                activity, "sessionID"), activity.offersId);
    }

    @Override
    protected void onPostExecute(Return ret) {
        try {
            // Any exception from dismiss, for example when the activity's window is already gone,
            // is swallowed so the result is still handled.
            this.progressDialog.dismiss();
            this.progressDialog = null;
        } catch (Exception ignore) {
        }
        // On a null result or a false status nothing changes, so rows from the previous load stay
        // on screen.
        if (ret != null && ret.getStatus()) {
            @SuppressWarnings("unchecked")
            List<GetCommentsXmlData> data = (List<GetCommentsXmlData>) ret.getData();

            // The existing list object is emptied and reused, keeping the instance that was handed
            // to the adapter in onCreate.
            if (activity.hashMapListForListView != null) {
                for (HashMap<String, String> map : activity.hashMapListForListView)
                    map.clear();
                activity.hashMapListForListView.clear();
            } else
                activity.hashMapListForListView = new ArrayList<HashMap<String, String>>();
            // Iterate through comments
            for (GetCommentsXmlData comment : data) {
                // The created value is read as day/month/year. For "05/03/2014" the parts give 5,
                // 3 and 2014, and months[2] makes the shown date "5 Mar 2014".
                String[] splits = comment.getCreated().split("/");
                int day = Integer.parseInt(splits[0]);
                int month = Integer.parseInt(splits[1]);
                int year = Integer.parseInt(splits[2]);
                String date = day + " " + activity.months[month - 1] + " " + year;

                // if this user is teh user who posted the comment, he should
                // not be allowed to rate again. so disable the rating bar
                if (SharedPrefMgr.getString(activity, "reviewUserName").equals(comment.getUser_name())
                        && (activity.offerRatingBar.getRating() == 0)) {
                    // Only the first comment by the saved review name counts, because setting the
                    // rating makes it nonzero for later comments. The bar becomes read-only and
                    // the rating is saved for this offer, truncated to an int.
                    activity.offerRatingBar.setRating(comment.getRating());
                    activity.offerRatingBar.setIsIndicator(true);
                    SharedPrefMgr.setInt(activity, "rating_" + activity.offersId, (int) comment.getRating());
                }

                // Add details into hash Map for listView
                this.entitiesHashMap = new HashMap<String, String>();
                // These keys match the from-array the adapter was built with, so each value lands
                // in its row view.
                this.entitiesHashMap.put("rating", Float.toString(comment.getRating()));
                this.entitiesHashMap.put("user", comment.getUser_name());
                this.entitiesHashMap.put("date", date);
                this.entitiesHashMap.put("comment", comment.getUser_comment());

                // Adding HashMap to ArrayList
                activity.hashMapListForListView.add(this.entitiesHashMap);
            }
            // Notify the adapter about the changes in hashMapListForListView
            // so that
            // reviews can be listed in ListView
            activity.viewListAdapter.notifyDataSetChanged();
        }
    }
}
