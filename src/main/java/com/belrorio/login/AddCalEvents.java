/*
 * Fetches one calendar's events from the server in the background, behind a blocking progress
 * dialog, and caches them in the local events database. doInBackground builds a date window and
 * queries the server with the session ID from shared preferences and the activity's calendarId.
 * onPostExecute stores the returned events or shows the server's message. On either outcome it
 * then returns to MyCalendarsActivity, so it is meant as the last step of a subscribe.
 */
package com.belrorio.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belrorio.login.database.datasource.EventsDb;
import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.EventXmlData;

import java.util.Calendar;
import java.util.List;

/**
 * Load events for this calendar. This is started by an instance of AddCalendar after an add.
 */
class AddCalEvents extends AsyncTask<Object, Void, Return>
{
  @SuppressWarnings("unused")
  private static final String TAG = "AddCalEvents";
  final private CalendarDetailActivity activity;
  private ProgressDialog progressDialog;

  AddCalEvents (final CalendarDetailActivity activity)
  {
    this.activity = activity;
  }

  @Override
  protected void onPreExecute ()
  {
    super.onPreExecute();
    this.progressDialog = ProgressDialog.show(activity, "Processing", "Adding events from calendar", true, false);
  }

  @SuppressWarnings("unchecked")
  @Override
  protected Return doInBackground (Object... params)
  {
    Return retVal;
    /*
     *  Start date: six months back
     */
    Calendar toCal = Calendar.getInstance();  
    // Calendar.add rolls the year over as needed, so a month index of 2 minus 6 lands on index 8
    // of the previous year. A day past the end of the target month is clamped to that month's last
    // day.
    toCal.add(Calendar.MONTH, -6);
    /*
     *  End date: six months ahead
     */
    Calendar endCal = Calendar.getInstance();
    endCal.add(Calendar.MONTH, 6);
    /*
     * get correct format for the events by dates query.
     */
    String toDate = String.format("%02d-%02d-%02d %02d:%02d:%02d", toCal.get(Calendar.YEAR),
        toCal.get(Calendar.MONTH)+1, toCal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
    // The window runs from midnight of the start day to 23:59:59 of the end day. The month is
    // stored zero-based, hence the +1, so a month of 3 prints as 03 while the year prints in full.
    String endDate = String.format("%02d-%02d-%02d %02d:%02d:%02d", endCal.get(Calendar.YEAR),
        endCal.get(Calendar.MONTH)+1, endCal.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
    //get events for calendar 
    retVal = PokitPalApi.getEventsByDates(activity.getApplicationContext(), SharedPrefMgr.getString(activity, "sessionID"), activity.calendarId, toDate, endDate);
    return retVal;
  }

  @SuppressWarnings("unchecked")
  @Override
  protected void onPostExecute (Return ret)
  {
    super.onPostExecute(ret);
    EventsDb eventDb = new EventsDb(activity);
    // On failure getData holds an error string rather than a list, which is why the two branches
    // cast it differently.
    if (ret.getStatus())
    {
      List<EventXmlData> events = (List<EventXmlData>)ret.getData();
      for(EventXmlData eventData: events) 
      {
        /**
         * Cache this event data into the database.
         */
        eventDb.create(eventData);
      }
      try
      {
        this.progressDialog.dismiss();
        this.progressDialog = null;
      }
      catch (Exception e){}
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
    eventDb.close();
    Intent intent2 = new Intent(activity, MyCalendarsActivity.class);
    // CLEAR_TOP with SINGLE_TOP returns to an existing MyCalendarsActivity instance and drops the
    // screens above it, instead of stacking a new copy.
    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    activity.startActivity(intent2);
    activity.overridePendingTransition(R.anim.slide_in_right, 0);
  }
}
