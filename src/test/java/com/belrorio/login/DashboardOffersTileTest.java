/*
 * Turns off both the GPS and network providers before logging in, then checks the dashboard's
 * offers tile background is drawn at alpha 125.
 */
package com.belrorio.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The dashboard's offers tile is dimmed while the phone's location is off.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardOffersTileTest extends AppTestCase {

    @Test
    public void dimsTheOffersTileWhenLocationIsOff() {
        ShadowLocationManager location = shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE));
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        DashboardActivity3 dashboard = logInToDashboard();

        // Alpha is on the drawable's 0 to 255 scale, so 125 is roughly half opacity where 255
        // would be fully opaque.
        assertEquals(125, dashboard.findViewById(R.id.dashboard_imgOffers).getBackground().getAlpha());
    }
}
