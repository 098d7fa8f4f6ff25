/*
 * Walks the Facebook path on LoginActivity2: the button's background work finds no account for
 * Request.ME's user, a yes/no dialog and then a campus list follow, and choosing a campus
 * registers and logs in. Each dialog is read as the latest one shown, so the steps must run in
 * this order, with background work or the main looper drained after each click. The session's user
 * data is then compared with Request.ME's email and the chosen campus.
 */
package com.belrorio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.belrorio.login.pokitapiinterface.Session;
import com.belrorio.login.utils.SharedPrefMgr;
import com.facebook.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Logging in with Facebook (the stand-in's signed-in user, Request.ME): an unknown Facebook user
 * is asked to register, picks a campus, is registered and logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest extends AppTestCase {

    @Test
    public void unknownFacebookUserRegistersAtAPickedCampusAndLogsIn() {
        LoginActivity2 login = start(LoginActivity2.class, new Intent(context(), LoginActivity2.class));
        login.findViewById(R.id.fbAuthButton).performClick();
        waitForBackground();

        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Facebook account not registered, do you want to register?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the positive button's handler so the campus dialog exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Pick a Campus", shadowOf(pick).getTitle().toString());
        assertEquals("Parkside Campus", shadowOf(pick).getItems()[1].toString());
        // Item 1 is Parkside Campus; the session's campus id is expected as 1002 after this pick.
        shadowOf(pick).clickOnItem(1);
        waitForBackground();

        follow(login, DashboardActivity3.class);
        assertFalse(SharedPrefMgr.getString(context(), "sessionID").isEmpty());
        // The expected email is read from Request.ME rather than written out, so both sides use
        // the same value.
        assertEquals(Request.ME.get("email"), Session.getUserData().getEmail());
        assertEquals("Demo User", Session.getUserData().getName());
        assertEquals(1002, Session.getUserData().getCampusId());
    }
}
