/*
 * Covers the profile screen opened from the dashboard's settings area. It fills its fields from
 * the server, rejects a save with no gender, and sends changes once a gender is set, which the
 * test then reads back from the server. The second test stops the server before the screen opens,
 * and in a second round also clears Session's static user data. It checks that Save then only
 * shows an error toast and leaves the screen open.
 */
package com.belrorio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.pokitapiinterface.Session;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.UserDetailsXmlData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Editing my profile from the nav bar: the server's details are shown, a missing gender is
 * refused with its message, and Save changes the details on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest extends AppTestCase {

    @Test
    public void showsMyDetailsRefusesAMissingGenderAndSavesChanges() {
        DashboardActivity3 dashboard = logInToDashboard();
        dashboard.findViewById(R.id.SettingsWrapper).performClick();
        PersonalActivity personal = follow(dashboard, PersonalActivity.class);

        assertEquals(EMAIL, ((EditText) personal.findViewById(R.id.profile_mail_et)).getText().toString());
        // The date button shows the birth date day first. The server keeps the same date as
        // 1990-03-07.
        assertEquals("07/03/1990", ((Button) personal.findViewById(R.id.Select_date)).getText().toString());
        assertTrue(((RadioButton) personal.findViewById(R.id.rdFemale)).isChecked());

        ((RadioGroup) personal.findViewById(R.id.gender_radio_group)).clearCheck();
        personal.findViewById(R.id.btnSave).performClick();
        waitForBackground();
        // The toast text has a newline between the prefix and the reason.
        assertEquals("Saving Failed: \nGender is required", ShadowToast.getTextOfLatestToast());
        assertFalse(personal.isFinishing());

        ((RadioButton) personal.findViewById(R.id.rdMale)).setChecked(true);
        ((EditText) personal.findViewById(R.id.profile_name_et)).setText("Ann Lee");
        personal.findViewById(R.id.btnSave).performClick();
        waitForBackground();
        assertTrue(personal.isFinishing());
        // The saved values are fetched through the API with the session key from shared
        // preferences, so they reflect what the server stored, not what the screen shows.
        UserDetailsXmlData saved = (UserDetailsXmlData) PokitPalApi
                .getUserDetails(context(), SharedPrefMgr.getString(context(), "sessionID")).getData();
        assertEquals("Ann Lee", saved.getName());
        assertEquals("male", saved.getGender());
        // Gender is stored lower-case, and the date comes back unchanged although it was shown day
        // first.
        assertEquals("1990-03-07", saved.getDateOfBirth());
    }

    /** Save refuses with a message, not a crash, when the campus list or my details never loaded. */
    @Test
    public void saveRefusesWhatDidNotLoad() {
        DashboardActivity3 dashboard = logInToDashboard();
        // Stopping the server after login leaves the dashboard working, but the profile screen's
        // loads fail.
        server.stop();
        dashboard.findViewById(R.id.SettingsWrapper).performClick();
        PersonalActivity personal = follow(dashboard, PersonalActivity.class);
        personal.findViewById(R.id.btnSave).performClick();
        waitForBackground();
        assertEquals("Saving Failed: details not loaded", ShadowToast.getTextOfLatestToast());
        assertFalse(personal.isFinishing());

        // The server is still stopped, and Session's static user data is now null as well.
        Session.setUserData(null);
        // Resetting toasts makes the check read the toast from this second save, not the first.
        ShadowToast.reset();
        dashboard.findViewById(R.id.SettingsWrapper).performClick();
        personal = follow(dashboard, PersonalActivity.class);
        personal.findViewById(R.id.btnSave).performClick();
        waitForBackground();
        assertEquals("Saving Failed: details not loaded", ShadowToast.getTextOfLatestToast());
        assertFalse(personal.isFinishing());
    }
}
