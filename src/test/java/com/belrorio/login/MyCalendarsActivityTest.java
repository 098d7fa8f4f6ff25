/*
 * Lists the two calendars stored by the sync after log-in and opens the first. The extras given to
 * CalendarDetailActivity carry the calendar id as a String, the requesting screen's name, the
 * creator and a created date, and the detail screen shows the same title and summary as the row.
 */
package com.belrorio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * My calendars: the calendars the sync after log-in stored, and one of them opened from the list.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCalendarsActivityTest extends AppTestCase {

    /**
     * Builds a new row view for each call, with no view to reuse, and reads one TextView from it.
     */
    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void listsMyCalendarsAndOpensOne() {
        logInToDashboard();
        syncAfterLogIn();
        MyCalendarsActivity calendars = start(MyCalendarsActivity.class, new Intent(context(), MyCalendarsActivity.class));

        ListView list = (ListView) calendars.findViewById(R.id.listMyCalendar);
        assertEquals(2, list.getCount());
        assertEquals("Campus Events", text(list, 0, R.id.createcal_calendartitle));
        assertEquals("What is on around campus", text(list, 0, R.id.createcal_calendariteminfo));
        assertEquals("My Calendar", text(list, 1, R.id.createcal_calendartitle));

        // Position 0, the Campus Events row, is the one opened.
        shadowOf(list).performItemClick(0);
        CalendarDetailActivity detail = follow(calendars, CalendarDetailActivity.class);
        assertEquals("5", detail.getIntent().getStringExtra("txtCalendarId"));
        assertEquals("MyCalendarActivity", detail.getIntent().getStringExtra("requestingActivity"));
        assertEquals("Student Services", detail.getIntent().getStringExtra("txtCreatedBy"));
        // Only the created date's presence is checked, not its value.
        assertNotNull(detail.getIntent().getStringExtra("txtCreatedDate"));
        assertEquals("Campus Events", ((TextView) detail.findViewById(R.id.txtCalendarTitle)).getText().toString());
        assertEquals("What is on around campus", ((TextView) detail.findViewById(R.id.txtCalendarSumm)).getText().toString());
    }
}
