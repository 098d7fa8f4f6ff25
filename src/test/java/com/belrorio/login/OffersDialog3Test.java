/*
 * Exercises the offer screen's actions: showing the offer, the nearby claim, starring, sharing,
 * calling, opening the website, reviews and the once-off claim. Most tests log in and place the
 * device beside offer 101 through the static current location before opening the offer. The @After
 * hook clears that location and the Facebook session so no later test inherits them. Results are
 * read from views and toasts, from intents the screen started, and from what was stored in shared
 * preferences, the local offers database or on the server.
 */
package com.belrorio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.TextView;

import com.belrorio.login.database.datasource.OffersDb;
import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.pokitapiinterface.Session;
import com.belrorio.login.utils.SharedPrefMgr;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The offer screen (OffersDialog3), opened as a tap on an offer row opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class OffersDialog3Test extends AppTestCase {

    /** Logs in, stands the phone 10 m from Harbour Cafe (offer 101) and opens the offer. */
    private OffersDialog3 openNearby(int offerId) {
        logInToDashboard();
        Location here = new Location("test");
        here.setLatitude(-33.8796);
        here.setLongitude(151.2190);
        // The location is set before the offer opens, so the screen already has it when it starts.
        Session.setCurrentLocation(here);
        return openOffer(offerId);
    }

    /** The place and the Facebook session are kept in statics; later tests start without them. */
    @After
    public void forgetPlaceAndFacebook() {
        Session.setCurrentLocation(null);
        com.facebook.Session.setActiveSession(null);
    }

    private static String text(OffersDialog3 offer, int id) {
        return ((TextView) offer.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheOfferClaimsItNearbyAndStarsIt() {
        OffersDialog3 offer = openNearby(101);

        assertEquals("Harbour Cafe", text(offer, R.id.titletext));
        assertEquals("2 for 1 coffee", text(offer, R.id.offerDetailName));
        assertEquals("12 Wharf Road, Harbour City", text(offer, R.id.offerDetailLocation));
        assertEquals(View.VISIBLE, offer.findViewById(R.id.offerBarcode).getVisibility());
        // the server accepted the proximity claim: its time is kept under the offer id
        assertFalse(SharedPrefMgr.getString(offer, "101").isEmpty());

        offer.findViewById(R.id.star_offer).performClick();
        // Starring waits for background work before the toast is read.
        waitForBackground();
        assertEquals("Added to Favourites", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, offer.findViewById(R.id.star_on).getVisibility());
        // getFavorite returns the flag as a string, "1" for starred and "0" for not.
        assertEquals("1", new OffersDb(offer).getFavorite(101).getData());

        // The second tap is checked with no wait, so the test expects unstarring to finish without
        // background work.
        offer.findViewById(R.id.star_offer).performClick();
        assertEquals("Removed from Favourites", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, offer.findViewById(R.id.star_off).getVisibility());
        assertEquals("0", new OffersDb(offer).getFavorite(101).getData());
    }

    @Test
    public void sharesOnFacebookOrByEmail() {
        OffersDialog3 offer = openNearby(101);

        offer.findViewById(R.id.offer_dialog_shareLbl).performClick();
        // The share label opens a dialog whose Facebook button opens a feed dialog. Its button1,
        // the positive button, posts, and the toast appears once the background post ends.
        ShadowDialog.getLatestDialog().findViewById(R.id.fbshareBtn).performClick();
        Dialog feed = ShadowDialog.getLatestDialog();
        feed.findViewById(android.R.id.button1).performClick();
        waitForBackground();
        assertEquals("Discounts Shared", ShadowToast.getTextOfLatestToast());

        offer.findViewById(R.id.offer_dialog_shareLbl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.emshareBtn).performClick();
        // Email sharing starts a system chooser that wraps a SENDTO intent, and the body starts
        // with the offer name and company.
        Intent chooser = shadowOf(offer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith("Check this out! 2 for 1 coffee from Harbour Cafe"));
    }

    @Test
    public void dialsOpensTheWebsiteAndReviews() {
        OffersDialog3 offer = openNearby(101);

        offer.findViewById(R.id.offer_dialog_phoneLbl).performClick();
        Intent dial = shadowOf(offer).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number goes into the tel: URI exactly as stored, space included.
        assertEquals("tel:9876 5432", dial.getData().toString());

        offer.findViewById(R.id.offer_dialog_webLbl).performClick();
        Intent web = shadowOf(offer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The expected address swaps the API path segment of the test server's URL for
        // files/ad-cafe.html, so it follows whatever host the server runs on.
        assertEquals(server.apiUrl().replace("PokitPalApi/", "files/ad-cafe.html"), web.getData().toString());

        offer.findViewById(R.id.offer_dialog_review).performClick();
        ReviewActivity review = follow(offer, ReviewActivity.class);
        assertEquals(101, review.getIntent().getIntExtra("offersId", 0));
    }

    @Test
    public void opensAnHttpsWebsiteAsItIs() {
        // Built by hand with no login, location or server call, only the extras the screen reads.
        // The expected web address is the https URL inside the description, unchanged.
        Intent intent = new Intent(context(), OffersDialog3.class);
        intent.putExtra("offersId", 7);
        intent.putExtra("offerCompany", "Cafe A");
        intent.putExtra("offerDescription", "Order at https://cafe.example/order");
        intent.putExtra("offerTerms", "Online only.");
        OffersDialog3 offer = start(OffersDialog3.class, intent);

        offer.findViewById(R.id.offer_dialog_webLbl).performClick();
        assertEquals("https://cafe.example/order", shadowOf(offer).getNextStartedActivity().getData().toString());
    }

    @Test
    public void claimsAOnceOffOfferOnce() {
        OffersDialog3 offer = openNearby(104);
        // Opening offer 104 shows the once-off notice at once. It is dismissed before anything
        // else is tapped, and this offer shows no star.
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This is a once off discount.", shadowOf(notice).getMessage().toString());
        notice.dismiss();
        assertEquals(View.GONE, offer.findViewById(R.id.star_offer).getVisibility());

        offer.findViewById(R.id.layImgActions).performClick();
        // The action area opens a confirm dialog, and its continue button sends the claim in the
        // background.
        ShadowDialog.getLatestDialog().findViewById(R.id.continueBtn).performClick();
        waitForBackground();

        assertTrue(offer.isFinishing());
        // The claimed id is kept under deletedOffer in shared preferences, and the local row's
        // status turns false.
        assertEquals(104, SharedPrefMgr.getInt(offer, "deletedOffer"));
        assertFalse(new OffersDb(offer).getData(104).getStatus());
        // the server keeps the claim: a second one is refused
        assertFalse(PokitPalApi.doOfferClaimOnce(offer, SharedPrefMgr.getString(offer, "sessionID"), 104).getStatus());
    }
}
