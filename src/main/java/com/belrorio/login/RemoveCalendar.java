/*
 * Unsubscribes from the activity's calendar on the server and, if that succeeds, removes the
 * calendar and its events from the local database. The server call runs in doInBackground behind a
 * progress dialog. onPostExecute updates local data, shows "Done!" or the server's error text, and
 * then goes to MyCalendarsActivity on either outcome.
 */
package com.belrorio.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;

/**
 * Delete the selected calendar from the list. This is done both locally and remotely.
 *
 */
class RemoveCalendar extends AsyncTask<Object, Void, Return>
{
  @SuppressWarnings("unused")
  private static final String TAG = "CalendarDetailActivity.RemoveCalendar";
  private ProgressDialog progressDialog;
  final private CalendarDetailActivity activity;
  RemoveCalendar  (final CalendarDetailActivity activity)
  {
    this.activity = activity;
  }
  @Override
  protected void onPreExecute ()
  {
    super.onPreExecute();
    this.progressDialog = ProgressDialog.show(activity, "Processing", "Removing calendar from list.", true, false);
  }
  @Override
  protected Return doInBackground (Object... params)
  {
    Return delCalReturn;
    // calendarId must be numeric, since it is parsed here on the worker thread.
    delCalReturn = PokitPalApi.doUnsubscribeCalendar(activity.getApplicationContext(), SharedPrefMgr.getString(activity, "sessionID"), Integer.parseInt(activity.calendarId));
    return delCalReturn;
  }
  @Override
  protected void onPostExecute(Return ret)
  {
    super.onPostExecute(ret);
    if(ret.getStatus())
    {
      //We also have to delete the calendar AND events data for that calendar from the client db.
      activity.calDb.delete(Integer.parseInt(activity.calendarId));
      activity.calDb.deleteEvents(Integer.parseInt(activity.calendarId));
      // The stored ID list is rebuilt after both deletes, so it no longer contains this calendar.
      SharedPrefMgr.setString(activity, "calendarIds", activity.calDb.getAllCalendarIds());
      try
      {
        this.progressDialog.dismiss();
        this.progressDialog = null;
      }
      catch (Exception e){}
      Toast.makeText(activity, "Done!", Toast.LENGTH_SHORT).show();
    }
    else
    {
      try
      {
        this.progressDialog.dismiss();
        this.progressDialog = null;
      }
      catch (Exception e){}
      Toast.makeText(activity, (String)ret.getData(), Toast.LENGTH_SHORT).show();
    }
    Intent intent3 = new Intent(activity, MyCalendarsActivity.class);
    // CLEAR_TOP with SINGLE_TOP returns to an existing MyCalendarsActivity instead of stacking a
    // new one.
    intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    /**
     * Always go back to the MyCalendars activity after an unsubscribe.
     */
    activity.startActivity(intent3);
    activity.overridePendingTransition(R.anim.slide_in_right, 0);
  }
}
