/*
 * Logs in, syncs and opens What's on, then checks the news titles in order and the date and text
 * columns of the first two rows. It then types into the search field and checks that the search
 * list replaces the news list, and that clearing the field brings the news list back. Expected
 * dates are computed from today's date, so the test does not depend on the day it runs.
 */
package com.belrorio.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What's on: the news of my calendars, newest first, and searching it by title.
 */
@RunWith(RobolectricTestRunner.class)
public class WhatsOnActivityTest extends AppTestCase {

    /**
     * Builds the row's view from the adapter instead of reading the list's children, and trims the
     * text, because the row texts may carry surrounding spaces.
     */
    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString().trim();
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.add(text(list, i, R.id.txtTitle));
        return titles;
    }

    /**
     * Shifts today by fromToday days and formats the result in English. For example, -1 with
     * "EEEE" gives yesterday's weekday name and 2 with "d" gives the day of the month two days
     * from now.
     */
    private static String day(int fromToday, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(c.getTime());
    }

    @Test
    public void showsTheNewsOfMyCalendarsAndSearchesIt() {
        DashboardActivity3 dashboard = logInToDashboard();
        syncAfterLogIn();
        dashboard.findViewById(R.id.dashboard_imgWhatsOn).performClick();
        WhatsOnActivity whatsOn = follow(dashboard, WhatsOnActivity.class);

        ListView news = (ListView) whatsOn.findViewById(R.id.lstNews);
        assertEquals(Arrays.asList("Welcome back!", "Welcome Week Fair this week", "Coffee deal for students"),
                titles(news));
        // plain news is dated when it was posted, event news by its event
        assertEquals(day(-1, "EEEE"), text(news, 0, R.id.txtDay));
        assertEquals(day(-1, "d"), text(news, 0, R.id.txtDate));
        assertEquals(day(-1, "MMMM"), text(news, 0, R.id.txtMonth));
        assertEquals(day(2, "EEEE"), text(news, 1, R.id.txtDay));
        assertEquals(day(2, "d"), text(news, 1, R.id.txtDate));
        assertEquals("Over 80 clubs will be on the Main Lawn. Come and sign up.", text(news, 1, R.id.txtContent));

        ((EditText) whatsOn.findViewById(R.id.searchText)).setText("COFFEE");
        assertEquals(View.VISIBLE, whatsOn.findViewById(R.id.viewPart2).getVisibility());
        assertEquals(Arrays.asList("Coffee deal for students"),
                titles((ListView) whatsOn.findViewById(R.id.lstSearchNews)));
        ((EditText) whatsOn.findViewById(R.id.searchText)).setText("");
        assertEquals(View.VISIBLE, whatsOn.findViewById(R.id.viewPart1).getVisibility());
    }
}
