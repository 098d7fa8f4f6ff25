/*
 * Works against the test server and the local calendar and event databases. Each test logs in and
 * reaches CalendarDetailActivity, either by tapping a list row or by starting it with the extras a
 * list would pass. It then presses subscribe or unsubscribe and waits for the background call.
 * Finally it checks the toast, the next started screen, the server's list of my calendars, the
 * local calendar ids, the stored events and the calendarIds preference.
 */
package com.belrorio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrorio.login.database.datasource.CalendarDb;
import com.belrorio.login.database.datasource.EventsDb;
import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.CalendarXmlData;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Previewing a calendar and subscribing to it from the browse list, and unsubscribing from one of
 * my calendars.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarDetailActivityTest extends AppTestCase {

    /**
     * Builds the row view through the adapter directly, with no recycled view, so a value is read
     * without laying out the list.
     */
    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Asks the server for this session's calendars; the unchecked cast relies on getData holding
     * CalendarXmlData items.
     */
    @SuppressWarnings("unchecked")
    private static boolean onServer(int calendarId) {
        for (CalendarXmlData c : (List<CalendarXmlData>) PokitPalApi
                .doListCalendars(context(), SharedPrefMgr.getString(context(), "sessionID")).getData())
            if (c.getCalendarId() == calendarId)
                return true;
        return false;
    }

    /**
     * The date range is wide enough to span any seeded event, and a true status is taken as the
     * calendar having stored events.
     */
    private static boolean hasEvents(int calendarId) {
        return new EventsDb(context()).getDataByDate("2000-01-01 00:00:00", "2100-01-01 00:00:00",
                String.valueOf(calendarId)).getStatus();
    }

    private static void assertBackToMyCalendars(CalendarDetailActivity detail) {
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(MyCalendarsActivity.class.getName(), next.getComponent().getClassName());
        // assertEquals on the whole flag set requires exactly CLEAR_TOP and SINGLE_TOP and no
        // other flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, next.getFlags());
    }

    @Test
    public void previewsACalendarAndSubscribes() {
        logInToDashboard();
        syncAfterLogIn();
        AddCalendarActivity browse = start(AddCalendarActivity.class, new Intent(context(), AddCalendarActivity.class));
        // Row 1 of the browse list is the Chess Club calendar in the seeded data.
        shadowOf((ListView) browse.findViewById(R.id.addCalendarListView)).performItemClick(1);
        CalendarDetailActivity preview = follow(browse, CalendarDetailActivity.class);

        assertEquals("Chess Club", ((TextView) preview.findViewById(R.id.txtCalendarTitle)).getText().toString());
        ListView events = (ListView) preview.findViewById(R.id.Cal_Event_List);
        assertEquals("Weekly Chess Night", text(events, 0, R.id.txtEventName));
        // The leading space is part of the formatted start time, so the expected string keeps it.
        assertEquals(" 6:00 PM", text(events, 0, R.id.txtStartTime));
        assertEquals("Student Centre, Room 4", text(events, 0, R.id.txtAddress));
        // Opened from the browse list, only the subscribe button is offered; the unsubscribe
        // button is GONE.
        assertEquals(View.GONE, preview.findViewById(R.id.btn_calendarProcess2).getVisibility());

        preview.findViewById(R.id.btn_calendarProcess).performClick();
        waitForBackground();
        assertEquals("Done!", ShadowToast.getTextOfLatestToast());
        assertBackToMyCalendars(preview);
        assertTrue(onServer(7));
        // Subscribing adds id 7 to the 5 and 100 already held, in the order shown.
        assertEquals("5,7,100", new CalendarDb(context()).getAllCalendarIds());
        assertTrue(hasEvents(7));
        // the news feed asks for the news of the new calendar too
        assertEquals("5,7,100", SharedPrefMgr.getString(context(), "calendarIds"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRefusedSubscribeFetchesNoEvents() {
        logInToDashboard();
        createEvent("Dentist", java.util.Calendar.getInstance());
        // An event is created first. The loop then picks the session's calendar whose private flag
        // is 1, the last one if several match.
        int mine = 0;
        for (CalendarXmlData c : (List<CalendarXmlData>) PokitPalApi
                .doListCalendars(context(), SharedPrefMgr.getString(context(), "sessionID")).getData())
            if (c.getCalendarPrivateFlag() == 1)
                mine = c.getCalendarId();
        // the server takes no subscription to a private calendar
        CalendarDetailActivity preview = start(CalendarDetailActivity.class, new Intent(context(), CalendarDetailActivity.class)
                .putExtra("txtCalendarId", String.valueOf(mine)).putExtra("requestingActivity", "AddCalendarActivity"));

        preview.findViewById(R.id.btn_calendarProcess).performClick();
        waitForBackground();
        // The refused subscribe shows this toast and starts no screen.
        assertEquals("Calendar not found.", ShadowToast.getTextOfLatestToast());
        assertFalse(hasEvents(mine));
        assertEquals(null, shadowOf(preview).getNextStartedActivity());
    }

    @Test
    public void unsubscribesFromOneOfMyCalendars() {
        logInToDashboard();
        // Subscribing through the API before the sync makes Chess Club one of my calendars without
        // going through the screens.
        PokitPalApi.doSubscribeCalendar(context(), SharedPrefMgr.getString(context(), "sessionID"), 7);
        syncAfterLogIn();
        MyCalendarsActivity calendars = start(MyCalendarsActivity.class, new Intent(context(), MyCalendarsActivity.class));
        ListView list = (ListView) calendars.findViewById(R.id.listMyCalendar);

        // the calendar every student gets cannot be left
        shadowOf(list).performItemClick(0);
        CalendarDetailActivity campus = follow(calendars, CalendarDetailActivity.class);
        // Neither subscribe nor unsubscribe is offered for row 0.
        assertEquals(View.GONE, campus.findViewById(R.id.btn_calendarProcess).getVisibility());
        assertEquals(View.GONE, campus.findViewById(R.id.btn_calendarProcess2).getVisibility());

        // Row 1 is Chess Club, subscribed above, so only the unsubscribe button shows and its
        // events are listed.
        shadowOf(list).performItemClick(1);
        CalendarDetailActivity chess = follow(calendars, CalendarDetailActivity.class);
        assertEquals("Chess Club", ((TextView) chess.findViewById(R.id.txtCalendarTitle)).getText().toString());
        assertEquals(View.GONE, chess.findViewById(R.id.btn_calendarProcess).getVisibility());
        assertEquals(View.VISIBLE, chess.findViewById(R.id.btn_calendarProcess2).getVisibility());
        assertTrue(((ListView) chess.findViewById(R.id.Cal_Event_List)).getCount() > 0);

        chess.findViewById(R.id.btn_calendarProcess2).performClick();
        waitForBackground();
        assertEquals("Done!", ShadowToast.getTextOfLatestToast());
        assertBackToMyCalendars(chess);
        assertFalse(onServer(7));
        // Unsubscribing removes 7 from the server, the local id list, the stored events and the
        // calendarIds preference.
        assertEquals("5,100", new CalendarDb(context()).getAllCalendarIds());
        assertFalse(hasEvents(7));
        assertEquals("5,100", SharedPrefMgr.getString(context(), "calendarIds"));
    }
}
