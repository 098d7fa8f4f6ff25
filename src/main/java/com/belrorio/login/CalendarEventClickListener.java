/*
 * Opens the event detail screen for the tapped row of the calendar's event list and passes the
 * event's numeric ID.
 */
package com.belrorio.login;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

/**
 * Handler for a calendar row list click.
 */
class CalendarEventClickListener implements AdapterView.OnItemClickListener
{
  final private CalendarDetailActivity activity;

  CalendarEventClickListener  (final CalendarDetailActivity activity)
  {
    this.activity = activity;
  }
  @SuppressWarnings("unchecked")
  @Override
  public void onItemClick (AdapterView<?> parent, View view, int position, long rowId) 
  {
    Intent eventActIntent = new Intent(parent.getContext(),EventViewActivity2.class); 
    // The row item is the map built in loadCalendarDetails. Its eventId string is parsed with
    // Integer.parseInt, so a non-numeric value throws NumberFormatException.
    HashMap<String,String> o = (HashMap<String,String>) parent.getItemAtPosition(position);
    //get the event id string to pass over to EventViewActivity2
    String eventIdString = o.get("eventId");
    int id = Integer.parseInt(eventIdString);
    eventActIntent.putExtra("eventId", id);
    // This flag is true for every tap, whatever mode the calendar screen is in.
    eventActIntent.putExtra("eventFromUnsubscribedCal", true);
    activity.startActivityForResult(eventActIntent, 0);
    activity.overridePendingTransition(R.anim.slide_in_right, 0);
  }
}
