/*
 * Replaces the stored events with a fresh server copy covering six months either side of today,
 * behind a progress dialog. doInBackground records the day after the window as
 * startDateWithNoEvents, fetches the events of every calendar in CalendarDb and, when the fetch
 * succeeds, calls delete(null, null) on the stored events. onPostExecute closes the dialog and
 * writes each returned event through the task's own EventsDb. The activity's list and day marks
 * are not refreshed here.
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

class ReloadEventsTask extends AsyncTask<String, Void, Return> {
    private static final String TAG = "DiaryMonthActivity4.ReLoadEvents";
    final DiaryMonthActivity4 activity;
    /**
     * A separate EventsDb from the activity's, used only to write the new events in onPostExecute.
     */
    private EventsDb eventsDb;
    protected ProgressDialog progressDialog;

    private ReloadEventsTask(DiaryMonthActivity4 diaryMonthActivity4) {
        super();
        this.activity = diaryMonthActivity4;
        this.eventsDb = new EventsDb(diaryMonthActivity4);
            }

           @Override
           protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is indeterminate and cannot be cancelled by the user, so it stays until
        // onPostExecute dismisses it.
        this.progressDialog = ProgressDialog.show(this.activity,
                "Processing",
                "Reloading events data",
                true,
                false);
    }

    @Override
    protected Return doInBackground(String... args) {
        // stored events are dropped only once the server copy has arrived
        EventsDb deleteeventsDb = new EventsDb(this.activity);
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        // A reload replaces every stored event, so it selects six months either side of
        // today. The three-month branch is not taken.
        if (true) {
            startCalendar.add(Calendar.MONTH, -6);
            endCalendar.add(Calendar.MONTH, 6);
            String tag = getClass().getName();
        } else {
            startCalendar.add(Calendar.MONTH, 0);
            endCalendar.add(Calendar.MONTH, 3);
            String tag = getClass().getName();
        }

        // Same zero-padded yyyy-MM-dd HH:mm:ss range as FreshLoadEventsTask, from midnight on the
        // start day to 23:59:59 on the end day.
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
        // As in FreshLoadEventsTask, the day after the window's end is stored for
        // CaldroidDayListener.onChangeMonth to compare against.
        String nextday = String.format("%02d-%02d-%02d",
                new Object[]{
                        endCalendar.get(Calendar.YEAR),
                        (endCalendar.get(Calendar.MONTH)
                                + 1),
                        endCalendar.get(Calendar.DAY_OF_MONTH) + 1});
        SharedPrefMgr.setString(this.activity, "startDateWithNoEvents", nextday);
        String noEventsMsg = "startdatewithnoevents here is = " + SharedPrefMgr.getString(this.activity, "startDateWithNoEvents");
        CalendarDb calendarDb = new CalendarDb(this.activity);
        Return res = PokitPalApi.getEventsByDates(this.activity.getApplicationContext(),
                SharedPrefMgr.getString(this.activity, "sessionID"),
                calendarDb.getAllCalendarIds(), startDate, endDate);
        if ((res != null) && res.getStatus()) {
            // Null selection and arguments are what SQLite's delete takes to match every row; the
            // new events are only written later in onPostExecute.
            deleteeventsDb.delete(null, null);
        }
        return res;
    }

    @Override
    protected void onPostExecute(Return res) {
        // The dialog closes before the events are stored. If the fetch fails, the stored events
        // are kept.
        try{
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }catch(Exception e){}
        // Each event is written one at a time on the main thread.
        if ((res != null) && res.getStatus()) {
            for (EventXmlData event : (List<EventXmlData>) res.getData()) {
                String nameStr = "hey i see you event and am creating you = " + event.getEventName();
                String startStr = "hey and you are starting on  = " + event.getEventStartDateTime();
                String endStr = "hey and you are ending on  = " + event.getEventEndDateTime();
                this.eventsDb.create(event);
            }
        }
    }
}
