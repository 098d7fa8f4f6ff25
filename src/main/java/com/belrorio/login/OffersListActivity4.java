/*
 * Runs the offers screen: a list of discount offers shown in one of three views (full list, search
 * results or starred), with a rotating banner ad above them. onResume works out a location, then
 * LoadOffersTask calls loadOffersData on a background thread to fill offers_result from the local
 * database, a cached application result or the network. The result is copied into offersList and
 * ordered by sortAZ or sortDistance, and populateTable turns it into row maps for the adapters.
 * Offers fetched from outside the database are written back by FetchOffersTask, and taps and the
 * back key are refused while that runs. SharedPrefMgr flags set here and by other screens steer
 * each step.
 */
package com.belrorio.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.crittercism.app.Crittercism;
import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belrorio.login.database.datasource.AdsDb;
import com.belrorio.login.database.datasource.CalendarDb;
import com.belrorio.login.database.datasource.CustomLocationDb;
import com.belrorio.login.database.datasource.CustomLocationDb2;
import com.belrorio.login.database.datasource.CustomOffersDb;
import com.belrorio.login.database.datasource.CustomOffersDb2;
import com.belrorio.login.database.datasource.NewsDb;
import com.belrorio.login.database.datasource.OffersCategoryDb;
import com.belrorio.login.database.datasource.OffersDb;
import com.belrorio.login.database.datasource.OffersLocationDb;
import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.pokitapiinterface.Session;
import com.belrorio.login.utils.Base64;
import com.belrorio.login.utils.CircularQueue;
import com.belrorio.login.utils.Config;
import com.belrorio.login.utils.Constants;
import com.belrorio.login.utils.FlipAnimator;
import com.belrorio.login.utils.GeoMath;
import com.belrorio.login.utils.LegacyLastLocationFinder;
import com.belrorio.login.utils.MyLocation;
import com.belrorio.login.utils.OffersListAdapter;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.CampusXmlData;
import com.belrorio.login.xml.GetAdsXmlData;
import com.belrorio.login.xml.GetOffersXmlData;
import com.belrorio.login.xml.LocationIdXmlData;
import com.belrorio.login.xml.LocationXmlData;
import com.belrorio.login.xml.OfferCategoryXmlData;
import com.belrorio.login.xml.UserDetailsXmlData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The activity is its own click listener, so the single onClick switch handles every tab, toolbar,
 * header and banner view registered in onCreate and in the favourites branch of onClick.
 */
