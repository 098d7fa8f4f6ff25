/*
 * Registers an account, then logs in on the same launcher screen with a wrong password and then
 * the right one. The wrong try must leave no next activity, an empty sessionID and the screen
 * open; only the right one leads to DashboardActivity3 with a session id stored.
 */
package com.belrorio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belrorio.login.utils.SharedPrefMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Logging in on the launcher against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivity2Test extends AppTestCase {

    @Test
    public void logsInWithTheRegisteredEmailAndPassword() {
        register(EMAIL, PASSWORD);
        LoginActivity2 activity = start(LoginActivity2.class, new Intent(context(), LoginActivity2.class));

        logIn(activity, EMAIL, "secret2");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("", SharedPrefMgr.getString(activity, "sessionID"));
        assertFalse(activity.isFinishing());

        logIn(activity, EMAIL, PASSWORD);
        follow(activity, DashboardActivity3.class);
        assertFalse(SharedPrefMgr.getString(activity, "sessionID").isEmpty());
    }
}
