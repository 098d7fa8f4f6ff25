/*
 * Follows an offer with two branches from the offer screen to its address list and then to the
 * single-location map. For offer 103 the location line reads "Multiple Locations", and tapping it
 * starts the list. Tapping a row starts the map with only that branch's coordinates and address.
 */
package com.belrorio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The branch addresses of an offer with several locations, from the offer screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OffersMultiLocationActivityTest extends AppTestCase {

    @Test
    public void listsTheAddressesAndMapsTheTappedOne() {
        logInToDashboard();
        OffersDialog3 offer = openOffer(103);
        TextView location = (TextView) offer.findViewById(R.id.offerDetailLocation);
        assertEquals("Multiple Locations", location.getText().toString());

        location.performClick();
        OffersMultiLocationActivity addresses = follow(offer, OffersMultiLocationActivity.class);

        assertEquals("Style Street", ((TextView) addresses.findViewById(R.id.txtCampusName)).getText().toString());
        ListView list = (ListView) addresses.findViewById(R.id.listOffersMultiLoc);
        // The count of 2 matches offer 103's two stored locations.
        assertEquals(2, list.getCount());
        assertEquals("88 Park Parade, Eastside", row(list, 1));

        // The shadow's performItemClick goes through the list's item click listener for position
        // 1, the second branch.
        Shadows.shadowOf(list).performItemClick(1);
        Intent map = Shadows.shadowOf(addresses).getNextStartedActivity();
        assertEquals(OfferDetailMapActivity2.class.getName(), map.getComponent().getClassName());
        // Latitude travels as a float, so it is compared within 0.0001 rather than exactly.
        assertEquals(-33.89f, map.getFloatExtra("offerLatitude", 0), 0.0001f);
        assertEquals("88 Park Parade, Eastside", map.getStringExtra("offerLocation"));
        // Defaulting to true makes the check fail if the extra is missing. The map is told it
        // shows one location.
        assertFalse(map.getBooleanExtra("hasMultipleLocations", true));
    }

    private static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.txtOffersLocAddress))
                .getText().toString();
    }
}
