/*
 * Drives the app against the test server through the shared test base. The first test registers an
 * account and writes its email and password into preferences before the launcher starts, so the
 * login runs with nothing typed. The second test reaches the dashboard, walks to the settings
 * screen and taps logout. Both tests read their results back from shared preferences and the
 * static Session. The second also asks the server directly about the old session id.
 */
package com.belrorio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.pokitapiinterface.Session;
import com.belrorio.login.utils.SharedPrefMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The launcher logs the stored user in by itself; the profile screen's logout ends the session
 * and returns to the login form.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginAndLogoutTest extends AppTestCase {

    @Test
    public void launcherLogsTheStoredUserInAndOpensTheDashboard() {
        // Registration must come first, because the stored email and password can only log in if
        // the server already knows the account.
        register(EMAIL, PASSWORD);
        SharedPrefMgr.setString(context(), "emailAddress", EMAIL);
        SharedPrefMgr.setString(context(), "password", PASSWORD);

        LoginActivity2 login = start(LoginActivity2.class, new Intent(context(), LoginActivity2.class));
        // Index 0 is the first dialog shown in this test, which is the launcher's progress dialog
        // for the automatic login.
        ProgressDialog first = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals("Automatically logging you in.", shadowOf(first).getMessage().toString());

        follow(login, DashboardActivity3.class);
        // A non-empty sessionID shows the server accepted the stored credentials. The Session
        // checks confirm the returned user data was loaded, campus 1001 included.
        assertFalse(SharedPrefMgr.getString(context(), "sessionID").isEmpty());
        assertEquals(EMAIL, Session.getUserData().getEmail());
        assertEquals(1001, Session.getUserData().getCampusId());
    }

    @Test
    public void logoutEndsTheSessionAndShowsTheLoginForm() {
        DashboardActivity3 dashboard = logInToDashboard();
        // The id is kept before logout so the last check can ask the server about this exact
        // session after the stored copy is cleared.
        String sessionID = SharedPrefMgr.getString(context(), "sessionID");
        dashboard.findViewById(R.id.SettingsWrapper).performClick();
        PersonalActivity personal = follow(dashboard, PersonalActivity.class);

        personal.findViewById(R.id.btnLogout).performClick();
        // Logout work runs off the main thread, so the next screen is only queued once the
        // background work has finished.
        waitForBackground();

        // peek leaves the intent in the queue, so follow can still start the login screen from it
        // below.
        Intent next = shadowOf(personal).peekNextStartedActivity();
        // CLEAR_TOP makes the launch drop the screens above the login form rather than stacking it
        // on top.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        LoginActivity2 login = follow(personal, LoginActivity2.class);
        // With an empty stored session and an empty email field, the login screen has nothing to
        // log back in with, so it starts no further screen.
        assertEquals("", SharedPrefMgr.getString(context(), "sessionID"));
        assertEquals("", ((EditText) login.findViewById(R.id.editEmail)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        // the server no longer knows the old session
        assertFalse(PokitPalApi.getUserDetails(context(), sessionID).getStatus());
    }
}
