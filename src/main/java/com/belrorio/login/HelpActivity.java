/*
 * Shows a help screen that lists tutorial videos, a footer of navigation buttons and a banner ad
 * drawn in one of two stacked image views with a flip animation. onCreate chooses the list entries
 * and visible buttons from the offers flag and substrings of the API URL, and fills the ad queue
 * from Session or, when that is empty, from the local ads database. onResume redraws the last
 * banner from shared preferences and posts the runnable that calls updateAds, while onPause and
 * onStop remove it again. A second back press before a two-second reset leaves for a start screen,
 * and the campus-map button loads user and campus data through Session and the LoadCampuses task
 * before opening the map.
 */
package com.belrorio.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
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
import com.belrorio.login.database.datasource.AdsDb;
import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.pokitapiinterface.Session;
import com.belrorio.login.utils.Base64;
import com.belrorio.login.utils.BaseActivity;
import com.belrorio.login.utils.CircularQueue;
import com.belrorio.login.utils.Config;
import com.belrorio.login.utils.Constants;
import com.belrorio.login.utils.FlipAnimator;
import com.belrorio.login.utils.HelpAdapter;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.AboutUsXmlData;
import com.belrorio.login.xml.CampusXmlData;
import com.belrorio.login.xml.GetAdsXmlData;
import com.belrorio.login.xml.UserDetailsXmlData;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class HelpActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = "HelpActivity";
    /**
     * Static, so one intent slot is shared by every instance; the list click handler assigns it
     * just before starting the video screen.
     */
    static Intent myIntent;
    /**
     * Static, so it outlives a single activity instance; onCreate enqueues database ads into it
     * and hands it to Session.
     */
    private static CircularQueue adsData = new CircularQueue();
    /**
     * Titles pair by index with HELP_ID, so "Adding Events" at index 1 carries id 1, which the
     * click handler matches to VIDEOEVENTS.
     */
    static final String[] HELP_TITLE = new String[]{"Scoring Discounts", "Adding Events", "Adding Calendars", "Intro"};
    static final int[] HELP_ID = new int[]{0, 1, 2, 3};
    /**
     * Offers builds show only the discounts entry, whose id 0 matches VIDEODISCOUNTS.
     */
    static final String[] HELP_TITLE_OFFERS = new String[]{"Scoring Discounts"};
    static final int[] HELP_ID_OFFERS = new int[]{0};

    // Help video choices
    private static final int VIDEODISCOUNTS = 0;
    private static final int VIDEOEVENTS = 1;
    private static final int VIDEOCALENDARS = 2;
    private static final int VIDEOINTRO = 3;

    //Ads
    private Handler adsHandler;
    /**
     * Built once in the constructor, so the same instance is posted in onResume and removed in
     * onPause and onStop; removeCallbacks only cancels a matching instance.
     */
    private final Runnable runnable;
    private ImageView imageView1;
    private ImageView imageView2;
    private CircularQueue adsQueue;
    private AdsDb adsDb;
    private AboutUsXmlData aboutUs;
    /**
     * Lets the first updateAds call in this instance skip the check against the previously shown
     * ad id.
     */
    private boolean first_run = true;
    private boolean isOffers;
    private String apiURL;

    private SimpleAdapter helpListAdapter;
    /**
     * Backing list for the help ListView; each row map has a "txtHelpName" title and a
     * "txtHelpIcons" id kept as a string.
     */
    private ArrayList<HashMap<String, String>> hashMapForHelpListView = new ArrayList<HashMap<String, String>>();

    public HelpActivity() {
        adsHandler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                updateAds();
            }
        };
    }


    /**
     * Method is used to update the add in the header.
     */
    final void updateAds() {
        GetAdsXmlData current_ad = null;
        final RelativeLayout header_ad = (RelativeLayout) findViewById(R.id.header_ad);
        try {
            if (first_run) {
                // first run: take the next ad without comparing it to the current one
                current_ad = (GetAdsXmlData) adsQueue.dequeue();
                first_run = false;
            } else {
                //get the current id and dequeue the next item
                int current_ad_id = SharedPrefMgr.getInt(getApplicationContext(), "AdId");
                current_ad = (GetAdsXmlData) adsQueue.dequeue();
                int onqueue_ad_id = current_ad.getId();
                String message = "current_ad_id: " + current_ad_id + " onqueue_ad_id: " + onqueue_ad_id;

                int tries = 0;
                // At most three extra dequeues; for example with saved id 7 and a queue yielding
                // 7, 7, 9, the loop stops on 9 after two tries, but a fourth 7 in a row would
                // still be shown.
                while (current_ad_id == onqueue_ad_id && tries < 3) {
                    current_ad = (GetAdsXmlData) adsQueue.dequeue();
                    onqueue_ad_id = current_ad.getId();
                    String message2 = "current_ad_id: " + current_ad_id + " onqueue_ad_id: " + onqueue_ad_id;
                    tries++;
                }
            }
        } catch (Exception e) {
        }

        if (current_ad != null) {
            GetAdsXmlData img = current_ad;
            FileInputStream fileIn = null;
            try {
                // The ad image is a file in the app's private storage, named by the ad record.
                fileIn = openFileInput(img.getImage());

                //turn this into a bitmap
                Bitmap bitImage = BitmapFactory.decodeStream(fileIn);

                //compress the bitmap to JPEG bytes
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Re-encoding as JPEG at quality 100 gives bytes that can be stored as Base64
                // text, which onResume decodes to redraw the banner without reopening the file.
                bitImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                // Must be saved before LogImpression runs, because that task reads this preference
                // to know which ad to report.
                SharedPrefMgr.setInt(getApplicationContext(), "AdId", current_ad.getId());

                //convert to base 64 and save to shared prefs
                String encoded_bitmap = Base64.encodeBytes(baos.toByteArray());
                SharedPrefMgr.setString(this, "BannerImage_BitMap", encoded_bitmap);
                SharedPrefMgr.setString(this, "BannerImage_Tag", img.getUrl());

                // The view that is GONE is the hidden one, so the new bitmap goes there and the
                // animation is given the visible view first, with the loaded view's centre as
                // pivot (a 320 by 50 view gives 160, 25).
                if (imageView2.getVisibility() == ImageView.GONE) {
                    imageView2.setImageBitmap(bitImage);
                    imageView2.setTag(img.getUrl());
                    header_ad.startAnimation(new FlipAnimator(imageView1, imageView2, imageView2.getWidth() / 2,
                            imageView2.getHeight() / 2));
                } else {
                    imageView1.setImageBitmap(bitImage);
                    imageView1.setTag(img.getUrl());
                    header_ad.startAnimation(new FlipAnimator(imageView2, imageView1, imageView1.getWidth() / 2,
                            imageView1.getHeight() / 2));
                }

                // if there is a media link added from the ads table, add it here.
                if (img.getVideo() != null) {
                    SharedPrefMgr.setString(getApplicationContext(), "BannerVideoURL", img.getVideo());
                    SharedPrefMgr.setString(getApplicationContext(), "BannerVideoTitle", img.getName());
                } else {
                    SharedPrefMgr.setString(getApplicationContext(), "BannerVideoURL", "");
                    SharedPrefMgr.setString(getApplicationContext(), "BannerVideoTitle", "");

                }

                fileIn.close();
                // Log Ad impressions
                if (!getString(getApplication().getApplicationInfo().labelRes).equals("PP-Test Account")) {
                    FlurryAgent.logEvent("Ad_Impressions");
                    new LogImpression(this).execute();
                }
            } catch (Exception e) {
            } finally {
                if (fileIn != null) {
                    try {
                        fileIn.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_page);
        Constants.checkAndRestoreCurentLocation(TAG);
        adsDb = new AdsDb(this);

        // Set API URL
        apiURL = Config.getUrlApi(this);

        imageView1 = (ImageView) findViewById(R.id.banner);
        imageView2 = (ImageView) findViewById(R.id.banner2);

        // View initializing section
        findViewById(R.id.btn_home).setOnClickListener(this);
        findViewById(R.id.btn_list).setOnClickListener(this);
        findViewById(R.id.btn_offers).setOnClickListener(this);
        findViewById(R.id.btn_placesmap).setOnClickListener(this);
        findViewById(R.id.btn_help).setOnClickListener(this);
        findViewById(R.id.btn_campusmap).setOnClickListener(this);
        // The adapter binds each row map's two keys to the two row views; rows are added later,
        // hence notifyDataSetChanged further down.
        helpListAdapter = new HelpAdapter(this, hashMapForHelpListView,
                R.layout.help_page_row, new String[]{"txtHelpName",
                "txtHelpIcons"}, new int[]{R.id.txtHelpName,
                R.id.txtHelpIcons});

        // UI Modifications
        final RelativeLayout header_ad = (RelativeLayout) findViewById(R.id.header_ad);
        header_ad.setBackgroundResource(R.drawable.banner_border);
        final LinearLayout footer_container = (LinearLayout) findViewById(R.id.footer_container);
        footer_container.setBackgroundResource(R.drawable.banner_border);

        ListView lst = (ListView) findViewById(R.id.lstHelpList);
        lst.setAdapter(helpListAdapter);

        isOffers = Config.isPokitPalOffers(this);
        // Offers builds and "vocation" URLs hide the home, campus map and extra button and list
        // only the discounts video.
        if (isOffers || apiURL.contains("vocation")) {
            ((LinearLayout) findViewById(R.id.btn_home)).setVisibility(View.GONE);
            findViewById(R.id.btn_campusmap).setVisibility(View.GONE);
            findViewById(R.id.btn_list).setOnClickListener(this);
            findViewById(R.id.button1).setVisibility(View.GONE);
            for (int i = 0; i < HELP_ID_OFFERS.length; i++) {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("txtHelpIcons", "" + HELP_ID_OFFERS[i]);
                hashMap.put("txtHelpName", HELP_TITLE_OFFERS[i]);
                hashMapForHelpListView.add(hashMap);
            }
        } else {
            // "base" URLs hide the second header and show the extra button; "urbanest" URLs only
            // relabel the offers tab.
            if (apiURL.contains("base")) {
                findViewById(R.id.secondmainheaderhelp).setVisibility(View.GONE);
                findViewById(R.id.button1).setVisibility(View.VISIBLE);
            } else {
                if (apiURL.contains("urbanest")) {
                    ((TextView) findViewById(R.id.txt_offers)).setText("uReward");
                }
                findViewById(R.id.button1).setVisibility(View.GONE);
            }
            for (int i = 0; i < HELP_ID.length; i++) {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("txtHelpIcons", "" + HELP_ID[i]);
                hashMap.put("txtHelpName", HELP_TITLE[i]);
                hashMapForHelpListView.add(hashMap);
            }
        }

        // UI setup based on intent
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            // Cancel button setup
            Boolean isDisplayCancel = extra.getBoolean("isDisplayCancel", false);
            if (isDisplayCancel) {
                ImageView btnCancel = (ImageView) findViewById(R.id.btn_cancel_helppage);
                btnCancel.setVisibility(View.VISIBLE);
                btnCancel.setOnClickListener(this);
            }
        }
        // Tells the list about the rows added above after the adapter was attached.
        helpListAdapter.notifyDataSetChanged();

        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long when) {
                Bundle b = new Bundle();
                @SuppressWarnings("unchecked")
                HashMap<String, String> itemChosen = (HashMap<String, String>) adapter.getItemAtPosition(position);
                String title = (String) itemChosen.get("txtHelpName");
                // The id was stored as a string in the row map, so it is parsed back and matched
                // against the VIDEO constants; the chosen value is passed to Video as
                // "videoToPlay".
                int videoChoice = Integer.parseInt((String) itemChosen.get("txtHelpIcons"));
                switch (videoChoice) {
                    case VIDEOEVENTS:
                        b.putInt("videoToPlay", VIDEOEVENTS);
                        myIntent = new Intent(HelpActivity.this, Video.class);
                        myIntent.putExtras(b);
                        break;
                    case VIDEODISCOUNTS:
                        b.putInt("videoToPlay", VIDEODISCOUNTS);
                        myIntent = new Intent(HelpActivity.this, Video.class);
                        myIntent.putExtras(b);
                        break;
                    case VIDEOCALENDARS:
                        b.putInt("videoToPlay", VIDEOCALENDARS);
                        myIntent = new Intent(HelpActivity.this, Video.class);
                        myIntent.putExtras(b);
                        break;
                    case VIDEOINTRO:
                        b.putInt("videoToPlay", VIDEOINTRO);
                        myIntent = new Intent(HelpActivity.this, Video.class);
                        myIntent.putExtras(b);
                        break;
                }
                startActivity(myIntent);
                overridePendingTransition(R.anim.fade_in, 0);
            }
        });

        //populate offers
        adsQueue = Session.getAdsData();
        //if the ads are empty get them from the db
        if (adsQueue.isEmpty()) {
            Return retVal = adsDb.getAll();
            // A failed or null database read removes any pending banner update and hides the
            // banner area; onResume then posts nothing while the queue stays empty.
            if (retVal != null && retVal.getStatus()) {
                List<GetAdsXmlData> ads = (List<GetAdsXmlData>) retVal.getData();

                //enqueue ads
                Iterator<GetAdsXmlData> it = ads.iterator();
                GetAdsXmlData i = null;
                while (it.hasNext()) {
                    i = it.next();
                    adsData.enqueue(i);
                }

                // Reading the queue back from Session keeps adsQueue and the session copy the same
                // object for later screens.
                Session.setAdsData(adsData);
                adsQueue = Session.getAdsData();
            } else {
                adsHandler.removeCallbacks(runnable);
                findViewById(R.id.header_ad).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each row map is emptied, then the list itself, and the field is nulled so the rows are
        // released with the activity.
        for (HashMap<String, String> hm : hashMapForHelpListView) {
            hm.clear();
        }

        hashMapForHelpListView.clear();
        hashMapForHelpListView = null;
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (runnable != null) {
            // Stops a pending banner update from running while the screen is paused; onResume
            // posts it again.
            adsHandler.removeCallbacks(runnable);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Log Flurry event
        FlurryAgent.onStartSession(this, Config.getFlurryId(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
        // Runs only when there are ads to show, redrawing the last stored banner into the visible
        // view before the next update.
        if (!adsQueue.isEmpty()) {
            try {
                String encodedImage = SharedPrefMgr.getString(this, "BannerImage_BitMap");
                String tag = SharedPrefMgr.getString(this, "BannerImage_Tag");

                // A missing preference makes decode or the empty check throw, which the catch
                // below swallows so the delayed update is still posted.
                byte[] decodedString = Base64.decode(encodedImage);
                Bitmap bm = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                // When imageView2 is GONE, imageView1 is the visible one, so the stored bitmap
                // goes into imageView1; an empty stored string leaves the views unchanged.
                if (imageView2.getVisibility() == ImageView.GONE) {
                    if (!encodedImage.equalsIgnoreCase("")) {
                        imageView1.setImageBitmap(bm);
                        imageView1.setTag(tag);
                    }
                } else {
                    if (!encodedImage.equalsIgnoreCase("")) {
                        imageView2.setImageBitmap(bm);
                        imageView2.setTag(tag);
                    }
                }
            } catch (Exception e) {
            }

            //start things moving again
            adsHandler.postDelayed(runnable, 200);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Also removed here, in case the screen stops without a matching pause having cleared it.
        adsHandler.removeCallbacks(runnable);
        FlurryAgent.onEndSession(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Go to initial screen when 'back' button pressed 2 times on selected screen
        if (keyCode == KeyEvent.KEYCODE_BACK) {//make sure this is the back press function
            // offers_click is set to mirror hasOffersRun, the same rule used by the offers button.
            if (!SharedPrefMgr.getBool(getApplicationContext(), "hasOffersRun")) {
                SharedPrefMgr.setBool(getApplicationContext(), "offers_click", false);
            } else {
                SharedPrefMgr.setBool(getApplicationContext(), "offers_click", true);
            }

            //start a delay so the back key has to be pressed twice within it
            Handler h = new Handler();
            // Each press schedules a reset of the counter 2000 ms later; for example presses at 0
            // ms and 1000 ms reach 2 and leave, while a press at 2500 ms starts again at 1.
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This method will be executed once the timer is over
                    SharedPrefMgr.setInt(getApplicationContext(), "backpressCount", 0);//reset the backpress count
                }
            }, 2000);

            //start tracking the number of times the back key has been pushed
            SharedPrefMgr.setInt(this, "backpressCount", SharedPrefMgr.getInt(this, "backpressCount") + 1);


            //if its the right hit count, then apply this back press
            if(SharedPrefMgr.getInt(this, "backpressCount") == 2){
                // Reset before leaving so the next screen starts counting from zero; the short
                // vibration confirms the exit.
                SharedPrefMgr.setInt(this, "backpressCount", 0);//reset the backpress count
                Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(28);
                bailOut();
            }
        }
        // The default key handling still runs for every key, including both back presses.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clicks listener
     */
    @Override
    public void onClick(View v) {
        Bundle b = new Bundle();
        switch (v.getId()) {
            case R.id.btn_offers:
                // The offers screen reads offers_click; it is true only once hasOffersRun has been
                // set.
                if (!SharedPrefMgr.getBool(getApplicationContext(), "hasOffersRun")) {
                    SharedPrefMgr.setBool(getApplicationContext(), "offers_click", false);
                } else {
                    SharedPrefMgr.setBool(getApplicationContext(), "offers_click", true);
                }
                Intent i = new Intent(v.getContext(), OffersListActivity4.class);
                startActivity(i);
                overridePendingTransition(R.anim.fade_in, 0);
                break;
            case R.id.btn_list:
                // Request code 0 is used for both list and home screens; this class defines no
                // result handler for it.
                startActivityForResult(new Intent(v.getContext(), WhatsOnActivity.class), 0);
                overridePendingTransition(R.anim.fade_in, 0);
                break;
            case R.id.btn_home:
                startActivityForResult(new Intent(v.getContext(), DiaryMonthActivity4.class), 0);
                overridePendingTransition(R.anim.fade_in, 0);
                break;
            case R.id.btn_placesmap:
                // fave_click marks that the offers list was opened from the places button rather
                // than the offers button.
                SharedPrefMgr.setBool(getApplicationContext(), "fave_click", true);
                Intent intent = new Intent(v.getContext(), OffersListActivity4.class);
                startActivity(intent);
                break;
            case R.id.btn_cancel_helppage:
                finish();
                break;
            case R.id.btn_campusmap:
                Load_Campus();
                break;
            default:
                break;
        }
    }

    /**
     * Returns to the start screen after the back key was pressed twice.
     */
    private void bailOut() {
        Intent intent;
        // Flags the start screen that it was reached by the double-back exit.
        SharedPrefMgr.setBool(getApplicationContext(), "FromDashBailOut", true);
        // Offers builds and "base" URLs return to the login screen; other builds return to the
        // dashboard.
        if (isOffers || apiURL.contains("base")) {
            intent = new Intent(this, LoginActivity2.class);
        } else {
            intent = new Intent(this, DashboardActivity3.class);
        }
        // CLEAR_TOP removes the activities above an existing instance of the target in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, 0);
        finish();
    }

    /**
     * Following method is used to view Campus map.
     */
    public void Load_Campus() {
        Return retVal = null;

        // we first need to check to see if we have user data in memory
        if (Session.getUserData() == null) {
            // With no user data in Session, user details are loaded and this method is called
            // again from the callback; the lookup below is reached only once Session has user
            // data.
            loadUserDetails(new Runnable() {
                public void run() {
                    Load_Campus();
                }
            });
            return;
        } else {
            // Wrapping the cached user in a Return lets one status check cover this path.
            retVal = new Return(true, Session.getUserData());
        }

        if (retVal != null && retVal.getStatus() && retVal.getData() != null) {
            // Campuses are cached in Session keyed by campus id; a cache miss or no cache at all
            // triggers LoadCampuses, which opens the map itself on success.
            Hashtable<Integer, CampusXmlData> campusXmlData = Session.getCampusDataSession();

            UserDetailsXmlData userRetVal = (UserDetailsXmlData) retVal.getData();

            int campusid = userRetVal.getCampusId();
            Session.setUserData(userRetVal);
            if (campusXmlData != null) {
                CampusXmlData targetCampus = campusXmlData.get(campusid);
                if (targetCampus != null) {
                    gotoCampusMap(targetCampus);
                } else {
                    new LoadCampuses(this).execute();
                }
            } else {
                new LoadCampuses(this).execute();
            }
        } else {
            Toast.makeText(this, "Failed to get User details!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static nested task holding an explicit activity reference; it fetches all campuses off the
     * main thread and rebuilds the Session cache.
     */
    static class LoadCampuses extends AsyncTask<Object, Void, Return> {
        private static final String TAG = "DashboardActivity.LoadCampuses";
        private final HelpActivity activity;

        LoadCampuses(HelpActivity _activity) {
            this.activity = _activity;
        }

        @Override
        protected void onPreExecute() {
            Crittercism.leaveBreadcrumb("preexecute of loadcampuses");
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Return doInBackground(Object... args) {
            Crittercism.leaveBreadcrumb("doinbackground of loadcampuses");
            // Runs on a background thread, so the network call does not block the UI.
            return PokitPalApi.getCampuses(activity.getApplicationContext());
        }

        @Override
        protected void onPostExecute(Return retVal) {
            Crittercism.leaveBreadcrumb("onpostexecute of loadcampuses");
            super.onPostExecute(retVal);
            // A fresh table replaces the Session cache on success; campuses sharing an id keep the
            // later entry.
            Hashtable<Integer, CampusXmlData> t = new Hashtable<Integer, CampusXmlData>();
            if (retVal != null && retVal.getStatus() && retVal.getData() != null) {
                List<CampusXmlData> campusList = (List<CampusXmlData>) retVal.getData();
                Iterator<CampusXmlData> itr = campusList.iterator();
                CampusXmlData item = null;
                while (itr.hasNext()) {
                    item = (CampusXmlData) itr.next();
                    t.put(item.getCampusId(), item);
                }
                Session.setCampusDataSession(t);

                //after creating the hashtable, call 'gotoCampusMap'
                CampusXmlData targetCampus = t.get(Session.getUserData().getCampusId());
                if (targetCampus != null) {
                    activity.gotoCampusMap(targetCampus);
                } else {
                    Toast.makeText(activity, "Failed to Load Campus Data", Toast.LENGTH_SHORT).show();
                }
            } else {
                //Toast that we failed to load the Campus Data
                Toast.makeText(activity, "Failed to Load Campus Data", Toast.LENGTH_SHORT).show();
            }
        }
    }

    protected void gotoCampusMap(CampusXmlData data) {
        Bundle b = new Bundle();
        String message = String.valueOf(data.getCampusId());
        message = String.valueOf(data.getCampusMapOption());
        message = String.valueOf(data.getCampusLatitude());
        message = String.valueOf(data.getCampusLongitude());
        message = data.getCampusName();
        message = data.getCampusMapFile();
        // The campus id, map option, coordinates, name and map file are passed as extras under
        // these keys to EventMapActivity.
        b.putInt("campusID", data.getCampusId());
        b.putInt("campusMapOption", data.getCampusMapOption());
        b.putDouble("latitude", data.getCampusLatitude());
        b.putDouble("longitude", data.getCampusLongitude());
        b.putString("title", data.getCampusName());
        b.putString("campusmapurl", data.getCampusMapFile());
        Intent intent = new Intent(getApplicationContext(), EventMapActivity.class);
        intent.putExtras(b);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * Reports one impression of the ad whose id updateAds saved under "AdId", using the stored
     * session id.
     */
    static class LogImpression extends AsyncTask<Object, Void, Return> {
        private final HelpActivity activity;

        LogImpression(HelpActivity _activity) {
            this.activity = _activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Return doInBackground(Object... args) {
            // Read in the background, so it holds whatever id was last saved when the task runs.
            int adId = SharedPrefMgr.getInt(activity.getApplicationContext(), "AdId");

                Return r = PokitPalApi.doAdImpression(activity.getApplication(), SharedPrefMgr.getString(activity, "sessionID"), adId);

            return r;
        }

        @Override
        protected void onPostExecute(Return retVal) {
            // Only the status is read; the result has no effect on the screen.
            boolean status = retVal.getStatus();
        }
    }
}
