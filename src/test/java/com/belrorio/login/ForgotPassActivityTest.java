/*
 * Covers both answers from the Forgot screen: an address with no account gives a toast, and the
 * registered address gives an alert whose OK button returns to LoginActivity2. The account is
 * registered first so the second request has a match, and the same EditText is reused between the
 * two sends.
 */
package com.belrorio.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Asking for a forgotten password from the launcher's Forgot button.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotPassActivityTest extends AppTestCase {

    @Test
    public void sendsTheResetOrShowsTheServersFault() {
        register(EMAIL, PASSWORD);
        LoginActivity2 login = start(LoginActivity2.class, new Intent(context(), LoginActivity2.class));
        login.findViewById(R.id.button_Forgot).performClick();
        ForgotPassActivity forgot = follow(login, ForgotPassActivity.class);
        EditText email = (EditText) forgot.findViewById(R.id.editTextSignInEmail);

        email.setText("nobody@example.com");
        forgot.findViewById(R.id.buttonSendEmail).performClick();
        // Each send runs in the background, so its result is only visible after waiting.
        waitForBackground();
        assertEquals("No account is registered with this email address.", ShadowToast.getTextOfLatestToast());

        email.setText(EMAIL);
        forgot.findViewById(R.id.buttonSendEmail).performClick();
        waitForBackground();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Forgot Password!", shadowOf(alert).getTitle().toString());
        assertEquals("Please check your email, your password has been sent.", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the OK button's handler before the next screen is followed.
        shadowOf(Looper.getMainLooper()).idle();
        follow(forgot, LoginActivity2.class);
    }
}
