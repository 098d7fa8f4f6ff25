package com.belrorio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import appserver.AppServer;

import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.utils.AES256Cipher;
import com.belrorio.login.utils.Config;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.CampusXmlData;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Logging in on the launcher against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivity2Test {
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = AppServer.start(0);
        Context context = RuntimeEnvironment.getApplication();
        Config.loadConfig(context, false);
        SharedPrefMgr.setString(context, "apiURL", server.apiUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void logsInWithTheRegisteredEmailAndPassword() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<CampusXmlData> campuses = (List<CampusXmlData>) PokitPalApi.getCampuses(context).getData();
        assertTrue(PokitPalApi.doRegister(context, AES256Cipher.Encrypt("ann@example.com"), AES256Cipher.Encrypt("secret1"),
                campuses.get(0).getCampusId(), "female", "07 March 1990", "", "", "", "").getStatus());
        LoginActivity2 activity = Robolectric.buildActivity(LoginActivity2.class).setup().get();

        logIn(activity, "ann@example.com", "secret2");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("", SharedPrefMgr.getString(activity, "sessionID"));
        assertFalse(activity.isFinishing());

        logIn(activity, "ann@example.com", "secret1");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashboardActivity3.class.getName(), next.getComponent().getClassName());
        assertFalse(SharedPrefMgr.getString(activity, "sessionID").isEmpty());
    }

    private static void logIn(LoginActivity2 activity, String email, String password) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.editEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.edtPassword)).setText(password);
        activity.findViewById(R.id.ButtonLogin).performClick();
        // the login and what follows it run as AsyncTasks whose results come on the main looper;
        // done once the pool and the looper stay idle for a few polls
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        for (int i = 0; i < 600 && quiet < 3; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
        }
    }
}
