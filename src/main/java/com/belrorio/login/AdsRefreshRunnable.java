/*
 * Wraps DiaryMonthActivity4.updateAds in a Runnable so adsHandler can post it; onResume posts it
 * 200 ms later and onPause removes it.
 */
package com.belrorio.login;

class AdsRefreshRunnable implements Runnable {
    final DiaryMonthActivity4 activity;

    AdsRefreshRunnable(DiaryMonthActivity4 diaryMonthActivity4) {
        this.activity = diaryMonthActivity4;
            }

           @Override
           public void run() {
            this.activity.updateAds();
    }
}
