/*
 * Shows a single offer's barcode: onCreate reads the offer company, name and barcode image URL
 * from the launching intent, fills the text views and starts a DownloadImageTask that fetches and
 * shows the barcode image. Analytics sessions are opened and closed around the visible lifetime,
 * and onDestroy strips listeners and drawable callbacks from the view tree. A back press inside a
 * two-second window of another back press runs bailOut, which sets a shared-preference flag and
 * jumps to either the login or the dashboard screen.
 */
package com.belrorio.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.belrorio.login.utils.Config;
import com.belrorio.login.utils.Constants;
import com.belrorio.login.utils.SharedPrefMgr;

public class BarcodeActivity extends Activity implements View.OnClickListener
{

    private static final String TAG = "BarcodeActivity";
    /**
     * apiURL and isOffers are read once in onCreate and are only used by bailOut to choose which
     * screen to return to.
     */
    private String apiURL;
    private boolean isOffers;

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The Flurry session started here is ended in onStop, so each start/stop pair brackets one
        // visible period.
        FlurryAgent.onStartSession(this, Config.getFlurryId(this));
    }

    @Override
    public void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        AppEventsLogger.activateApp(this);
    }

    /**
     * These keep their empty-string defaults when the launching intent carries no extras bundle at
     * all.
     */
    private String offerCompany = "";
    private String offerName = "";
    private String offerBarcodeURL = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 11)
        {
            // keep the barcode out of screenshots and the recent-apps preview
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.barcode);
        Constants.checkAndRestoreCurentLocation("BarcodeActivity");
        apiURL = Config.getUrlApi(this);
        isOffers = Config.isPokitPalOffers(this);
        View l = this.findViewById(R.id.DetailsOuterMostLayout);
        l.setBackgroundResource(R.drawable.header_bg);
        this.findViewById(R.id.btnCancelBarcodeScreen).setOnClickListener(this);
        View l2 = this.findViewById(R.id.ActivityTitleLayout);
        l2.setBackgroundResource(R.color.header_background);
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            offerCompany = extras.getString("offerCompany");
            offerName = extras.getString("offerName");
            offerBarcodeURL = extras.getString("offerBarcodeURL");
        }
        String compname = "offerCompany: " + offerCompany;
        String namename = "offerName: " + offerName;
        String imgurl = "offerBarcodeURL: " + offerBarcodeURL;
        TextView tvOfferName = (TextView) this.findViewById(R.id.textViewOfferName);
        tvOfferName.setText(offerName);
        tvOfferName.setTextColor(getResources().getColor(R.color.header_background));
        ((TextView) this.findViewById(R.id.textViewOfferCompany)).setText(offerCompany);
        // The task shows the loading view and hides imgBarcode until the download finishes, then
        // swaps them back.
        new DownloadImageTask(this, (ImageView) this.findViewById(R.id.imgBarcode)).execute(offerBarcodeURL);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Runs after super.onDestroy and walks the whole barcode layout; System.gc only requests a
        // collection and guarantees nothing.
        unbindReferences(findViewById(R.id.barcodeLayoutLayout));
        System.gc();
    }

    /**
     * Recursively visits every descendant of view; only leaf views are cleared, while ViewGroups
     * are just traversed and keep their own listeners and background. A null view ends that
     * branch.
     */
    private void unbindReferences(View view)
    {
        if (view != null)
        {
            if (view instanceof ViewGroup)
            {
                ViewGroup vg = (ViewGroup) view;
                for (int i = 0; i < vg.getChildCount(); i++)
                {
                    unbindReferences(vg.getChildAt(i));
                }
            }
            else
            {
                // Each detach has its own empty catch so a view that rejects one call still has
                // the remaining listeners and drawables cleared.
                try
                {
                    view.setOnClickListener(null);
                }
                catch (Throwable e)
                {
                }
                try
                {
                    view.setOnCreateContextMenuListener(null);
                }
                catch (Throwable e)
                {
                }
                try
                {
                    view.setOnFocusChangeListener(null);
                }
                catch (Throwable e)
                {
                }
                try
                {
                    view.setOnKeyListener(null);
                }
                catch (Throwable e)
                {
                }
                try
                {
                    view.setOnLongClickListener(null);
                }
                catch (Throwable e)
                {
                }
                try
                {
                    view.setOnClickListener(null);
                }
                catch (Throwable e)
                {
                }
                try
                {
                    Drawable d = view.getBackground();
                    if (d != null)
                    {
                        d.setCallback(null);
                    }
                    // For an ImageView both the foreground drawable and the background are
                    // dropped, after their callbacks to this view are cut.
                    if (view instanceof ImageView)
                    {
                        ImageView iv = (ImageView) view;
                        d = iv.getDrawable();
                        if (d != null)
                        {
                            d.setCallback(null);
                        }
                        iv.setImageDrawable(null);
                        iv.setBackgroundDrawable(null);
                    }
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            final String TAG = getClass().getName();


            final String TAG_hasOffersRun = "value of hasOffersRun = " + SharedPrefMgr.getBool(getApplicationContext
                    (), "hasOffersRun");

            // offers_click is set to whatever hasOffersRun currently holds, on every back press.
            if (!SharedPrefMgr.getBool(getApplicationContext(), "hasOffersRun"))
            {

                SharedPrefMgr.setBool(getApplicationContext(), "offers_click", false);
            }
            else
            {

                SharedPrefMgr.setBool(getApplicationContext(), "offers_click", true);
            }

            final String TAG_offers_click = "value of offers_click = " + SharedPrefMgr.getBool(getApplicationContext
                    (), "offers_click");
            // Each press schedules a reset of backpressCount 2000 ms later. Example: press at 0 s
            // makes the count 1 and press at 1.5 s makes it 2, which triggers the bail-out; a
            // second press at 2.5 s finds the count already reset and only raises it to 1.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    SharedPrefMgr.setInt(getApplicationContext(), "backpressCount", 0);
                }


            }, 2000);
            SharedPrefMgr.setInt(this, "backpressCount", SharedPrefMgr.getInt(this, "backpressCount") + 1);
            final String TAG_backpressCount = "backpresscount = " + SharedPrefMgr.getInt(this, "backpressCount");
            // On the second press the counter is zeroed first, the device vibrates for 28 ms, then
            // bailOut leaves the screen.
            if (SharedPrefMgr.getInt(this, "backpressCount") == 2)
            {
                SharedPrefMgr.setInt(this, "backpressCount", 0);
                Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(28);
                bailOut();
            }

        }

        // The default key handling runs for every key, including the back press that just called
        // bailOut.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {

            case R.id.btnCancelBarcodeScreen:
            {
                // The cancel button only closes this screen, with none of the back-press
                // preference changes.
                BarcodeActivity.this.finish();
                break;
            }


        }
    }


    private void bailOut()
    {
        // FromDashBailOut is stored before navigation so the target screen can see it was reached
        // by this bail-out.
        SharedPrefMgr.setBool(getApplicationContext(), "FromDashBailOut", true);

        Intent in;
        // Offers builds, or an API URL containing "base", return to LoginActivity2; every other
        // case goes to DashboardActivity3.
        if (isOffers || apiURL.contains("base"))
        {
            in = new Intent(this, LoginActivity2.class);
        }
        else
        {
            in = new Intent(this, DashboardActivity3.class);
        }
        // CLEAR_TOP removes activities above the target if an instance of it is already in the
        // task, instead of stacking a new copy on top.
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(in);
        // Passing 0 as the exit animation means this activity leaves with no animation while the
        // target slides up.
        this.overridePendingTransition(R.anim.slide_in_up, 0x00000000);
        this.finish();
        return;
    }
}
