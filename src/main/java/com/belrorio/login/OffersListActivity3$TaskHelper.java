package com.belrorio.login;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

class OffersListActivity3$TaskHelper
{
  private OffersListActivity3$TaskHelper() {}

  public static <P, T extends AsyncTask<P, ?, ?>> void execute(T task)
  {
    execute(task, null);
  }
  
  /**
   * Version aware call for execute.
   * 
   * @param task
   *          The AsyncTask to execute.
   * @param params
   *          The params to pass into task.
   */
  @SuppressLint("NewApi")
public static <P, T extends AsyncTask<P, ?, ?>> void execute(T task,
		  P... params) {
	    // From API 11, execute() runs tasks one at a time on a single thread. The thread-pool
	    // executor lets this task run alongside other tasks.
	    if (Build.VERSION.SDK_INT >= 11) {
		      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
		          params);
	    } else {
		      task.execute(params);
	    }
  }

}
