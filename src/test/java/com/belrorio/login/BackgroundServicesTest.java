/*
 * Exercises three parts that have no screen by calling them directly. The receivers get hand-built
 * intents carrying a GPS Location. The tracking service is built and its intent is handled on the
 * test thread through Robolectric. The crash reporter is fed a silent exception. Results are read
 * from shared preferences, the static Session and the test server's request log, which is scanned
 * for an entry prefix with the last match kept.
 */
package com.belrorio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.belrorio.login.pokitapiinterface.Session;
import com.belrorio.login.utils.AppTrackingService;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.utils.receivers.LocationChangedReceiver;
import com.belrorio.login.utils.receivers.PassiveLocationChangedReceiver;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The parts without a screen: the location receivers store the fixes they are handed, the
 * tracking service sends the stored record, and a crash report reaches the server through the
 * app's ACRA sender.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest extends AppTestCase {

    @Test
    public void theLocationReceiversStoreTheirFixes() {
        // The two fixes are far apart, so a coordinate stored by the second receiver cannot be
        // left over from the first.
        Location active = fix(-33.8705, 151.2070);
        new LocationChangedReceiver().onReceive(context(), new Intent(context(), LocationChangedReceiver.class)
                .putExtra(LocationManager.KEY_LOCATION_CHANGED, active));
        // The 1e-9 tolerance compares the stored double without demanding bit-exact equality.
        assertEquals(-33.8705, SharedPrefMgr.getDouble(context(), "currentLatitude"), 1e-9);
        // assertSame checks that the Session holds the very Location object handed to the
        // receiver.
        assertSame(active, Session.getCurrentLocation());

        Location passive = fix(51.5074, -0.1278);
        new PassiveLocationChangedReceiver().onReceive(context(), new Intent(context(), PassiveLocationChangedReceiver.class)
                .putExtra(LocationManager.KEY_LOCATION_CHANGED, passive));
        // Longitude is checked here and latitude above, so between them both preference keys are
        // covered.
        assertEquals(-0.1278, SharedPrefMgr.getDouble(context(), "currentLongitude"), 1e-9);
        assertSame(passive, Session.getCurrentLocation());
    }

    @Test
    public void theTrackingServiceSendsTheStoredRecordAndClearsIt() {
        // A real login yields a live session id, which is then copied into the tracking record
        // that the service sends.
        register(EMAIL, PASSWORD);
        logIn(start(LoginActivity2.class, new Intent(context(), LoginActivity2.class)), EMAIL, PASSWORD);
        SharedPrefMgr.setString(context(), "appTrackSessionId", SharedPrefMgr.getString(context(), "sessionID"));
        SharedPrefMgr.setString(context(), "appTrackOpenType", "A");
        SharedPrefMgr.setString(context(), "appTrackOpenDateTime", "2024-05-06 10:00:00");
        SharedPrefMgr.setInt(context(), "appTrackMapCount", 2);

        // handleIntent runs the service's work synchronously, so its request is already in the
        // server log when the call returns.
        Robolectric.buildIntentService(AppTrackingService.class, new Intent(context(), AppTrackingService.class))
                .create().handleIntent();

        // The last log entry with the prefix is kept, since it belongs to this test's send.
        String track = null;
        for (String entry : server.log())
            if (entry.startsWith("track by "))
                track = entry;
        // The entry names the user's email, then carries the stored open type, open time and map
        // count as key=value pairs.
        assertTrue(track, track.startsWith("track by " + EMAIL) && track.contains("open_type=A")
                && track.contains("open_dt=2024-05-06 10:00:00") && track.contains("map_count=2"));
        // After sending, the service resets the map count to 0 and clears the stored tracking
        // session id.
        assertEquals(0, SharedPrefMgr.getInt(context(), "appTrackMapCount"));
        assertEquals("", SharedPrefMgr.getString(context(), "appTrackSessionId"));
    }

    @Test
    public void aCrashReportReachesTheServer() throws Exception {
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("a test crash"));
        // ACRA sends on its own worker thread, so each thread of class org.acra.SendWorker is
        // joined before the log is read.
        for (Thread sender : Thread.getAllStackTraces().keySet())
            if (sender.getClass().getName().equals("org.acra.SendWorker"))
                sender.join();
        String report = null;
        for (String entry : server.log())
            if (entry.startsWith("crash report: "))
                report = entry;
        // The report must carry the exception's message and the fixed text that the app's sender
        // adds.
        assertTrue(report, report.startsWith("crash report: ") && report.contains("a test crash")
                && report.contains("PokitPal Crash Reports via ACRA php=Setup by Sam"));
    }

    /**
     * Builds a GPS-provider Location with only latitude and longitude set.
     */
    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }
}
