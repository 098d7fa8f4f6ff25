/*
 * Tests the offers map opened from the offers list: which markers it places and how tapping them
 * leads to an offer. Markers are told apart only by their snippet prefix, "1_" for stored offers,
 * "2_" for city pins and "3_" for offers loaded near a city, as the counts here show. Both tests
 * end in viewDetails, which taps a marker, checks the dialog title and follows the positive button
 * to the offer screen.
 */
package com.belrorio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The offers map as reached from the offers list's map button, on the Maps v2 stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OffersMapActivity2Test extends AppTestCase {

    private OffersMapActivity2 openMap() {
        locateDeviceAt(-33.88, 151.22);
        OffersListActivity4 list = OffersListActivity4Test.listFrom(logInToDashboard()).get();
        list.findViewById(R.id.OffersMapWrapper).performClick();
        return follow(list, OffersMapActivity2.class);
    }

    private static GoogleMap map(OffersMapActivity2 activity) {
        // Looks up the fragment by its layout id on every call instead of keeping a reference.
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /** The markers whose snippet starts with the given "type_" prefix. */
    private static List<Marker> markers(GoogleMap map, String prefix) {
        // Keeps the order getMarkers returns, so get(0) on the result is the first matching
        // marker.
        List<Marker> found = new ArrayList<Marker>();
        for (Marker marker : map.getMarkers())
            if (marker.getSnippet().startsWith(prefix))
                found.add(marker);
        return found;
    }

    /** Taps the marker and View Details on the dialog it shows, and returns the offer screen. */
    private static OffersDialog3 viewDetails(OffersMapActivity2 activity, Marker marker, String company) {
        map(activity).clickMarker(marker);
        // This is the latest dialog of any kind. Another dialog opened in between would fail the
        // cast or the title check.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(company, shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForBackground();
        return follow(activity, OffersDialog3.class);
    }

    @Test
    public void showsTheStoredOffersAndCityPinsAndAnOfferMarkerOpensItsOffer() {
        OffersMapActivity2 activity = openMap();
        GoogleMap map = map(activity);

        // offers 101 to 106, 103 with two branches; 25 city pins
        assertEquals(7, markers(map, "1_").size());
        // Seven offer markers for six offers means one marker per location. The 25 city pins are
        // counted separately.
        assertEquals(25, markers(map, "2_").size());

        Marker cinema = null;
        for (Marker marker : markers(map, "1_"))
            if (marker.getSnippet().split("_")[2].equals("105"))
                cinema = marker;
        OffersDialog3 offer = viewDetails(activity, cinema, "Starlight Cinema");
        assertEquals(105, offer.getIntent().getIntExtra("offersId", 0));
        assertEquals("Starlight Cinema", ((TextView) offer.findViewById(R.id.titletext)).getText().toString());
        // The started intent carries the marker's address as offerLocation.
        assertEquals("1 Campus Walk, Harbour City", offer.getIntent().getStringExtra("offerLocation"));
    }

    @Test
    public void aCityPinLoadsTheOffersNearThatCity() {
        OffersMapActivity2 activity = openMap();
        GoogleMap map = map(activity);

        // the first pin is Melbourne, where the server has offer 107
        map.clickMarker(markers(map, "2_").get(0));
        waitForBackground();
        List<Marker> near = markers(map, "3_");
        // Exactly one near marker, and it is for offer 107.
        assertEquals(1, near.size());
        assertTrue(near.get(0).getSnippet().startsWith("3_0_107_"));
        // The city pins remain after the near markers are added.
        assertEquals(25, markers(map, "2_").size());

        OffersDialog3 offer = viewDetails(activity, near.get(0), "Glow Spa");
        assertEquals(107, offer.getIntent().getIntExtra("offersId", 0));
        assertEquals("Glow Spa", ((TextView) offer.findViewById(R.id.titletext)).getText().toString());
    }
}
