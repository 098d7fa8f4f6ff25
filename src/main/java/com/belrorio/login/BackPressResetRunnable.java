/*
 * Sets the stored backpressCount back to zero; onKeyDown posts it two seconds after each back
 * press, so the count reaches two only when presses come within that window.
 */
package com.belrorio.login;

import com.belrorio.login.utils.SharedPrefMgr;

class BackPressResetRunnable implements Runnable {
    final DiaryMonthActivity4 activity;

    BackPressResetRunnable(DiaryMonthActivity4 diaryMonthActivity4) {
        this.activity = diaryMonthActivity4;
            }

           @Override
           public void run() {
        SharedPrefMgr.setInt(this.activity.getApplicationContext(), "backpressCount", 0);
            }

}
