/*
 * Registers and logs in with isFromNewRegistration set, which makes the launcher start
 * AppSharingNormal. Sharing through the feed dialog is checked by the toast, by the tracking entry
 * in the server's log and by the screen returning to LoginActivity2. A second AppSharingNormal,
 * started with the flag set again, checks that the share_to_twitter button also returns to
 * LoginActivity2, finishes the screen and clears the flag.
 */
package com.belrorio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.belrorio.login.utils.SharedPrefMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing the app after a new registration: the Facebook feed dialog (stand-in) shares it, the
 * share is tracked on the server and the launcher comes next; the skip button goes straight on.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSharingNormalTest extends AppTestCase {

    @Test
    public void sharesThroughFacebookOrSkipsToTheLauncher() {
        register(EMAIL, PASSWORD);
        SharedPrefMgr.setBool(context(), "isFromNewRegistration", true);
        LoginActivity2 login = start(LoginActivity2.class, new Intent(context(), LoginActivity2.class));
        logIn(login, EMAIL, PASSWORD);
        AppSharingNormal sharing = follow(login, AppSharingNormal.class);

        sharing.findViewById(R.id.share_to_fb).performClick();
        Dialog feed = ShadowDialog.getLatestDialog();
        assertTrue(feed.isShowing());
        // android.R.id.button1 is the dialog's positive button.
        feed.findViewById(android.R.id.button1).performClick();
        assertEquals("Application Shared", ShadowToast.getTextOfLatestToast());
        waitForBackground();
        // The last entry starting with "track by " is kept, so only the most recent tracking call
        // is checked.
        String track = null;
        for (String entry : server.log())
            if (entry.startsWith("track by "))
                track = entry;
        // The entry must name the user, mark the open type F and count one share.
        assertTrue(track, track.startsWith("track by " + EMAIL) && track.contains("open_type=F")
                && track.contains("facebook_count=1"));
        assertEquals(LoginActivity2.class.getName(), shadowOf(sharing).getNextStartedActivity().getComponent().getClassName());
        assertTrue(sharing.isFinishing());

        // Set again so the second screen starts as after a new registration; the last assertion
        // checks that leaving it clears the flag.
        SharedPrefMgr.setBool(context(), "isFromNewRegistration", true);
        AppSharingNormal again = start(AppSharingNormal.class, new Intent(context(), AppSharingNormal.class));
        again.findViewById(R.id.share_to_twitter).performClick();
        assertEquals(LoginActivity2.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
        assertFalse(SharedPrefMgr.getBool(context(), "isFromNewRegistration"));
    }
}
