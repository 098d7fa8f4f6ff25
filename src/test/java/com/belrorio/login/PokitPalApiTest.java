/*
 * Calls the API client directly, with no screens, after registering the test user. Each call
 * returns a Return whose getStatus tells success and whose getData holds the parsed bean or, on
 * failure, the server's fault text. Credentials reach doLogin encrypted with AES256Cipher, and
 * later calls pass the session key from the login reply.
 */
package com.belrorio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.pokitapiinterface.Session;
import com.belrorio.login.utils.AES256Cipher;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.GetOffersXmlData;
import com.belrorio.login.xml.LoginXmlData;
import com.belrorio.login.xml.UserDetailsXmlData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The API client against the replacement server: requests, replies parsed into beans, faults.
 */
@RunWith(RobolectricTestRunner.class)
public class PokitPalApiTest extends AppTestCase {

    private static String logInKey() {
        // The assertion message prints getData, so a failed login shows the fault text.
        Return login = PokitPalApi.doLogin(context(), AES256Cipher.Encrypt(EMAIL), AES256Cipher.Encrypt(PASSWORD));
        assertTrue(String.valueOf(login.getData()), login.getStatus());
        return ((LoginXmlData) login.getData()).getSession_key();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void registeredUserLogsInAndGetsTheOffersNearBy() {
        register(EMAIL, PASSWORD);
        String key = logInKey();

        // The empty list and the two trailing numbers are passed as they stand. The point is the
        // one the list tests use.
        Return offers = PokitPalApi.getOffersByLocation(context(), key, new ArrayList<Integer>(), -33.88, 151.22, 60, 50);

        assertTrue(String.valueOf(offers.getData()), offers.getStatus());
        List<String> names = new ArrayList<String>();
        for (GetOffersXmlData offer : (List<GetOffersXmlData>) offers.getData()) {
            names.add(offer.getName());
            // Every returned offer carries at least one location id.
            assertFalse(offer.getLocations().getLocationIdXmlData().isEmpty());
        }
        assertTrue(names.toString(), names.contains("2 for 1 coffee"));
        // The textbooks offer is in London, outside the area searched.
        assertFalse("London is not near Sydney", names.contains("10% off textbooks"));
    }

    @Test
    public void aFaultReplyIsAFailedReturnWithTheFaultString() {
        register(EMAIL, PASSWORD);

        Return wrong = PokitPalApi.doLogin(context(), AES256Cipher.Encrypt(EMAIL), AES256Cipher.Encrypt("other1"));
        assertFalse(wrong.getStatus());
        assertEquals("Invalid email address or password.", wrong.getData());

        // An empty key gives a failed Return with the fault string, not an exception.
        Return noKey = PokitPalApi.getUserDetails(context(), "");
        assertFalse(noKey.getStatus());
        assertEquals("Session Key is required", noKey.getData());
    }

    @Test
    public void anInvalidSessionKeyLogsInAgainWithTheStoredUser() {
        register(EMAIL, PASSWORD);
        // Storing the email and password lets the client log in again when the server rejects a
        // key.
        Session.setEmailAddress(context(), EMAIL);
        Session.setPassword(context(), PASSWORD);

        // The server never issued this key, yet the call succeeds and returns the user's details.
        Return details = PokitPalApi.getUserDetails(context(), "stale0key");

        assertTrue(String.valueOf(details.getData()), details.getStatus());
        assertEquals(EMAIL, ((UserDetailsXmlData) details.getData()).getEmail());
        // The new key from the repeated login is saved under sessionID and works on its own in a
        // further call.
        String key = SharedPrefMgr.getString(context(), "sessionID");
        assertFalse(key.isEmpty());
        assertTrue(PokitPalApi.getUserDetails(context(), key).getStatus());
    }
}
