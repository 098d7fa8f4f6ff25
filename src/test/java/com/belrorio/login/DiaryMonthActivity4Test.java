/*
 * Drives DiaryMonthActivity4, opened from the dashboard tile, and inspects its month grid through
 * the caldroid fragment's views. Dates come from the current clock so the tests hold on any day:
 * the grid starts on the current month, moveTo advances it while keeping a running count of months
 * shown, day finds a day's cell, and background reads its colour for comparison with MARKED. Other
 * tests cover the search box swapping the grid for a results list, and opening while the download
 * service is reported as running.
 */
package com.belrorio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrorio.login.utils.DownloadEventsService;
import com.belrorio.login.utils.SharedPrefMgr;
import com.roomorama.caldroid.l;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * The month diary reached from the dashboard: marked days (on opening too), moving months,
 * opening a day, and searching the events around the month.
 */
@RunWith(RobolectricTestRunner.class)
public class DiaryMonthActivity4Test extends AppTestCase {

    /** The background the month grid gives a day passed to its mark call. */
    private static final int MARKED = 0xFFB9E3B0;

    /**
     * Checks marks in three places: the seeded fair, a day 31 that exists only in some months, and
     * a month loaded later from the server; it then opens the last of these by tapping it.
     */
    @Test
    public void marksDaysWithEventsAcrossMonthsAndOpensTheTappedDay() {
        DashboardActivity3 dashboard = logInToDashboard();
        // The seeded Welcome Week Fair is two days from now.
        Calendar today = Calendar.getInstance();
        // Two days from now may fall in the next month or year, so months(today, fair) is 0 or 1.
        Calendar fair = Calendar.getInstance();
        fair.add(Calendar.DAY_OF_MONTH, 2);
        // Then day 31 of the first month from there that has 31 days and a shorter month after it.
        Calendar monthEnd = Calendar.getInstance();
        // The search starts at the fair's month so moveTo only has to go forward. Example: today
        // the 10th of April, fair the 12th, so 0 moves; April has 30 days, May has 31 and June 30,
        // so monthEndMoves ends at 1.
        int monthEndMoves = months(today, fair);
        while (true) {
            // A month index past 11 rolls into the next year because Calendar is lenient; day 1
            // keeps the date valid in every month while the length is tested.
            monthEnd.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + monthEndMoves, 1, 10, 0, 0);
            Calendar next = (Calendar) monthEnd.clone();
            next.add(Calendar.MONTH, 1);
            // The current month is skipped when today is already its 31st. Example: July and
            // August both have 31 days, so July fails; August then September (30) passes.
            if (monthEnd.getActualMaximum(Calendar.DAY_OF_MONTH) == 31
                    && next.getActualMaximum(Calendar.DAY_OF_MONTH) < 31
                    && !(monthEndMoves == 0 && today.get(Calendar.DAY_OF_MONTH) == 31)) {
                break;
            }
            monthEndMoves++;
        }
        // Day 31 is set only after the loop, once the chosen month is known to have 31 days.
        monthEnd.set(Calendar.DAY_OF_MONTH, 31);
        createEvent("Month End Party", monthEnd);

        dashboard.findViewById(R.id.dashboard_imgDiary).performClick();
        DiaryMonthActivity4 diary = follow(dashboard, DiaryMonthActivity4.class);

        // shown counts months already advanced; each moveTo returns the new count for the next
        // call, so targets must not go down.
        int shown = 0;
        shown = moveTo(diary, shown, months(today, fair));
        assertEquals(MARKED, background(day(diary, fair.get(Calendar.DAY_OF_MONTH))));

        shown = moveTo(diary, shown, monthEndMoves);
        assertEquals(MARKED, background(day(diary, 31)));

