package com.belrorio.login;

import java.util.TimerTask;

/**
 * Timer task that starts the user search report for the current search term.
 */
class OffersListActivity3$SubmitSearchTask
extends TimerTask
  {
  final OffersListActivity3 activity;


OffersListActivity3$SubmitSearchTask (OffersListActivity3 activity) {
    this.activity = activity;
}

  /**
   * The static search term is read when the timer fires, not when the task was scheduled, so the
   * report uses the latest term.
   */
  public void run() {
	    String msg = "submitSearchTask running for term = "
				+ OffersListActivity3.searchTerm;
    new OffersListActivity3$OfferUserSearchReportAsyncTask(this.activity)
    .execute(new String[] { OffersListActivity3.searchTerm });
  }
  }
