/*
 * Logs in, opens offer 101, taps its barcode and checks the barcode screen. It expects the seeded
 * offer's name and company, the loading image hidden and the picture shown once loaded from the
 * server. It also checks that the cancel button finishes the screen.
 */
package com.belrorio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Showing an offer's barcode from the offer screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeActivityTest extends AppTestCase {

    @Test
    public void showsTheBarcodePictureFromTheServer() {
        logInToDashboard();
        OffersDialog3 offer = openOffer(101);

        offer.findViewById(R.id.offerBarcode).performClick();
        BarcodeActivity barcode = follow(offer, BarcodeActivity.class);

        assertEquals("2 for 1 coffee", ((TextView) barcode.findViewById(R.id.textViewOfferName)).getText().toString());
        assertEquals("Harbour Cafe", ((TextView) barcode.findViewById(R.id.textViewOfferCompany)).getText().toString());
        // A GONE loading image next to a VISIBLE picture shows the download finished before these
        // checks. A non-null bitmap shows a real image was decoded.
        assertEquals(View.GONE, barcode.findViewById(R.id.imgBarcodeloading).getVisibility());
        ImageView picture = (ImageView) barcode.findViewById(R.id.imgBarcode);
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertNotNull(((BitmapDrawable) picture.getDrawable()).getBitmap());

        barcode.findViewById(R.id.btnCancelBarcodeScreen).performClick();
        assertTrue(barcode.isFinishing());
    }
}
