/*
 * Checks EventViewActivity2 reached two ways: by tapping the first row of DiaryDayActivity on the
 * seeded fair's day, and started directly with the eventId of an event made by createEvent. Both
 * tests log in and sync first so the events exist. The first compares each detail label and the
 * single notes row; the second checks that start and end dates differ when an event runs past
 * midnight. Expected dates are formatted here from Calendars built off the current clock, so the
 * tests hold on whatever day they run.
 */
package com.belrorio.login;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An event's screen as a row of the diary's day view opens it: its details and its notes.
 */
@RunWith(RobolectricTestRunner.class)
public class EventViewActivity2Test extends AppTestCase {

    @Test
    public void showsTheEventWithItsNotes() {
        logInToDashboard();
        syncAfterLogIn();
        // The seeded Welcome Week Fair is two days from now, 10:00 to 14:00, with one news note.
        Calendar fair = Calendar.getInstance();
        fair.add(Calendar.DAY_OF_MONTH, 2);
        DiaryDayActivity day = start(DiaryDayActivity.class, new Intent(context(), DiaryDayActivity.class)
                .putExtra("intDay", fair.get(Calendar.DAY_OF_MONTH)).putExtra("intMonth", fair.get(Calendar.MONTH))
                .putExtra("intYear", fair.get(Calendar.YEAR)));
        ListView list = (ListView) day.findViewById(R.id.diarydayList);
        // The row's view is built fresh by the adapter; the test relies on the fair being the
        // first entry of that day's list.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        EventViewActivity2 view = follow(day, EventViewActivity2.class);

        assertEquals("Welcome Week Fair", text(view, R.id.title));
        assertEquals("Main Lawn", text(view, R.id.txtAddress));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(fair.getTime()), text(view, R.id.lblStartDate));
        assertEquals("10:00 AM", text(view, R.id.lblStartTime));
        assertEquals("02:00 PM", text(view, R.id.lblEndTime));
        assertEquals("Stalls from every club and society, free food and music.", text(view, R.id.txtDesc));
        // The Edit control is expected to be hidden for this seeded event.
        assertEquals(View.GONE, view.findViewById(R.id.Edit).getVisibility());

        // The note's expected time is two days ago at 09:00:00; milliseconds are left as they are
        // because the format stops at seconds.
        Calendar posted = Calendar.getInstance();
        posted.add(Calendar.DAY_OF_MONTH, -2);
        posted.set(Calendar.HOUR_OF_DAY, 9);
        posted.set(Calendar.MINUTE, 0);
        posted.set(Calendar.SECOND, 0);
        ViewGroup notes = (ViewGroup) view.findViewById(R.id.tblEventNotes);
        assertEquals(1, notes.getChildCount());
        TableRow note = (TableRow) notes.getChildAt(0);
        assertEquals("Over 80 clubs will be on the Main Lawn. Come and sign up.",
                ((TextView) note.getChildAt(0)).getText().toString());
        assertEquals(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(posted.getTime()),
                ((TextView) note.getChildAt(1)).getText().toString());
    }

    @Test
    public void showsTheEndDayAndTimeOfAnEventPastMidnight() {
        logInToDashboard();
        syncAfterLogIn();
        // An hour-long event from 23:30 ends at 00:30 the next day.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 3);
        start.set(Calendar.HOUR_OF_DAY, 23);
        start.set(Calendar.MINUTE, 30);
        start.set(Calendar.SECOND, 0);
        // createEvent returns the new event's id, which is the only extra the screen is started
        // with.
        int id = createEvent("Late Show", start);
        EventViewActivity2 view = start(EventViewActivity2.class,
                new Intent(context(), EventViewActivity2.class).putExtra("eventId", id));

        // Cloned so that adding the hour leaves start unchanged; 23:30 plus one hour rolls the
        // Calendar to 00:30 on the next day, so the expected end date is one day after the start
        // date.
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.HOUR_OF_DAY, 1);
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(start.getTime()), text(view, R.id.lblStartDate));
        assertEquals("11:30 PM", text(view, R.id.lblStartTime));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(end.getTime()), text(view, R.id.lblEndDate));
        // In 12-hour text, 00:30 is shown as 12:30 AM.
        assertEquals("12:30 AM", text(view, R.id.lblEndTime));
    }

    /**
     * Reads a TextView's current text by id, for comparing with a plain String.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
