package com.belrorio.login;

/**
 * Call updateAds() to refresh the ads row.
 */
class AdRefreshRunnable implements Runnable
{
  final CalendarDetailActivity activity;
  AdRefreshRunnable  (final CalendarDetailActivity activity)
  {
    this.activity = activity;
  }
  @Override 
  public void run() 
  {
    // Posted on a Handler created with the activity, so this runs on the main thread and may touch
    // views.
    activity.updateAds();
  }
}
