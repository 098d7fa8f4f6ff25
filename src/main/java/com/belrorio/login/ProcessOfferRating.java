/*
 * Sends one rating and comment for an offer on a background thread, behind a non-cancelable
 * progress dialog, using values fixed at construction. On success it records the rating in the
 * local offers database and starts a LoadComments task to refresh the list. On failure it shows a
 * toast instead.
 */
package com.belrorio.login;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belrorio.login.database.datasource.OffersDb;
import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.utils.Return;

class ProcessOfferRating extends AsyncTask<Object, Void, Return> {

    private static final String TAG = ReviewActivity.class.getSimpleName() + "." + ProcessOfferRating.class.getSimpleName();

    final ReviewActivity activity;

    protected ProgressDialog progressDialog;

    private String sessionId;
    private int offersId;
    private int rating;
    private String username;
    private String comment;

    /**
     * All values are captured here, so edits made in the activity after submitting do not change
     * what is sent.
     */
    public ProcessOfferRating(ReviewActivity activity, String sessionId, int offersId, int rating, String username,
            String comment) {
        this.activity = activity;
        this.sessionId = sessionId;
        this.offersId = offersId;
        this.rating = rating;
        this.username = username;
        this.comment = comment;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.progressDialog = ProgressDialog
                .show(this.activity, "Processing", "Rating submitted", true, false);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected Return doInBackground(Object... params) {
        return PokitPalApi.doOfferRating(this.activity, this.sessionId, this.offersId, this.rating,
                this.username, this.comment);
    }

    @Override
    protected void onPostExecute(Return ret) {
        super.onPostExecute(ret);
        try {
            // Any exception from dismiss, such as when the activity's window is gone, is ignored
            // so the result is still processed.
            this.progressDialog.dismiss();
            this.progressDialog = null;
        } catch (Exception ignore) {
        }
        if (!isCancelled()) {
            if (ret.getStatus()) {
                // A new OffersDb is stored on the activity before setRating, replacing any earlier
                // instance.
                activity.offers = new OffersDb(activity);
                activity.offers.setRating(offersId, rating);
                // Refresh comments
                LoadComments task = new LoadComments(activity);
                // A fresh task object is created because an AsyncTask instance can be executed
                // only once.
                task.execute();
            } else {
                Toast.makeText(this.activity, "Some error occured when submitting your rate/comment", Toast.LENGTH_LONG)
                        .show();
            }

        } else {
            this.onCancelled();
        }

    }

}
