package com.belrorio.login;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import appserver.AppServer;

import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.utils.AES256Cipher;
import com.belrorio.login.utils.Config;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.CampusXmlData;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the app's tests share: a fresh replacement server per test with the app's apiURL,
 * crashReportsURL and geocodeURL pointed at it, waiting for the app's background work, following
 * the activities the app starts, and a user who registered and logged in through the launcher.
 */
public abstract class AppTestCase {
    protected static final String EMAIL = "student@example.com";
    protected static final String PASSWORD = "secret1";

    protected AppServer server;

    @Before
    public void startServer() throws Exception {
        server = AppServer.start(0);
        Config.loadConfig(context(), false);
        SharedPrefMgr.setString(context(), "apiURL", server.apiUrl());
        SharedPrefMgr.setString(context(), "crashReportsURL", server.apiUrl().replace("PokitPalApi/", "bugreports/report.php"));
        SharedPrefMgr.setString(context(), "geocodeURL", server.apiUrl().replace("PokitPalApi/", "maps/api/geocode/json"));
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // The app keeps its database helper and connection in static fields, which outlive the
        // test's application; the next test must open its own empty database.
        new com.belrorio.login.database.datasource.EventsDb(context()).close();
        java.lang.reflect.Field helper = com.belrorio.login.database.PokitpalDBHelper.class.getDeclaredField("mInstance");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the AsyncTask pool and the looper have stayed idle for a few polls. */
    protected static void waitForBackground() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        for (int i = 0; i < 600 && quiet < 3; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
                    || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
        }
    }

    /** Starts the activity that {@code from} started last, with its intent, and waits for its work. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started from " + from.getClass().getSimpleName(), next);
        assertTrue("started " + next.getComponent().getClassName(),
                expected.getName().equals(next.getComponent().getClassName()));
        T activity = Robolectric.buildActivity(expected, next).setup().get();
        waitForBackground();
        return activity;
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        waitForBackground();
        return activity;
    }

    /** Registers {@link #EMAIL} on the server at its first campus. */
    @SuppressWarnings("unchecked")
    protected static void register(String email, String password) {
        List<CampusXmlData> campuses = (List<CampusXmlData>) PokitPalApi.getCampuses(context()).getData();
        assertTrue(PokitPalApi.doRegister(context(), AES256Cipher.Encrypt(email), AES256Cipher.Encrypt(password),
                campuses.get(0).getCampusId(), "female", "07 March 1990", "", "", "", "").getStatus());
    }

    protected static void logIn(LoginActivity2 activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.editEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.edtPassword)).setText(password);
        activity.findViewById(R.id.ButtonLogin).performClick();
        waitForBackground();
    }

    /**
     * For a logged-in user, stores the server's offer and its locations in the offers tables (as
     * the list and the news store them) and opens it as a tap on its row does: its id in pref
     * "offerId", then OffersDetailsFRActivity3 hands it on to the offer screen.
     */
    @SuppressWarnings("unchecked")
    protected static OffersDialog3 openOffer(int offerId) {
        com.belrorio.login.xml.GetOffersXmlData offer = ((List<com.belrorio.login.xml.GetOffersXmlData>) PokitPalApi
                .getOffersByOfferId2(context(), SharedPrefMgr.getString(context(), "sessionID"), offerId).getData()).get(0);
        new com.belrorio.login.database.datasource.OffersDb(context()).create(offer);
        for (com.belrorio.login.xml.LocationIdXmlData id : offer.getLocations().getLocationIdXmlData())
            for (com.belrorio.login.xml.LocationXmlData location : id.getLocationXmlData())
                new com.belrorio.login.database.datasource.OffersLocationDb(context()).create(location, offerId);
        SharedPrefMgr.setInt(context(), "offerId", offerId);
        return follow(start(OffersDetailsFRActivity3.class, new Intent(context(), OffersDetailsFRActivity3.class)),
                OffersDialog3.class);
    }

    /**
     * Runs the DownloadEventsService the dashboard started after log-in (as the device would), so
     * the calendars and events tables are filled.
     */
    protected static void syncAfterLogIn() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("the dashboard started no service", started);
        Robolectric.buildIntentService(com.belrorio.login.utils.DownloadEventsService.class, started).create()
                .handleIntent();
        waitForBackground();
    }

    /** Creates an hour-long event in the logged-in user's own calendar on the server; returns its id. */
    protected static int createEvent(String name, java.util.Calendar start) {
        return createEvent(name, start, null);
    }

    /** As above, repeating every week up to the given day when that isn't null. */
    @SuppressWarnings("unchecked")
    protected static int createEvent(String name, java.util.Calendar start, java.util.Calendar weeklyUntil) {
        String session = SharedPrefMgr.getString(context(), "sessionID");
        com.belrorio.login.xml.EventXmlData event = new com.belrorio.login.xml.EventXmlData();
        for (com.belrorio.login.xml.CalendarXmlData c : (List<com.belrorio.login.xml.CalendarXmlData>) PokitPalApi
                .doListCalendars(context(), session).getData())
            if (c.getCalendarPrivateFlag() == 1)
                event.setEventCalendarId(c.getCalendarId());
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        event.setEventName(name);
        event.setEventContent("");
        event.setEventLocation("");
        event.setEventStartDateTime(format.format(start.getTime()));
        event.setEventEndDateTime(format.format(start.getTimeInMillis() + 3600000L));
        if (weeklyUntil != null) {
            event.setEventRecurringType("1");
            event.setEventRecurringFrequency("1");
            event.setEventRecurringEndDate(format.format(weeklyUntil.getTime()));
        }
        return ((com.belrorio.login.xml.EventIdXmlData) PokitPalApi.doCreateEvent(context(), session, event, weeklyUntil != null)
                .getData()).getEventId();
    }

    /**
     * Gives the device a GPS fix at the given place and clears the app's remembered one, as on a
     * fresh start; the dashboard then takes the fix from the LocationManager.
     */
    protected static void locateDeviceAt(double latitude, double longitude) {
        com.belrorio.login.pokitapiinterface.Session.setCurrentLocation(null);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
    }

    /** Registers a user, logs in on the launcher and returns the dashboard it opens. */
    protected DashboardActivity3 logInToDashboard() {
        register(EMAIL, PASSWORD);
        LoginActivity2 login = start(LoginActivity2.class, new Intent(context(), LoginActivity2.class));
        logIn(login, EMAIL, PASSWORD);
        return follow(login, DashboardActivity3.class);
    }
}
