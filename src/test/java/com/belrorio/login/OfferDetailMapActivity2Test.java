/*
 * Drives the single-offer map from two starting points: the pin on an offer opened directly, and
 * the pin on an offer reached through a city pin on the offers map. Each test logs in, then moves
 * from screen to screen by clicking a view and following the activity that click started, so each
 * step depends on the previous one having opened its screen. Tapping a marker shows an alert
 * dialog titled with the company. Its positive button starts the offer screen again with the offer
 * id and the tapped address.
 */
package com.belrorio.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * An offer's locations on the map, from the pin on the offer screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OfferDetailMapActivity2Test extends AppTestCase {

    @Test
    public void marksEachLocationAndOpensTheOfferFromAMarker() {
        logInToDashboard();
        OffersDialog3 offer = openOffer(103);

        offer.findViewById(R.id.iv_offerdetail_pin).performClick();
        OfferDetailMapActivity2 map = follow(offer, OfferDetailMapActivity2.class);

        List<Marker> markers = map.map.getMarkers();
        assertEquals(2, markers.size());
        // The test does not rely on the order of the two markers, so it picks the Eastside branch
        // by latitude. That branch sits at -33.89, below the -33.88 cut, and the later address
        // check confirms the right marker was taken.
        Marker eastside = markers.get(0).getPosition().latitude < -33.88 ? markers.get(0) : markers.get(1);
        map.map.clickMarker(eastside);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Style Street", shadowOf(dialog).getTitle().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the button queued, so the started intent exists
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent details = shadowOf(map).getNextStartedActivity();
        assertEquals(OffersDialog3.class.getName(), details.getComponent().getClassName());
        // The intent carries the tapped branch's address, not the first branch's, along with the
        // offer id.
        assertEquals(103, details.getIntExtra("offersId", 0));
        assertEquals("88 Park Parade, Eastside", details.getStringExtra("offerLocation"));
    }

    @Test
    public void opensAnOfferFoundNearACityPin() {
        logInToDashboard();
        // The map is started directly with both extras set, so this path begins on the offers map
        // instead of the list.
        OffersMapActivity2 offersMap = start(OffersMapActivity2.class, new Intent(context(), OffersMapActivity2.class)
                .putExtra("click_findme", true).putExtra("offers_no_reset", true));
        GoogleMap cities = ((SupportMapFragment) offersMap.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // the first city pin is Melbourne, where the server has Glow Spa (offer 107)
        for (Marker pin : cities.getMarkers())
            if (pin.getSnippet().startsWith("2_")) {
                cities.clickMarker(pin);
                break;
            }
        // Tapping a city pin loads the nearby offers in the background, and their markers exist
        // only after this wait.
        waitForBackground();
        // The snippet prefix 3_0_107_ selects the marker for offer 107. If several matched, each
        // would be clicked and only the latest dialog is used next.
        for (Marker near : cities.getMarkers())
            if (near.getSnippet().startsWith("3_0_107_"))
                cities.clickMarker(near);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForBackground();
        OffersDialog3 offer = follow(offersMap, OffersDialog3.class);

        offer.findViewById(R.id.iv_offerdetail_pin).performClick();
        OfferDetailMapActivity2 map = follow(offer, OfferDetailMapActivity2.class);
        // The title confirms this map was built for offer 107, reached through the city pin, not
        // for offer 103 from the other test.
        map.map.clickMarker(map.map.getMarkers().get(0));
        assertEquals("Glow Spa", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
