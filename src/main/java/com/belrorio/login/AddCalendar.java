/*
 * Subscribes the user to the activity's calendar on the server and, on success, caches that
 * calendar locally and chains AddCalEvents to fetch its events. doInBackground subscribes first
 * and only then requests the full calendar list. onPostExecute picks the entry whose ID matches,
 * writes it to the calendar database, refreshes the stored list of calendar IDs and copies its
 * private and default flags onto the activity.
 */
package com.belrorio.login;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.CalendarXmlData;

import java.util.List;

/**
 * Tell the server the calendar is to be added and load in its events. 
 */
class AddCalendar extends AsyncTask<Object, Void, Return>
{
  @SuppressWarnings("unused")
  final private static String TAG = "CalendarDetailActivity.AddNewCalendar";
  private ProgressDialog progressDialog;
  final private CalendarDetailActivity activity;
  AddCalendar (final CalendarDetailActivity activity)
  {
    this.activity = activity;
  }
@Override
protected void onPreExecute ()
{
  super.onPreExecute();
  this.progressDialog = ProgressDialog.show(activity, "Processing", "Adding new calendar to list.", true, false);
}

@SuppressWarnings("unchecked")
@Override
protected Return doInBackground (Object... params)
{
  /*
   *  Query for the new calendar list.
   */
  Return retVal;
  Return sub_ret;
  sub_ret = PokitPalApi.doSubscribeCalendar(activity.getApplicationContext(), SharedPrefMgr.getString(activity, "sessionID"), Integer.parseInt(activity.calendarId));
  // If the subscribe fails, its own Return is passed on, so onPostExecute shows that error text
  // instead of a list result.
  if (sub_ret.getStatus()) 
  {
    retVal = PokitPalApi.doListCalendars(activity, SharedPrefMgr.getString(activity, "sessionID"));
  }
  else 
  {
    retVal = sub_ret;
  }
  return retVal;
}

@SuppressWarnings("unchecked")
@Override
protected void onPostExecute (Return ret)
{
  super.onPostExecute(ret);
  if (ret.getStatus())
  {
    List<CalendarXmlData> returnedCalendarData = (List<CalendarXmlData>)ret.getData();
    for(CalendarXmlData calendarData : returnedCalendarData) 
    {
      // Only the entry with the same ID is cached; if none matches, nothing is written, but
      // AddCalEvents still runs.
      if (calendarData.getCalendarId() == Integer.parseInt(activity.calendarId))  
      {
        activity.calDb.create(calendarData);
        // The ID list is rebuilt from the database after the insert, so the preference includes
        // the new calendar.
        SharedPrefMgr.setString(activity, "calendarIds", activity.calDb.getAllCalendarIds());
        activity.calPrivate = (calendarData.getCalendarPrivateFlag()==1 ? true:false);
        activity.calDefault = calendarData.getCalendarDefaultFlag()==1 ? true:false; 
        break;
      }
    }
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
    // A failed subscribe fetches no events and leaves this screen open.
    return;
  }
  // Runs after a successful subscribe; AddCalEvents always ends on MyCalendarsActivity.
  AddCalEvents addEvents = new AddCalEvents(activity);
  addEvents.execute();
}
}
