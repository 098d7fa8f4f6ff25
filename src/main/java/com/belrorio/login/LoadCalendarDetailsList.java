/*
 * Runs loadCalendarDetails off the main thread behind a progress dialog, then binds the resulting
 * adapter and the row click handler to the event list. The single Return is wrapped in a
 * one-element list, and onPostExecute reads element 0.
 */
package com.belrorio.login;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.Toast;

import com.belrorio.login.utils.Return;

import java.util.ArrayList;
import java.util.List;

/**
 * Get the calendar's events and fill the list with them.
 */
class LoadCalendarDetailsList extends AsyncTask<Object, Void, List<Return>>
{
  private static final String TAG = "CalendarDetailActivity";
  private ProgressDialog progressDialog;
  final private CalendarDetailActivity activity;
  LoadCalendarDetailsList  (final CalendarDetailActivity activity)
  {
    this.activity = activity;
  }
@Override
protected void onPreExecute ()
{
  super.onPreExecute();
  this.progressDialog = ProgressDialog.show(activity, "Processing", "Loading available events", true, false);
}
@Override
  protected List<Return> doInBackground (Object... params)
  {
    List<Return> l= new ArrayList<Return>();
    l.add(activity.loadCalendarDetails());
    return l;
  }
  @Override
  protected void onPostExecute(List<Return> resList)
  {
    super.onPostExecute(resList);
    String msgToDisplay;
    activity.lstcalendetails = (ListView) activity.findViewById(R.id.Cal_Event_List);	       
    // The old adapter is cleared first, so a failed reload leaves the list empty.
    activity.lstcalendetails.setAdapter(null);
    if(resList.get(0).getStatus())
    {
      try
      {
        this.progressDialog.dismiss();
        this.progressDialog = null;
      }
      catch (Exception e){}
      msgToDisplay = "";
      // adapterForList was built by loadCalendarDetails during doInBackground.
      activity.lstcalendetails.setAdapter(activity.adapterForList);
      activity.lstcalendetails.setClickable(true);
      activity.lstcalendetails.setOnItemClickListener(activity.calendarEventClickedHandler);
    }
    else
    {
      // The appended newline makes the message non-empty on any failure, so the dialog is
      // dismissed below. The toast shows a fixed text rather than this message.
      msgToDisplay = (String)resList.get(0).getData() + "\n";
    }
    if(msgToDisplay.length() > 0) 
    {
      try
      {
        this.progressDialog.dismiss();
        this.progressDialog = null;
      }
      catch (Exception e){}
      Toast.makeText(activity, "No events available", Toast.LENGTH_SHORT).show();
    }
  }
}