        // Moving to the month after the first load's window loads it from the server and marks it.
        String[] noEvents = SharedPrefMgr.getString(diary, "startDateWithNoEvents").split("-");
        // startDateWithNoEvents is read as year-month-day with a 1-based month, hence the -1;
        // clear() zeroes every field first so no seconds or milliseconds carry over.
        Calendar later = Calendar.getInstance();
        later.clear();
        later.set(Integer.parseInt(noEvents[0]), Integer.parseInt(noEvents[1]) - 1, Integer.parseInt(noEvents[2]), 9, 0);
        createEvent("Later Lecture", later);
        // Months from today to that date. Example: the stored year one above today's, stored month
        // 2, today in November (index 10): 12 + 2 - 1 - 10 = 3.
        int loadMonth = (Integer.parseInt(noEvents[0]) - today.get(Calendar.YEAR)) * 12
                + Integer.parseInt(noEvents[1]) - 1 - today.get(Calendar.MONTH);
        // The first move reaches the month that triggers the load; the second may move zero months
        // when later lies in that same month.
        shown = moveTo(diary, shown, loadMonth);
        shown = moveTo(diary, shown, months(today, later));
        assertEquals(MARKED, background(day(diary, later.get(Calendar.DAY_OF_MONTH))));

        // Tapping the cell starts DiaryDayActivity; its month extra is the 0-based Calendar.MONTH
        // value.
        day(diary, later.get(Calendar.DAY_OF_MONTH)).performClick();
        Intent dayIntent = shadowOf(diary).getNextStartedActivity();
        assertEquals(DiaryDayActivity.class.getName(), dayIntent.getComponent().getClassName());
        assertEquals(later.get(Calendar.DAY_OF_MONTH), dayIntent.getIntExtra("intDay", -1));
        assertEquals(later.get(Calendar.MONTH), dayIntent.getIntExtra("intMonth", -1));
        assertEquals(later.get(Calendar.YEAR), dayIntent.getIntExtra("intYear", -1));
    }

    @Test
    public void marksTheStoredEventsOfTheMonthOnOpening() {
        DashboardActivity3 dashboard = logInToDashboard();
        Calendar day = Calendar.getInstance();
        // Day 1, or day 2 when today is the 1st, keeps the event in the current month so the grid
        // needs no moves.
        day.set(Calendar.DAY_OF_MONTH, day.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        createEvent("Orientation", day);
        syncAfterLogIn();
        dashboard.findViewById(R.id.dashboard_imgDiary).performClick();
        DiaryMonthActivity4 diary = follow(dashboard, DiaryMonthActivity4.class);
        assertEquals(MARKED, background(day(diary, day.get(Calendar.DAY_OF_MONTH))));
    }

    @Test
    public void searchFindsMyEventsAroundTheMonthAndOpensOne() {
        DashboardActivity3 dashboard = logInToDashboard();
        syncAfterLogIn();
        dashboard.findViewById(R.id.dashboard_imgDiary).performClick();
        DiaryMonthActivity4 diary = follow(dashboard, DiaryMonthActivity4.class);

        ((EditText) diary.findViewById(R.id.search_text)).setText("WORKSHOP");
        // Any text in the search box hides calendar1 and shows the results list; "WORKSHOP"
        // matching "Study Skills Workshop" shows the match ignores case.
        ListView results = (ListView) diary.findViewById(R.id.lstViewEventsSearched);
        assertEquals(View.GONE, diary.findViewById(R.id.calendar1).getVisibility());
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(1, results.getAdapter().getCount());
        @SuppressWarnings("unchecked")
        HashMap<String, String> row = (HashMap<String, String>) results.getAdapter().getItem(0);
        assertEquals("Study Skills Workshop", row.get("txtEventName"));
        assertEquals("01:00 PM", row.get("txtStartTime"));

        // Tapping a result opens EventViewActivity2 with the event's id, 2003 for this row.
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        Intent open = shadowOf(diary).getNextStartedActivity();
        assertEquals(EventViewActivity2.class.getName(), open.getComponent().getClassName());
        assertEquals(2003, open.getIntExtra("eventId", -1));

        ((EditText) diary.findViewById(R.id.search_text)).setText("");
        // Emptying the search text brings the month grid back.
        assertEquals(View.VISIBLE, diary.findViewById(R.id.calendar1).getVisibility());
    }

    @Test
    public void opensWhileTheDownloadRunsAndListsTheMonthOnceItEnds() throws InterruptedException {
        DashboardActivity3 dashboard = logInToDashboard();
        syncAfterLogIn();
        // The download service shows as running for 3 s more.
        ActivityManager.RunningServiceInfo download = new ActivityManager.RunningServiceInfo();
        // A single RunningServiceInfo naming DownloadEventsService makes the shadow report the
        // service as running.
        download.service = new ComponentName(context(), DownloadEventsService.class);
        final ShadowActivityManager services = shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE));
        services.setServices(Collections.singletonList(download));
        // After 3000 ms this thread empties the service list; services is final so the anonymous
        // Runnable can capture it.
        Thread downloadEnds = new Thread(new Runnable() {
            public void run() {
                try {
                    // An interrupt ends the sleep early and the list is still cleared.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                }
                services.setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
            }
        });
        downloadEnds.start();
        dashboard.findViewById(R.id.dashboard_imgDiary).performClick();
        ActivityController<DiaryMonthActivity4> opening = Robolectric.buildActivity(DiaryMonthActivity4.class,
                shadowOf(dashboard).getNextStartedActivity());
        // Only create() runs here; isAlive is checked right after, so create must return before
        // the 3 s thread clears the list.
        opening.create();
        assertTrue("onCreate waited for the download", downloadEnds.isAlive());
        // The rest of the lifecycle runs while the service still shows as running.
        DiaryMonthActivity4 diary = opening.start().postCreate(null).resume().visible().get();

        // The wait polls once a second, then loads the list.
        downloadEnds.join();
        // The 1100 ms sleep outlasts one poll interval after the list is cleared;
        // waitForBackground then lets the list load finish.
        Thread.sleep(1100);
        waitForBackground();
        ListView events = (ListView) diary.findViewById(R.id.lstViewEvents);
        boolean listed = false;
        // ORs over every row, so the event may sit at any position.
        for (int i = 0; i < events.getAdapter().getCount(); i++) {
            listed |= "Study Skills Workshop".equals(((HashMap<?, ?>) events.getAdapter().getItem(i)).get("txtEventName"));
        }
        assertTrue(listed);
    }

    /**
     * Whole calendar months between the two dates, ignoring days. Example: November to the
     * following February is 12 + 1 - 10 = 3.
     */
    private static int months(Calendar from, Calendar to) {
        return (to.get(Calendar.YEAR) - from.get(Calendar.YEAR)) * 12 + to.get(Calendar.MONTH) - from.get(Calendar.MONTH);
    }

    /** Presses the grid's arrow until it shows the month that many months from now. */
    private static int moveTo(DiaryMonthActivity4 diary, int shown, int target) {
        // Nothing is pressed when shown is already at or past target; waitForBackground after each
        // press lets any load for the new month finish before the next.
        for (; shown < target; shown++) {
            diary.caldroidFragment.b().performClick();
            waitForBackground();
        }
        return shown;
    }

    /** The grid cell of that day of the month shown. */
    private static TextView day(DiaryMonthActivity4 diary, int dayOfMonth) {
        // Searches the whole fragment view and fails the test when no cell matches.
        TextView cell = find(diary.caldroidFragment.getView(), String.valueOf(dayOfMonth));
        assertNotNull("no cell for day " + dayOfMonth, cell);
        return cell;
    }

    /**
     * Depth-first search returning the first match. Only a clickable leaf TextView whose text
     * equals the day number and whose text colour equals l.a matches, so cells with the same
     * number but another colour are passed over.
     */
    private static TextView find(View view, String text) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        } else if (view instanceof TextView && view.isClickable() && text.equals(((TextView) view).getText().toString())
                && ((TextView) view).getCurrentTextColor() == l.a) {
            return (TextView) view;
        }
        return null;
    }

    /**
     * The cast fails the test with a ClassCastException if a cell's background is not a
     * ColorDrawable.
     */
    private static int background(View cell) {
        return ((ColorDrawable) cell.getBackground()).getColor();
    }
}
