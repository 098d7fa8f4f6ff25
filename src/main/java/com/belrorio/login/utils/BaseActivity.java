/*
 * Routes taps from shared navigation and banner views to the app's screens, and offers helpers
 * that subclasses can call. One click handler switches on the tapped view's id. Most ids open a
 * single target activity with a pull-up transition. Banner ids first report the click, then
 * compare the saved ad video with its remote size, and either show download progress, play the
 * video or open the ad's plain link. SharedPrefMgr preferences carry the ad id, session id, video
 * file keys and list flags between this class and the screens it opens.
 */
package com.belrorio.login.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.belrorio.login.AboutUsActivity;
import com.belrorio.login.AboutUsActivity2;
import com.belrorio.login.ContactUsActivity;
import com.belrorio.login.DashboardActivity3;
import com.belrorio.login.DiaryMonthActivity4;
import com.belrorio.login.HelpActivity;
import com.belrorio.login.JobsActivity;
import com.belrorio.login.OffersListActivity4;
import com.belrorio.login.PersonalActivity;
import com.belrorio.login.R;
import com.belrorio.login.Video;
import com.belrorio.login.WhatsOnActivity;
import com.belrorio.login.database.datasource.AdsDb;
import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.pokitapiinterface.Session;
import com.belrorio.login.xml.GetAdsXmlData;
import com.belrorio.login.xml.UserDetailsXmlData;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class BaseActivity extends Activity {
    private static final String TAG = "BaseActivity";
    private static final int VIDEODISCOUNTS = 0;

    /**
     * The public void (View) signature is the form a layout's android:onClick attribute needs. Ids
     * with no matching case fall to default and do nothing.
     */
    public void myOnClickMethod(View v) {
        Bundle bundle = new Bundle();
        final Context context = v.getContext();
        Intent intent;
        final String cur_view = Config.getUrlApi(this);

        switch (v.getId()) {
            // banner ad
            case R.id.imageBanner:
            case R.id.imageBanner2:
                // Starts as an empty object. It is replaced only when the database row for the
                // stored AdId comes back with a true status.
                GetAdsXmlData dataForUse = new GetAdsXmlData();

                String logGetAdTitle = "are we getting the correct appidhere = " + SharedPrefMgr.getInt(getApplicationContext(), "AdId");

                int useAdId = SharedPrefMgr.getInt(getApplicationContext(), "AdId");
                AdsDb adsDb = new AdsDb(this);
                Return adReturnDb = adsDb.getData(useAdId);

                if(adReturnDb != null && adReturnDb.getStatus()) {
                    dataForUse = (GetAdsXmlData)adReturnDb.getData();

                    String logName = "name = " + dataForUse.getName();
                    String logUrl = "url = " + dataForUse.getUrl();
                    String logImage = "image = " + dataForUse.getImage();
                    String logMediaFile = "media_file = " + dataForUse.getVideo();
                    String logPlainFile = "plain_file = " + dataForUse.getPlainUrl();
                    String logGoToSiteFile = "goto_site_url = " + dataForUse.getGotoSiteUrl();
                }

                // The click is reported to the server and to Flurry before any size check, so it
                // is counted even when the video is incomplete or the server cannot be reached.
                AdClick adClick = new AdClick();
                adClick.execute();

                FlurryAgent.logEvent("Ad_Clicks");

                SharedPrefMgr.setBool(context, "isShowBannerLink", true);

                // get downloaded video length
                String filenameKey = SharedPrefMgr.getString(context, "BannerVideoURL");
                // The video is saved in the app's files directory under the name stored as
                // BannerVideoURL. Its remote address is stored under that name plus "_url".
                String filePath = getApplicationContext().getFilesDir().getAbsolutePath() + "/" + filenameKey;

                File f = new File(filePath);

                // File.length() returns 0 when the file does not exist yet, so a missing download
                // counts as zero bytes.
                long downloadedVidSize = f.length();
                long actualVidSize;

                String logStatement = "Video Filesize Currently Downloaded=  " + downloadedVidSize;

                String strURL = SharedPrefMgr.getString(context, filenameKey + "_url");

                URL url = null;

                // A malformed address leaves url null and actualVidSize at 0, which makes the
                // later "still downloading" comparison false.
                try {
                    url = new URL(strURL);
                } catch (MalformedURLException e) {
                    String logError = "Error: " + e.getMessage();
                    e.printStackTrace();
                }

                URLConnection urlConnection = null;
                actualVidSize = 0;

                if(url != null) {
                    try {
                        // The calling thread waits here until the server replies. Any failure,
                        // including a missing content-length header, shows a toast and ends the
                        // click without opening anything.
                        actualVidSize = readContentLength(url);

                        String logAcutalSize = "Video whole Filesize: " + actualVidSize;
                    } catch (IOException e) {
                        String logError = "Error: " + e.getMessage();
                        Toast.makeText(context, "Currently having trouble connecting to the server now.  Please try again later.", Toast.LENGTH_SHORT).show();
                        return;
                    } catch (Exception e) {
                        String logError = "Error: " + e.getMessage();
                        Toast.makeText(context, "Currently having trouble connecting to the server now.  Please try again later.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                try {
                    // An untagged view does nothing further. With a tag and a stored video name,
                    // the video path is taken; with an empty video name, the plain-link path is
                    // taken.
                    if(v.getTag() != null) {
                        if(!SharedPrefMgr.getString(context, "BannerVideoURL").equals("")) {
                            String logOldVar = "logging the url here to check if it is an image = " + SharedPrefMgr.getString(getApplicationContext(), "BannerVideoURL");

                            // the video is not fully downloaded yet
                            if(downloadedVidSize < actualVidSize) {
                                String logVidSize = "downloadedVidSize= " + downloadedVidSize + "  actualVidSize= " + actualVidSize;

                                // Multiplying before dividing keeps precision in integer math:
                                // 3,000,000 of 12,000,000 bytes gives 300,000,000 / 12,000,000 =
                                // 25%.
                                int percentage = (int)((downloadedVidSize * 100) / actualVidSize);

                                Toast toast = Toast.makeText(context, "Video for this still downloading\n" + percentage + "% downloaded so far...", Toast.LENGTH_SHORT);
                                toast.show();

                                Vibrator v2 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                v2.vibrate(28);

                                return;
                            }

                            bundle = new Bundle();
                            // The view's tag is passed as the URL to play, and the ad's go-to-site
                            // link travels with it to the video screen.
                            bundle.putInt("videoToPlay", 5);
                            bundle.putString("clicked_URL", v.getTag().toString());
                            bundle.putString("gotoSite_URL", dataForUse.getGotoSiteUrl());

                            Intent gotoNewIntent = new Intent(context, Video.class);
                            gotoNewIntent.putExtras(bundle);
                            startActivity(gotoNewIntent);
                            overridePendingTransition(R.anim.pull_up_from_bottom, 0);
                            return;
                        }

                        // Resetting the flag before opening the link means the next check sees
                        // false until a later banner click sets it to true again.
                        if(SharedPrefMgr.getBool(context, "isShowBannerLink")) {
                            SharedPrefMgr.setBool(context, "isShowBannerLink", false);

                            String logClickedUrl = "clicked url is:" + v.getTag().toString();

                            // Opens the ad's plain URL in whatever app handles ACTION_VIEW for it.
                            Intent videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(dataForUse.getPlainUrl()));
                            startActivity(videoIntent);
                            overridePendingTransition(R.anim.pull_up_from_bottom, 0);
                            return;
                        }
                    }
                } catch(Exception e) {
                    // Any exception while building or starting the intent is swallowed, so the tap
                    // simply has no effect.
                    String logError = "" + e.toString();
                }
                return;
            case R.id.AboutUsWrapper:
            case R.id.AboutUsWrapperBase:
            case R.id.MoreWrapper:
            case R.id.MoreWrapperBase:
            case R.id.MoreWrapperBaseBookings:
            case R.id.MoreWrapperBaseJobs:
                // AboutUsActivity2 is chosen only when the session holds a non-null, non-empty
                // first about-us image URL. Otherwise AboutUsActivity opens.
                intent = (Session.getAboutUsImgUrl1(this) != null && Session.getAboutUsImgUrl1(this).length() > 0) ? new Intent(context, AboutUsActivity2.class) : new Intent(
                        context, AboutUsActivity.class);
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.pull_up_from_bottom, 0);
                return;
            case R.id.ContactsWrapper:
            case R.id.ContactsWrapperBase:
                intent = new Intent(context, ContactUsActivity.class);
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.pull_up_from_bottom, 0);
                return;
            case R.id.HelpWrapper:
            case R.id.HelpWrapperBase:
                // cur_view holds the API URL from Config. When it contains "base", help is a video
                // (videoToPlay 0). Otherwise HelpActivity opens without a cancel option, using the
                // bundle created at the top of the method.
                if (cur_view.contains("base") ) {
                    bundle = new Bundle();
                    bundle.putInt("videoToPlay", 0);
                    intent = new Intent(context, Video.class);
                }
                else {
                    bundle.putBoolean("isDisplayCancel", false);
                    intent = new Intent(context, HelpActivity.class);
                }
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.pull_up_from_bottom, 0);
                return;
            case R.id.imgLogoDashboard:
            case R.id.imgLogoDashboardBase:
            case R.id.imgLogoDashboardBaseBookings:
            case R.id.imgLogoDashboardBaseJobs:
                // The flag is written before the dashboard starts, so that screen can read it.
                // CLEAR_TOP removes activities above an existing dashboard in the task, and
                // finish() closes this screen as well.
                SharedPrefMgr.setBool(getApplicationContext(), "FromDashBailOut", true);
                Intent intentHome = new Intent(context, DashboardActivity3.class);
                intentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentHome);
                overridePendingTransition(R.anim.pull_up_from_bottom, 0);

                finish();
                return;

            case R.id.NewsWrapper:
            case R.id.NewsWrapperBase:
            case R.id.NewsWrapperBaseBookings:
            case R.id.NewsWrapperBaseJobs:
                Intent intentWhatsOn = new Intent(context, WhatsOnActivity.class);
                startActivityForResult(intentWhatsOn, 0);
                overridePendingTransition(R.anim.pull_up_from_bottom, 0);
                return;
            case R.id.DiaryWrapper:
                Intent intentStatement = new Intent(context, DiaryMonthActivity4.class);
                startActivityForResult(intentStatement, 0);
                overridePendingTransition(R.anim.pull_up_from_bottom, 0);
                return;
            case R.id.BookingsWrapperBase:
            case R.id.BookingsWrapperBaseBookings:
            case R.id.BookingsWrapperBaseJobs:
                bundle = new Bundle();
                // Bookings and jobs open the same JobsActivity; only the jobsBookingKey value
                // tells them apart.
                bundle.putInt("jobsBookingKey", Constants.BOOKINGS);
                intent = new Intent(context, JobsActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_up_from_bottom, 0);
                return;
            case R.id.JobsWrapperBase:
            case R.id.JobsWrapperBaseBookings:
            case R.id.JobsWrapperBaseJobs:
                bundle = new Bundle();
                bundle.putInt("jobsBookingKey", Constants.JOBS);
                intent = new Intent(context, JobsActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_up_from_bottom, 0);
                return;
            case R.id.DiscountsWrapper:
            case R.id.DiscountsWrapperBase:
            case R.id.DiscountsWrapperBaseBookings:
            case R.id.DiscountsWrapperBaseJobs:

                String logOffers = "value of hasOffersRun = " + SharedPrefMgr.getBool(getApplicationContext(), "hasOffersRun");

                // offers_click mirrors hasOffersRun, and Reload is reset to false, before the
                // offers list opens.
                if(!SharedPrefMgr.getBool(context, "hasOffersRun")) {
                    SharedPrefMgr.setBool(context, "offers_click", false);
                } else {
                    SharedPrefMgr.setBool(context, "offers_click", true);
                }

                SharedPrefMgr.setBool(BaseActivity.this, "Reload", false);

                logOffers = "value of offers_click = " + SharedPrefMgr.getBool(getApplicationContext(), "offers_click");

                Intent intentOffers = new Intent(context, OffersListActivity4.class);
                startActivity(intentOffers);

                overridePendingTransition(R.anim.pull_up_from_bottom, 0);
                return;
            case R.id.FaveWrapper:
            case R.id.FavesWrapperBase:
                // Opens the same offers list as the discount ids; on this path only fave_click is
                // set to true.
                SharedPrefMgr.setBool(context, "fave_click", true);

                Intent intentFavs = new Intent(context, OffersListActivity4.class);
                startActivity(intentFavs);

                overridePendingTransition(R.anim.pull_up_from_bottom, 0);
                return;

            case R.id.SettingsWrapper:
            case R.id.SettingsWrapperBase:
                intent = new Intent(context, PersonalActivity.class);
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.pull_up_from_bottom, 0);
                return;
            default:
                return;
        }
    }

    /** Fetches the user's details in the background into Session, then runs next; a failure shows a toast. */
    protected void loadUserDetails(final Runnable next) {
        // The session id is read on the calling thread before the task starts.
        final String sessionId = SharedPrefMgr.getString(this, "sessionID");
        new AsyncTask<Object, Void, Return>() {
            @Override
            protected Return doInBackground(Object... args) {
                return PokitPalApi.getUserDetails(getApplicationContext(), sessionId);
            }

            @Override
            protected void onPostExecute(Return r) {
                // next runs on the UI thread only when the call returns a true status with data.
                // On any failure it is never called.
                if (r != null && r.getStatus() && r.getData() != null) {
                    Session.setUserData((UserDetailsXmlData) r.getData());
                    next.run();
                } else {
                    Toast.makeText(BaseActivity.this, "Failed to get User details!", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    // reads the content length on a worker thread and waits for the result
    public static long readContentLength(final URL url) throws Exception {
        // The connection runs on a separate thread, off the caller's thread, where Android rejects
        // network access on the main thread. task.get() still makes the caller wait for the
        // result.
        FutureTask<Long> task = new FutureTask<Long>(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                URLConnection conn = url.openConnection();
                try {
                    conn.connect();
                    // A missing header hands parseLong a null, which throws NumberFormatException.
                    // task.get() rethrows that wrapped in an ExecutionException.
                    return Long.parseLong(conn.getHeaderField("content-length"));
                } finally {
                    // Runs whether the parse succeeded or threw, so HTTP connections are always
                    // released.
                    if (conn instanceof HttpURLConnection) {
                        ((HttpURLConnection) conn).disconnect();
                    }
                }
            }
        });
        new Thread(task).start();
        return task.get();
    }

    // reports the ad click to the server in the background
    class AdClick extends AsyncTask<Object, Void, Return> {

        @Override
        protected void onPreExecute () {
            super.onPreExecute();
        }

        @Override
        protected Return doInBackground (Object... arg0) {
            // The ad id and session id are read from preferences when the task runs, on the
            // background thread.
            int adId = SharedPrefMgr.getInt(getApplicationContext(), "AdId");

            Return value = PokitPalApi.doAdClick(BaseActivity.this,
                    SharedPrefMgr.getString(BaseActivity.this, "sessionID"),
                    adId);

            return value;
        }

        @Override
        protected void onPostExecute(Return value) {
            value.getStatus();
        }
    }
}
