/*
 * Password-reset screen: a button starts a SendEmail task that calls the password API in the
 * background, and the static processEmailDialog field is shared with that task so it can show and
 * later dismiss the progress dialog.
 */
package com.belrorio.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrorio.login.utils.Config;
import com.belrorio.login.utils.SharedPrefMgr;

public class ForgotPassActivity extends Activity
{
    /**
     * Static so SendEmail can reach it; SendEmail's onPreExecute assigns it and its onPostExecute
     * dismisses it.
     */
    static ProgressDialog processEmailDialog;
    private boolean isOffers = false;

    SendEmail SendEmailTask = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);
        isOffers = Config.isPokitPalOffers(this);
        Button btnSendEmail = (Button) this.findViewById(R.id.buttonSendEmail);
        ImageView iv = (ImageView) this.findViewById(R.id.imageViewLoginLogo);
        LinearLayout ll = (LinearLayout) this.findViewById(R.id.DetailsOuterMostLayout);
        LinearLayout ll1 = (LinearLayout) this.findViewById(R.id.ActivityTitleLayout1);
        String apkName = getString(getApplication().getApplicationInfo().labelRes);
        iv.setImageResource(R.drawable.icon);
        {
            ll1.setBackgroundResource(R.color.header_background);
            ll.setBackgroundResource(R.color.header_background);
        }
        btnSendEmail.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Each click creates and runs a new task; an AsyncTask instance can only be
                // executed once.
                SendEmailTask = new SendEmail(ForgotPassActivity.this);
                SendEmailTask.execute();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            final String TAG = getClass().getName();
            // Back always sets offers_click to true before the default back handling closes the
            // screen.
            SharedPrefMgr.setBool(getApplicationContext(), "offers_click", true);

        }
        return super.onKeyDown(keyCode, event);
    }
}
