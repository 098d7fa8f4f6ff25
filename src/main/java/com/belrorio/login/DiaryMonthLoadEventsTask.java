/*
 * Reloads the diary month's events from the server in the background and stores them in the
 * activity's EventsDb. onPreExecute opens the database and a progress dialog, then doInBackground
 * builds a date range and fetches that range's events for every stored calendar. onPostExecute
 * writes the events and refreshes the marked dates. The appendEvents flag carries the chosen mode
 * from the background step to the result step.
 */
package com.belrorio.login;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.belrorio.login.database.datasource.CalendarDb;
import com.belrorio.login.database.datasource.EventsDb;
import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.EventXmlData;

import java.util.Calendar;
import java.util.List;

class DiaryMonthLoadEventsTask extends AsyncTask<String, Void, Return> {
    private static final String TAG = "DiaryMonthActivity.LoadEvents";
    /**
     * Set only in doInBackground and read in onPostExecute; AsyncTask makes the background write
     * visible there.
     */
    protected boolean appendEvents = false;
    final DiaryMonthActivity4 activity;
    protected ProgressDialog progressDialog;

    DiaryMonthLoadEventsTask(DiaryMonthActivity4 diaryMonthActivity4) {
        super();
        this.activity = diaryMonthActivity4;
            }

           @Override
           protected void onPreExecute() {
        super.onPreExecute();
        // Opened on the UI thread before the background step, so onPostExecute writes through the
        // activity's own eventsDb.
        this.activity.eventsDb = new EventsDb(this.activity);
        this.progressDialog = ProgressDialog.show(this.activity,
                "Processing",
                "Reloading events data",
                true,
                false);
    }

    @Override
    protected Return doInBackground(String... dateToUpdate) {
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        // a given year, month and day appends events from that date on
        if ((dateToUpdate != null) && ((dateToUpdate != null) && (((dateToUpdate.length >= 1) && (dateToUpdate[0] != null))))) {
            appendEvents = true;
            // Month is zero-based in Calendar: month "3", day "15" gives start at index 2, day 15,
            // and end at index 4, day 14, about two months ahead.
            startCalendar.set(
                    Integer.parseInt(dateToUpdate[0]),
                    Integer.parseInt(dateToUpdate[1]) - 1,
                    Integer.parseInt(dateToUpdate[2]));
            endCalendar.set(
                    Integer.parseInt(dateToUpdate[0]),
                    Integer.parseInt(dateToUpdate[1]) + 1,
                    Integer.parseInt(dateToUpdate[2]) - 1);
        } else {
            // Without a date, the range is two months either side of now.
            startCalendar.add(Calendar.MONTH, -2);
            endCalendar.add(Calendar.MONTH, 2);
        }

        // The day is formatted plus one without rolling over, giving the day after the range end
        // as startDateWithNoEvents.
        String s = String.format("%02d-%02d-%02d",
                new Object[]{
                        endCalendar.get(Calendar.YEAR),
                        (endCalendar.get(Calendar.MONTH)
                                + 1),
                        endCalendar.get(Calendar.DAY_OF_MONTH) + 1});
        String tag = getClass().getName();
        String noEventsMsg = "New startDateWithNoEvents: " + s;
        SharedPrefMgr.setString(this.activity, "startDateWithNoEvents", s);
        // Start at 00:00:00 and end at 23:59:59, so both end days are fully covered.
        String startDate = String.format("%02d-%02d-%02d %02d:%02d:%02d",
                new Object[]{
                        startCalendar.get(Calendar.YEAR),
                        (startCalendar.get(Calendar.MONTH)
                                + 1),
                        startCalendar.get(Calendar.DAY_OF_MONTH),
                        Integer.valueOf(0),
                        Integer.valueOf(0),
                        Integer.valueOf(0)});
        String endDate = String.format("%02d-%02d-%02d %02d:%02d:%02d",
                new Object[]{
                        endCalendar.get(Calendar.YEAR),
                        (endCalendar.get(Calendar.MONTH)
                                + 1),
                        endCalendar.get(Calendar.DAY_OF_MONTH),
                        Integer.valueOf(23),
                        Integer.valueOf(59),
                        Integer.valueOf(59)});
        String rangeTag = getClass().getName();
        String.format("Loading event from %s to %s", startDate, endDate);
        CalendarDb calendarDb = new CalendarDb(this.activity);
        // Uses the session ID from prefs; the Return goes straight to onPostExecute.
        return PokitPalApi.getEventsByDates(this.activity.getApplicationContext(),
                SharedPrefMgr.getString(this.activity, "sessionID"),
                calendarDb.getAllCalendarIds(), startDate, endDate);
    }

    @Override
    protected void onPostExecute(Return res) {
        // A failed or null result leaves the stored events untouched but still dismisses the
        // dialog.
        if ((res != null) && res.getStatus()) {
            List events = (List) res.getData();
            // a full reload replaces the stored events
            if (appendEvents == false) {
                this.activity.eventsDb.delete(null, null);
            }
            for (EventXmlData event : (List<EventXmlData>) events) {
                this.activity.eventsDb.create(event);
            }
            // the month shown was marked before these events arrived
            this.activity.setCustomResourceForDatesWithEvents(this.activity.currentMonth + 1, this.activity.currentYear);
        }

        // Dismiss can throw if the activity has gone; the error is swallowed.
        try{
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }catch(Exception e){}
    }
}
