package com.belrorio.login;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Spinner;

import com.belrorio.login.pokitapiinterface.Session;
import com.belrorio.login.utils.SharedPrefMgr;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The campus a new user registers at: picked from the server's campuses, or in an offers app
 * taken from the server's list without asking.
 */
@RunWith(RobolectricTestRunner.class)
public class CampusPickTest extends AppTestCase {

    /** As on a fresh start: no campuses cached yet (the cache is static, so earlier tests fill it). */
    @Before
    public void forgetCampuses() throws Exception {
        Field cache = Session.class.getDeclaredField("campusDataSession");
        cache.setAccessible(true);
        cache.set(null, null);
    }

    private static RegisterActivity openRegister() {
        LoginActivity2 login = start(LoginActivity2.class, new Intent(context(), LoginActivity2.class));
        login.findViewById(R.id.button_Register).performClick();
        return follow(login, RegisterActivity.class);
    }

    @Test
    public void offersTheServersCampusesOrSaysWhyNot() {
        Spinner campuses = (Spinner) openRegister().findViewById(R.id.campus_spinner);
        assertEquals(7, campuses.getCount());
        assertEquals("Harbour City Campus", campuses.getItemAtPosition(0));
        assertEquals("All Regions", campuses.getItemAtPosition(6));

        server.stop();
        ShadowToast.reset();
        campuses = (Spinner) openRegister().findViewById(R.id.campus_spinner);
        assertEquals(0, campuses.getCount());
        assertEquals("Get Campuses API returned nothing!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOffersAppTakesTheCampusTheServerLists() {
        SharedPrefMgr.setBool(context(), "isPokitPalOffers", true);
        openRegister();
        assertEquals(402020, RegisterActivity.campus_id);
        assertEquals(7, Session.getCampusDataSession().size());
    }
}
