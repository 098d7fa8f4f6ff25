/*
 * Exercises AddEventActivity2 against the test server, from the form's default times through
 * saving, then checks the result in three places: the server through PokitPalApi, the local events
 * table through EventsDb, and the screen the activity starts next. Most tests log in and run
 * syncAfterLogIn first so the user's own calendar is stored locally; the fault test leaves that
 * step out. The edit and delete tests create their event on the server before the sync, so the
 * download brings it into the local table before the screen opens it by eventId.
 */
package com.belrorio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrorio.login.database.datasource.EventsDb;
import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.utils.DateTimePicker;
import com.belrorio.login.utils.DownloadEventsService;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.EventXmlData;

import java.util.Calendar;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Adding, repeating, editing and deleting an event (or a series) on AddEventActivity2, opened as the diary's
 * day view opens it (a day at 10:00) or as the event screen's Edit opens it (an event id).
 */
@RunWith(RobolectricTestRunner.class)
public class AddEventActivity2Test extends AppTestCase {

    @Test
    public void addsAnEventAtPickedTimesOnTheServerAndShowsIt() {
        logInToDashboard();
        syncAfterLogIn();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        AddEventActivity2 add = openOn(day);
        // The date fields show dd/MM/yyyy; Calendar.MONTH is zero-based, so March (2) is shown as
        // 03.
        String date = String.format("%02d/%02d/%d", day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.MONTH) + 1,
                day.get(Calendar.YEAR));
        assertEquals(date, text(add, R.id.StartDate));
        // openOn asks for 10:00 and the end defaults to one hour later, 11:00 AM.
        assertEquals("10:00 AM", text(add, R.id.StartTime));
        assertEquals("11:00 AM", text(add, R.id.EndTime));