@SuppressWarnings("deprecation")
public class OffersListActivity4 extends Activity implements
        View.OnClickListener {

    /**
     * Vibrator used for a short 28 ms buzz whenever a tap or the back key is refused because
     * offers are still being saved.
     */
    Vibrator vibr;
    private final static String TAG = "OffersListActivity4";
    boolean isFirstPass = true;
    List<String> searchStrings = new ArrayList<String>();

    /**
     * Created only in onResume when the session has no location yet; onPause cancels its timer so
     * the lookup stops when the screen leaves the foreground.
     */
    private MyLocation myLocation;

    /**
     * Receives location updates from LegacyLastLocationFinder and copies them into Session unless
     * the user has set a custom location.
     */
    private LocationListener locationListener;

    /**
     * Static, so LoadOffersTask and SortDistanceTask both overwrite the same reference; each
     * post-execute step, and SortAlphaTask's, dismisses whichever dialog is showing at that
     * moment.
     */
    public static ProgressDialog pd;

    /**
     * uname is part of every per-offer read-badge preference key; searchTerm keeps the last
     * non-empty term SubmitSearchTask filtered on.
     */
    static String uname, searchTerm;
    /**
     * Static and re-created in both onCreate and onResume, so every method works with the most
     * recently created helper.
     */
    static OffersDb offersDb;
    CalendarDb calDb;
    CustomLocationDb customofferLocDb;
    CustomOffersDb customoffersDb;
    CustomLocationDb2 customofferLocDb2;
    CustomOffersDb2 customoffersDb2;
    OffersCategoryDb offersCatDb;
    OffersLocationDb offersLocDb;
    NewsDb newsDb;
    private AdsDb adsDb;

    /**
     * Only ever read here: while it reports RUNNING, onClick and onKeyDown refuse input exactly as
     * they do while isSaveOffersRunning is true.
     */
    static AsyncTask<Void, GetOffersXmlData, Void> updateoffers;
    /**
     * Rebuilt by every loadOffersData call from the categories marked selected; renewOffersDb
     * writes only offers whose category id is in this list.
     */
    List<Integer> category_ids;

    /**
     * Read state written into every row map. It starts as "1"; populateTable resets it to "1" for
     * each offer and overwrites it when getReadStatus succeeds.
     */
    String readStatus = "1";

    LoadOffersTask loadOffersTask;
    GetLocationTask getLocationTask;
    FetchOffersTask fetchOffersTask;
    FetchCustomOffersTask fetchCustomOffersTask;
    int id_offer_click;

    /**
     * blnTestClaim holds the per-offer preference "<offerId>_<uname>", set by OffersDialog3 after a
     * claim-once, that renewOffersDb checks before saving; isSaveOffersRunning is true from
     * FetchOffersTask.onPreExecute until its onPostExecute.
     */
    boolean blnTestClaim, isSaveOffersRunning;

    private final static boolean READ = true, UNREAD = false;
    /**
     * Codes accepted by setSortIcon; any other value leaves the indicators unchanged.
     */
    private final static int BY_ALPHA = 1, BY_DISTANCE = 2, BY_STARRED = 3;
    /**
     * Despite its name, the item click listener stores an offer id here, not a row index, and does
     * so only while distance sorting is active.
     */
    int selectedPosition = -1;

    /**
     * clearIdList and addToIdList share one lock object, and addToOffersDb uses its own lock to
     * serialize database writes coming from renewOffersDb.
     */
    private static final Object clearIdList = new Object();
    private static final Object addToIdList = new Object();
    private static final Object addToOffersDb = new Object();
    /**
     * Static list of offer ids kept in the same order as offersList; every load, sort and
     * favourites refresh clears it and re-adds the ids.
     */
    private static ArrayList<Integer> offersIdList = new ArrayList<Integer>();
    /**
     * Value of the "calledFrom" intent extra, read in onResume and compared with "LoginActivity"
     * in onKeyDown.
     */
    private String parent_activity = "";

    /**
     * offersData is the raw list taken from offers_result. offersList is the working list every
     * sort rewrites in place; as a CopyOnWriteArrayList, iterating it on one thread while a sort
     * task clears it on another does not throw ConcurrentModificationException.
     */
    List<GetOffersXmlData> offersData = null;
    CopyOnWriteArrayList<GetOffersXmlData> offersList = null;

    /**
     * One adapter per list view: the full list, the search results (copy) and the starred list.
     */
    SimpleAdapter viewListAdapter, viewListAdaptercopy;
    private SimpleAdapter viewListAdapterstarred;

    /**
     * The search list holds the same HashMap objects as the full list, not copies, so clearing a
     * map in populateTable also blanks the matching search row.
     */
    ArrayList<HashMap<String, String>> hashMapListForListView = new ArrayList<HashMap<String, String>>();
    final ArrayList<HashMap<String, String>> hashMapListForListViewcopy = new ArrayList<HashMap<String, String>>();
    private final ArrayList<HashMap<String, String>> hashMapListForListViewstarred = new ArrayList<HashMap<String, String>>();

    /**
     * Only one of the three lists is visible at a time; setViews, searchViews and starredViews
     * switch between their containers.
     */
    PullToRefreshListView lv_offer_details;
    ListView lv_offer_details_searched;
    private ListView lv_offer_details_starred;

    private LinearLayout header, header_second;
    private LinearLayout llyofferslist, llyFave, llyofferslist2;
    private View lly_offer_details, lly_offer_details_searched,
            lly_offer_details_starred;
    private FrameLayout llydiscountswrapper;
    FrameLayout frmFind;

    /**
     * Main-thread handler that runs the banner rotation; callbacks are posted by setAdBanners and
     * onResume and removed in onStop and onPause.
     */
    private final Handler adsHandler = new Handler();

    /**
     * Stacked pair of banner views. updateAds loads the next image into imageView2 when it is GONE
     * and otherwise into imageView1, then animates between them.
     */
    private ImageView imageView1, imageView2;

    /**
     * Static queue filled once from AdsDb when the Session queue is empty, then handed to Session;
     * adsQueue is the Session copy that updateAds and setAdBanners read.
     */
    private static CircularQueue adsData = new CircularQueue();
    private CircularQueue adsQueue;

    EditText search_text;
    /**
     * Written by loadOffersData on the background thread and read by LoadOffersTask.onPostExecute
     * once that work has finished.
     */
    Return offers_result;
    TextView txtOffersEmpty;

    /**
     * Origin for distance sorting. locationFound, not these starting values, tells whether
     * onResume stored a real position here; when it is false, sortDistance copies the session
     * location in first.
     */
    double phone_latitude = 999, phone_longitude = 999;
    boolean locationFound = false;
    /**
     * Loaded from Config in onCreate; the substrings "vocation", "base" and "examplestay" in it
     * choose which header layout and labels are used.
     */
    private String apiURL;

    /**
     * loadOfferList is set by loadOffersData when the offers did not come from the local database,
     * which tells LoadOffersTask to persist them. isOffers comes from Config and selects layouts
     * and the "isOffers" row value.
     */
    boolean isCallFind, loadOfferList, just_20, isOffers;
    private boolean isCallFave = false;
    /**
     * True until the first banner rotation, so the first ad is taken from the queue without the
     * repeat-avoidance loop.
     */
    private boolean first_run;
    /**
     * Static debounce timer for search; only one pending search exists at a time because
     * stopTimedSearch always cancels it before startTimedSearch replaces it.
     */
    private static Timer timer;

    /**
     * Banner rotation step: swaps in the next ad, makes the banner visible and reposts itself 7000
     * ms later, so it keeps running until removeCallbacks is called in onStop or onPause.
     */
    final private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            updateAds();
            findViewById(R.id.highlightAd).setVisibility(View.VISIBLE);
            adsHandler.postDelayed(this, 7000);
        }
    };

    /**
     * Takes the next ad from adsQueue, records its id under "AdId", stores its image as Base64 for
     * setAdBanners and animates it into whichever banner view is hidden. Any exception while
     * dequeuing is swallowed, leaving ad as the last value dequeued or null.
     */
    final void updateAds() {
        RelativeLayout highlightAd = (RelativeLayout) findViewById(R.id.highlightAd);

        GetAdsXmlData ad = null;

        try {
            // The very first rotation takes the head of the queue as it is; every later rotation
            // also tries to avoid repeating the ad already on screen.
            if (first_run) {
                ad = (GetAdsXmlData) adsQueue.dequeue();
                first_run = false;
                String xxfist_run = "first_run = " + first_run;

            } else {

                // "AdId" holds the id of the ad currently on screen; dequeuing continues while the
                // next ad has that same id.
                int _ad_id = SharedPrefMgr.getInt(OffersListActivity4.this, "AdId");
                ad = (GetAdsXmlData) adsQueue.dequeue();
                int temp_id = ad.getId();
                int _ctr = 0;
                while (_ad_id == temp_id) {
                    // Move to the next pic because the current pic is same
                    // with the pic being shown.
                    ad = (GetAdsXmlData) adsQueue.dequeue();
                    temp_id = ad.getId();
                    _ctr++;

                    // Caps the search at three extra dequeues: with ids A, A, A, A queued after an
                    // A on screen, the fourth A is shown rather than looping for ever.
                    if (_ctr == 3)
                        break;
                }
            }
        } catch (Exception e) {
        }

        // With no ad, nothing is changed and the current banner stays on screen.
        if (ad != null) {

            FileInputStream fs = null;
            try {
                String _url = ad.getUrl();
                // The ad image is a file in app-private storage named by getImage(); if it is
                // missing, the exception is swallowed and the banner does not flip.
                fs = openFileInput(ad.getImage());

                Bitmap bitmap1 = BitmapFactory.decodeStream(fs);

                // Re-encodes the decoded bitmap as JPEG at quality 100 and stores it as Base64 so
                // that setAdBanners can show this banner again after onResume without reopening
                // the file.
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                SharedPrefMgr.setInt(OffersListActivity4.this, "AdId", ad.getId());
                byte[] byteArray = stream.toByteArray();

                // Encode the byteArray to base64
                String bitmapImage = Base64.encodeBytes(byteArray);

                SharedPrefMgr.setString(OffersListActivity4.this, "BannerImage_BitMap", bitmapImage);
                SharedPrefMgr.setString(OffersListActivity4.this, "BannerImage_Tag", _url);

                // The hidden view receives the new bitmap and its click URL tag, and FlipAnimator
                // is started with that pair and the centre of the view as pivot.
                if (imageView2.getVisibility() == View.GONE) {
                    imageView2.setImageBitmap(bitmap1);
                    imageView2.setTag(ad.getUrl());
                    highlightAd.startAnimation(new FlipAnimator(imageView1,
                            imageView2, imageView2.getWidth() / 2,
                            imageView2.getHeight() / 2));
                } else {
                    imageView1.setImageBitmap(bitmap1);
                    imageView1.setTag(ad.getUrl());
                    highlightAd.startAnimation(new FlipAnimator(imageView2,
                            imageView1, imageView1.getWidth() / 2,
                            imageView1.getHeight() / 2));
                }

                // An empty "BannerVideoURL" means the ad has no video; onClick tests for that
                // empty string to choose between the video player and the plain link.
                if (ad.getVideo() != null) {
                    String videoMsg = "and the video link for this is: "
                            + ad.getVideo();
                    String titleMsg = "and the video title for this is: "
                            + ad.getName();
                    SharedPrefMgr.setString(OffersListActivity4.this, "BannerVideoURL",
                            ad.getVideo());
                    SharedPrefMgr.setString(OffersListActivity4.this, "BannerVideoTitle",
                            ad.getName());
                } else {
                    String videoMsg = "this is null video: " + ad.getVideo();
                    String titleMsg = "and the video title for this is: "
                            + ad.getName();
                    SharedPrefMgr.setString(OffersListActivity4.this, "BannerVideoURL",
                            "");
                    SharedPrefMgr.setString(OffersListActivity4.this, "BannerVideoTitle",
                            "");
                }

                // CLOSE THE INPUT STREAM
                fs.close();

                // Impression logging is skipped when the application label is "PP-Test Account",
                // so test builds do not count views.
                if (this.getString(getApplication().getApplicationInfo().labelRes)
                        .equals("PP-Test Account") == false) {
                    FlurryAgent.logEvent("Ad_Impressions");

                    new LogImpression().execute();
                }
            } catch (Exception e) {
            } finally {
                if (fs != null) {
                    try {
                        fs.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Callback for MyLocation; it leaves the session location untouched while a custom location is
     * in use.
     */
    final private MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
        @Override
        public void gotLocation(Location location) {
            if (SharedPrefMgr.getBool(OffersListActivity4.this, "has_custom_loc") == false) {
                Session.setCurrentLocation(location);
            }
        }
    };

    /**
     * Does no background work: onPostExecute simply starts LoadOffersTask on the UI thread. It
     * does not wait for MyLocation, so if no fix has arrived by then loadOffersData falls back to
     * defaultToALocation.
     */
    private class GetLocationTask extends AsyncTask<Void, Integer, Return> {

        @Override
        protected Return doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(Return result) {
            loadOffersTask = new LoadOffersTask();
            loadOffersTask.execute();
        }
    }

    /**
     * Runs renewOffersDb off the UI thread; the isSaveOffersRunning flag it sets and clears is
     * what makes onClick and onKeyDown refuse input for the duration.
     */
    private class FetchOffersTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            isSaveOffersRunning = true;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            renewOffersDb();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            isSaveOffersRunning = false;
        }
    }

    /**
     * Main load: shows a non-cancelable progress dialog, runs loadOffersData in the background,
     * then copies offers_result into offersList and has it sorted and shown.
     */
    private class LoadOffersTask extends AsyncTask<Void, Integer, Return> {

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(OffersListActivity4.this);
            pd.setTitle("Processing...");
            pd.setMessage("Please wait.");
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected Return doInBackground(Void... params) {
            // loadOffersData reports through the offers_result field rather than a return value,
            // so onPostExecute ignores its result parameter.
            loadOffersData();

            // Offers fetched from the network bring their locations, which are stored here,
            // because populateTable and sortDistance list only offers with a stored location.
            // Old rows are wiped first only when some location came and there are no favourites.
            if (SharedPrefMgr.getBool(OffersListActivity4.this, "isNeedToReloadOffersLocation")
                    && offers_result != null && offers_result.getStatus()) {
                boolean cleared = false;
                for (GetOffersXmlData k : (List<GetOffersXmlData>) offers_result.getData()) {
                    if (k.getLocations() == null || k.getLocations().getLocationIdXmlData() == null)
                        continue;
                    for (LocationIdXmlData ldata : k.getLocations().getLocationIdXmlData()) {
                        for (LocationXmlData locationXmlData : ldata.getLocationXmlData()) {
                            if (!cleared && !offersLocDb.isEmpty() && offersDb.getFavoriteCount() == 0)
                                offersLocDb.delete(null, null);
                            cleared = true;
                            offersLocDb.create(locationXmlData, k.getId());
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Return result) {
            // A failed or missing result leaves offersList as loadOffersData left it, which is
            // null, and skips straight to sorting and dismissing the dialog.
            if (offers_result != null && offers_result.getStatus()) {

                offersData = (List<GetOffersXmlData>) offers_result
                        .getData();

                if (offersData != null) {
                    if (offersList != null) {
                        offersList.clear();
                    } else {
                        offersList = new CopyOnWriteArrayList<GetOffersXmlData>();
                    }

                    // The id list is rebuilt in the same loop, so its order matches offersList.
                    clearIdList();
                    for (GetOffersXmlData d : offersData) {
                        offersList.add(d);
                        addToIdList(d.getId());
                    }

                    // freshly fetched offers are saved to the database
                    if (loadOfferList) {
                        fetchOffersTask = new FetchOffersTask();
                        fetchOffersTask.execute();
                    }

                    // Toggles the empty-list message by hand as well; a failing lookup is ignored.
                    try {
                        if (offersData.size() > 0)
                            findViewById(R.id.txtOffersEmpty).setVisibility(
                                    View.GONE);
                        else
                            findViewById(R.id.txtOffersEmpty).setVisibility(
                                    View.VISIBLE);
                    } catch (Exception e) {
                    }
                }
            }

            // When returning from the favourites view, the list is sorted on the UI thread using
            // the stored sort choice; if sortDistance fails because no location is known yet, the
            // table is left as it was.
            if (SharedPrefMgr.getBool(OffersListActivity4.this, "fromFavoriteClick") == true) {
                if (SharedPrefMgr.getBool(OffersListActivity4.this, "sort_alpha") == true) {
                    sortAZ();
                    populateTable(false);
                } else {
                    Return result2 = sortDistance();
                    if (result2.getStatus())
                        populateTable(false);
                }

            } else {
                // Normal path: SortAlphaTask sorts in the background, fills the table and also
                // tries to dismiss the dialog.
                new SortAlphaTask().execute();
            }

            // The dialog is dismissed here too, and a failure while dismissing, for example after
            // the window is gone, is ignored.
            if (pd != null && pd.isShowing()) {
                try {
                    pd.dismiss();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Fires on the Timer thread after the debounce delay and hops to the UI thread, because it
     * reads the search box and changes views and adapters.
     */
    private class SubmitSearchTask extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String currentSearchTerm = search_text.getText().toString();

                    // An empty box means no search, so the full list is shown again instead of an
                    // empty result.
                    if (currentSearchTerm.equalsIgnoreCase("")) {
                        setViews();
                        return;
                    }

                    // Matching is a case-insensitive substring test on offer name, company or
                    // category name: the term "piz" matches a company "Pizza Place".
                    searchTerm = currentSearchTerm;
                    String upperTerm = currentSearchTerm.toUpperCase();

                    // Rebuilds the result list from the full list each time, so results never
                    // narrow from an earlier search.
                    hashMapListForListViewcopy.clear();
                    for (HashMap<String, String> details : hashMapListForListView) {
                        String offerName = details.get("txtOfferName");
                        String companyName = details.get("txtOfferCompany");
                        String categoryName = details.get("txtOfferCatName");
                        // Null fields are skipped rather than matched, so a row missing a name can
                        // still match on its company or category.
                        if ((offerName != null && offerName.toUpperCase().contains(upperTerm))
                                || (companyName != null && companyName.toUpperCase().contains(upperTerm))
                                || (categoryName != null && categoryName.toUpperCase().contains(upperTerm))) {
                            hashMapListForListViewcopy.add(details);
                        }
                    }

                    // Shows the search list before notifying its adapter, so the new results
                    // appear in the visible view.
                    searchViews();
                    viewListAdaptercopy.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Background task that imports calendar data through LoadCalendarListFromFileRes using the
     * stored session id; onCreate starts it only when no calendar ids are stored yet.
     */
    private class LoadCalendars extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            new LoadCalendarListFromFileRes((Activity) OffersListActivity4.this,
                    calDb, SharedPrefMgr.getString(OffersListActivity4.this, "sessionID"))
                    .AddToCalendar();

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }

    /**
     * Background step does nothing; onPostExecute fills the table from the custom offers database
     * and then starts an alphabetic sort of it.
     */
    private class FetchCustomOffersTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            populateTableCustomOffers();
            new SortAlphaTask().execute();
        }
    }

    private class LogImpression extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            // log the ad impression with the server; the outcome is not used
            PokitPalApi.doAdImpression(getApplication(), SharedPrefMgr.getString(OffersListActivity4.this, "sessionID"),
                    SharedPrefMgr.getInt(OffersListActivity4.this, "AdId"));
            return null;
        }
    }

    private class AdClick extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            // log the ad click with the server; the outcome is not used
            PokitPalApi.doAdClick(OffersListActivity4.this, SharedPrefMgr.getString(OffersListActivity4.this, "sessionID"),
                    SharedPrefMgr.getInt(OffersListActivity4.this, "AdId"));
            return null;
        }
    }

    /**
     * Restores the last banner image from preferences into the view currently visible, then starts
     * rotation 200 ms later. Nothing happens when the ad queue is empty; decode failures are
     * swallowed and rotation still starts.
     */
    final void setAdBanners() {

        if (!adsQueue.isEmpty()) {
            try {

                String bitmapImage = SharedPrefMgr.getString(OffersListActivity4.this,
                        "BannerImage_BitMap");
                String tag = SharedPrefMgr.getString(OffersListActivity4.this, "BannerImage_Tag");

                // Decode the Base64 String back to byte array
                byte[] imgBytes = Base64.decode(bitmapImage);
                Bitmap img_bitmap = BitmapFactory.decodeByteArray(imgBytes, 0,
                        imgBytes.length);

                // When imageView2 is GONE, imageView1 is the one on screen, so the stored image
                // and its link tag go there; otherwise into imageView2.
                if (imageView2.getVisibility() == View.GONE) {
                    if (bitmapImage != null && !bitmapImage.equalsIgnoreCase("")) {
                        imageView1.setImageBitmap(img_bitmap);
                        imageView1.setTag(tag);
                    }
                } else {
                    if (bitmapImage != null && !bitmapImage.equalsIgnoreCase("")) {
                        imageView2.setImageBitmap(img_bitmap);
                        imageView2.setTag(tag);
                    }
                }
            } catch (Exception e) {
            }

            // The 200 ms delay lets the restored image show briefly before the first rotation
            // replaces it.
            adsHandler.postDelayed(runnable, 200);

        }
    }


    /**
     * Builds the screen: creates database helpers, resets session preference flags, wires every
     * clickable view, adapter, list and listener, fills the ad queue and starts a calendar import
     * when none is stored. Offers are not loaded here; onResume does that.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_offers_list3);

        Constants.checkAndRestoreCurentLocation("OffersListActivity4");

        // Database helpers for categories, offers, offer locations and both custom offer sets;
        // onResume re-creates several of these each time.
        offersCatDb = new OffersCategoryDb(this);
        offersDb = new OffersDb(this);
        offersLocDb = new OffersLocationDb(this);

        customofferLocDb = new CustomLocationDb(this);
        customoffersDb = new CustomOffersDb(this);

        customofferLocDb2 = new CustomLocationDb2(this);
        customoffersDb2 = new CustomOffersDb2(this);

        newsDb = new NewsDb(this);
        adsDb = new AdsDb(this);

        uname = SharedPrefMgr.getString(OffersListActivity4.this, "emailAddress");
        String checkvalueemail0 = "logging what delivers the username here using SharedPrefMgr.getString(OffersListActivity4.this, 'emailAddress') ==> " + SharedPrefMgr.getString(OffersListActivity4.this, "emailAddress");
        String checkvalueemail11 = "logging what delivers the username here using Session.getEmailAddress(OffersListActivity4.this) ==> " + Session.getEmailAddress(OffersListActivity4.this);

        if (uname == null || "".equalsIgnoreCase(uname) == true)
            uname = Session.getEmailAddress(OffersListActivity4.this);

        String checkvaluequame = "and logging the uname here  = " + uname;

        LegacyLastLocationFinder locationFinder = new LegacyLastLocationFinder(
                this);

        // the listener to call when a location is updated
        locationListener = new LocationListener() {

            // Ignores updates while "has_custom_loc" is true so that a user-chosen location is not
            // overwritten by GPS.
            @Override
            public void onLocationChanged(Location location) {
                if (SharedPrefMgr.getBool(OffersListActivity4.this, "has_custom_loc") == false)
                    Session.setCurrentLocation(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };

        // The finder receives the listener; later location changes then flow into Session through
        // it.
        locationFinder.setChangedLocationListener(locationListener);

        String offerslog = "offersDb.isEmpty():  " + offersDb.isEmpty();
        String sessionidcheck = "checking the session id here = " + SharedPrefMgr.getString(OffersListActivity4.this, "sessionID");

        // get the Vibrator service
        vibr = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // Cleared so that the "still cooking" toast can appear once again during this activity's
        // life.
        SharedPrefMgr.setBool(OffersListActivity4.this, "hasToastedVib", false);

        // apiURL must be loaded before the layout branches below, which test its substrings.
        apiURL = Config.getUrlApi(this);
        // Re-arms the location-services dialog and clears the loaded-once flag for this activity
        // instance.
        SharedPrefMgr.setBool(OffersListActivity4.this, "dontShowGpsDisabledDialog", false);

        SharedPrefMgr.setBool(OffersListActivity4.this, "hasLoadedOffersOnce", false);

        Crittercism.setUsername(Session.getEmailAddress(OffersListActivity4.this));
        first_run = true;

        // "Reload" true makes the first onResume load offers; "sort_alpha" true makes alphabetical
        // order the default.
        SharedPrefMgr.setBool(OffersListActivity4.this, "Reload", true);
        SharedPrefMgr.setBool(OffersListActivity4.this, "FromEmail", false);
        SharedPrefMgr.setBool(OffersListActivity4.this, "sort_alpha", true);

        // Both banner views get the same handler, since either can be the one showing the current
        // ad.
        imageView1 = (ImageView) findViewById(R.id.ad_image_view1);
        imageView1.setOnClickListener(this);

        imageView2 = (ImageView) findViewById(R.id.ad_image_view2);
        imageView2.setOnClickListener(this);

        llydiscountswrapper = (FrameLayout) this
                .findViewById(R.id.frmTitleDiscounts);
        llydiscountswrapper.setOnClickListener(this);

        llyFave = (LinearLayout) this.findViewById(R.id.frmTitleFave);
        llyFave.setOnClickListener(this);

        frmFind = (FrameLayout) this.findViewById(R.id.frmFind);
        frmFind.setOnClickListener(this);

        // Registers this activity for the tab and toolbar views that onClick switches on; the ids
        // must stay in sync with the cases there.
        this.findViewById(R.id.frmFind).setOnClickListener(this);
        this.findViewById(R.id.OffersMapWrapper).setOnClickListener(this);
        this.findViewById(R.id.OffersDialogWrapper).setOnClickListener(this);
        this.findViewById(R.id.VoucherWrapper).setOnClickListener(this);
        this.findViewById(R.id.DiscountsWrapper).setOnClickListener(this);
        this.findViewById(R.id.DiaryWrapper).setOnClickListener(this);
        this.findViewById(R.id.NewsWrapper).setOnClickListener(this);
        this.findViewById(R.id.frmTitleFave).setOnClickListener(this);
        this.findViewById(R.id.MoreWrapper).setOnClickListener(this);
        this.findViewById(R.id.DiscountsWrapper2).setOnClickListener(this);
        this.findViewById(R.id.DiaryWrapper2).setOnClickListener(this);
        this.findViewById(R.id.NewsWrapper2).setOnClickListener(this);
        this.findViewById(R.id.FaveWrapper2).setOnClickListener(this);
        this.findViewById(R.id.MoreWrapper2).setOnClickListener(this);
        this.findViewById(R.id.imgLogoDashboard).setOnClickListener(this);

        // Bottom header, hidden while favourites are shown and restored when leaving them.
        header_second = (LinearLayout) findViewById(R.id.lly_header_list_bottom);

        lly_offer_details = findViewById(R.id.lly_offer_details);
        lv_offer_details = (PullToRefreshListView) findViewById(R.id.listView);
        // The message view is shown automatically by the list when the adapter has no rows.
        lv_offer_details.getRefreshableView().setEmptyView(findViewById(R.id.txtOffersEmpty));

        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Footer added as non-selectable, so tapping it does not reach the item click listener.
        View footerView = inflater.inflate(R.layout.offers_list_footer, null, false);
        lv_offer_details.getRefreshableView().addFooterView(footerView, null, false);

        lly_offer_details_searched = findViewById(R.id.lly_offer_details_searched);
        lv_offer_details_searched = (ListView) findViewById(R.id.listView2);
        lv_offer_details_searched.setEmptyView(findViewById(R.id.txtOffersEmpty2));

        lly_offer_details_starred = findViewById(R.id.lly_offer_details_starred);
        lv_offer_details_starred = (ListView) findViewById(R.id.listView3);
        lv_offer_details_starred.setEmptyView(findViewById(R.id.txtOffersEmpty3));

        RelativeLayout lyt = (RelativeLayout) this.findViewById(R.id.highlightAd);
        lyt.setBackgroundResource(R.color.header_background);

        header = (LinearLayout) this.findViewById(R.id.lly_header_list_top);
        header.setBackgroundResource(R.color.header_background);

        // Must be set before the branch below, which uses it to choose the header variant.
        isOffers = Config.isPokitPalOffers(this);

        // Two header variants: one when isOffers is true or the URL contains "vocation", another
        // when it contains "base"; any other URL keeps the layout defaults.
        if (isOffers || apiURL.contains("vocation")) {
            findViewById(R.id.DiaryWrapper).setVisibility(View.GONE);
            findViewById(R.id.NewsWrapper).setOnClickListener(this);
            findViewById(R.id.DiscountsWrapper).setOnClickListener(this);
            findViewById(R.id.frmTitleFave).setOnClickListener(this);
            findViewById(R.id.MoreWrapper).setOnClickListener(this);
        } else if (apiURL.contains("base")) {
            findViewById(R.id.header_offers).setVisibility(View.GONE);
            findViewById(R.id.header_offers_fave).setVisibility(View.GONE);
            findViewById(R.id.header_offers_base).setVisibility(View.VISIBLE);
            findViewById(R.id.NewsWrapperBase).setOnClickListener(this);
            findViewById(R.id.BookingsWrapperBase).setOnClickListener(this);
            findViewById(R.id.JobsWrapperBase).setOnClickListener(this);
            findViewById(R.id.MoreWrapperBase).setOnClickListener(this);
            findViewById(R.id.header_second_base_fave).setVisibility(View.GONE);
            findViewById(R.id.OffersMapWrapperBase).setOnClickListener(this);
            findViewById(R.id.OffersListWrapperBase).setOnClickListener(this);
            findViewById(R.id.FindMeWrapperBase).setOnClickListener(this);
            findViewById(R.id.OffersDialogWrapperBase).setOnClickListener(this);
            findViewById(R.id.FavesWrapperBase).setOnClickListener(this);
            findViewById(R.id.imgLogoDashboardBase).setOnClickListener(this);
            findViewById(R.id.BookingsWrapperBase).setOnClickListener(this);
            findViewById(R.id.JobsWrapperBase).setOnClickListener(this);
            findViewById(R.id.MoreWrapperBase).setOnClickListener(this);
            findViewById(R.id.header_second_offers).setVisibility(View.GONE);
            findViewById(R.id.header_second_base).setVisibility(View.VISIBLE);
            findViewById(R.id.header_second_base_fave).setVisibility(View.GONE);
            findViewById(R.id.OffersMapWrapperBase).setOnClickListener(this);
            findViewById(R.id.OffersListWrapperBase).setOnClickListener(this);
            findViewById(R.id.FindMeWrapperBase).setOnClickListener(this);
            findViewById(R.id.OffersDialogWrapperBase).setOnClickListener(this);
            findViewById(R.id.FavesWrapperBase).setOnClickListener(this);
        }

        // Only the label text changes for URLs containing "examplestay"; the favourites behaviour
        // stays the same.
        if (apiURL.contains("examplestay")) {
            TextView txtfave = (TextView) findViewById(R.id.txtFave);
            txtfave.setText("StayPoints");
        }

        // For searching options and the default adapters
        search_text = (EditText) findViewById(R.id.search_text);
        // Every edit restarts the 3000 ms search debounce through textWatcher.
        search_text.addTextChangedListener(textWatcher);

        // All three adapters use the same row layout and keys; the keys must match what
        // populateTable and populateTableCustomOffers put into each row map.
        viewListAdapter = new OffersListAdapter(this, hashMapListForListView,
                R.layout.listview_single_item_offers_name_edited,
                new String[]{"txtOfferName", "txtOfferCompany", "txtOfferCatName", "txtIsRead"},
                new int[]{R.id.txtOfferName, R.id.txtCompanyName});

        viewListAdaptercopy = new OffersListAdapter(this,
                hashMapListForListViewcopy,
                R.layout.listview_single_item_offers_name_edited,
                new String[]{"txtOfferName", "txtOfferCompany", "txtOfferCatName", "txtIsRead"},
                new int[]{R.id.txtOfferName, R.id.txtCompanyName});

        viewListAdapterstarred = new OffersListAdapter(this,
                hashMapListForListViewstarred,
                R.layout.listview_single_item_offers_name_edited,
                new String[]{"txtOfferName", "txtOfferCompany", "txtOfferCatName", "txtIsRead"},
                new int[]{R.id.txtOfferName, R.id.txtCompanyName});

        // Each list is bound to its own backing list, so notifying one adapter refreshes only that
        // list.
        lv_offer_details.setAdapter(viewListAdapter);
        lv_offer_details_starred.setAdapter(viewListAdapterstarred);
        lv_offer_details_searched.setAdapter(viewListAdaptercopy);

        lv_offer_details
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Both flags are set before runFave: "pullToRefresh" makes the next
                        // loadOffersData fetch from the network, and "hasCategoryChanges" makes
                        // runFave rebuild the list from the database.
                        SharedPrefMgr.setBool(OffersListActivity4.this, "pullToRefresh", true);
                        SharedPrefMgr.setBool(OffersListActivity4.this, "hasCategoryChanges", true);
                        runFave(false);
                        // the list is rebuilt, so the refresh header goes (onRefreshComplete)
                        lv_offer_details.o();
                    }

                });

        // Opens an offer's details: the id comes from the row's txtOfferID view, is stored under
        // "offerId", and the offer is marked read for this user unless the tap arrived through a
        // cluster pin.
        final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {

                // Cleared so that returning from the details screen does not reload the whole list
                // in onResume.
                SharedPrefMgr.setBool(OffersListActivity4.this, "Reload", false);

                // The id is read from the row view, not from the adapter data, so the txtOfferID
                // view must exist in every row layout.
                String offer_id = ((TextView) arg1.findViewById(R.id.txtOfferID))
                        .getText().toString().trim();

                SharedPrefMgr.setInt(OffersListActivity4.this, "offerId",
                        Integer.parseInt(offer_id));
                // Per-user, per-offer key: for offer 42 it is "updatedNewBadge_" + uname + "_42".
                boolean readStatus = SharedPrefMgr.getBool(OffersListActivity4.this,
                        "updatedNewBadge_" + uname + "_" + offer_id);

                // A tap that came through a cluster pin only resets that flag; read state and
                // selectedPosition stay as they are.
                if (SharedPrefMgr.getBool(OffersListActivity4.this, "hasClickedClusterPin") == false) {
                    if (SharedPrefMgr.getBool(OffersListActivity4.this, "sort_alpha") == false) {
                        selectedPosition = Integer.parseInt(offer_id);
                    }

                    if (!readStatus) {
                        // Marks the offer read both in preferences and in the offers database, and
                        // does so only once per user and offer.
                        SharedPrefMgr.setBool(OffersListActivity4.this, "updatedNewBadge_" + uname + "_" + offer_id, true);
                        offersDb.setReadStatus(Integer.parseInt(offer_id));
                    }

                    // Global flag read by onResume to re-sort the list, so the read badge updates
                    // on return.
                    SharedPrefMgr.setBool(OffersListActivity4.this, "updatedNewBadge", true);
                } else {
                    SharedPrefMgr.setBool(OffersListActivity4.this, "hasClickedClusterPin", false);
                }

                // Starts the details screen with a zoom-in transition.
                startActivity(new Intent(OffersListActivity4.this,
                        OffersDetailsFRActivity3.class));
                overridePendingTransition(R.anim.zoom_in, 0);
            }
        };

        // One listener is attached to each list, so full, starred and search results all open
        // details the same way.
        lv_offer_details.setOnItemClickListener(itemClickListener);

        @SuppressWarnings("unused")
        AdapterView.OnItemClickListener itemClickListenerStarred = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {

                SharedPrefMgr.setBool(OffersListActivity4.this, "Reload", false);

                String offer_id = ((TextView) arg1.findViewById(R.id.txtOfferID))
                        .getText().toString().trim();

                SharedPrefMgr.setInt(OffersListActivity4.this, "offerId",
                        Integer.parseInt(offer_id));
                boolean readStatus = SharedPrefMgr.getBool(OffersListActivity4.this,
                        "updatedNewBadge_" + uname + "_" + offer_id);

                if (SharedPrefMgr.getBool(OffersListActivity4.this, "hasClickedClusterPin") == false) {
                    if (!readStatus) {
                        SharedPrefMgr.setBool(OffersListActivity4.this, "updatedNewBadge_" + uname + "_" + offer_id, true);
                        offersDb.setReadStatus(Integer.parseInt(offer_id));
                    }

                    SharedPrefMgr.setBool(OffersListActivity4.this, "updatedNewBadge", true);
                } else {
                    SharedPrefMgr.setBool(OffersListActivity4.this, "hasClickedClusterPin", false);
                }

                startActivity(new Intent(OffersListActivity4.this,
                        OffersDetailsFRActivity3.class));
                overridePendingTransition(R.anim.zoom_in, 0);
            }
        };

        lv_offer_details_starred.setOnItemClickListener(itemClickListener);

        @SuppressWarnings("unused")
        AdapterView.OnItemClickListener itemClickListenerSearched = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {

                SharedPrefMgr.setBool(OffersListActivity4.this, "Reload", false);

                String offer_id = ((TextView) arg1.findViewById(R.id.txtOfferID))
                        .getText().toString().trim();

                SharedPrefMgr.setInt(OffersListActivity4.this, "offerId",
                        Integer.parseInt(offer_id));
                boolean readStatus = SharedPrefMgr.getBool(OffersListActivity4.this,
                        "updatedNewBadge_" + uname + "_" + offer_id);

                if (SharedPrefMgr.getBool(OffersListActivity4.this, "hasClickedClusterPin") == false) {
                    if (!readStatus) {
                        SharedPrefMgr.setBool(OffersListActivity4.this, "updatedNewBadge_" + uname + "_" + offer_id, true);
                        offersDb.setReadStatus(Integer.parseInt(offer_id));
                    }

                    SharedPrefMgr.setBool(OffersListActivity4.this, "updatedNewBadge", true);
                } else {
                    SharedPrefMgr.setBool(OffersListActivity4.this, "hasClickedClusterPin", false);
                }

                startActivity(new Intent(OffersListActivity4.this,
                        OffersDetailsFRActivity3.class));
                overridePendingTransition(R.anim.zoom_in, 0);
            }
        };

        lv_offer_details_searched.setOnItemClickListener(itemClickListener);

        // Ads are loaded from AdsDb only when the Session queue is empty; if the database has
        // none, rotation is stopped and the banner hidden.
        adsQueue = Session.getAdsData();
        if (adsQueue.isEmpty()) {

            Return result = adsDb.getAll();
            if ((result != null) && result.getStatus()) {
                List<GetAdsXmlData> adsList = (List<GetAdsXmlData>) result
                        .getData();
                for (GetAdsXmlData ad : adsList) {
                    adsData.enqueue(ad);
                }
                Session.setAdsData(adsData);
                adsQueue = Session.getAdsData();
            } else {
                adsHandler.removeCallbacks(runnable);
                findViewById(R.id.highlightAd).setVisibility(View.GONE);
            }
        }

        calDb = new CalendarDb(this);

        // Calendar import runs only for these variants and only when getAllCalendarIds returns an
        // empty string.
        if (isOffers || apiURL.contains("base")) {
            String calendarStored = calDb.getAllCalendarIds();

            if (!(calendarStored.length() != 0))
                new LoadCalendars().execute();
        }
    }

    /**
     * Flurry session opened here and closed in onStop, so the two calls stay paired.
     */
    @Override
    public void onStart() {
        super.onStart();

        FlurryAgent.onStartSession(this, Config.getFlurryId(this));
    }

    /**
     * Stops banner rotation while the activity is not visible.
     */
    @Override
    public void onStop() {
        super.onStop();

        adsHandler.removeCallbacks(runnable);

        FlurryAgent.onEndSession(this);
    }

    /**
     * Decides what to reload on each return: handles a deleted offer or a changed read badge,
     * then, when "Reload" is set (or "fave_click"), reads intent extras and loads favourites, the
     * cluster list or a location-based offer list.
     */
    @Override
    public void onResume() {
        super.onResume();
        boolean hascatchanges = SharedPrefMgr.getBool(OffersListActivity4.this, "hasCategoryChanges");
        String checkvalueoverline0 = "is there a category changes here + " + hascatchanges;

        AppEventsLogger.activateApp(this);

        // Database helpers are re-created on every resume.
        offersCatDb = new OffersCategoryDb(this);
        offersDb = new OffersDb(this);
        offersLocDb = new OffersLocationDb(this);

        newsDb = new NewsDb(this);
        adsDb = new AdsDb(this);

        // Another screen stores the id of a deleted offer under "deletedOffer"; the matching row
        // is removed from the list without reloading.
        if (SharedPrefMgr.getInt(OffersListActivity4.this, "deletedOffer") > 0) {
            String deleteMsg = "Now delete this offerid = " + SharedPrefMgr.getInt(OffersListActivity4.this, "deletedOffer");
            boolean foundflag = false;
            int rowsVisited = 0;

            for (HashMap<String, String> mydetails : hashMapListForListView) {
                rowsVisited++;

                for (Map.Entry<String, String> entry : mydetails.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    String entryMsg = "key: " + key + "  value: " + value;
                    if ("txtOfferID".equalsIgnoreCase(key)
                            && SharedPrefMgr.getInt(OffersListActivity4.this, "deletedOffer") == Integer
                            .parseInt(value)) {
                        String removeMsg = "we will be removing the key = "
                                + key + " with value = " + value;
                        String indexMsg = "which is at index = "
                                + (rowsVisited - 1);
                        foundflag = true;
                        break;
                    }

                }

                if (foundflag) {
                    break;
                }

            }

            // rowsVisited counts rows visited: with ids 7, 12, 30 and 12 deleted the loop stops at the
            // second row, so index 1 is removed. If no row matches, nothing is removed.
            if (foundflag)
                hashMapListForListView.remove((rowsVisited - 1));

            viewListAdapter.notifyDataSetChanged();

            // Reset to 0 so the same deletion is not applied again on the next resume.
            SharedPrefMgr.setInt(OffersListActivity4.this, "deletedOffer", 0);

        } else if (SharedPrefMgr.getBool(OffersListActivity4.this, "updatedNewBadge")) {

            // "isOnAlphaSorting" is set true by sortAZ and false by sortDistance, so the re-sort
            // repeats whichever order was last used.
            SharedPrefMgr.setBool(OffersListActivity4.this, "updatedNewBadge", false);

            if (SharedPrefMgr.getBool(OffersListActivity4.this, "isOnAlphaSorting") == true) {
                SortAlphaTask sortAlphaTask = new SortAlphaTask();
                sortAlphaTask.execute();
            } else {
                SortDistanceTask sortDistanceTask = new SortDistanceTask();
                sortDistanceTask.execute();
            }

        }

        // && binds tighter than ||, so this reads ("Reload" and not "FromEmail") or "fave_click";
        // a pending favourites click reloads even when Reload is false.
        if (SharedPrefMgr.getBool(OffersListActivity4.this, "Reload") == true
                && SharedPrefMgr.getBool(OffersListActivity4.this, "FromEmail") == false
                || SharedPrefMgr.getBool(OffersListActivity4.this, "fave_click") == true) {

            // Each extra is parsed in its own try: a missing key makes toString throw, and the
            // field keeps its previous value.
            Bundle data_bundle = getIntent().getExtras();

            if (data_bundle != null) {

                try {
                    Object obj = data_bundle.getString("calledFrom");
                    parent_activity = (String) obj;

                } catch (Exception e) {
                    String log1 = "" + e.toString();
                }

                try {
                    isCallFave = Boolean.parseBoolean(data_bundle.get("isCallFave").toString());
                } catch (Exception e) {
                    String log2 = "" + e.toString();
                }

                try {
                    isCallFind = Boolean.parseBoolean(data_bundle.get("click_findme").toString());
                } catch (Exception e) {
                    String log3 = "" + e.toString();
                }

            }

            // Favourites requested by the caller: clear the search, hide the bottom header and
            // show only starred offers.
            if (isCallFave) {
                search_text.setText("");
                header_second.setVisibility(View.GONE);
                this.findViewById(R.id.top_bars).setBackgroundResource(
                        R.drawable.real_space_header_new_red);

                runFave(true);
            } else {
                // Resets the back-press counter for the isOffers variant.
                if (isOffers) {
                    SharedPrefMgr.setInt(OffersListActivity4.this, "backpressCount", 0);
                }

                // Coming from login, rotation starts at once without restoring the old banner; any
                // other path restores the last banner first.
                boolean _offersAndFromLoginActivity = SharedPrefMgr.getBool(OffersListActivity4.this, "offersAndFromLoginActivity");
                if (_offersAndFromLoginActivity == true) {

                    // Set before LoadOffersTask runs below, so loadOffersData skips its
                    // "hasOffersRun" false branch on this pass.
                    SharedPrefMgr.setBool(OffersListActivity4.this, "hasOffersRun", true);

                    if (adsQueue.isEmpty()) {
                        adsHandler.removeCallbacks(runnable);
                        findViewById(R.id.highlightAd).setVisibility(View.GONE);
                    } else {
                        adsHandler.postDelayed(runnable, 0);
                    }
                } else
                    setAdBanners();

                // Each pending flag is cleared before the click is replayed, so a click is
                // replayed once only.
                if (SharedPrefMgr.getBool(OffersListActivity4.this, "fave_click") == true) {
                    SharedPrefMgr.setBool(OffersListActivity4.this, "fave_click", false);
                    llyFave.performClick();

                } else if (SharedPrefMgr.getBool(OffersListActivity4.this, "offers_click") == true) {
                    SharedPrefMgr.setBool(OffersListActivity4.this, "offers_click", false);

                    // Changed categories rebuild the list from the database; otherwise the
                    // discounts tab click is replayed.
                    if (SharedPrefMgr.getBool(OffersListActivity4.this, "hasCategoryChanges") == true) {
                        SharedPrefMgr.setBool(OffersListActivity4.this, "sort_alpha", true);
                        runFave(false);
                    } else {
                        llydiscountswrapper.performClick();
                    }
                } else if (SharedPrefMgr.getBool(OffersListActivity4.this, "hasClickedClusterPin") == true) {

                    // A cluster pin shows the custom offers database instead of location results,
                    // in alphabetical order.
                    setAdBanners();
                    populateTableCustomOffers();
                    SortAlphaTask sortAlphaTask = new SortAlphaTask();
                    sortAlphaTask.execute();

                } else {
                    // A plain reload always uses the device location, so any custom location is
                    // dropped here.
                    SharedPrefMgr.setBool(OffersListActivity4.this, "has_custom_loc", false);

                    // An empty provider list means no location provider is enabled; the dialog is
                    // only needed when the session also has no location.
                    String provider = Settings.Secure.getString(
                            OffersListActivity4.this.getContentResolver(),
                            Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

                    if (provider != null && provider.equals("")
                            && Session.getCurrentLocation() == null) {
                        boolean _dontShowGpsDisabledDialog = SharedPrefMgr.getBool(OffersListActivity4.this, "dontShowGpsDisabledDialog");
                        if (_dontShowGpsDisabledDialog == false) {

                            // The dialog cannot be cancelled, so one of its two buttons decides
                            // the next step.
                            alertDialog = new AlertDialog.Builder(OffersListActivity4.this)
                                    .setCancelable(false)
                                    .setTitle("Location Services")
                                    .setMessage("This app requires Location Services enabled in \"Settings\" to pull in your nearby discounts. Please turn this on to use this feature.\n\nActivate Wireless Network Locations and/or GPS Locations")
                                    .setPositiveButton("Go to settings",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(final DialogInterface dialog, final int which) {
                                                    startActivityForResult(new Intent(
                                                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                                            0);
                                                }
                                            })
                                    .setNegativeButton("Close",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(final DialogInterface dialog, final int which) {
                                                    // "Close" stops the dialog from appearing again in
                                                    // this activity and loads offers anyway, with the
                                                    // default location if none is known.
                                                    SharedPrefMgr.setBool(OffersListActivity4.this, "dontShowGpsDisabledDialog", true);
                                                    loadOffersTask = new LoadOffersTask();
                                                    loadOffersTask.execute();
                                                }
                                            }).create();
                            alertDialog.show();

                        } else {
                            // Dialog already dismissed once, so offers load straight away.
                            loadOffersTask = new LoadOffersTask();
                            loadOffersTask.execute();
                        }
                    } else {
                        // With no fix yet, a MyLocation lookup is started and GetLocationTask
                        // starts the load without waiting for it.
                        if (Session.getCurrentLocation() == null) {
                            myLocation = new MyLocation();
                            myLocation.getLocation(OffersListActivity4.this,
                                    locationResult);
                            getLocationTask = new GetLocationTask();
                            getLocationTask.execute();
                        } else {
                            double latitude, longitude;

                            if (SharedPrefMgr.getBool(OffersListActivity4.this, "has_custom_loc") == true) {
                                latitude = Double.parseDouble(SharedPrefMgr.getString(
                                        OffersListActivity4.this, "custom_lat"));
                                longitude = Double.parseDouble(SharedPrefMgr.getString(
                                        OffersListActivity4.this, "custom_lon"));

                                phone_latitude = latitude;
                                phone_longitude = longitude;
                            } else {
                                // Known session location becomes the distance origin, and
                                // locationFound stops sortDistance from overwriting it.
                                phone_latitude = Session.getCurrentLocation()
                                        .getLatitude();
                                phone_longitude = Session.getCurrentLocation()
                                        .getLongitude();
                            }

                            locationFound = true;
                            loadOffersTask = new LoadOffersTask();
                            loadOffersTask.execute();
                        }
                    }
                }
            }
        } else {
            // Not reloading this time only re-arms "Reload" for the next resume and restores the
            // banner.
            SharedPrefMgr.setBool(OffersListActivity4.this, "Reload", true);
            setAdBanners();
        }
    }

    /**
     * Clears "Reload" when the screen is off or the application has gone to the background, so a
     * plain return does not reload; it also stops ad rotation, the location lookup and any pending
     * search.
     */
    @Override
    protected void onPause() {
        super.onPause();

        PowerManager powerm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerm.isScreenOn() == false) {

            SharedPrefMgr.setBool(OffersListActivity4.this, "Reload", false);
        }

        if (LoginActivity2.isApplicationSentToBackground(this)) {
            SharedPrefMgr.setBool(OffersListActivity4.this, "Reload", false);
        }

        // removeCallbacks only removes queued posts of this runnable; the try guards against
        // failures while doing so.
        try {
            if (adsHandler != null) {
                adsHandler.removeCallbacks(runnable);
            }
        } catch (Exception e) {
        }

        try {
            if (myLocation != null) {
                myLocation.cancelTimer();
            }
        } catch (Exception e) {
        }

        // A pending search is dropped rather than run while the activity is paused.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Reorders offersList in place: featured offers by descending priority first, then
     * non-featured offers by the distance of their nearest location. Returns status false with a
     * message when no location is known or the list is null, and always records distance as the
     * last sort used.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    final Return sortDistance() {
        String checkalsempty1 = "is offerslocdb empty here = " + offersLocDb.isEmpty();
        Return result = new Return(true, "");

        // With no fix and no stored origin there is nothing to measure from, so offersList is left
        // untouched.
        if (locationFound == false && Session.getCurrentLocation() == null) {
            result.setStatus(false);
            result.setData("GPS coordinates not yet received.");
        } else {
            // Only overwrites the origin when onResume did not already set it.
            if (locationFound == false) {
                phone_latitude = Session.getCurrentLocation().getLatitude();
                phone_longitude = Session.getCurrentLocation().getLongitude();
            }

            if (offersList != null) {
                Map mapFT = new LinkedHashMap();
                int ctrsdf = offersList.size();
                String xxsdf = "April 1 we have  " + ctrsdf + "total offers to sort";
                List<GetOffersXmlData> featureOffersList = new ArrayList<GetOffersXmlData>();
                List<GetOffersXmlData> nonFeatureOffersList = new ArrayList<GetOffersXmlData>();
                List<GetOffersXmlData> sf = new ArrayList<GetOffersXmlData>();
                List<GetOffersXmlData> sfs = new ArrayList<GetOffersXmlData>();

                // feature priority above 0 marks an offer as featured; featured offers are ordered
                // by priority only, never by distance.
                for (GetOffersXmlData d : offersList) {
                    if (d.getFeaturePriority() > 0)
                        featureOffersList.add(d);
                    else
                        nonFeatureOffersList.add(d);
                }

                String xxcisdf = "April 1 and we got " + featureOffersList.size() + " featured offers";
                String yysdf = "April 1 and we got " + nonFeatureOffersList.size() + " non-featured offers";


                // Reverse-order TreeMap keyed by priority: priorities 1, 5 and 3 come out as 5, 3,
                // 1.
                Map<Integer, List<GetOffersXmlData>> offersMap = new TreeMap<Integer, List<GetOffersXmlData>>(
                        Collections.reverseOrder());

                for (GetOffersXmlData g : featureOffersList) {
                    List<GetOffersXmlData> samePriority = offersMap.get(g.getFeaturePriority());
                    if (samePriority == null) {
                        samePriority = new ArrayList<GetOffersXmlData>();
                        offersMap.put(g.getFeaturePriority(), samePriority);
                    }
                    samePriority.add(g);
                }


                for (Map.Entry<Integer, List<GetOffersXmlData>> entry : offersMap.entrySet()) {
                    for (GetOffersXmlData o : entry.getValue()) {
                        sf.add(o);

                        String yxc = "April 1 Added priority " + entry.getKey() + " for offer in " + o.getCompany();
                    }

                }

                for (GetOffersXmlData d : nonFeatureOffersList) {
                    List<Double> arrayDistance = new ArrayList();

                    String locMsg = "now trying to get offerslocdb of = " + d.getId();

                    Return offersLoc = new Return();
                    // After a cluster pin tap, locations come from the custom location database,
                    // opened and closed per offer.
                    if (SharedPrefMgr.getBool(OffersListActivity4.this, "hasClickedClusterPin") == true) {
                        customofferLocDb2 = new CustomLocationDb2(this);
                        offersLoc = customofferLocDb2.getLocationByOffersId(d.getId());
                        customofferLocDb2.close();
                    } else
                        offersLoc = offersLocDb.getLocationByOffersId(d.getId());

                    // Offers with no stored location never get a map entry, so they are dropped
                    // from the sorted list.
                    if (offersLoc != null && offersLoc.getStatus()) {
                        List<LocationXmlData> offersLocList = (List<LocationXmlData>) offersLoc
                                .getData();

                        for (LocationXmlData l : offersLocList) {
                            double distance = 0.0;
                            // The origin is the cluster marker stored in "dealMarkLat" and
                            // "dealMarkLon" after a pin tap, otherwise the phone position.
                            if (SharedPrefMgr.getBool(OffersListActivity4.this, "hasClickedClusterPin") != false)
                                distance = GeoMath
                                        .distFrom(
                                                Double.parseDouble(SharedPrefMgr.getString(OffersListActivity4.this, "dealMarkLat")),
                                                Double.parseDouble(SharedPrefMgr.getString(OffersListActivity4.this, "dealMarkLon")),
                                                l.getLatitude(),
                                                l.getLongitude()
                                        );
                            else
                                distance = GeoMath.distFrom(phone_latitude, phone_longitude,
                                        l.getLatitude(), l.getLongitude());


                            arrayDistance.add(distance);

                            String distanceMsg = "adding a distance " + distance + " for " + d.getId();

                            try {
                                Double offerLat = l.getLatitude() + 0.000000;
                                Double offerLng = l.getLongitude() + 0.000000;
                                Double currentLatitude1 = Session.getCurrentLocation().getLatitude();
                                Double currentLongitude1 = Session.getCurrentLocation().getLongitude();
                                Location myLoc = new Location("");
                                Location dest = new Location("");
                                dest.setLatitude(offerLat);
                                dest.setLongitude(offerLng);
                                myLoc.setLatitude(currentLatitude1);
                                myLoc.setLongitude(currentLongitude1);
                                float brng = calculateBearing(myLoc, dest);

                                String testingasdasd = "Bearing xxxxx:  " + brng;
                            } catch (Exception e) {
                            }

                        }

                        String uio = "did we get any distances for " + d.getId() + "=    " + arrayDistance.size();
                        if (arrayDistance.size() > 0) {
                            // Sorting ascending makes get(0) the nearest branch: an offer with
                            // branches at 3.2 and 0.8 is keyed by 0.8.
                            Collections.sort(arrayDistance);


                            List<Double> arrayDistanceAdjusted = new ArrayList();

                            // two offers at the same distance get a small random offset so both keep a map entry
                            if (mapFT.get(arrayDistance.get(0)) != null) {
                                String dsdsd = "yes this is a duplicate distance for " + d.getId() + " so we are adjusting";
                                double dd = new Random().nextDouble();
                                dsdsd = "we log a randome value here between 0 to 1 = " + dd;

                                arrayDistanceAdjusted.add((arrayDistance.get(0) + dd));
                                String tetet = "new distance to add now for " + d.getId() + " is " + arrayDistanceAdjusted.get(0);
                                mapFT.put(arrayDistanceAdjusted.get(0), d);
                            } else
                                mapFT.put(arrayDistance.get(0), d);
                        }
                    } else {
                        offersLoc.getData();
                    }
                }


                // Cleared only after every distance has been worked out, because the loop above
                // iterates offersList.
                offersList.clear();

                // Copying into a TreeMap orders the entries by ascending distance key.
                Map<Double, GetOffersXmlData> sortedMap = new TreeMap(mapFT);

                clearIdList();
                for (Map.Entry<Double, GetOffersXmlData> entry : sortedMap
                        .entrySet()) {
                    sfs.add(entry.getValue());
                }

                String sizeBeforeMsg = "April 1 now we monitor offerslist size = " + offersList.size();
                // Featured offers go in first, then the distance-sorted ones, with the id list
                // rebuilt in the same order.
                for (GetOffersXmlData d : sf) {
                    offersList.add(d);
                    addToIdList(d.getId());
                }

                String sizeAfterFeaturedMsg = "April 1 now we monitor offerslist size = " + offersList.size();
                for (GetOffersXmlData d : sfs) {
                    offersList.add(d);
                    addToIdList(d.getId());
                }

                String x = "April 1 and FINALLY now we monitor offerslist size = " + offersList.size();

            } else {
                // A null offersList is reported as a failure, so SortDistanceTask does not
                // repopulate the table.
                result.setStatus(false);
                result.setData("Nothing to sort");

            }
        }
        SharedPrefMgr.setBool(OffersListActivity4.this, "isOnAlphaSorting", false);
        return result;
    }


    /**
     * Empties the static id list; every rebuild of offersList calls it first so ids and offers
     * stay aligned.
     */
    public void clearIdList() {
        synchronized (clearIdList) {
            offersIdList.clear();
        }
    }

    public void addToIdList(int id) {
        synchronized (clearIdList) {
            offersIdList.add(id);
        }
    }

    /**
     * Saves one offer: f true goes through create, false through createUnRead, and the lock keeps
     * writes from renewOffersDb one at a time.
     */
    public void addToOffersDb(boolean f, GetOffersXmlData d) {
        synchronized (addToOffersDb) {
            if (f)
                offersDb.create(d);
            else
                offersDb.createUnRead(d);
            String zps = "April 1 just monitoring what we just saved isownoffer = " + d.getIsOfferFromPokitpal();
            String priorityMsg = "April 1 just monitoring what we just saved featurepriority = " + d.getFeaturePriority();

        }
    }

    /**
     * Background step of LoadOffersTask. It resolves the category list, collects the selected
     * category ids and an SQL filter, then picks where offers come from (network, cached
     * application result or local database) and stores the outcome in offers_result.
     */
    @SuppressWarnings("unchecked")
    final void loadOffersData() {

        String whereClause = "";

        loadOfferList = false;
        int tester = 0;

        // offersList is set to null here and rebuilt by onPostExecute from offers_result.
        if (offersList != null) {
            offersList.clear();
            offersList = null;
        }

        category_ids = new ArrayList<Integer>();

        String _setIsNeedToReloadDb_Controller = "" + SharedPrefMgr.getString(OffersListActivity4.this, "sessionID");


        Return all = null;
        List<OfferCategoryXmlData> categoryList = null;

        // Categories come from the database when it has any, otherwise from the application's
        // cached result when that succeeded, otherwise from the network.
        if (offersCatDb.isEmpty() == false)
            all = offersCatDb.getAll();
        else {
            String messageblahrla = "Retrieveing Offers category data from " + Config.getUrlApi(OffersListActivity4.this) + " ONLY if has not been asked before";

            if (TwitterApplication.getSavedRetCategories() != null && TwitterApplication.getSavedRetCategories().getStatus() != false) {
                all = TwitterApplication.getSavedRetCategories();
            } else {
                all = PokitPalApi.getOfferCategories(OffersListActivity4.this, SharedPrefMgr.getString(OffersListActivity4.this, "sessionID"));
            }
            // tester 1 marks categories that did not come from the database, so each one is saved
            // with create in the loop below.
            tester = 1;
        }

        if (all != null && all.getStatus()) {
            categoryList = (List<OfferCategoryXmlData>) all.getData();
            OfferCategoryXmlData offers_cat_data;
            whereClause = "";

            for (OfferCategoryXmlData c : categoryList) {
                if (tester == 1) {
                    offersCatDb.create(c);
                }

                // The stored row, when present, decides whether a category is selected, so choices
                // saved in the database win over the fetched default.
                Return catresult = offersCatDb.getData(c.getOfferCategoryId());
                if (catresult.getStatus())
                    offers_cat_data = (OfferCategoryXmlData) catresult.getData();
                else
                    offers_cat_data = c;

                if (offers_cat_data.isSelected() == 1) {

                    category_ids.add(c.getOfferCategoryId());
                    // Builds an OR filter from the selected ids: selected categories 3 and 7 give
                    // "offerCatId=3 OR offerCatId=7". With none selected the filter stays empty.
                    if (whereClause.length() == 0)
                        whereClause = "offerCatId=" + c.getOfferCategoryId();
                    else
                        whereClause = String.format(
                                "%s OR %s",
                                whereClause,
                                "offerCatId=" + c.getOfferCategoryId());
                }
            }
        }

        String uber = "what is the value of whereClause here = " + whereClause;

        // Without categories no offer source is chosen, and offers_result keeps whatever it held
        // before.
        if (categoryList != null && categoryList.size() > 0) {
            String testinghereza = "" + offersDb.isEmpty();

            try {
                uber = "" + SharedPrefMgr.getBool(OffersListActivity4.this, "has_custom_loc");
            } catch (Exception e) {
            }

            // The network calls below read the session location, so a default is set first when
            // none exists.
            if (Session.getCurrentLocation() == null) {
                defaultToALocation();
            }

            // Empty database: offers come from the cached application result or the network, and
            // loadOfferList makes LoadOffersTask save them.
            if (offersDb.isEmpty()) {
                loadOfferList = true;


                if (TwitterApplication.getSavedRetOffers() != null && TwitterApplication.getSavedRetOffers().getStatus() != false) {
                    offers_result = TwitterApplication.getSavedRetOffers();
                } else {
                    offers_result = PokitPalApi.getOffersByLocation(OffersListActivity4.this,
                            SharedPrefMgr.getString(OffersListActivity4.this, "sessionID"), category_ids,
                            Session.getCurrentLocation().getLatitude(), Session.getCurrentLocation().getLongitude(),
                            60, 100);
                }

                SharedPrefMgr.setBool(OffersListActivity4.this, "isNeedToReloadOffersLocation",
                        true);
            } else if (offersDb.isEmpty() == false && SharedPrefMgr.getBool(OffersListActivity4.this, "pullToRefresh") == true) {
                // The pull-to-refresh flag is consumed here, so one refresh causes exactly one
                // network fetch.
                SharedPrefMgr.setBool(OffersListActivity4.this, "pullToRefresh", false);

                offers_result = PokitPalApi.getOffersByLocation(OffersListActivity4.this,
                        SharedPrefMgr.getString(OffersListActivity4.this, "sessionID"), category_ids,
                        Session.getCurrentLocation().getLatitude(), Session.getCurrentLocation().getLongitude(),
                        60, 100);

                loadOfferList = true;

            } else if (offersDb.isEmpty() == false && SharedPrefMgr.getBool(OffersListActivity4.this, "hasOffersRun") == false) {
                // When "hasOffersRun" is false the offers are fetched again even though the
                // database has rows.
                loadOfferList = true;

                if (TwitterApplication.getSavedRetOffers() != null && TwitterApplication.getSavedRetOffers().getStatus() != false) {
                    offers_result = TwitterApplication.getSavedRetOffers();
                } else
                    offers_result = PokitPalApi.getOffersByLocation(OffersListActivity4.this,
                            SharedPrefMgr.getString(OffersListActivity4.this, "sessionID"), category_ids,
                            Session.getCurrentLocation().getLatitude(), Session.getCurrentLocation().getLongitude(),
                            60, 100);
                SharedPrefMgr.setBool(OffersListActivity4.this, "isNeedToReloadOffersLocation",
                        true);

            } else if (offersDb.isEmpty() == false) {

                // Otherwise the list is served from the local database, filtered to the selected
                // categories.
                offers_result = offersDb.getData(whereClause);
                SharedPrefMgr.setBool(OffersListActivity4.this, "isNeedToReloadOffersLocation", false);
            } else {

                offers_result = null;


                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.txtOffersEmpty).setVisibility(View.GONE);

                            TextView txt = (TextView) findViewById(R.id.txtOffersEmpty);
                            txt.setText("");

                            if (offersDb.isEmpty()) {
                                txt.setText("No Discounts Found for you in your area. If you are travelling, old discounts from previous locations has been removed.");
                            }
                        }
                    });
                } catch (Exception e) {
                    String disctext = "Error in posting empty listview text " + e;
                }

                SharedPrefMgr.setBool(OffersListActivity4.this, "isNeedToReloadOffersLocation", false);
            }

        }
    }

    /**
     * Rebuilds the row maps behind either the starred list or the full list from offersList,
     * skipping offers with no stored location, then notifies the adapter. The full-list path also
     * switches back to the full view.
     */
    final void populateTable(boolean isStarred) {
        String yyy = "isStarred = " + isStarred;

        // hashMapListForListView is the listview holder!

        if (isStarred == true) {
            // Old maps are emptied before the list is cleared, so rows that other lists still
            // reference end up blank.
            for (HashMap<String, String> h : hashMapListForListViewstarred) {
                h.clear();
            }
            hashMapListForListViewstarred.clear();

            String strIsOffers;

            if (isOffers)
                strIsOffers = "1";
            else
                strIsOffers = "0";

            String sf = "xxxOfferslist = " + offersList.size();
            if (offersList != null) {

                String offtest = "Offerslist = " + offersList.size();
                new ArrayList<GetOffersXmlData>();

                for (GetOffersXmlData d : offersList) {
                    Return offersLocDbwuy = new Return();
                    offersLocDbwuy = offersLocDb.getLocationByOffersId(d
                            .getId());
                    // Offers whose location lookup reports failure get no row at all.
                    if (offersLocDbwuy != null
                            && offersLocDbwuy.getStatus() == false) {
                        String xxyzy = "No location found for: "
                                + d.getCompany();
                        String s_txtOfferID = Integer.toString(d.getId());
                        String s_txtOfferName = d.getName();
                        String s_txtOfferCompany = d.getCompany();
                        String s_txtOfferCatName = d.getOfferCatName();
                        String s_txtOfferCatId = Integer.toString(d
                                .getOfferCatId());
                        String s_txtIsRead = readStatus;
                        continue;
                    }

                    // A stored read status replaces readStatus; otherwise the starting "1" is
                    // used.
                    readStatus = "1";
                    Return offersReadDb = offersDb.getReadStatus(d.getId());
                    if (offersReadDb != null
                            && offersReadDb.getStatus() == true) {
                        readStatus = (String) offersReadDb.getData();
                    }

                    // Keys must match the adapters' "from" arrays; "txtOfferID" is also read back
                    // by onResume when deleting an offer.
                    HashMap<String, String> hmap = new HashMap<String, String>();

                    hmap.put("txtOfferID", Integer.toString(d.getId()));
                    hmap.put("txtOfferName", d.getName());
                    hmap.put("txtOfferCompany", d.getCompany());
                    hmap.put("txtOfferCatName", d.getOfferCatName());
                    hmap.put("txtOfferCatId", Integer.toString(d.getOfferCatId()));
                    hmap.put("isOffers", strIsOffers);
                    hmap.put("txtIsRead", readStatus);
                    hmap.put("txtFeaturePriority", Integer.toString(d.getFeaturePriority()));

                    hashMapListForListViewstarred.add(hmap);
                    // "has_offers" tells the map button whether there is anything to show; it is
                    // reset to false below when no row was built.
                    SharedPrefMgr.setBool(OffersListActivity4.this, "has_offers", true);
                }
            }

            if (hashMapListForListViewstarred.size() == 0) {
                SharedPrefMgr.setBool(OffersListActivity4.this, "has_offers", false);
            }
            viewListAdapterstarred.notifyDataSetChanged();
        } else {
            for (HashMap<String, String> h : hashMapListForListView) {
                h.clear();
            }
            hashMapListForListView.clear();

            String strIsOffers;

            if (isOffers)
                strIsOffers = "1";
            else
                strIsOffers = "0";

            if (offersList != null) {

                String offtest = "Offerslist = " + offersList.size();
                new ArrayList<GetOffersXmlData>();

                for (GetOffersXmlData d : offersList) {

                    Return offersLocDbwuy = new Return();
                    // After a cluster pin tap, location checks use the custom location database so
                    // that custom offers are not dropped.
                    if (SharedPrefMgr.getBool(OffersListActivity4.this, "hasClickedClusterPin") == true) {

                        customofferLocDb2 = new CustomLocationDb2(this);
                        offersLocDbwuy = customofferLocDb2
                                .getLocationByOffersId(d
                                        .getId());
                        customofferLocDb2.close();
                    } else {
                        offersLocDbwuy = offersLocDb.getLocationByOffersId(d
                                .getId());
                    }

                    if (offersLocDbwuy != null
                            && offersLocDbwuy.getStatus() == false) {
                        String xxyzy = "No location found for: "
                                + d.getCompany();
                        String s_txtOfferID = Integer.toString(d.getId());
                        String s_txtOfferName = d.getName();
                        String s_txtOfferCompany = d.getCompany();
                        String s_txtOfferCatName = d.getOfferCatName();
                        String s_txtOfferCatId = Integer.toString(d
                                .getOfferCatId());
                        String s_txtIsRead = readStatus;
                        continue;

                    }

                    readStatus = "1";
                    Return offersReadDb = offersDb.getReadStatus(d.getId());
                    if (offersReadDb != null
                            && offersReadDb.getStatus() == true) {
                        readStatus = (String) offersReadDb.getData();
                    }

                    HashMap<String, String> hmap = new HashMap<String, String>();

                    hmap.put("txtOfferID", Integer.toString(d.getId()));
                    hmap.put("txtOfferName", d.getName());
                    hmap.put("txtOfferCompany", d.getCompany());
                    hmap.put("txtOfferCatName", d.getOfferCatName());
                    hmap.put("txtOfferCatId", Integer.toString(d.getOfferCatId()));
                    hmap.put("isOffers", strIsOffers);
                    hmap.put("txtIsRead", readStatus);
                    hmap.put("txtFeaturePriority", Integer.toString(d.getFeaturePriority()));

                    hashMapListForListView.add(hmap);
                    SharedPrefMgr.setBool(OffersListActivity4.this, "has_offers", true);
                }
            }

            if (hashMapListForListView.size() == 0) {
                SharedPrefMgr.setBool(OffersListActivity4.this, "has_offers", false);
            }
            viewListAdapter.notifyDataSetChanged();
            // Rebuilding the full list always brings the full view back to the front, replacing
            // search results.
            setViews();
        }

    }

    /**
     * Sorts alphabetically off the UI thread, then rebuilds the full table and dismisses any
     * progress dialog.
     */
    private class SortAlphaTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {

            sortAZ();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            populateTable(false);

            if (pd != null && pd.isShowing()) {
                try {
                    pd.dismiss();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Shows its own progress dialog, sorts by distance in the background and repopulates the table
     * only when sorting succeeded.
     */
    private class SortDistanceTask extends AsyncTask<Void, Void, Return> {

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(OffersListActivity4.this);
            pd.setTitle("Processing...");
            pd.setMessage("Please wait.");
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected Return doInBackground(Void... arg0) {

            Return result = sortDistance();

            return result;
        }

        @Override
        protected void onPostExecute(Return result) {

            // On failure (no location or nothing to sort) the table keeps its previous order.
            if (result.getStatus()) {
                populateTable(false);
            }
            if (pd != null && pd.isShowing()) {
                try {
                    pd.dismiss();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Reorders offersList in place: featured offers by descending priority first, then the rest by
     * company name, ignoring case. Always records alphabetical as the last sort used, even when
     * the list is null.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    final void sortAZ() {
        if (offersList != null) {
            // keyed ignoring case, as sortedMapFT below is, so "Cafe" and "cafe" both stay
            Map mapFT = new TreeMap(String.CASE_INSENSITIVE_ORDER);
            int ctr = 0;
            int ctrselfducckker = offersList.size();
            String xxselfducker = "April 1 we have  " + ctrselfducckker + "total offers to sort";
            List<GetOffersXmlData> featureOffersList = new ArrayList<GetOffersXmlData>();
            List<GetOffersXmlData> nonFeatureOffersList = new ArrayList<GetOffersXmlData>();
            List<GetOffersXmlData> sf = new ArrayList<GetOffersXmlData>();
            List<GetOffersXmlData> sfs = new ArrayList<GetOffersXmlData>();


            for (GetOffersXmlData d : offersList) {
                if (d.getFeaturePriority() > 0)
                    featureOffersList.add(d);
                else
                    nonFeatureOffersList.add(d);
            }

            String featuredMsg = "April 1 and we got " + featureOffersList.size() + " featured offers";
            String nonFeaturedMsg = "April 1 and we got " + nonFeatureOffersList.size() + " non-featured offers";

            Map<Integer, List<GetOffersXmlData>> offersMap = new TreeMap<Integer, List<GetOffersXmlData>>(Collections.reverseOrder());

            for (GetOffersXmlData g : featureOffersList) {
                List<GetOffersXmlData> samePriority = offersMap.get(g.getFeaturePriority());
                if (samePriority == null) {
                    samePriority = new ArrayList<GetOffersXmlData>();
                    offersMap.put(g.getFeaturePriority(), samePriority);
                }
                samePriority.add(g);
            }

            for (Map.Entry<Integer, List<GetOffersXmlData>> entry : offersMap.entrySet()) {
                for (GetOffersXmlData o : entry.getValue()) {
                    sf.add(o);
                    String zoss = "April 1 Added priority " + entry.getKey() + " for offer in " + o.getCompany();
                }
            }


            for (GetOffersXmlData d : nonFeatureOffersList) {
                String compo = d.getCompany();

                // when duplicate, add an incremental trailing number to the key
                // so both offers keep an entry in the map
                if (mapFT.containsKey(compo)) {
                    // The counter runs across all duplicates: companies "Cafe", "Cafe", "Cafe" get
                    // keys "Cafe", "Cafe_0", "Cafe_1".
                    compo = compo + "_" + ctr;
                    ctr++;
                }
                String companyMsg = "2222just logging the company name here = " + compo;
                mapFT.put(compo, d);
            }

            // CASE_INSENSITIVE_ORDER puts "bakery" before "Cafe", which plain String order would
            // not.
            Map sortedMapFT = new TreeMap(String.CASE_INSENSITIVE_ORDER);

            sortedMapFT.putAll(mapFT);

            for (Object value : sortedMapFT.values()) {
                sfs.add((GetOffersXmlData) value);
            }

            // Cleared only after both lists are built, because the loops above iterate offersList.
            offersList.clear();
            clearIdList();

            String sizeMsg = "April 1 now we monitor offerslist size = " + offersList.size();
            for (GetOffersXmlData d : sf) {
                offersList.add(d);
                addToIdList(d.getId());
            }
            sizeMsg = "April 1 now we monitor offerslist size = " + offersList.size();
            for (GetOffersXmlData d : sfs) {
                offersList.add(d);
                addToIdList(d.getId());
            }

            String x = "April 1 and FINALLY now we monitor offerslist size = " + offersList.size();

            String xy = "2 and pila naman ang offerslist diri = " + offersList.size();
        }
        SharedPrefMgr.setBool(OffersListActivity4.this, "isOnAlphaSorting", true);
    }

    private AlertDialog alertDialog;

    /**
     * Back only finishes the activity; the busy-state guard and the login-parent handling live in
     * onKeyDown.
     */
    @Override
    public void onBackPressed() {
        String tester = "" + isOffers;

        finish();
    }

    /**
     * Shows the full list and hides the search and starred lists; INVISIBLE rather than GONE keeps
     * the layout the same size.
     */
    void setViews() {
        lly_offer_details.setVisibility(View.VISIBLE);
        lly_offer_details_searched.setVisibility(View.INVISIBLE);
        lly_offer_details_starred.setVisibility(View.INVISIBLE);
    }

    void searchViews() {
        lly_offer_details.setVisibility(View.INVISIBLE);
        lly_offer_details_searched.setVisibility(View.VISIBLE);
        lly_offer_details_starred.setVisibility(View.INVISIBLE);
    }

    void starredViews() {
        lly_offer_details.setVisibility(View.INVISIBLE);
        lly_offer_details_searched.setVisibility(View.INVISIBLE);
        lly_offer_details_starred.setVisibility(View.VISIBLE);
    }

    /**
     * isStarred true loads starred offers from the database into the starred list. Otherwise it
     * either rebuilds the full list from the database after category changes, or restarts the
     * activity when the list is empty or favourites were showing.
     */
    @SuppressWarnings("unchecked")
    private void runFave(boolean isStarred) {
        String starred = "" + isStarred;

        if (isStarred) {
            // Starred offers are read only from the local database, with no network call.
            Return offersFavList = offersDb.getData("isStarred=1");
            if (offersFavList != null && offersFavList.getStatus()) {
                if (offersList != null) {

                    offersList.clear();
                } else {
                    offersList = new CopyOnWriteArrayList<GetOffersXmlData>();
                }
                clearIdList();
                List<GetOffersXmlData> offersListHolder = (List<GetOffersXmlData>) offersFavList.getData();
                String fempty = "ang size sa offersListholder hre is =  " + offersListHolder.size();

                if (offersListHolder != null && offersListHolder.size() > 0) {
                    for (GetOffersXmlData d : offersListHolder) {
                        offersList.add(d);
                        addToIdList(d.getId());
                    }
                }
                String idsSizeMsg = "ang size sa offersIdList hre is =  " + offersIdList.size();
                populateTable(isStarred);
            } else if (offersFavList != null && offersFavList.getStatus() != true) {
                offersFavList.getData();

                // A failed query whose message contains "empty" is treated as no favourites, and
                // an empty starred list is shown; other failures change nothing.
                boolean nullFave = ((String) offersFavList.getData()).contains("empty");
                if (nullFave) {
                    if (offersList != null) {

                        offersList.clear();
                    } else {
                        offersList = new CopyOnWriteArrayList<GetOffersXmlData>();
                    }
                    clearIdList();
                    String idsSizeMsg = "ang size sa offersIdList hre is =  " + offersIdList.size();
                    populateTable(isStarred);
                }
            }
            starredViews();
        } else {
            // Only a populated full list outside favourites is rebuilt in place; any other case
            // restarts the activity below.
            if (viewListAdapter.isEmpty() == false && SharedPrefMgr.getBool(OffersListActivity4.this, "fromFavoriteClick") == false) {

                if (SharedPrefMgr.getBool(OffersListActivity4.this, "hasCategoryChanges") == true) {

                    // Cleared first, so the rebuild runs once per category change.
                    SharedPrefMgr.setBool(OffersListActivity4.this, "hasCategoryChanges", false);

                    List<Integer> selectedCategoryIds = new ArrayList<Integer>();

                    Return qwe = offersCatDb.getAll();

                    String whereClause = "";

                    if (qwe.getStatus()) {
                        OfferCategoryXmlData offers_cat_data;
                        List<OfferCategoryXmlData> categoryList = (List<OfferCategoryXmlData>) qwe
                                .getData();

                        for (OfferCategoryXmlData c : categoryList) {
                            Return catresult = offersCatDb.getData(c
                                    .getOfferCategoryId());

                            // Stored data decides selection, the same rule loadOffersData uses.
                            offers_cat_data = (OfferCategoryXmlData) catresult.getData();

                            if (offers_cat_data.isSelected() == 1) {
                                selectedCategoryIds.add(c.getOfferCategoryId());

                                if (whereClause.length() == 0)
                                    whereClause = "offerCatId=" + c.getOfferCategoryId();
                                else
                                    whereClause = String
                                            .format("%s OR %s",
                                                    whereClause,
                                                    "offerCatId="
                                                            + c.getOfferCategoryId());
                            }
                        }
                    }

                    String testme = "the new categories list" + whereClause;

                    Return offersFavList = offersDb.getData(whereClause);

                    // When no offers match the new selection, the user is warned and the current
                    // list is kept.
                    if (offersFavList == null || offersFavList.getStatus() != true) {
                        Toast.makeText(OffersListActivity4.this,
                                "Current selection will result to empty discounts!",
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (offersList != null) {

                        offersList.clear();
                    } else {
                        offersList = new CopyOnWriteArrayList<GetOffersXmlData>();
                    }
                    clearIdList();
                    List<GetOffersXmlData> offersListHolder = (List<GetOffersXmlData>) offersFavList.getData();
                    if (offersListHolder != null && offersListHolder.size() > 0) {
                        for (GetOffersXmlData d : offersListHolder) {
                            offersList.add(d);
                            addToIdList(d.getId());
                        }
                    }
                    String sortMsg = "sort alpha is = " + SharedPrefMgr.getBool(OffersListActivity4.this, "sort_alpha");
                    // The rebuild keeps the order chosen last ("sort_alpha").
                    if (SharedPrefMgr.getBool(OffersListActivity4.this, "sort_alpha") == true) {

                        sortAZ();
                    } else {

                        sortDistance();
                    }
                    populateTable(isStarred);
                }

                setViews();

            } else {
                // Restarting with the same intent runs onCreate and onResume again, which performs
                // a full load.
                SharedPrefMgr.setBool(OffersListActivity4.this, "fromFavoriteClick", false);
                finish();
                startActivity(getIntent());
            }

        }
    }

    /**
     * Cancels and drops any pending search; purge clears cancelled tasks from the timer queue.
     */
    public void stopTimedSearch() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Schedules one search 3000 ms after the last edit: typing "ca" then "caf" within 3 s runs one
     * search for "caf".
     */
    public void startTimedSearch() {
        timer = new Timer("Message Timer");
        SubmitSearchTask submitSearchTask = new SubmitSearchTask();
        timer.schedule(submitSearchTask, Constants.SEARCHTERMDELAY);
    }

    /**
     * Bearing in degrees clockwise from north, from A to B, taken from a flat angle between the
     * two points in microdegrees; no correction for latitude is applied.
     */
    public static float calculateBearing(Location locationA, Location locationB) {
        Point p1 = location2Point(locationA);
        Point p2 = location2Point(locationB);

        // atan2 gives the angle from east, counter-clockwise; 90 - a turns it into a bearing
        // clockwise from north. Due north: a = 90, bearing 0.
        float a = (float) (Math.atan2(p2.y - p1.y, p2.x - p1.x) * 180.0 / Math.PI);
        float bearing = -a + 90;

        String testingBear = "Bearing: " + bearing;

        // Due west gives a = 180, so the bearing is -90, wrapped to 270.
        if (bearing < 0) {
            bearing += 360.0f;
        }

        return bearing;
    }

    /**
     * Converts to integer microdegrees with x as longitude and y as latitude: longitude 151.22
     * becomes x = 151220000.
     */
    public static Point location2Point(Location l) {
        Point p = new Point((int) (l.getLongitude() * 1e6),
                (int) (l.getLatitude() * 1e6));
        return p;
    }

    /**
     * The back key is swallowed while offers are being saved, showing a toast once and vibrating;
     * otherwise normal key handling applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean ret = false;

        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            // Returning false without calling super consumes the back press so the activity is not
            // closed mid-save.
            if (isSaveOffersRunning
                    || (updateoffers != null && updateoffers.getStatus() == AsyncTask.Status.RUNNING)) {
                boolean ddsdone = SharedPrefMgr.getBool(OffersListActivity4.this, "hasToastedVib");
                if (!ddsdone) {
                    Toast.makeText(
                            OffersListActivity4.this,
                            "We're cooking your multi-location offers, won't be long!",
                            Toast.LENGTH_LONG).show();
                    SharedPrefMgr.setBool(OffersListActivity4.this, "hasToastedVib",
                            true);
                }

                // The vibration runs on every refused press, while the toast is limited by
                // "hasToastedVib".
                vibr.vibrate(28);
                return ret;
            }

            String topActivity = this.getClass().getName();

            String backActivity = "value of parent_activity"
                    + parent_activity;
            if (parent_activity != null
                    && parent_activity.equals("LoginActivity")) {

                topActivity = this.getClass().getName();

                llyofferslist.performClick();
                llyofferslist2.performClick();

                return ret;
            }
        }

        // Every key other than the handled back cases goes to the default handling.
        ret = super.onKeyDown(keyCode, event);
        return ret;
    }

    /**
     * Debounces search input: every edit restarts the 3000 ms timer, and clearing the box restores
     * the full list and the alphabetic indicator at once.
     */
    final private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {

            String s1 = "how muh is s= " + s;
            stopTimedSearch();

            startTimedSearch();

            // An empty box shows the full list right away; SubmitSearchTask still fires later and
            // finds the box empty.
            if (s.toString() != null && s.toString().length() == 0) {

                setSortIcon(1);
                setViews();

            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }
    };

    /**
     * Routes every registered view by id. All actions are refused with a toast and vibration while
     * offers are saving.
     */
    @Override
    public void onClick(View v) {
        if (!isSaveOffersRunning
                && (updateoffers == null || updateoffers.getStatus() != AsyncTask.Status.RUNNING)) {

            Intent intent;
            Bundle bundle = new Bundle();
            switch (v.getId()) {
                case R.id.ad_image_view1:
                case R.id.ad_image_view2: {
                    GetAdsXmlData currentAd = new GetAdsXmlData();

                    String combiend = "are we getting the correct appidhere = " + SharedPrefMgr.getInt(getApplicationContext(), "AdId");
                    // "AdId" names the ad on screen, set by updateAds, and is used to fetch its
                    // links from AdsDb.
                    int appID = SharedPrefMgr.getInt(getApplicationContext(), "AdId");

                    AdsDb image_adsDb = new AdsDb(this);

                    // When the lookup fails, currentAd stays an empty object and its URLs are
                    // null.
                    Return getCurrentAD = image_adsDb.getData(appID);
                    if ((getCurrentAD != null) && getCurrentAD.getStatus()) {
                        currentAd = (GetAdsXmlData) getCurrentAD.getData();
                        String imgcheck = "name = " + currentAd.getName();
                        String urlcheck = "url = " + currentAd.getUrl();
                        String imacheck = "image = " + currentAd.getImage();
                        String mfilecheck = "media_file = " + currentAd.getVideo();
                        String pfilecheck = "plain_file = " + currentAd.getPlainUrl();
                        String gotocheck = "goto_site_url = " + currentAd.getGotoSiteUrl();
                    }

                    new AdClick().execute();
                    FlurryAgent.logEvent("Ad_Clicks");
                    // Set true just before the checks below, so an ad without video always opens
                    // its plain link.
                    SharedPrefMgr.setBool(OffersListActivity4.this, "isShowBannerLink", true);

                    String checkVidURL = SharedPrefMgr.getString(OffersListActivity4.this, "BannerVideoURL");

                    // The video is expected in the app files directory under the name stored in
                    // "BannerVideoURL".
                    String path = getApplicationContext().getFilesDir()
                            .getAbsolutePath()
                            + "/" + checkVidURL;
                    File file = new File(path);
                    long videoSizeNow = file.length();

                    String vidsizenow = "Video Filesize Currently Downloaded=  " + videoSizeNow;

                    // The remote address is stored under the video name plus "_url"; a malformed
                    // or missing value leaves url null and the full size 0.
                    String lurl = SharedPrefMgr.getString(OffersListActivity4.this, checkVidURL + "_url");

                    URL url = null;
                    try {
                        url = new URL(lurl);
                    } catch (MalformedURLException e1) {
                        String vidurlerror = "Error: " + e1.getMessage();
                        e1.printStackTrace();
                        url = null;
                    }

                    long videoSizeFull = 0l;

                    if (url != null) {
                        try {
                            final URL sizeUrl = url;
                            final long[] sizeHolder = new long[1];
                            final Exception[] errorHolder = new Exception[1];
                            Thread sizeThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        URLConnection conexion = sizeUrl.openConnection();
                                        try {
                                            conexion.connect();
                                            // A missing content-length header makes parseLong throw;
                                            // that is rethrown and caught below, so the user sees the
                                            // connection toast and nothing opens.
                                            sizeHolder[0] = Long.parseLong(conexion.getHeaderField("content-length"));
                                        } finally {
                                            if (conexion instanceof HttpURLConnection) ((HttpURLConnection) conexion).disconnect();
                                        }
                                    } catch (Exception e) {
                                        errorHolder[0] = e;
                                    }
                                }
                            });
                            sizeThread.start();
                            sizeThread.join();
                            if (errorHolder[0] != null)
                                throw errorHolder[0];
                            videoSizeFull = sizeHolder[0];

                            String fullsize = "Video whole Filesize: " + videoSizeFull;
                        } catch (IOException e) {
                            String avwhatkindofError = "Error: " + e.getMessage();
                            Toast.makeText(
                                    OffersListActivity4.this,
                                    "Currently having trouble connecting to the server now.  Please try again later.",
                                    Toast.LENGTH_SHORT).show();
                            break;
                        } catch (Exception e) {
                            String avwhatkindofError = "Error: " + e.getMessage();
                            Toast.makeText(
                                    OffersListActivity4.this,
                                    "Currently having trouble connecting to the server now.  Please try again later.",
                                    Toast.LENGTH_SHORT).show();
                            break;
                        }

                    }


                    try {
                        // A banner view without a tag, that is no image loaded yet, does nothing.
                        if (v.getTag() != null) {
                            if (SharedPrefMgr.getString(OffersListActivity4.this, "BannerVideoURL").equals("") == false) {

                                String imgcheck = "logging the url here to check if it is an image = " + SharedPrefMgr.getString(getApplicationContext(), "BannerVideoURL");

                                // The video plays only once the local file is at least the remote
                                // size; a full size of 0 also lets it play, which avoids dividing
                                // by 0 below.
                                if (videoSizeNow < videoSizeFull) {
                                    String valueToPass = "downloadedVidSize= " + videoSizeNow + "  actualVidSize= " + videoSizeFull;
                                    // Percentage in long arithmetic: 2,500,000 of 10,000,000 bytes
                                    // gives 25.
                                    int currentVideoPercentage = (int) ((videoSizeNow * 100) / videoSizeFull);

                                    Toast.makeText(
                                            OffersListActivity4.this,
                                            "Video for this still downloading\n" + currentVideoPercentage + "% downloaded so far...",
                                            Toast.LENGTH_SHORT).show();
                                    ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(28);
                                    break;
                                }

                                // The player receives the tapped banner's link tag and the ad's
                                // goto-site URL.
                                Bundle videoBundle = new Bundle();
                                videoBundle.putInt("videoToPlay", Constants.VIDEOADBANNER);
                                videoBundle.putString("clicked_URL", v.getTag().toString());
                                videoBundle.putString("gotoSite_URL", currentAd.getGotoSiteUrl());

                                intent = new Intent(OffersListActivity4.this, Video.class);
                                intent.putExtras(videoBundle);
                                startActivity(intent);
                                overridePendingTransition(R.anim.zoom_in, 0);
                                break;
                            }

                            if (SharedPrefMgr.getBool(OffersListActivity4.this, "isShowBannerLink") == true) {
                                SharedPrefMgr.setBool(OffersListActivity4.this, "isShowBannerLink", false);

                                String clickedurl = "clicked url is:" + v.getTag().toString();

                                // The browser opens the ad's plain URL; a failure, such as a null
                                // URL, is caught and ends the case.
                                String prevClickedUrl = currentAd.getPlainUrl();
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(prevClickedUrl)));
                                overridePendingTransition(R.anim.zoom_in, 0);
                            }

                        }
                        break;
                    } catch (Exception e) {
                        String exceptionerror = "" + e.toString();
                        break;
                    }
                }

                // Returns to the dashboard, clearing the activities above it, and finishes this
                // one.
                case R.id.imgLogoDashboard:
                case R.id.imgLogoDashboardBase:
                case R.id.imgLogoDashboard2:
                    SharedPrefMgr.setBool(OffersListActivity4.this, "FromDashBailOut", true);
                    intent = new Intent(v.getContext(), DashboardActivity3.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoom_in, 0);
                    finish();
                    break;

                case R.id.NewsWrapper:
                case R.id.NewsWrapperBase:
                case R.id.NewsWrapper2:
                    // Opens WhatsOnActivity with the shared zoom transition.
                    intent = new Intent(OffersListActivity4.this, WhatsOnActivity.class);
                    startActivity(intent);

                    overridePendingTransition(R.anim.zoom_in, 0);
                    break;

                case R.id.DiaryWrapper:
                case R.id.DiaryWrapper2:
                    intent = new Intent(OffersListActivity4.this, DiaryMonthActivity4.class);
                    startActivity(intent);

                    overridePendingTransition(R.anim.zoom_in, 0);
                    break;

                case R.id.DiscountsWrapper:
                case R.id.DiscountsWrapperBase:
                case R.id.DiscountsWrapper2:

                    // Acts only when favourites are showing: restores the normal headers and
                    // handlers, clears the search and rebuilds the full list.
                    if (SharedPrefMgr.getBool(OffersListActivity4.this, "fromFavoriteClick") == true) {
                        SharedPrefMgr.setBool(OffersListActivity4.this, "fromFavoriteClick", false);

                        header_second.setVisibility(View.VISIBLE);
                        header.setVisibility(View.VISIBLE);
                        this.findViewById(R.id.top_bars)
                                .setBackgroundResource(R.drawable.real_space_header);

                        ((LinearLayout) findViewById(R.id.header_offers)).setVisibility(View.VISIBLE);
                        ((LinearLayout) findViewById(R.id.header_offers_fave)).setVisibility(View.GONE);
                        if (isOffers)
                            findViewById(R.id.DiaryWrapper).setVisibility(View.GONE);

                        findViewById(R.id.imgLogoDashboard).setOnClickListener(this);
                        findViewById(R.id.DiaryWrapper).setOnClickListener(this);
                        findViewById(R.id.NewsWrapper).setOnClickListener(this);
                        findViewById(R.id.DiscountsWrapper).setOnClickListener(this);
                        findViewById(R.id.frmTitleFave).setOnClickListener(this);
                        findViewById(R.id.MoreWrapper).setOnClickListener(this);
                        ((LinearLayout) findViewById(R.id.lly_header_list_bottom)).setVisibility(View.VISIBLE);
                        search_text.setText("");

                        runFave(false);
                    }
                    break;

                case R.id.frmTitleFave:
                case R.id.FaveWrapper2:
                case R.id.FavesWrapperBase:
                case R.id.FavesWrapperBaseFave:
                    // Entering favourites: the flag is set first because runFave(false), the sort
                    // tabs and LoadOffersTask all check it later.
                    SharedPrefMgr.setBool(OffersListActivity4.this, "fromFavoriteClick", true);
                    search_text.setText("");
                    stopTimedSearch();

                    if (isOffers || apiURL.contains("vocation")) {
                        findViewById(R.id.DiaryWrapper2).setVisibility(View.GONE);
                        ((LinearLayout) findViewById(R.id.header_offers)).setVisibility(View.GONE);
                        ((LinearLayout) findViewById(R.id.header_offers_fave)).setVisibility(View.VISIBLE);
                        ((LinearLayout) findViewById(R.id.lly_header_list_bottom)).setVisibility(View.GONE);
                    } else if (apiURL.contains("base")) {
                        setSortIcon(BY_STARRED);
                        findViewById(R.id.header_offers).setVisibility(View.GONE);
                        findViewById(R.id.header_offers_fave).setVisibility(View.GONE);
                        findViewById(R.id.header_offers_base).setVisibility(View.VISIBLE);
                        findViewById(R.id.header_second_offers).setVisibility(View.GONE);
                        findViewById(R.id.header_second_base).setVisibility(View.GONE);
                        findViewById(R.id.header_second_base_fave).setVisibility(View.VISIBLE);
                        findViewById(R.id.OffersListWrapperBaseFave).setOnClickListener(this);
                        findViewById(R.id.OffersMapWrapperBaseFave).setOnClickListener(this);
                        findViewById(R.id.FindMeWrapperBaseFave).setOnClickListener(this);
                        findViewById(R.id.OffersDialogWrapperBaseFave).setOnClickListener(this);
                        findViewById(R.id.OffersListWrapperBase).setOnClickListener(this);
                        findViewById(R.id.OffersMapWrapperBase).setOnClickListener(this);
                        findViewById(R.id.FindMeWrapperBase).setOnClickListener(this);
                        findViewById(R.id.OffersDialogWrapperBase).setOnClickListener(this);
                    } else {
                        ((LinearLayout) findViewById(R.id.header_offers)).setVisibility(View.GONE);
                        ((LinearLayout) findViewById(R.id.header_offers_fave)).setVisibility(View.VISIBLE);
                        ((LinearLayout) findViewById(R.id.lly_header_list_bottom)).setVisibility(View.GONE);

                        if (apiURL.contains("examplestay")) {
                            TextView txtfave = (TextView) findViewById(R.id.txtFave);
                            txtfave.setText("StayPoints");
                        }
                    }
                    findViewById(R.id.imgLogoDashboard2).setOnClickListener(this);
                    findViewById(R.id.DiaryWrapper2).setOnClickListener(this);
                    findViewById(R.id.NewsWrapper2).setOnClickListener(this);
                    findViewById(R.id.DiscountsWrapper2).setOnClickListener(this);
                    findViewById(R.id.FaveWrapper2).setOnClickListener(this);
                    findViewById(R.id.MoreWrapper2).setOnClickListener(this);
                    runFave(true);
                    break;

                case R.id.MoreWrapper:
                case R.id.MoreWrapperBase:
                case R.id.MoreWrapper2:
                    // The second about screen is used when the session has an about-us image URL.
                    if (Session.getAboutUsImgUrl1(this) != null && Session.getAboutUsImgUrl1(this).length() > 0)
                        startActivityForResult(new Intent(this, AboutUsActivity2.class), 0);
                    else
                        startActivityForResult(new Intent(this, AboutUsActivity.class), 0);

                    overridePendingTransition(R.anim.zoom_in, 0);
                    break;

                case R.id.BookingsWrapperBase:
                    // The two jobs buttons open JobsActivity with different "jobsBookingKey"
                    // values.
                    bundle.putInt("jobsBookingKey", Constants.BOOKINGS);
                    intent = new Intent(this, JobsActivity.class);
                    intent.putExtras(bundle);

                    startActivity(intent);

                    overridePendingTransition(R.anim.zoom_in, 0);
                    break;

                case R.id.JobsWrapperBase:
                    bundle.putInt("jobsBookingKey", Constants.JOBS);
                    intent = new Intent(this, JobsActivity.class);
                    intent.putExtras(bundle);

                    startActivity(intent);

                    overridePendingTransition(R.anim.zoom_in, 0);
                    break;

                case R.id.frmTitleDiscounts:
                case R.id.OffersListWrapperBase:
                case R.id.OffersListWrapperBaseFave:
                    // An empty list restarts the activity; a list already sorted alphabetically
                    // outside favourites is left as it is.
                    if (viewListAdapter.isEmpty()) {
                        finish();
                        startActivity(getIntent());
                    } else if (SharedPrefMgr.getBool(OffersListActivity4.this, "isOnAlphaSorting") == true
                            && SharedPrefMgr.getBool(OffersListActivity4.this, "fromFavoriteClick") == false) {

                        String Controlme = "and fromfavoriteclick = " + SharedPrefMgr.getBool(OffersListActivity4.this, "fromFavoriteClick");
                        break;
                    }

                    header_second.setVisibility(View.VISIBLE);
                    header.setVisibility(View.VISIBLE);
                    search_text.setText("");

                    // Alphabetic order is chosen before the rows are rebuilt, so runFave and the
                    // sort task see it.
                    SharedPrefMgr.setBool(OffersListActivity4.this, "sort_alpha", true);
                    if (SharedPrefMgr.getBool(OffersListActivity4.this, "hasClickedClusterPin") == true) {

                        populateTableCustomOffers();

                    } else
                        runFave(false);

                    // Sorting runs after the rebuild; its onPostExecute repopulates the full
                    // table.
                    new SortAlphaTask().execute();
                    break;

                case R.id.OffersMapWrapper:
                case R.id.OffersMapWrapperBase:
                case R.id.OffersMapWrapperBaseFave: {
                    // The map opens only when the last table built had at least one row.
                    if (!SharedPrefMgr.getBool(OffersListActivity4.this, "has_offers")) {
                        Toast.makeText(this, "No Offers to Map",
                                Toast.LENGTH_LONG).show();
                        break;
                    }
                    // Cleared so coming back from the map does not reload the list.
                    SharedPrefMgr.setBool(OffersListActivity4.this, "Reload", false);
                    SharedPrefMgr.setBool(OffersListActivity4.this, "_issetMapButton", true);
                    SharedPrefMgr.setBool(OffersListActivity4.this, "maps_view_clicked", true);
                    Bundle data_bundle = new Bundle();
                    data_bundle.putBoolean("click_findme", true);
                    data_bundle.putBoolean("offers_no_reset", true);
                    String reload_recalled = "" + SharedPrefMgr.getBool(OffersListActivity4.this, "");
                    intent = new Intent(v.getContext(), OffersMapActivity2.class);
                    intent.putExtras(data_bundle);
                    startActivity(intent);

                    overridePendingTransition(R.anim.zoom_in, 0);
                    break;
                }

                case R.id.frmFind:
                case R.id.FindMeWrapperBase:
                case R.id.FindMeWrapperBaseFave:
                    // Mirror of the alphabetic case: an empty list restarts the activity, and a
                    // list already sorted by distance outside favourites is left alone.
                    if (viewListAdapter.isEmpty()) {
                        finish();
                        startActivity(getIntent());
                    } else if (SharedPrefMgr.getBool(OffersListActivity4.this, "isOnAlphaSorting") == false
                            && SharedPrefMgr.getBool(OffersListActivity4.this, "fromFavoriteClick") == false) {
                        break;
                    }

                    header_second.setVisibility(View.VISIBLE);
                    header.setVisibility(View.VISIBLE);
                    search_text.setText("");
                    // Distance order is chosen before the rows are rebuilt.
                    SharedPrefMgr.setBool(OffersListActivity4.this, "sort_alpha", false);
                    if (SharedPrefMgr.getBool(OffersListActivity4.this, "hasClickedClusterPin") == true) {

                        populateTableCustomOffers();

                    } else
                        runFave(false);

                    // SortDistanceTask repopulates only if a location is known.
                    new SortDistanceTask().execute();
                    break;

                case R.id.VoucherWrapper:
                    intent = new Intent(OffersListActivity4.this, VoucherListActivity3.class);
                    startActivity(intent);

                    overridePendingTransition(R.anim.zoom_in, 0);
                    break;

                case R.id.OffersDialogWrapper:
                case R.id.OffersDialogWrapperBase:
                case R.id.OffersDialogWrapperBaseFave:
                    // Opens OffersAlertDialog3 with the shared zoom transition.
                    intent = new Intent(OffersListActivity4.this, OffersAlertDialog3.class);
                    startActivity(intent);

                    overridePendingTransition(R.anim.zoom_in, 0);
                    break;

                default:
                    break;
            }
        } else {
            // A refused tap shows the toast only once per "hasToastedVib" reset, but vibrates
            // every time.
            boolean ddsdone = SharedPrefMgr.getBool(OffersListActivity4.this, "hasToastedVib");
            if (!ddsdone) {
                Toast.makeText(
                        OffersListActivity4.this,
                        "We're cooking your multi-location offers, won't be long!",
                        Toast.LENGTH_LONG).show();
                SharedPrefMgr.setBool(OffersListActivity4.this, "hasToastedVib", true);
            }

            vibr.vibrate(28);
        }
    }

    /**
     * Marks a row as updated on screen and records id_offer_click as read, provided the full list
     * is visible.
     */
    final void updateItemAtPosition(int id) {

        if (lv_offer_details.getVisibility() == View.VISIBLE) {
            int first = lv_offer_details.getRefreshableView()
                    .getFirstVisiblePosition();


            String ctrTestyeh = "position = " + id;
            String ctrTest1yeh = "visiblePosition = " + first;
            // getChildAt counts only visible rows, so the index is the position minus the first
            // visible one: position 12 with 10 first visible gives child 2.
            View v1 = lv_offer_details.getRefreshableView().getChildAt(id - first);


            TextView offername = ((TextView) v1.findViewById(R.id.txtOfferName));
            TextView offercompany = ((TextView) v1
                    .findViewById(R.id.txtCompanyName));
            String offerNameyeh = (String) offername.getText();
            String offerCompanyyeh = (String) offercompany.getText();

            String mediatestyeh = "am I at the crrect line/position here offername = " + offerNameyeh;
            mediatestyeh = "am I at the crrect line/position here offerCompany = " + offerCompanyyeh;

            String ctrTesty = "position = " + id + "visiblePostion = "
                    + first;
            ImageView img = (ImageView) v1
                    .findViewById(R.id.imgHasUpdate);

            img.setImageResource(R.drawable.arrow);

            // A status other than "1" sets the per-user badge key and the database flag, as a row
            // tap does.
            String readst = (String) offersDb.getReadStatus(id_offer_click)
                    .getData();
            if (!"1".equalsIgnoreCase(readst)) {
                String check1 = "logging what delivers the username here using SharedPrefMgr.getString(OffersListActivity4.this, 'emailAddress') ==> " + SharedPrefMgr.getString(OffersListActivity4.this, "emailAddress");
                String check12 = "logging what delivers the username here using Session.getEmailAddress(OffersListActivity4.this) ==> " + Session.getEmailAddress(OffersListActivity4.this);

                if (uname == null || "".equalsIgnoreCase(uname) == true)
                    uname = Session.getEmailAddress(OffersListActivity4.this);

                String checkvaluequame = "and logging the uname here  = " + uname;

                SharedPrefMgr.setBool(OffersListActivity4.this, "updatedNewBadge_" + uname + "_" + id_offer_click, true);
                offersDb.setReadStatus(id_offer_click);
            }

            // Triggers the re-sort in onResume.
            SharedPrefMgr.setBool(OffersListActivity4.this, "updatedNewBadge", true);

        }

    }

    /**
     * Fills the full list from the custom offers database after a cluster pin tap, replacing
     * offersList with a new list. Location checks are skipped, every row gets the current
     * readStatus value and the id list is not rebuilt.
     */
    @SuppressWarnings("unchecked")
    final void populateTableCustomOffers() {

        customofferLocDb2 = new CustomLocationDb2(this);
        customoffersDb2 = new CustomOffersDb2(this);
        for (HashMap<String, String> h : hashMapListForListView) {
            h.clear();
        }

        hashMapListForListView.clear();

        String strIsOffers;

        if (isOffers)
            strIsOffers = "1";
        else
            strIsOffers = "0";

        // Helpers are opened at the start and closed at the end, so each call opens its own
        // connections.
        Return customofferList = customoffersDb2.getAll();
        CopyOnWriteArrayList<GetOffersXmlData> customofferList2 = new CopyOnWriteArrayList<GetOffersXmlData>();

        // A new list object replaces offersList, so code still holding the old reference keeps the
        // old contents.
        offersList = new CopyOnWriteArrayList<GetOffersXmlData>();

        if (customofferList.getStatus()) {

            List<GetOffersXmlData> offersListHolder = (List<GetOffersXmlData>) customofferList
                    .getData();
            String fempty = "ang size sa offersListholder hre na holder sa customofferlist is =  " + offersListHolder.size();

            if (offersListHolder != null && offersListHolder.size() > 0) {
                for (GetOffersXmlData d : offersListHolder) {
                    offersList.add(d);
                    customofferList2.add(d);
                }
            }
            String fepsmpty = "and the size of the new customOfferList = " + customofferList2.size();

            String sizeMsg = "and the size for offerList for testing is now = " + offersList.size();
        }

        String offtest = "Offerslist = " + customofferList2.size();
        // Iterates the local copy, so later changes to offersList do not affect the rows built
        // here.
        for (GetOffersXmlData d : customofferList2) {
            String s_txtOfferID = Integer.toString(d.getId());
            String s_txtOfferName = d.getName();
            String s_txtOfferCompany = d.getCompany();
            String s_txtOfferCatName = d.getOfferCatName();
            String s_txtOfferCatId = Integer.toString(d.getOfferCatId());
            String s_txtIsRead = readStatus;

            HashMap<String, String> hmap = new HashMap<String, String>();

            hmap.put("txtOfferID", Integer.toString(d.getId()));
            hmap.put("txtOfferName", d.getName());
            hmap.put("txtOfferCompany", d.getCompany());
            hmap.put("txtOfferCatName", d.getOfferCatName());
            hmap.put("txtOfferCatId", Integer.toString(d.getOfferCatId()));
            hmap.put("isOffers", strIsOffers);
            hmap.put("txtIsRead", readStatus);
            hmap.put("txtFeaturePriority", Integer.toString(d.getFeaturePriority()));


            hashMapListForListView.add(hmap);
            SharedPrefMgr.setBool(OffersListActivity4.this, "has_offers", true);
        }

        if (hashMapListForListView.size() == 0) {
            SharedPrefMgr.setBool(OffersListActivity4.this, "has_offers", false);
        }
        // Shows the full list so the custom rows are visible.
        viewListAdapter.notifyDataSetChanged();
        setViews();
        customofferLocDb2.close();
        customoffersDb2.close();
    }

    /**
     * Sets a fallback session location when there is no fix: a fixed coordinate for the isOffers
     * and "base" variants, otherwise the user's campus coordinates.
     */
    private void defaultToALocation() {
        UserDetailsXmlData userDetailsCled = null;

        // The fallback is stored in preferences first and then read back into the Location, so the
        // stored and session values always match.
        if (isOffers || apiURL.contains("base")) {
            Location currentLocation = new Location("dummyphoneloc");
            SharedPrefMgr.setDouble(OffersListActivity4.this, "currentLatitude", -33.88);
            SharedPrefMgr.setDouble(OffersListActivity4.this, "currentLongitude", 151.22);
            currentLocation.setLatitude(SharedPrefMgr.getDouble(OffersListActivity4.this, "currentLatitude"));
            currentLocation.setLongitude(SharedPrefMgr.getDouble(OffersListActivity4.this, "currentLongitude"));
            Session.setCurrentLocation(currentLocation);
        } else {
            // User details come from Session, or from the network when Session has none, and a
            // successful fetch is cached back into Session.
            if (Session.getUserData() == null) {
                Return retUserDetails = PokitPalApi.getUserDetails(OffersListActivity4.this,
                        SharedPrefMgr.getString(OffersListActivity4.this, "sessionID"));

                if (retUserDetails != null && retUserDetails.getStatus()) {
                    userDetailsCled = (UserDetailsXmlData) retUserDetails
                            .getData();
                    Session.setUserData(userDetailsCled);
                }
            } else
                userDetailsCled = Session.getUserData();

            CampusXmlData campusDataXmlDataNew = null;
            // The campus is looked up by the user's campus id in the session campus map.
            if (Session.getCampusDataSession() != null && userDetailsCled != null) {
                campusDataXmlDataNew = (CampusXmlData) Session.getCampusDataSession().get(userDetailsCled.getCampusId());
            }

            // Without campus data the session location stays unset.
            if (campusDataXmlDataNew != null) {
                Location currentLocationNew = new Location("dummyphoneloc");
                SharedPrefMgr.setDouble(OffersListActivity4.this, "currentLatitude", campusDataXmlDataNew.getCampusLatitude());
                SharedPrefMgr.setDouble(OffersListActivity4.this, "currentLongitude", campusDataXmlDataNew.getCampusLongitude());
                currentLocationNew.setLatitude(SharedPrefMgr.getDouble(OffersListActivity4.this, "currentLatitude"));
                currentLocationNew.setLongitude(SharedPrefMgr.getDouble(OffersListActivity4.this, "currentLongitude"));
                Session.setCurrentLocation(currentLocationNew);
            }
        }

        String locationMsg = "and i got location = " + Session.getCurrentLocation();
    }

    // Updates the sort indicator images for alpha (1), distance (2) or starred (3) sorting
    final void setSortIcon(int byWhichEvent) {
        String sortIconMsg = "now into setSortIcon with byWhatKey = " + byWhichEvent;

        // Each case sets the same indicator views to the images for one mode; any value other than
        // the three codes changes nothing.
        switch (byWhichEvent) {
            case BY_ALPHA:
                ((ImageView) findViewById(R.id.imgOffersList)).setImageDrawable(getResources().getDrawable(R.drawable.ic_offerslist_img_on));
                ((ImageView) findViewById(R.id.imgOffersListBase)).setImageDrawable(getResources().getDrawable(R.drawable.ic_offerslist_img_on));
                ((ImageView) findViewById(R.id.imgOffersListBaseFave)).setImageDrawable(getResources().getDrawable(R.drawable.ic_offerslist_img_on));
                ((ImageView) findViewById(R.id.imgOffersListBackground)).setImageDrawable(getResources().getDrawable(R.drawable.ic_background_on));
                ((ImageView) findViewById(R.id.imgOffersListBackgroundBase)).setImageDrawable(getResources().getDrawable(R.drawable.ic_background_on));
                ((ImageView) findViewById(R.id.imgOffersListBackgroundBaseFave)).setImageDrawable(getResources().getDrawable(R.drawable.ic_background_on));
                ((ImageView) findViewById(R.id.imgFindMe)).setImageDrawable(getResources().getDrawable(R.drawable.ic_findme_img_off));
                ((ImageView) findViewById(R.id.imgFindMeBase)).setImageDrawable(getResources().getDrawable(R.drawable.ic_findme_img_off));
                ((ImageView) findViewById(R.id.imgFindMeBaseFave)).setImageDrawable(getResources().getDrawable(R.drawable.ic_findme_img_off));
                ((ImageView) findViewById(R.id.imgFindMeBackground)).setImageDrawable(getResources().getDrawable(R.drawable.ic_background_off));
                ((ImageView) findViewById(R.id.imgFindMeBackgroundBase)).setImageDrawable(getResources().getDrawable(R.drawable.ic_background_off));
                ((ImageView) findViewById(R.id.imgFindMeBackgroundBaseFave)).setImageDrawable(getResources().getDrawable(R.drawable.ic_background_off));
                ((ImageView) findViewById(R.id.imgFaveBackgroundBase)).setImageDrawable(getResources().getDrawable(R.drawable.ic_background_off));
                ((ImageView) findViewById(R.id.imgFaveBackgroundBaseFave)).setImageDrawable(getResources().getDrawable(R.drawable.ic_background_off));
                ((ImageView) findViewById(R.id.imgFaveBase)).setImageDrawable(getResources().getDrawable(R.drawable.ic_fave_off));
                ((ImageView) findViewById(R.id.imgFaveBaseFave)).setImageDrawable(getResources().getDrawable(R.drawable.ic_fave_off));
                break;
            case BY_DISTANCE:
                ((ImageView) findViewById(R.id.imgOffersList)).setImageDrawable(getResources().getDrawable(R.drawable.ic_offerslist_img_off));
                ((ImageView) findViewById(R.id.imgOffersListBase)).setImageDrawable(getResources().getDrawable(R.drawable.ic_offerslist_img_off));
                ((ImageView) findViewById(R.id.imgOffersListBaseFave)).setImageDrawable(getResources().getDrawable(R.drawable.ic_offerslist_img_off));
                ((ImageView) findViewById(R.id.imgOffersListBackground)).setImageDrawable(getResources().getDrawable(R.drawable.ic_background_off));
                ((ImageView) findViewById(R.id.imgOffersListBackgroundBase)).setImageDrawable(getResources().getDrawable(R.drawable.ic_background_off));
                ((ImageView) findViewById(R.id.imgOffersListBackgroundBaseFave)).setImageDrawable(getResources().getDrawable(R.drawable.ic_background_off));
                ((ImageView) findViewById(R.id.imgFindMe)).setImageDrawable(getResources().getDrawable(R.drawable.ic_findme_img_on));
                ((ImageView) findViewById(R.id.imgFindMeBase)).setImageDrawable(getResources().getDrawable(R.drawable.ic_findme_img_on));
                ((ImageView) findViewById(R.id.imgFindMeBaseFave)).setImageDrawable(getResources().getDrawable(R.drawable.ic_findme_img_on));
                ((ImageView) findViewById(R.id.imgFindMeBackground)).setImageDrawable(getResources().getDrawable(R.drawable.ic_background_on));
                ((ImageView) findViewById(R.id.imgFindMeBackgroundBase)).setImageDrawable(getResources().getDrawable(R.drawable.ic_background_on));
                ((ImageView) findViewById(R.id.imgFindMeBackgroundBaseFave)).setImageDrawable(getResources().getDrawable(R.drawable.ic_background_on));
                ((ImageView) findViewById(R.id.imgFaveBackgroundBase)).setImageDrawable(getResources().getDrawable(R.drawable.ic_background_off));
                ((ImageView) findViewById(R.id.imgFaveBackgroundBaseFave)).setImageDrawable(getResources().getDrawable(R.drawable.ic_background_off));
                ((ImageView) findViewById(R.id.imgFaveBase)).setImageDrawable(getResources().getDrawable(R.drawable.ic_fave_off));
                ((ImageView) findViewById(R.id.imgFaveBaseFave)).setImageDrawable(getResources().getDrawable(R.drawable.ic_fave_off));
                break;
            case BY_STARRED:
                ((ImageView) findViewById(R.id.imgOffersList)).setImageDrawable(getResources().getDrawable(R.drawable.ic_offerslist_img_off));
                ((ImageView) findViewById(R.id.imgOffersListBase)).setImageDrawable(getResources().getDrawable(R.drawable.ic_offerslist_img_off));
                ((ImageView) findViewById(R.id.imgOffersListBaseFave)).setImageDrawable(getResources().getDrawable(R.drawable.ic_offerslist_img_off));
                ((ImageView) findViewById(R.id.imgOffersListBackground)).setImageDrawable(getResources().getDrawable(R.drawable.ic_background_off));
                ((ImageView) findViewById(R.id.imgOffersListBackgroundBase)).setImageDrawable(getResources().getDrawable(R.drawable.ic_background_off));
                ((ImageView) findViewById(R.id.imgOffersListBackgroundBaseFave)).setImageDrawable(getResources().getDrawable(R.drawable.ic_background_off));
                ((ImageView) findViewById(R.id.imgFindMe)).setImageDrawable(getResources().getDrawable(R.drawable.ic_findme_img_off));
                ((ImageView) findViewById(R.id.imgFindMeBase)).setImageDrawable(getResources().getDrawable(R.drawable.ic_findme_img_off));
                ((ImageView) findViewById(R.id.imgFindMeBaseFave)).setImageDrawable(getResources().getDrawable(R.drawable.ic_findme_img_off));
                ((ImageView) findViewById(R.id.imgFindMeBackground)).setImageDrawable(getResources().getDrawable(R.drawable.ic_background_off));
                ((ImageView) findViewById(R.id.imgFindMeBackgroundBase)).setImageDrawable(getResources().getDrawable(R.drawable.ic_background_off));
                ((ImageView) findViewById(R.id.imgFindMeBackgroundBaseFave)).setImageDrawable(getResources().getDrawable(R.drawable.ic_background_off));
                ((ImageView) findViewById(R.id.imgFaveBackgroundBase)).setImageDrawable(getResources().getDrawable(R.drawable.ic_background_on));
                ((ImageView) findViewById(R.id.imgFaveBackgroundBaseFave)).setImageDrawable(getResources().getDrawable(R.drawable.ic_background_on));
                ((ImageView) findViewById(R.id.imgFaveBase)).setImageDrawable(getResources().getDrawable(R.drawable.ic_fave_on));
                ((ImageView) findViewById(R.id.imgFaveBaseFave)).setImageDrawable(getResources().getDrawable(R.drawable.ic_fave_on));
                break;
            default:
                break;
        }

    }

    /**
     * Writes the current offersList into the offers database: saves offers in the selected
     * categories, with read state chosen by age and stored status, and skips any offer whose
     * claim-once preference is true. Runs on FetchOffersTask's background thread.
     */
    final void renewOffersDb() {
        // Every write in this method falls between unUpdate and deleteAllNotUpdated; new writes
        // must stay inside that pair.
        offersDb.unUpdate();
        if (offersList != null && offersList.size() > 0) {
            new ArrayList<GetOffersXmlData>();
            for (GetOffersXmlData d : offersList) {
                // Offers outside the selected categories are not written at all.
                if (category_ids.contains(d.getOfferCatId())) {
                    addToIdList(d.getId());
                    Date today = new Date();
                    // The created date must be "dd/MM/yyyy"; an offer whose date does not parse is
                    // skipped and not saved.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    Date created;
                    try {
                        created = dateFormat.parse(d.getCreated());
                    } catch (Exception e) {
                        String parseError = "some exception occurred: " + e.getMessage();
                        continue;
                    }

                    // offers created within the last 30 days keep their read state, older ones are saved as read
                    if (Constants.substractDays(today, 30).getTime() < created.getTime()) {
                        String badgeCheck = "yoffersCOMPANY value of updateNewBAdge change here is = "
                                + SharedPrefMgr.getBool(OffersListActivity4.this, "updatedNewBadge_" + uname + "_" + d.getId());
                        String companyCheck = "yoffersCOMPANY" + d.getCompany();
                        // A recent offer keeps its stored read value: "1" is saved read, anything
                        // else, or no stored value, is saved unread. An offer created 10 days ago
                        // with status "1" stays read.
                        Return offersReadDb = offersDb.getReadStatus(d.getId());
                        if (offersReadDb != null && offersReadDb.getStatus()) {
                            String readValue = (String) offersReadDb.getData();
                            if (readValue != null && readValue.equalsIgnoreCase("1")) {
                                try {
                                    // The claim-once flag "<offerId>_<uname>" (OffersDialog3),
                                    // when true, stops the offer from being written.
                                    blnTestClaim = SharedPrefMgr.getBool(OffersListActivity4.this, d.getId() + "_" + uname);
                                } catch (Exception e) {
                                    String claimError = "exception error: " + e.toString();
                                }
                                if (!blnTestClaim) {
                                    addToOffersDb(true, d);
                                }
                            } else {
                                try {
                                    blnTestClaim = SharedPrefMgr.getBool(OffersListActivity4.this, d.getId() + "_" + uname);
                                } catch (Exception e) {
                                    String claimError = "exception error: " + e.toString();
                                }
                                if (!blnTestClaim) {
                                    addToOffersDb(false, d);
                                }
                            }
                        } else {
                            try {
                                blnTestClaim = SharedPrefMgr.getBool(OffersListActivity4.this, d.getId() + "_" + uname);
                            } catch (Exception e) {
                                String claimError = "exception error: " + e.toString();
                            }
                            if (!blnTestClaim) {
                                addToOffersDb(false, d);
                            }
                        }
                    } else {
                        try {
                            blnTestClaim = SharedPrefMgr.getBool(OffersListActivity4.this, d.getId() + "_" + uname);
                        } catch (Exception e) {
                            String claimError = "exception error: " + e.toString();
                        }
                        if (!blnTestClaim) {
                            addToOffersDb(true, d);
                        }
                    }
                    try {
                        blnTestClaim = SharedPrefMgr.getBool(OffersListActivity4.this, d.getId() + "_" + uname);
                    } catch (Exception e) {
                        String claimError = "exception error: " + e.toString();
                    }
                }
            }
        }
        // Runs only after every write above has finished.
        offersDb.deleteAllNotUpdated();
    }

}
