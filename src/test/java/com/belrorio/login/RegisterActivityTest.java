/*
 * Tests the email registration form reached from the launcher's Register button. openRegister
 * opens the form, fill and pickBirthday set its fields, and toastAfterRegister submits the form
 * and returns the toast it left behind. One test runs a complete registration through the welcome
 * video and the automatic login, then reads the stored user back from the server. The other tests
 * cover the offers variant of the email field and the order in which the form rejects bad input.
 */
package com.belrorio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.UserDetailsXmlData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Registering with email from the launcher's Register button, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends AppTestCase {

    /**
     * Starts the launcher activity, taps Register and returns the RegisterActivity that tap
     * launched.
     */
    private RegisterActivity openRegister() {
        LoginActivity2 login = start(LoginActivity2.class, new Intent(context(), LoginActivity2.class));
        login.findViewById(R.id.button_Register).performClick();
        return follow(login, RegisterActivity.class);
    }

    private static void fill(RegisterActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
    }

    /**
     * DatePicker months count from 0, so month 2 is March. The button then shows 07/03/1990 and
     * the server stores 1990-03-07. Idling the looper lets the date callback run before the caller
     * checks anything.
     */
    private static void pickBirthday(RegisterActivity activity) {
        activity.findViewById(R.id.button_pick_date).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(1990, 2, 7);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Resets the toasts so that a toast from an earlier submit cannot be returned, and waits for
     * background work because some refusals (such as a taken email) arrive only after a server
     * call.
     */
    private static String toastAfterRegister(RegisterActivity activity) {
        ShadowToast.reset();
        activity.findViewById(R.id.register).performClick();
        waitForBackground();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void registersAtTheChosenCampusThenLogsInAutomatically() {
        RegisterActivity register = openRegister();
        Spinner campus = (Spinner) register.findViewById(R.id.campus_spinner);
        // the server's campuses, in its order or, once another screen cached them, in the cache's
        assertEquals(7, campus.getCount());
        // Parkside's position is looked up by its label because, as the comment above notes, the
        // list order depends on where the campuses came from.
        int parkside = 0;
        while (!"Parkside Campus".equals(campus.getItemAtPosition(parkside))) {
            parkside++;
        }

        fill(register, "new.student@example.com", "secret1");
        register.findViewById(R.id.campusbuffer).performClick();
        campus.setSelection(parkside);
        register.findViewById(R.id.Male).performClick();
        pickBirthday(register);
        assertEquals("07/03/1990", ((Button) register.findViewById(R.id.button_pick_date)).getText().toString());
        register.findViewById(R.id.register).performClick();
        waitForBackground();

        Video video = follow(register, Video.class);
        assertEquals(4, video.getIntent().getIntExtra("videoToPlay", -1));
        assertEquals("new.student@example.com", SharedPrefMgr.getString(context(), "emailAddress"));
        assertTrue(SharedPrefMgr.getBool(context(), "isFromNewRegistration"));

        // The video's button leads back to the login screen, and that screen logs in on its own
        // and moves on to AppSharingNormal; the session id it saves is then used to read the new
        // user from the server.
        video.findViewById(R.id.btnVideo).performClick();
        LoginActivity2 login = follow(video, LoginActivity2.class);
        follow(login, AppSharingNormal.class);
        String sessionID = SharedPrefMgr.getString(context(), "sessionID");
        UserDetailsXmlData user = (UserDetailsXmlData) PokitPalApi.getUserDetails(context(), sessionID).getData();
        assertEquals("new.student@example.com", user.getEmail());
        assertEquals(1002, user.getCampusId());
        // The birthday chosen in day/month/year form comes back from the server as year-month-day.
        assertEquals("1990-03-07", user.getDateOfBirth());
        assertEquals("male", user.getGender());
    }

    @Test
    public void offersBuildShowsTheEmailNoteAgainAfterTheBirthdayPicker() {
        // Switching on the offers flag gives the form its email_ed field with a tappable icon.
        SharedPrefMgr.setBool(context(), "isPokitPalOffers", true);
        RegisterActivity register = openRegister();
        EditText email = (EditText) register.findViewById(R.id.email_ed);
        // An ACTION_UP at the field's right edge (width - 1) and half its height lands on the
        // icon. The same event is copied with obtainNoHistory for each tap, so the original is
        // never handed to the view directly.
        MotionEvent tapOnIcon = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, email.getWidth() - 1, email.getHeight() / 2, 0);
        email.onTouchEvent(MotionEvent.obtainNoHistory(tapOnIcon));
        // The first note is dismissed so that the dialog checked at the end can only be one raised
        // after the birthday picker.
        ShadowDialog.getLatestDialog().dismiss();
        pickBirthday(register);
        email.onTouchEvent(MotionEvent.obtainNoHistory(tapOnIcon));
        assertEquals("Preferred Email", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void refusesIncompleteFormsAndTakenEmails() {
        // EMAIL is registered first so that the last submit hits an address that is already taken.
        register(EMAIL, PASSWORD);
        RegisterActivity register = openRegister();

        // Each submit fixes the previous complaint and expects the next one, which shows the order
        // of the checks: blank email, email format, password of at least 6 characters, birthday,
        // gender, and finally whether the email is free.
        fill(register, "", "secret1");
        assertEquals("Email Address cannot be blank.", toastAfterRegister(register));
        fill(register, "not-an-email", "secret1");
        assertEquals("You typed in an invalid email address.", toastAfterRegister(register));
        fill(register, "a@b.co", "123");
        assertEquals("Password must be at least 6 characters.", toastAfterRegister(register));
        fill(register, "a@b.co", "secret1");
        assertEquals("Please enter your birthday.", toastAfterRegister(register));
        pickBirthday(register);
        assertEquals("Please select your gender.", toastAfterRegister(register));

        register.findViewById(R.id.Female).performClick();
        fill(register, EMAIL, "secret1");
        assertEquals("This email address is already registered.", toastAfterRegister(register));
        // None of the refused submits started another screen.
        assertNull(shadowOf(register).getNextStartedActivity());
    }
}
