/*
 * Checks where each nav-bar button of a BaseActivity screen leads, and how the Back key behaves.
 * It clicks views on a started screen and reads the intent that screen queued, without starting
 * the target. The third test switches to the base build by rewriting the stored apiURL before
 * login. That build uses its own nav-bar ids and sends the bail-out through the launcher.
 */
package com.belrorio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.belrorio.login.utils.SharedPrefMgr;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The nav bar of the BaseActivity screens (myOnClickMethod) and the double-Back bail-out.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityNavTest extends AppTestCase {

    /**
     * Clicks a nav item, asserts the target class of the launched intent and returns it.
     * getNextStartedActivity removes the intent from the queue, so each tap sees only the launch
     * its own click caused.
     */
    private static Intent tap(Activity screen, int navId, Class<?> expected) {
        screen.findViewById(navId).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Calls onKeyDown directly with a Back down event instead of dispatching the key through the
     * window.
     */
    private static void back(Activity screen) {
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void navBarOpensEachScreen() {
        DashboardActivity3 dashboard = logInToDashboard();
        dashboard.findViewById(R.id.AboutUsWrapper).performClick();
        AboutUsActivity about = follow(dashboard, AboutUsActivity.class);

        tap(about, R.id.NewsWrapper, WhatsOnActivity.class);
        tap(about, R.id.DiaryWrapper, DiaryMonthActivity4.class);
        tap(about, R.id.DiscountsWrapper, OffersListActivity4.class);
        // Discounts and Faves open the same list screen and differ only in stored flags: after
        // Discounts, offers_click reads false, and after Faves, fave_click reads true.
        assertFalse(SharedPrefMgr.getBool(context(), "offers_click"));
        tap(about, R.id.FaveWrapper, OffersListActivity4.class);
        assertTrue(SharedPrefMgr.getBool(context(), "fave_click"));
        // the About visit cached the gallery, so About now opens the gallery screen
        tap(about, R.id.MoreWrapper, AboutUsActivity2.class);
        tap(about, R.id.AboutUsWrapper, AboutUsActivity2.class);
        tap(about, R.id.ContactsWrapper, ContactUsActivity.class);
        tap(about, R.id.SettingsWrapper, PersonalActivity.class);
        // Help from the nav bar asks for no cancel button; the default of true makes a missing
        // extra fail the check.
        assertFalse(tap(about, R.id.HelpWrapper, HelpActivity.class).getBooleanExtra("isDisplayCancel", true));
        // Home launches the dashboard with CLEAR_TOP and finishes the current screen.
        Intent home = tap(about, R.id.imgLogoDashboard, DashboardActivity3.class);
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(about.isFinishing());
    }

    @Test
    public void twoBacksWithinTwoSecondsReturnToTheDashboard() {
        DashboardActivity3 dashboard = logInToDashboard();
        dashboard.findViewById(R.id.SettingsWrapper).performClick();
        PersonalActivity settings = follow(dashboard, PersonalActivity.class);

        // The first Back arms the bail-out. Idling 2100 ms passes the two-second window, so the
        // second Back only re-arms it and starts nothing. The third Back, within the window,
        // leaves.
        back(settings);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        back(settings);
        assertNull(shadowOf(settings).getNextStartedActivity());
        back(settings);

        Intent home = shadowOf(settings).getNextStartedActivity();
        assertEquals(DashboardActivity3.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The bail-out also sets FromDashBailOut to true in preferences.
        assertTrue(SharedPrefMgr.getBool(context(), "FromDashBailOut"));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void baseBuildNavBarAndBailOutThroughTheLauncher() {
        // the base build is the one whose apiURL names "base"; here it is only the URL's user part
        SharedPrefMgr.setString(context(), "apiURL", server.apiUrl().replace("http://", "http://base@"));
        DashboardActivity3 dashboard = logInToDashboard();
        dashboard.findViewById(R.id.dashboard_imgJobs).performClick();
        JobsActivity jobs = follow(dashboard, JobsActivity.class);

        tap(jobs, R.id.NewsWrapperBaseJobs, WhatsOnActivity.class);
        // Bookings and Jobs both reopen JobsActivity and are told apart by jobsBookingKey, 55 or
        // 66. The 0 default would fail either check.
        assertEquals(55, tap(jobs, R.id.BookingsWrapperBaseJobs, JobsActivity.class).getIntExtra("jobsBookingKey", 0));
        assertEquals(66, tap(jobs, R.id.JobsWrapperBaseJobs, JobsActivity.class).getIntExtra("jobsBookingKey", 0));
        tap(jobs, R.id.DiscountsWrapperBaseJobs, OffersListActivity4.class);
        tap(jobs, R.id.FavesWrapperBase, OffersListActivity4.class);
        tap(jobs, R.id.MoreWrapperBaseJobs, AboutUsActivity.class);
        tap(jobs, R.id.ContactsWrapperBase, ContactUsActivity.class);
        tap(jobs, R.id.SettingsWrapperBase, PersonalActivity.class);
        // In the base build, Help plays video index 0 instead of opening the help screen.
        assertEquals(0, tap(jobs, R.id.HelpWrapperBase, Video.class).getIntExtra("videoToPlay", -1));
        tap(jobs, R.id.imgLogoDashboardBaseJobs, DashboardActivity3.class);
        // The flag is reset so the check after the double Back shows that Back itself set it,
        // whatever earlier steps left.
        SharedPrefMgr.setBool(context(), "FromDashBailOut", false);

        // Two quick Backs in the base build start the launcher. The launcher clears
        // FromDashBailOut and goes on to the dashboard again.
        back(jobs);
        back(jobs);
        assertTrue(SharedPrefMgr.getBool(context(), "FromDashBailOut"));
        LoginActivity2 launcher = follow(jobs, LoginActivity2.class);
        assertFalse(SharedPrefMgr.getBool(context(), "FromDashBailOut"));
        follow(launcher, DashboardActivity3.class);
    }
}
