/*
 * Two tests of favourites surviving data loss. The first stars offer 101, runs the SaveFaveService
 * that the star started, reads the serialized list it writes, removes the offer from both offer
 * tables and logs in again to find the favourite and its location restored. The second fills one
 * offer row directly, marks it favourite and claimed, and runs the helper's onUpgrade from version
 * 45 to 46 on the same database to check both flags survive.
 */
package com.belrorio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belrorio.login.database.PokitpalDBHelper;
import com.belrorio.login.database.datasource.OffersDb;
import com.belrorio.login.database.datasource.OffersLocationDb;
import com.belrorio.login.utils.SaveFaveService;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.GetOffersXmlData;

import java.io.ObjectInputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starring an offer backs the favourites up to files (SaveFaveService); the next login restores
 * them into the offers tables (SavedFaveUtils).
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesBackupTest extends AppTestCase {

    @Test
    @SuppressWarnings("unchecked")
    public void starredOffersAreBackedUpAndRestoredAtTheNextLogin() throws Exception {
        logInToDashboard();
        // the offer screen with the intent the list opened it with, driven here so it can be left
        ActivityController<OffersDialog3> screen = Robolectric.buildActivity(OffersDialog3.class,
                openOffer(101).getIntent()).setup();
        OffersDialog3 offer = screen.get();
        // Cleared so that the next started service read below can only come from starring or
        // leaving this screen.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        offer.findViewById(R.id.star_offer).performClick();
        waitForBackground();
        // The started-service check follows the pause, so it sees a service started either by the
        // click or by leaving the screen.
        screen.pause();

        assertTrue(SharedPrefMgr.getBool(offer, "fave_click"));
        Intent backup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SaveFaveService.class.getName(), backup.getComponent().getClassName());
        // handleIntent runs the service's work at once on the test thread, so the file exists when
        // it is read next.
        Robolectric.buildIntentService(SaveFaveService.class, backup).create().handleIntent();
        // The backup file is named after the logged-in email plus "_offers" and holds one
        // serialized List; try-with-resources closes the stream.
        try (ObjectInputStream in = new ObjectInputStream(context().openFileInput(EMAIL + "_offers"))) {
            List<GetOffersXmlData> saved = (List<GetOffersXmlData>) in.readObject();
            assertEquals(1, saved.size());
            assertEquals(101, saved.get(0).getId());
        }

        // the offer leaves the tables (as a refresh outside its area drops it); logging in again brings it back
        new OffersDb(context()).delete(101);
        // Location rows are matched by offers_id, with 101 passed as a String selection argument.
        new OffersLocationDb(context()).delete("offers_id=?", new String[] { "101" });
        assertFalse(new OffersDb(context()).getData(101).getStatus());
        // The second login is what should bring the offer back into both tables.
        logIn(start(LoginActivity2.class, new Intent(context(), LoginActivity2.class)), EMAIL, PASSWORD);

        // The favourite flag is read back as the text "1".
        assertEquals("1", new OffersDb(context()).getFavorite(101).getData());
        assertTrue(new OffersLocationDb(context()).getLocationByOffersId(101).getStatus());
    }

    @Test
    public void anUpgradeKeepsAStarredOfferClaimed() {
        OffersDb offers = new OffersDb(context());
        GetOffersXmlData offer = new GetOffersXmlData();
        offer.setId(101);
        offers.create(offer);
        offers.setFavorite(101, true);
        offers.setClaimStatus(101);

        // onUpgrade takes the open database and the old and new version numbers, here 45 and 46.
        PokitpalDBHelper.getInstance(context()).onUpgrade(offers.getDatabase(), 45, 46);

        assertEquals("1", offers.getFavorite(101).getData());
        assertEquals("1", offers.getClaimStatus(101).getData());
    }
}
