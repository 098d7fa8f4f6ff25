/*
 * Runs DownloadEventsService after a login and checks what it leaves in the local databases and
 * shared preferences: offer categories, calendar ids, stored events, and the running and has-run
 * flags. One test points apiURL at an address nothing answers, to show the stored events survive a
 * failed download. Another sets isPokitPalOffers so that categories are fetched but no calendars
 * are stored. eventNames reads the stored event names back from EventsDb.
 */
package com.belrorio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belrorio.login.database.datasource.CalendarDb;
import com.belrorio.login.database.datasource.EventsDb;
import com.belrorio.login.database.datasource.OffersCategoryDb;
import com.belrorio.login.utils.DownloadEventsService;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.EventXmlData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The background sync the dashboard starts after log-in: offer categories, then the user's
 * calendars, then their events.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadEventsServiceTest extends AppTestCase {

    /**
     * getData returns an untyped value, hence the unchecked cast to a list of EventXmlData.
     */
    @SuppressWarnings("unchecked")
    private static List<String> eventNames() {
        List<String> names = new ArrayList<String>();
        for (EventXmlData e : (List<EventXmlData>) new EventsDb(context()).getAll().getData())
            names.add(e.getEventName());
        return names;
    }

    @Test
    public void fillsCategoriesCalendarsAndEventsAfterLogIn() {
        logInToDashboard();
        syncAfterLogIn();

        assertEquals(11, ((List<?>) new OffersCategoryDb(context()).getAll().getData()).size());
        // The calendar ids are kept in CalendarDb and in the calendarIds preference, as the same
        // comma-joined string.
        assertEquals("5,100", new CalendarDb(context()).getAllCalendarIds());
        assertEquals("5,100", SharedPrefMgr.getString(context(), "calendarIds"));
        List<String> events = eventNames();
        // Three events are stored; only two are checked by name.
        assertEquals(3, events.size());
        assertTrue(events.contains("Welcome Week Fair"));
        assertTrue(events.contains("Study Skills Workshop"));
        // The running flag is back to false once the sync ends, while hasRunDownloadEvents stays
        // true.
        assertFalse(SharedPrefMgr.getBool(context(), "isDownloadEventsServiceRunning"));
        assertTrue(SharedPrefMgr.getBool(context(), "hasRunDownloadEvents"));
    }

    @Test
    public void aFailedEventsDownloadKeepsTheStoredEvents() {
        logInToDashboard();
        syncAfterLogIn();
        assertEquals(3, eventNames().size());

        // The device is offline: nothing answers at the API address.
        SharedPrefMgr.setString(context(), "apiURL", "http://127.0.0.1:1/PokitPalApi/");
        // The service runs on the test thread against port 1 on loopback, so every request fails.
        Robolectric.buildIntentService(DownloadEventsService.class,
                new Intent(context(), DownloadEventsService.class)).create().handleIntent();
        waitForBackground();

        // The failed download leaves the events table with the same three events.
        assertFalse(new EventsDb(context()).isEmpty());
        assertEquals(3, eventNames().size());
        assertFalse(SharedPrefMgr.getBool(context(), "isDownloadEventsServiceRunning"));
    }

    @Test
    public void anOffersAppStopsAfterTheCategories() {
        logInToDashboard();
        // The flag is set after login and before the service runs; the empty CalendarDb below
        // shows no calendars were stored.
        SharedPrefMgr.setBool(context(), "isPokitPalOffers", true);
        Robolectric.buildIntentService(DownloadEventsService.class,
                new Intent(context(), DownloadEventsService.class)).create().handleIntent();
        waitForBackground();

        assertEquals(11, ((List<?>) new OffersCategoryDb(context()).getAll().getData()).size());
        assertTrue(new CalendarDb(context()).isEmpty());
        assertFalse(SharedPrefMgr.getBool(context(), "isDownloadEventsServiceRunning"));
    }
}
