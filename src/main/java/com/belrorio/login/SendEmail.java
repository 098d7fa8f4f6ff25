/*
 * Runs the password-reset request for ForgotPassActivity: it shows a blocking progress dialog,
 * sends the typed email address to the password API in the background, then reports failure in a
 * toast or success in a dialog that leads to LoginActivity2.
 */
package com.belrorio.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.Toast;

import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.utils.Return;

class SendEmail extends AsyncTask<Object, Void, Return>
{
    private static final String TAG = "ForgotPassActivity.SendEmail";
    final ForgotPassActivity activity;

    SendEmail(ForgotPassActivity activity)
    {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        // Indeterminate and not cancelable, so the user waits until onPostExecute dismisses it
        // through the shared static field.
        ForgotPassActivity.processEmailDialog =
                ProgressDialog.show(activity, "Please wait", "Sending reset password email.", true, false);
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();
    }

    @Override
    protected Return doInBackground(Object... params)
    {
        EditText emailText = (EditText) activity.findViewById(R.id.editTextSignInEmail);
        String email = emailText.getText().toString();

        // The email text is sent exactly as typed; any validation is left to doRetrievePassword
        // and its Return.
        return PokitPalApi.doRetrievePassword(activity.getApplicationContext(), email);
    }

    @Override
    protected void onPostExecute(Return result)
    {
        super.onPostExecute(result);
        if (this.isCancelled())
        {
            onCancelled();
        }
        else
        {
            // The dialog is dismissed before either outcome is shown.
            ForgotPassActivity.processEmailDialog.dismiss();
            if (!result.getStatus())
            {
                // A failed Return must carry its message as a String, because its data is cast to
                // String for the toast.
                Toast.makeText(activity, (String) result.getData(), Toast.LENGTH_LONG).show();
            }
            else
            {
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                alert.setTitle("Forgot Password!").setMessage("Please check your " +
                        "email, your password has been sent.").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // OK opens LoginActivity2 with request code 0; the dialog is not
                        // cancelable, so OK is the only way out of it.
                        Intent intent2 = new Intent(activity, LoginActivity2.class);
                        activity.startActivityForResult(intent2, 0);
                        activity.overridePendingTransition(R.anim.slide_in_up, 0x00000000);
                    }
                });
                alert.create().show();
            }
        }
    }
}
