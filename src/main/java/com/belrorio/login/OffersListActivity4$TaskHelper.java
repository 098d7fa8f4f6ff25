package com.belrorio.login;

import android.os.AsyncTask;
import android.os.Build;

/**
 * Helper class to execute tasks in parallel on pre-HONEYCOMB and POST-HONEYCOMB android devices
 */
class OffersListActivity4$TaskHelper {

    private OffersListActivity4$TaskHelper() {
        super();
    }

    public static <P, T extends AsyncTask<P, ?, ?>> void execute(T task) {
        execute(task, null);
    }

    public static <P, T extends AsyncTask<P, ?, ?>> void execute(T asyncTask, P... params) {
        // From API 11 plain execute() runs tasks one at a time, so the shared thread pool is
        // requested explicitly.
        if (Build.VERSION.SDK_INT >= 11) {
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            asyncTask.execute(params);
        }
    }

}
