/*
 * Timer job that, each time it fires, hands the activity's static searchTerm to a new
 * OfferUserSearchReportAsyncTask.
 */
package com.belrorio.login;

import java.util.TimerTask;

// runs the user search report for the current search term
class OffersListActivity4$SubmitSearchTask extends TimerTask {

    final OffersListActivity4 activity;

    OffersListActivity4$SubmitSearchTask(OffersListActivity4 offersListActivity4) {
        super();
        activity = offersListActivity4;
    }

    /**
     * searchTerm is read on the timer's thread when the task fires, so a term changed after
     * scheduling is the one sent.
     */
    public void run() {
        String sep = "submitSearchTask running for term = " + OffersListActivity4.searchTerm;
        new OffersListActivity4$OfferUserSearchReportAsyncTask(activity).execute(OffersListActivity4.searchTerm);
    }
}
