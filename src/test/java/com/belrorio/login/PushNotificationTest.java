/*
 * Logs in, opens the profile screen from the dashboard and turns the notification toggle on, then
 * checks the device record the server stored. Next it delivers a push broadcast by hand, runs the
 * intent service that broadcast starts, and inspects the notification that service posts. Last it
 * turns the toggle off again. The steps share the toggle, the saved registration id and the
 * server's device record, so they have to run in this order.
 */
package com.belrorio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ToggleButton;

import com.belrorio.login.utils.SharedPrefMgr;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push notifications: the toggle on the profile screen registers through the GCM stand-in and
 * sends the device details to the server; a push with a news id raises a notification that opens
 * What's on; the toggle turns push off on the server again.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest extends AppTestCase {

    /**
     * Set as the telephony device id before the toggle is tapped, and expected back unchanged as
     * the server's device_uid.
     */
    private static final String DEVICE_ID = "356938035643809";

    @Test
    public void theToggleRegistersTheDeviceAndAPushOpensWhatsOn() throws Exception {
        DashboardActivity3 dashboard = logInToDashboard();
        // This has to happen before the first toggle tap, so that the registration the tap
        // triggers has this id to send.
        shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
        // the user turned push off on an earlier visit
        SharedPrefMgr.setBool(context(), "setExplicitPushOFF", true);
        dashboard.findViewById(R.id.SettingsWrapper).performClick();
        PersonalActivity personal = follow(dashboard, PersonalActivity.class);
        ToggleButton toggle = (ToggleButton) personal.findViewById(R.id.togBtnNotification);
        // The preference set above makes the screen open with the toggle off, so the first click
        // below turns push on.
        assertFalse(toggle.isChecked());

        toggle.performClick();
        waitForBackground();
        Map<String, String> device = server.device(EMAIL);
        assertEquals(DEVICE_ID, device.get("device_uid"));
        assertEquals("1", device.get("push_notification"));
        assertTrue(device.get("device_token").length() > 0);
        // The token the server received must be the same registration id the app saved in its own
        // preferences.
        assertEquals(SharedPrefMgr.getString(context(), "PROPERTY_REG_ID"), device.get("device_token"));

        // The category is the app's package name so that the app's receiver matches the broadcast,
        // and the null permission lets any receiver get it; newsid 3001 is the id the notification
        // is later looked up by.
        context().sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(context().getPackageName()).putExtra("alert", "Welcome back!").putExtra("newsid", "3001"),
                null);
        // Running the main looper delivers the broadcast, and the receiver starts its service as a
        // result.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        // The most recently started service is taken as the one this push caused.
        Intent work = started.get(started.size() - 1);
        assertEquals(GCMIntentService3.class.getName(), work.getComponent().getClassName());
        // Building the service only creates it, so its work is run explicitly through handle,
        // which stops the run from waiting on real sleeps.
        handle(Robolectric.buildService(GCMIntentService3.class, work).create().get(), work);

        Notification notification = shadowOf((NotificationManager) context()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3001);
        assertEquals("Welcome back!", shadowOf(notification).getContentText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(WhatsOnActivity.class.getName(), open.getComponent().getClassName());
        // Opening the notification leads to What's on with a refresh requested.
        assertTrue(open.getBooleanExtra("doRefresh", false));

        // The second click turns push off, and the server's record flips from "1" to "0".
        toggle.performClick();
        waitForBackground();
        assertEquals("0", server.device(EMAIL).get("push_notification"));
    }

    /** Runs the service's work on a thread of its own, ending at once each 5 s pause of its work loop. */
    private static void handle(final GCMIntentService3 service, final Intent intent) throws InterruptedException {
        Thread worker = new Thread(new Runnable() {
            public void run() {
                service.onHandleIntent(intent);
            }
        });
        worker.start();
        // A single interrupt ends only the pause in progress, so the loop keeps interrupting;
        // join(10) gives the worker 10 ms to reach its next pause or to finish before the next
        // round.
        while (worker.isAlive()) {
            worker.interrupt();
            worker.join(10);
        }
    }
}
