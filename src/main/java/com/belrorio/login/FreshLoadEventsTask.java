/*
 * Fills the local events db from the server and then shows the diary for the current month.
 * doInBackground picks a date window around today, records the day after its end as
 * startDateWithNoEvents and fetches the events of every calendar in CalendarDb. onPostExecute
 * stores each returned event in the activity's eventsDb, closes the progress dialog if one was
 * shown, marks days with events for today's month and starts LoadEventsListTask unless one is
 * running. onCreate starts it when the db is empty.
 */
package com.belrorio.login;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.belrorio.login.database.datasource.CalendarDb;
import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.utils.DailyTimeSlotsManager;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.EventXmlData;

import java.util.Calendar;
import java.util.List;

class FreshLoadEventsTask extends AsyncTask<Object, Void, Return> {
    private static final String TAG = "DashboardActivity.FreshLoadEvents";
    final DiaryMonthActivity4 activity;
    protected ProgressDialog progressDialog;

    FreshLoadEventsTask(DiaryMonthActivity4 diaryMonthActivity4) {
        super();
        this.activity = diaryMonthActivity4;
            }

           @Override
           protected void onPreExecute() {
        super.onPreExecute();
        String emptyMsg = "eventsDb.isEmpty() = " + this.activity.eventsDb.isEmpty();
                String emptyMsgAgain = "eventsDb.isEmpty() = " + this.activity.eventsDb.isEmpty();
                // The dialog is shown only when the db is empty and the stored flag says the
                // download service is running; otherwise progressDialog stays null and the dismiss
                // in onPostExecute throws into its empty catch.
                if (this.activity.eventsDb.isEmpty() && SharedPrefMgr.getBool(this.activity, "isDownloadEventsServiceRunning")) {
            this.progressDialog = ProgressDialog.show(this.activity,
                    "Processing",
                    "Reloading events data",
                    true,
                    false);
        }
    }

    @Override
    protected Return doInBackground(Object... args) {
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        // an empty db gets six months on both sides
        if (this.activity.eventsDb.isEmpty()) {
            startCalendar.add(Calendar.MONTH, -6);
            endCalendar.add(Calendar.MONTH, 6);
            String tag = getClass().getName();
        } else {
            // A db that already has events gets today to three months ahead; adding 0 months
            // leaves the start at today.
            startCalendar.add(Calendar.MONTH, 0);
            endCalendar.add(Calendar.MONTH, 3);
            String tag = getClass().getName();
        }
        // Bounds are yyyy-MM-dd HH:mm:ss with zero-padded fields, e.g. day 3 of month 4 ends in
        // "-04-03 00:00:00"; the start is midnight and the end 23:59:59 of the window's last day.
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

        // CaldroidDayListener.onChangeMonth compares the year and month tokens of this value with
        // the shown month; the day token goes to DiaryMonthLoadEventsTask.
        String nextday = String.format("%02d-%02d-%02d",
                new Object[]{
                        endCalendar.get(Calendar.YEAR),
                        (endCalendar.get(Calendar.MONTH)
                                + 1),
                        endCalendar.get(Calendar.DAY_OF_MONTH) + 1});

        SharedPrefMgr.setString(this.activity, "startDateWithNoEvents", nextday);
        String noEventsMsg = "startdatewithnoevents here is = " + SharedPrefMgr.getString(this.activity, "startDateWithNoEvents");

        // getAllCalendarIds gives one string for all calendars, sent to the API in the same form
        // loadEventsData queries with.
        String calendarId = new CalendarDb(this.activity).getAllCalendarIds();
        String calendarIdsMsg = "Got calendarids = " + calendarId;

        String tag = getClass().getName();
        String.format("Loading event from %s to %s", startDate, endDate);
        return PokitPalApi.getEventsByDates(this.activity.getApplicationContext(),
                SharedPrefMgr.getString(this.activity, "sessionID"),
                calendarId, startDate, endDate);
    }

    @Override
    protected void onPostExecute(Return res) {
        // A null or failed result stores nothing but still goes on to mark days and load the list,
        // so the screen shows whatever the db already holds.
        if ((res != null) && res.getStatus()) {
            for (EventXmlData event : (List<EventXmlData>) res.getData()) {
                String nameStr = "hey i see you event and am creating you = " + event.getEventName();
                String startStr = "hey and you are starting on  = " + event.getEventStartDateTime();
                String endStr = "hey and you are ending on  = " + event.getEventEndDateTime();
                // Events are written on the main thread one at a time through the activity's
                // eventsDb, the same instance onCreate checked for emptiness.
                this.activity.eventsDb.create(event);
            }
        }

        try{
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }catch(Exception e){}

        getClass().getName();
        Calendar today = Calendar.getInstance();
        // The activity's month and year, which loadEventsData reads, are set to today's as well.
        int currentMonth = this.activity.currentMonth = today.get(Calendar.MONTH);
        int currentYear = this.activity.currentYear = today.get(Calendar.YEAR);
        // setCustomResourceForDatesWithEvents takes a 1-based month, hence the +1, e.g. 0-based 2
        // becomes 3.
        this.activity.setCustomResourceForDatesWithEvents(currentMonth + 1, currentYear);

        // A fresh DailyTimeSlotsManager is made first because loadEventsData clears and refills
        // whichever one the activity holds.
        if (this.activity.isLoadEventsListRunning == false) {
            this.activity.timeSlotsManager = new DailyTimeSlotsManager();
            new LoadEventsListTask(this.activity, Boolean.valueOf(true)).execute(new Void[0]);
        }
    }
}
