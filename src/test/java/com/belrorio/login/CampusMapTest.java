/*
 * Opens the campus map two ways. The first goes through the About screen's campus-map button to
 * EventMapActivity for my campus. The second starts EventMapActivity with extras built from a
 * campus that the server lists. The first path checks the MapView's single SitesOverlay of pins,
 * the search box that narrows it, and a touch on a marker that raises a dialog and then the pin
 * details screen. The second checks that a picture-type campus loads its map file in a WebView
 * while the MapView is hidden.
 */
package com.belrorio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.xml.CampusXmlData;
import com.google.android.maps.MapView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The campus map from About: my campus's pins on the map, finding one by name, and its details
 * from a tap on its marker; and a campus whose map is a picture.
 */
@RunWith(RobolectricTestRunner.class)
public class CampusMapTest extends AppTestCase {

    /**
     * Casts the view to TextView and returns its text as a String.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Sends a down and then an up at the same point 50 ms apart, forming a short tap on the map.
     */
    private static void tap(MapView map, Point at) {
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
    }

    @Test
    public void showsMyCampusPinsFindsOneAndShowsItsDetails() {
        DashboardActivity3 dashboard = logInToDashboard();
        dashboard.findViewById(R.id.dashboard_imgAbout).performClick();
        AboutUsActivity about = follow(dashboard, AboutUsActivity.class);
        about.findViewById(R.id.btn_about_us_campus_map).performClick();
        waitForBackground();
        EventMapActivity campusMap = follow(about, EventMapActivity.class);

        assertEquals("Harbour City Campus", text(campusMap.findViewById(R.id.txtLinks)));
        MapView map = (MapView) campusMap.findViewById(R.id.mapView1);
        assertEquals(View.VISIBLE, map.getVisibility());
        // One overlay holds all seven pins of the seeded campus.
        assertEquals(1, map.getOverlays().size());
        assertEquals(7, ((SitesOverlay) map.getOverlays().get(0)).size());

        ((EditText) campusMap.findViewById(R.id.EditText01)).setText("lib");
        // Setting the text "lib" is enough to show the result list, with its single match Library.
        ListView found = (ListView) campusMap.findViewById(R.id.lvSearchResults);
        assertEquals(View.VISIBLE, found.getVisibility());
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("Library", text(found.getAdapter().getView(0, null, found).findViewById(R.id.txtCampusName)));
        // Choosing the result replaces the overlay with one holding only that pin.
        shadowOf(found).performItemClick(0);
        assertEquals(View.VISIBLE, map.getVisibility());
        SitesOverlay library = (SitesOverlay) map.getOverlays().get(0);
        assertEquals(1, library.size());

        // The marker's map point is projected to screen pixels, and the tap is sent one pixel up
        // and to the left of it.
        Point marker = map.getProjection().toPixels(library.createItem(0).getPoint(), null);
        tap(map, new Point(marker.x - 1, marker.y - 1));
        AlertDialog pin = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Library", shadowOf(pin).getTitle().toString());
        assertEquals("Building A", shadowOf(pin).getMessage().toString());
        // Idling the main looper runs any queued work from the click before the started screen is
        // read.
        pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PinInfoActivity details = follow(campusMap, PinInfoActivity.class);
        assertEquals("Library", text(details.findViewById(R.id.pin_title)));
        assertEquals("Building A", text(details.findViewById(R.id.pinSec_title)));
        assertEquals("Four floors of books, quiet rooms and printers.", text(details.findViewById(R.id.pin_description)));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void showsACampusMapPicture() {
        logInToDashboard();
        // Campus 1002 is taken from the server's list, so the extras come from its own map option,
        // coordinates, name and map file.
        CampusXmlData parkside = null;
        for (CampusXmlData c : (List<CampusXmlData>) PokitPalApi.getCampuses(context()).getData())
            if (c.getCampusId() == 1002)
                parkside = c;
        // the extras AboutUsActivity.gotoCampusMap sends for a campus
        Intent intent = new Intent(context(), EventMapActivity.class).putExtra("campusID", 1002)
                .putExtra("campusMapOption", parkside.getCampusMapOption())
                .putExtra("latitude", parkside.getCampusLatitude()).putExtra("longitude", parkside.getCampusLongitude())
                .putExtra("title", parkside.getCampusName()).putExtra("campusmapurl", parkside.getCampusMapFile());
        EventMapActivity campusMap = start(EventMapActivity.class, intent);

        assertEquals("Parkside Campus", text(campusMap.findViewById(R.id.txtLinks)));
        WebView picture = (WebView) campusMap.findViewById(R.id.webView1);
        assertEquals(View.VISIBLE, picture.getVisibility());
        // A picture-type map shows the WebView and hides the MapView.
        assertEquals(View.GONE, campusMap.findViewById(R.id.mapView1).getVisibility());
        // The map file is a full URL ending in the campus's png, and the WebView's last load is
        // exactly that URL.
        assertTrue(parkside.getCampusMapFile().endsWith("/files/campus-1002.png"));
        assertEquals(parkside.getCampusMapFile(), shadowOf(picture).getLastLoadedUrl());
    }
}
