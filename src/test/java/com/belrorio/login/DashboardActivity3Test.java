/*
 * Logs in to reach DashboardActivity3 and checks what it starts and shows. After a normal login
 * the events download service is started, then run by hand, and each tile of the default layout is
 * tapped to check the target and extras of the intent it starts. With an apiURL naming "base", no
 * service starts and the base layout's two tiles both open JobsActivity with different headers.
 * With every location provider off, an enable-location dialog appears at login and again on the
 * offers tile, and its positive button opens location settings.
 */
package com.belrorio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.belrorio.login.utils.DownloadEventsService;
import com.belrorio.login.utils.SharedPrefMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The dashboard the launcher opens after a login: its tiles, the location prompt and the
 * first-login kick-off.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivity3Test extends AppTestCase {

    /**
     * Clicks a tile, takes the next started activity intent and fails unless its component class
     * is the expected one; the intent is returned so callers can check its extras. Each call
     * consumes one intent, so tiles are checked in the order they are tapped.
     */
    private static Intent tap(DashboardActivity3 dashboard, int tile, Class<?> expected) {
        dashboard.findViewById(tile).performClick();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void firstLoginStartsTheEventsDownloadAndEachTileOpensItsScreen() {
        DashboardActivity3 dashboard = logInToDashboard();
        // The shadow only records the service start; buildIntentService and handleIntent run it on
        // the test thread, and waitForBackground lets its work finish before hasRunDownloadEvents
        // is read.
        Intent service = shadowOf(dashboard).getNextStartedService();
        assertEquals(DownloadEventsService.class.getName(), service.getComponent().getClassName());
        assertFalse(SharedPrefMgr.getBool(context(), "FromLoginActivity"));
        Robolectric.buildIntentService(DownloadEventsService.class, service).create().handleIntent();
        waitForBackground();
        assertTrue(SharedPrefMgr.getBool(context(), "hasRunDownloadEvents"));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.dashboard_layoutDefault).getVisibility());

        assertTrue(tap(dashboard, R.id.dashboard_imgWhatsOn, WhatsOnActivity.class).getBooleanExtra("doRefresh", false));
        tap(dashboard, R.id.dashboard_imgDiary, DiaryMonthActivity4.class);
        assertEquals("noclick", tap(dashboard, R.id.dashboard_imgOffers, OffersListActivity4.class).getStringExtra("offer_choices"));
        tap(dashboard, R.id.dashboard_imgFaves, OffersListActivity4.class);
        assertTrue(SharedPrefMgr.getBool(context(), "fave_click"));
        tap(dashboard, R.id.dashboard_imgAbout, AboutUsActivity.class);
        // With aboutUsImgUrl1 set, the same about tile opens AboutUsActivity2 instead of
        // AboutUsActivity, as the two taps show; the URL points at the test server.
        SharedPrefMgr.setString(context(), "aboutUsImgUrl1", server.apiUrl() + "x.png");
        tap(dashboard, R.id.dashboard_imgAbout, AboutUsActivity2.class);
    }

    @Test
    public void baseBuildJobsAndVolunteerTilesOpenJobsAndBookings() {
        // the base build is the one whose apiURL names "base"; here it is only the URL's user part
        SharedPrefMgr.setString(context(), "apiURL", server.apiUrl().replace("http://", "http://base@"));
        DashboardActivity3 dashboard = logInToDashboard();
        // The base build starts no download service after login.
        assertNull(shadowOf(dashboard).getNextStartedService());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.dashboard_layoutBase).getVisibility());

        // Both tiles open JobsActivity; follow takes each started screen in turn, and only the
        // header text tells jobs from bookings.
        dashboard.findViewById(R.id.dashboard_imgJobs).performClick();
        JobsActivity jobs = follow(dashboard, JobsActivity.class);
        assertEquals("Search for Jobs", ((TextView) jobs.findViewById(R.id.tvjobsbookingsInfoHeader)).getText().toString());
        dashboard.findViewById(R.id.dashboard_imgVolunteer).performClick();
        JobsActivity bookings = follow(dashboard, JobsActivity.class);
        assertEquals("Bookings", ((TextView) bookings.findViewById(R.id.tvjobsbookingsInfoHeader)).getText().toString());
    }

    @Test
    public void locationOffAsksToTurnItOnAndKeepsOffersClosed() {
        // GPS and network are both turned off so no provider is enabled before login, which is
        // when the first prompt is expected.
        ShadowLocationManager location = shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE));
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        DashboardActivity3 dashboard = logInToDashboard();

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(dashboard.getString(R.string.enable_location), shadowOf(prompt).getMessage().toString());
        assertEquals(dashboard.getString(R.string.goto_settings), prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // Clearing the recorded dialogs makes the one read next come from the offers tap rather
        // than the login prompt.
        ShadowAlertDialog.reset();
        dashboard.findViewById(R.id.dashboard_imgOffers).performClick();
        // While location is off the offers tile starts no activity, only the prompt.
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(dashboard.getString(R.string.enable_location), shadowOf(prompt).getMessage().toString());

        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the button's click posted to the main looper, so the settings intent is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(dashboard).getNextStartedActivity().getAction());
    }
}
