/*
 * Checks AddCalendarActivity's list against the calendars on the test server, in full and filtered
 * by the search box, and the extras its preview intent carries when a row is tapped. The activity
 * is built through an ActivityController so the test can later walk it through stop, restart and
 * resume, as when coming back from the preview, and check the filter and the row-to-id mapping
 * still hold.
 */
package com.belrorio.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Browsing all calendars, searching them by name, and opening one, also after coming back to the
 * list from a preview.
 */
@RunWith(RobolectricTestRunner.class)
public class AddCalendarActivityTest extends AppTestCase {

    /**
     * Asks the adapter for a fresh view per position, so the names come in adapter order whether
     * or not the ListView has laid out its rows.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtCalendarName))
                    .getText().toString());
        return names;
    }

    /**
     * The list is expected to filter on the text change; the wait lets any background filtering
     * and its UI update finish before the list is read.
     */
    private static void search(AddCalendarActivity browse, String text) {
        ((EditText) browse.findViewById(R.id.EditTextSearch)).setText(text);
        waitForBackground();
    }

    @Test
    public void listsSearchesAndOpensCalendars() {
        logInToDashboard();
        ActivityController<AddCalendarActivity> controller = Robolectric
                .buildActivity(AddCalendarActivity.class, new Intent(context(), AddCalendarActivity.class)).setup();
        // setup() runs create, start and resume; the wait lets the calendar download fill the
        // list.
        waitForBackground();
        AddCalendarActivity browse = controller.get();
        ListView list = (ListView) browse.findViewById(R.id.addCalendarListView);
        assertEquals(Arrays.asList("Campus Events", "Chess Club", "Music Society"), names(list));

        search(browse, "mu");
        assertEquals(Arrays.asList("Music Society"), names(list));
        // In the filtered list row 0 is Music Society, so the id 8 below shows positions map into
        // the filtered data, not the full list.
        shadowOf(list).performItemClick(0);
        Intent preview = shadowOf(browse).getNextStartedActivity();
        assertEquals(CalendarDetailActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("8", preview.getStringExtra("txtCalendarId"));
        assertEquals("Music Society", preview.getStringExtra("txtCalendarTitle"));
        assertEquals("Open mics, rehearsals and concerts", preview.getStringExtra("txtCalendarSumm"));
        assertEquals("AddCalendarActivity", preview.getStringExtra("requestingActivity"));

        // back from the preview the list reloads; the found calendar still shows and opens
        controller.pause().stop().restart().start().resume();
        waitForBackground();
        assertEquals(Arrays.asList("Music Society"), names(list));
        search(browse, "");
        assertEquals(Arrays.asList("Campus Events", "Chess Club", "Music Society"), names(list));
        // With the filter cleared, position 1 is Chess Club, whose id is 7.
        shadowOf(list).performItemClick(1);
        assertEquals("7", shadowOf(browse).getNextStartedActivity().getStringExtra("txtCalendarId"));
    }
}
