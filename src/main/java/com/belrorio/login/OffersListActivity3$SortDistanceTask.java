/*
 * Sorts the activity's offers by distance off the UI thread: a blocking dialog is shown,
 * activity.sortDistance runs in the background, and its Return decides whether the table is
 * rebuilt or a message is toasted. The sort icon and the alphabetical-sort preference switch to
 * distance mode whatever the outcome.
 */
package com.belrorio.login;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;

class OffersListActivity3$SortDistanceTask
  extends AsyncTask<Void, Void, Return>
{
  protected ProgressDialog progressDialog;
  final OffersListActivity3 activity;
  
  OffersListActivity3$SortDistanceTask(OffersListActivity3 activity)
  {
    this.activity = activity;
  }
  
  /**
   * AsyncTask calls this instead of onPostExecute after cancellation, so the dialog is dismissed
   * here; the catch absorbs a null dialog.
   */
  protected void onCancelled()
  {
    super.onCancelled();
    try
    {
      this.progressDialog.dismiss();
      this.progressDialog = null;
      return;
    }
    catch (Exception e) {}
  }
  
  protected void onPreExecute()
  {
    super.onPreExecute();
    // The flags make the dialog indeterminate and not cancelable, so it stays up until
    // onPostExecute or onCancelled dismisses it.
    this.progressDialog = ProgressDialog.show(this.activity, "Processing", "Sorting list via distance from your location", true, false);
  }
  
  protected Return doInBackground(Void... params)
  {
    return this.activity.sortDistance();
  }
  
  protected void onPostExecute(Return result)
  {
    if ((result != null) && (result.getStatus())) {
      this.activity.populateTable(false);
    }
    try
    {
      this.progressDialog.dismiss();
      this.progressDialog = null;
    }
    catch (Exception e) {}
    if ((result != null) && (!result.getStatus())) {
      // Duration 1 is Toast.LENGTH_LONG; the failure payload is cast to String, so getData must
      // hold text.
      Toast.makeText(this.activity, (String)result.getData(), 1).show();
    }
    // Runs even for a null or failed result.
    this.activity.setSortIcon(2);
    SharedPrefMgr.setBool(this.activity, "isOnAlphaSorting", false);
  }
}
