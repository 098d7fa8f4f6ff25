package com.belrorio.login;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the app's tests share: a fresh replacement server per test with the app's apiURL pointed at
 * it, waiting for the app's background work, following the activities the app starts, and a user
 * who registered and logged in through the launcher.
 */
public abstract class AppTestCase {
    protected static final String EMAIL = "student@example.com";
    protected static final String PASSWORD = "secret1";

    protected AppServer server;

    @Before
    public void startServer() throws Exception {
        server = AppServer.start(0);
        Config.loadConfig(context(), false);
        SharedPrefMgr.setString(context(), "apiURL", server.apiUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the AsyncTask pool and the looper have stayed idle for a few polls. */
    protected static void waitForBackground() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        for (int i = 0; i < 600 && quiet < 3; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
                    || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
        }
    }

    /** Starts the activity that {@code from} started last, with its intent, and waits for its work. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started from " + from.getClass().getSimpleName(), next);
        assertTrue("started " + next.getComponent().getClassName(),
                expected.getName().equals(next.getComponent().getClassName()));
        T activity = Robolectric.buildActivity(expected, next).setup().get();
        waitForBackground();
        return activity;
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        waitForBackground();
        return activity;
    }

    /** Registers {@link #EMAIL} on the server at its first campus. */
    @SuppressWarnings("unchecked")
    protected static void register(String email, String password) {
        List<CampusXmlData> campuses = (List<CampusXmlData>) PokitPalApi.getCampuses(context()).getData();
        assertTrue(PokitPalApi.doRegister(context(), AES256Cipher.Encrypt(email), AES256Cipher.Encrypt(password),
                campuses.get(0).getCampusId(), "female", "07 March 1990", "", "", "", "").getStatus());
    }

    protected static void logIn(LoginActivity2 activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.editEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.edtPassword)).setText(password);
        activity.findViewById(R.id.ButtonLogin).performClick();
        waitForBackground();
    }

    /** Registers a user, logs in on the launcher and returns the dashboard it opens. */
    protected DashboardActivity3 logInToDashboard() {
        register(EMAIL, PASSWORD);
        LoginActivity2 login = start(LoginActivity2.class, new Intent(context(), LoginActivity2.class));
        logIn(login, EMAIL, PASSWORD);
        return follow(login, DashboardActivity3.class);
    }
}
