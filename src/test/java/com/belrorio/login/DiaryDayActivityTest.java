package com.belrorio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * One day of the diary, as a tap on a day of the month opens it: its events, the days before and
 * after it across a new year, which of them repeat, and adding an event on the day shown.
 */
@RunWith(RobolectricTestRunner.class)
public class DiaryDayActivityTest extends AppTestCase {

    @Test
    public void showsTheDayStepsAcrossTheNewYearAndAddsAnEventThatDay() {
        logInToDashboard();
        // The first of January nearest to now, so the log-in sync stores its events.
        Calendar newYear = Calendar.getInstance();
        newYear.set(newYear.get(Calendar.YEAR) + (newYear.get(Calendar.MONTH) < 6 ? 0 : 1), Calendar.JANUARY, 1, 8, 30, 0);
        createEvent("New Year Swim", newYear);
        Calendar weekBefore = (Calendar) newYear.clone();
        weekBefore.add(Calendar.DAY_OF_MONTH, -7);
        createEvent("Study Group", weekBefore, newYear);
        syncAfterLogIn();

        int lastYear = newYear.get(Calendar.YEAR) - 1;
        DiaryDayActivity day = start(DiaryDayActivity.class, new Intent(context(), DiaryDayActivity.class)
                .putExtra("intDay", 31).putExtra("intMonth", Calendar.DECEMBER).putExtra("intYear", lastYear));
        assertEquals("31", ((TextView) day.findViewById(R.id.diaryDayDate)).getText().toString());
        assertEquals("Dec", ((TextView) day.findViewById(R.id.diaryDayMonth)).getText().toString());

        day.findViewById(R.id.nextbutton).performClick();
        waitForBackground();
        assertEquals("1", ((TextView) day.findViewById(R.id.diaryDayDate)).getText().toString());
        assertEquals("Jan", ((TextView) day.findViewById(R.id.diaryDayMonth)).getText().toString());
        ListView list = (ListView) day.findViewById(R.id.diarydayList);
        HashMap<?, ?> row = row(list, "New Year Swim");
        assertNotNull(row);
        assertEquals("08:30 AM", row.get("txtStartTime"));
        assertEquals("09:30 AM", row.get("txtEndTime"));
        // Only the repeating event's row shows the repeat icon.
        assertEquals(View.GONE, repeatIcon(list, "New Year Swim"));
        assertEquals(View.VISIBLE, repeatIcon(list, "Study Group"));

        day.findViewById(R.id.AddEventBtn).performClick();
        Intent add = shadowOf(day).getNextStartedActivity();
        assertEquals(AddEventActivity2.class.getName(), add.getComponent().getClassName());
        assertEquals(1, add.getIntExtra("intDay", -1));
        assertEquals(Calendar.JANUARY, add.getIntExtra("intMonth", -1));
        assertEquals(newYear.get(Calendar.YEAR), add.getIntExtra("intYear", -1));
        assertEquals(10, add.getIntExtra("intHour", -1));

        day.findViewById(R.id.prevbutton).performClick();
        waitForBackground();
        assertEquals("31", ((TextView) day.findViewById(R.id.diaryDayDate)).getText().toString());
        assertEquals("Dec", ((TextView) day.findViewById(R.id.diaryDayMonth)).getText().toString());
        assertNull(row(list, "New Year Swim"));
    }

    /** The visibility of the repeat icon on the row of the day's list with that event name. */
    private static int repeatIcon(ListView list, String name) {
        int position = position(list, name);
        assertTrue(name + " is listed", position >= 0);
        return list.getAdapter().getView(position, null, list).findViewById(R.id.imageView1).getVisibility();
    }

    /** The row of the day's list with that event name, or null. */
    private static HashMap<?, ?> row(ListView list, String name) {
        int position = position(list, name);
        return position < 0 ? null : (HashMap<?, ?>) list.getAdapter().getItem(position);
    }

    /** The position of the row of the day's list with that event name, or -1. */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((HashMap<?, ?>) list.getAdapter().getItem(i)).get("txtEventName"))) {
                return i;
            }
        }
        return -1;
    }
}
