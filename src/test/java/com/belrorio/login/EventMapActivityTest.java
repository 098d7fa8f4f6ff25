package com.belrorio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * An event on the map from the event's screen: the map centred on the event with its marker; an event
 * with only an address is placed by the server's geocoder.
 */
@RunWith(RobolectricTestRunner.class)
public class EventMapActivityTest extends AppTestCase {

    @Test
    public void showsTheEventOnTheMap() {
        logInToDashboard();
        syncAfterLogIn();
        // The seeded Welcome Week Fair is on the Main Lawn at -33.8712, 151.2065.
        EventViewActivity2 event = start(EventViewActivity2.class,
                new Intent(context(), EventViewActivity2.class).putExtra("eventId", 2001));
        event.findViewById(R.id.View_Map).performClick();
        EventMapActivity map = follow(event, EventMapActivity.class);

        assertEquals(-33.8712, map.getIntent().getDoubleExtra("latitude", 0), 1e-5);
        assertEquals(151.2065, map.getIntent().getDoubleExtra("longitude", 0), 1e-5);
        assertEquals("Event Map", ((TextView) map.findViewById(R.id.txtLinks)).getText().toString());
        MapView mapView = (MapView) map.findViewById(R.id.mapView1);
        assertEquals(View.VISIBLE, mapView.getVisibility());
        assertEquals(View.GONE, map.findViewById(R.id.webView1).getVisibility());
        assertEquals(1, mapView.getOverlays().size());
        assertTrue(mapView.getOverlays().get(0) instanceof Marker);
        assertEquals(-33871200, mapView.getMapCenter().getLatitudeE6(), 10);
        assertEquals(151206500, mapView.getMapCenter().getLongitudeE6(), 10);
    }

    @Test
    public void geocodesAnEventWithOnlyAnAddress() {
        logInToDashboard();
        syncAfterLogIn();
        // The Chess Tournament is at the Student Centre, a campus pin at -33.8706, 151.2076.
        EventViewActivity2 event = start(EventViewActivity2.class,
                new Intent(context(), EventViewActivity2.class).putExtra("eventId", 2005));
        event.findViewById(R.id.View_Map).performClick();
        waitForBackground();
        MapView mapView = (MapView) follow(event, EventMapActivity.class).findViewById(R.id.mapView1);
        assertEquals(-33870600, mapView.getMapCenter().getLatitudeE6(), 10);
        assertEquals(151207600, mapView.getMapCenter().getLongitudeE6(), 10);

        // The Careers Expo's Great Hall is no place the server knows.
        event = start(EventViewActivity2.class, new Intent(context(), EventViewActivity2.class).putExtra("eventId", 2002));
        event.findViewById(R.id.View_Map).performClick();
        waitForBackground();
        assertEquals("No coordinates present for this event", ShadowToast.getTextOfLatestToast());
    }
}