        add.findViewById(R.id.start_lnlytMore).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DateTimePicker) picker.findViewById(R.id.dp)).updateTime(14, 30);
        picker.findViewById(R.id.confirmbtn).performClick();
        assertEquals("02:30 PM", text(add, R.id.StartTime));
        assertEquals("03:30 PM", text(add, R.id.EndTime));
        assertEquals(date, text(add, R.id.EndDate));

        ((EditText) add.findViewById(R.id.Event_Title)).setText("Group Study");
        ((EditText) add.findViewById(R.id.Event_Location)).setText("Library, Room 4");
        ((EditText) add.findViewById(R.id.Event_Desc)).setText("Chapter 3");
        add.findViewById(R.id.save_btn).performClick();
        waitForBackground();

        Intent shown = shadowOf(add).getNextStartedActivity();
        assertEquals(EventViewActivity2.class.getName(), shown.getComponent().getClassName());
        // -1 is only the fallback if the extra is missing.
        int id = shown.getIntExtra("eventId", -1);
        // Server and table keep yyyy-MM-dd HH:mm:ss, so the picked 14:30 must come back as
        // 14:30:00 on the same day.
        String start = String.format("%d-%02d-%02d 14:30:00", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
                day.get(Calendar.DAY_OF_MONTH));
        EventXmlData onServer = (EventXmlData) PokitPalApi.getEvent(context(),
                SharedPrefMgr.getString(context(), "sessionID"), id).getData();
        assertEquals("Group Study", onServer.getEventName());
        assertEquals("Library, Room 4", onServer.getEventLocation());
        assertEquals(start, onServer.getEventStartDateTime());
        EventXmlData stored = (EventXmlData) new EventsDb(context()).getData(id).getData();
        assertEquals("Group Study", stored.getEventName());
        assertEquals(start, stored.getEventStartDateTime());
        assertTrue(SharedPrefMgr.getBool(context(), "justUpdatedEventDb"));

        // The started intent is built into the real screen to check it shows the saved title and
        // time from the id alone.
        EventViewActivity2 view = start(EventViewActivity2.class, shown);
        assertEquals("Group Study", text(view, R.id.title));
        assertEquals("02:30 PM", text(view, R.id.lblStartTime));
    }

    @Test
    public void aStartAtHalfPastElevenPmEndsAtHalfPastMidnightTheNextDay() {
        logInToDashboard();
        syncAfterLogIn();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        AddEventActivity2 add = openOn(day);
        add.findViewById(R.id.start_lnlytMore).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DateTimePicker) picker.findViewById(R.id.dp)).updateTime(23, 30);
        picker.findViewById(R.id.confirmbtn).performClick();
        // 23:30 plus one hour crosses midnight, so the expected end date is the next day; day is
        // moved only after the picker so the start stays on the original date.
        day.add(Calendar.DAY_OF_MONTH, 1);
        // The 12-hour form shows the hour after midnight as 00, not 12.
        assertEquals("00:30 AM", text(add, R.id.EndTime));
        assertEquals(String.format("%02d/%02d/%d", day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.MONTH) + 1,
                day.get(Calendar.YEAR)), text(add, R.id.EndDate));

        ((EditText) add.findViewById(R.id.Event_Title)).setText("Late Study");
        add.findViewById(R.id.save_btn).performClick();
        waitForBackground();
        int id = shadowOf(add).getNextStartedActivity().getIntExtra("eventId", -1);
        // The stored end must be 00:30:00 on the following day, so both the time and the date
        // rolled over.
        assertEquals(String.format("%d-%02d-%02d 00:30:00", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
                day.get(Calendar.DAY_OF_MONTH)), ((EventXmlData) PokitPalApi.getEvent(context(),
                SharedPrefMgr.getString(context(), "sessionID"), id).getData()).getEventEndDateTime());
    }

    @Test
    public void keepsEveryLineOfTheNotes() {
        logInToDashboard();
        syncAfterLogIn();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        AddEventActivity2 add = openOn(day);
        ((EditText) add.findViewById(R.id.Event_Title)).setText("Group Study");
        // Three lines joined by \n; both the single-event read and the by-dates read must keep
        // them.
        String notes = "Chapter 3\nQuestions 1 to 5\nBring notes";
        ((EditText) add.findViewById(R.id.Event_Desc)).setText(notes);
        add.findViewById(R.id.save_btn).performClick();
        waitForBackground();

        int id = shadowOf(add).getNextStartedActivity().getIntExtra("eventId", -1);
        String session = SharedPrefMgr.getString(context(), "sessionID");
        assertEquals(notes, ((EventXmlData) PokitPalApi.getEvent(context(), session, id).getData()).getEventDescription());
        String date = String.format("%d-%02d-%02d", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
                day.get(Calendar.DAY_OF_MONTH));
        @SuppressWarnings("unchecked")
        java.util.List<EventXmlData> events = (java.util.List<EventXmlData>) PokitPalApi.getEventsByDates(context(),
                session, "", date + " 00:00:00", date + " 23:59:59").getData();
        // Exactly one event on that day shows the save stored no duplicate, and its description
        // must keep every line too.
        assertEquals(1, events.size());
        assertEquals(notes, events.get(0).getEventDescription());
    }

    @Test
    public void showsTheServerFaultWhenTheEventCannotBeSaved() {
        // Before the log-in sync has stored the user's own calendar there is none to save into.
        logInToDashboard();
        Calendar day = Calendar.getInstance();
        AddEventActivity2 add = openOn(day);
        ((EditText) add.findViewById(R.id.Event_Title)).setText("Too Early");
        add.findViewById(R.id.save_btn).performClick();
        waitForBackground();
        // The server's fault string reaches the user as a toast.
        assertEquals("Events can only be changed in your own calendar.", ShadowToast.getTextOfLatestToast());
        // No next activity and an empty table show the failed save neither moved on nor stored
        // anything locally.
        assertNull(shadowOf(add).getNextStartedActivity());
        assertTrue(new EventsDb(context()).isEmpty());
    }

    @Test
    public void repeatsAnEventWeeklyAndShowsTheRepeats() {
        logInToDashboard();
        syncAfterLogIn();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        AddEventActivity2 add = openOn(day);
        ((EditText) add.findViewById(R.id.Event_Title)).setText("Tutoring");

        // clone leaves day unchanged; until is 14 days on, the second weekly repeat.
        Calendar until = (Calendar) day.clone();
        until.add(Calendar.DAY_OF_MONTH, 14);
        add.findViewById(R.id.repeats_lnlytMore).performClick();
        AlertDialog repeat = ShadowAlertDialog.getLatestAlertDialog();
        Spinner frequency = (Spinner) repeat.findViewById(R.id.RepeatFrequency);
        // Position 2 of the frequency spinner is the one labelled Every Week, as the later
        // assertions show.
        frequency.setSelection(2);
        // Idling the main looper lets the spinner's selection handling run before the end date is
        // picked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        repeat.findViewById(R.id.PickRepeatDateEnd).performClick();
        DatePickerDialog endPicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        endPicker.updateDate(until.get(Calendar.YEAR), until.get(Calendar.MONTH), until.get(Calendar.DAY_OF_MONTH));
        endPicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the date posted back from the picker reach the repeat dialog before Ok is pressed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        repeat.findViewById(R.id.btnOk).performClick();
        // The toast shows the end as dd-MM-yyyy, while the repeat dialog later shows dd/MM/yyyy.
        String untilText = String.format("%02d-%02d-%d", until.get(Calendar.DAY_OF_MONTH), until.get(Calendar.MONTH) + 1,
                until.get(Calendar.YEAR));
        assertEquals("Event recurring Every Week and will end at " + untilText, ShadowToast.getTextOfLatestToast());
        assertEquals("Every Week", text(add, R.id.tv_repeat_event));

        add.findViewById(R.id.save_btn).performClick();
        waitForBackground();
        Intent shown = shadowOf(add).getNextStartedActivity();
        assertEquals(EventViewActivity2.class.getName(), shown.getComponent().getClassName());
        // the month diary marks the month of the repeating event when it reloads
        assertEquals(day.get(Calendar.MONTH) + 1, SharedPrefMgr.getInt(context(), "updateEventMonth"));
        // These preferences hold a 1-based month (compared with MONTH + 1), while the intMonth
        // extras below are 0-based.
        assertEquals(day.get(Calendar.YEAR), SharedPrefMgr.getInt(context(), "updateEventYear"));

        // The repeat two weeks on is in the diary's day view.
        DiaryDayActivity lastDay = start(DiaryDayActivity.class, new Intent(context(), DiaryDayActivity.class)
                .putExtra("intDay", until.get(Calendar.DAY_OF_MONTH)).putExtra("intMonth", until.get(Calendar.MONTH))
                .putExtra("intYear", until.get(Calendar.YEAR)));
        // Rows are HashMaps; the repeat is found by its txtEventName value wherever it sits in the
        // day's list.
        ListView list = (ListView) lastDay.findViewById(R.id.diarydayList);
        boolean found = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            found |= "Tutoring".equals(((HashMap<?, ?>) list.getAdapter().getItem(i)).get("txtEventName"));
        }
        assertTrue(found);

        // Opened again for editing, the repeat is read back.
        AddEventActivity2 edit = start(AddEventActivity2.class, new Intent(context(), AddEventActivity2.class)
                .putExtra("eventId", shown.getIntExtra("eventId", -1)));
        edit.findViewById(R.id.repeats_lnlytMore).performClick();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // The spinner label is trimmed before comparing, so padding in the item text does not
        // matter.
        assertEquals("Every Week", ((Spinner) again.findViewById(R.id.RepeatFrequency)).getSelectedItem().toString().trim());
        assertEquals(String.format("%02d/%02d/%d", until.get(Calendar.DAY_OF_MONTH), until.get(Calendar.MONTH) + 1,
                until.get(Calendar.YEAR)), ((TextView) again.findViewById(R.id.PickRepeatDateEnd)).getText().toString());

        // Deleting it there drops the whole series: the local table is emptied for the download.
        edit.findViewById(R.id.remove_btn).performClick();
        waitForBackground();
        assertTrue(new EventsDb(context()).isEmpty());
    }

    @Test
    public void editsMyEventFromItsScreen() {
        logInToDashboard();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 5);
        // 18:00 makes the edit screen show 06:00 PM, checking the stored start is read back in
        // 12-hour form.
        day.set(Calendar.HOUR_OF_DAY, 18);
        day.set(Calendar.MINUTE, 0);
        // Created before syncAfterLogIn, so the download includes it.
        int id = createEvent("Band Practice", day);
        syncAfterLogIn();

        EventViewActivity2 view = start(EventViewActivity2.class,
                new Intent(context(), EventViewActivity2.class).putExtra("eventId", id));
        view.findViewById(R.id.Edit).performClick();
        // follow checks the Edit button started AddEventActivity2 and builds it with that intent.
        AddEventActivity2 edit = follow(view, AddEventActivity2.class);
        assertEquals("Edit Event", text(edit, R.id.mdi_title));
        assertEquals("Band Practice", ((EditText) edit.findViewById(R.id.Event_Title)).getText().toString());
        assertEquals("06:00 PM", text(edit, R.id.StartTime));

        ((EditText) edit.findViewById(R.id.Event_Title)).setText("Band Rehearsal");
        edit.findViewById(R.id.save_btn).performClick();
        waitForBackground();
        EventViewActivity2 shown = follow(edit, EventViewActivity2.class);
        assertEquals("Band Rehearsal", text(shown, R.id.title));
        assertEquals("Band Rehearsal", ((EventXmlData) PokitPalApi.getEvent(context(),
                SharedPrefMgr.getString(context(), "sessionID"), id).getData()).getEventName());
        // The rename must reach both the server and the local table.
        assertEquals("Band Rehearsal", ((EventXmlData) new EventsDb(context()).getData(id).getData()).getEventName());
    }

    @Test
    public void deletesMyEventAndReturnsToTheMonth() {
        logInToDashboard();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 4);
        int id = createEvent("Dentist", day);
        syncAfterLogIn();

        AddEventActivity2 edit = start(AddEventActivity2.class,
                new Intent(context(), AddEventActivity2.class).putExtra("eventId", id));
        // Opened by eventId, the delete wrapper must be visible.
        assertEquals(android.view.View.VISIBLE, edit.findViewById(R.id.llyDeleteWrapper).getVisibility());
        edit.findViewById(R.id.remove_btn).performClick();
        waitForBackground();

        assertEquals("Event Deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(new EventsDb(context()).isExisting(id));
        // A false status means the server no longer returns the event.
        assertFalse(PokitPalApi.getEvent(context(), SharedPrefMgr.getString(context(), "sessionID"), id).getStatus());
        // Services and activities are recorded separately, so these two checks do not depend on
        // which was started first.
        assertEquals(DownloadEventsService.class.getName(),
                shadowOf(edit).getNextStartedService().getComponent().getClassName());
        assertEquals(DiaryMonthActivity4.class.getName(),
                shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the screen as the day view's Add Event does for that day. */
    private static AddEventActivity2 openOn(Calendar day) {
        // Month goes in 0-based as Calendar gives it; hour 10 and minute 0 set the default start.
        return start(AddEventActivity2.class, new Intent(context(), AddEventActivity2.class)
                .putExtra("intDay", day.get(Calendar.DAY_OF_MONTH)).putExtra("intMonth", day.get(Calendar.MONTH))
                .putExtra("intYear", day.get(Calendar.YEAR)).putExtra("intHour", 10).putExtra("intMinute", 0));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
