/*
 * Finds the What's on row whose txtNewsId is "3003", taps it and checks the offer screen it leads
 * to. The row is found by id rather than by position, then the screen's intent extras and its
 * title and location labels are compared.
 */
package com.belrorio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A news item that carries an offer opens that offer on the offer screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsOfferTest extends AppTestCase {

    @Test
    public void tappingTheNewsOfAnOfferOpensTheOffer() {
        DashboardActivity3 dashboard = logInToDashboard();
        dashboard.findViewById(R.id.dashboard_imgWhatsOn).performClick();
        WhatsOnActivity whatsOn = follow(dashboard, WhatsOnActivity.class);

        ListView news = (ListView) whatsOn.findViewById(R.id.lstNews);
        int row = 0;
        // The scan has no bound; if no row carries that id it reads past the last item.
        while (!"3003".equals(((Map<?, ?>) news.getItemAtPosition(row)).get("txtNewsId")))
            row++;
        shadowOf(news).performItemClick(row);
        waitForBackground();

        OffersDialog3 offer = follow(whatsOn, OffersDialog3.class);
        assertEquals(101, offer.getIntent().getIntExtra("offersId", 0));
        // The default is true, so this passes only when isFave is present and false.
        assertFalse(offer.getIntent().getBooleanExtra("isFave", true));
        assertEquals("Harbour Cafe", ((TextView) offer.findViewById(R.id.titletext)).getText().toString());
        assertEquals("12 Wharf Road, Harbour City", ((TextView) offer.findViewById(R.id.offerDetailLocation)).getText().toString());
    }
}
