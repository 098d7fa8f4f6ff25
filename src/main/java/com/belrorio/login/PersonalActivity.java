/*
 * Runs the profile screen. It loads the signed-in user's details into the shared Session and onto
 * the form, then sends any edits back through PokitPalApi. Around that it rotates a flipping
 * banner ad from a queue kept in Session, keeps the push-notification registration in step with a
 * toggle, and handles the menu, logout, the campus map and a double-press back exit. The screen
 * picks one of four layouts: campus, offers, "base" or "vocation". It decides from the Config
 * offers flag first and then from substrings of the API URL, and the save, display and exit paths
 * test those same conditions again. Values that outlive the screen go through SharedPrefMgr keys
 * and Session; the async tasks share the form controls and fields such as user_data and the campus
 * tables.
 */
package com.belrorio.login;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.crittercism.app.Crittercism;
import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.belrorio.login.database.datasource.AdsDb;
import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.pokitapiinterface.Session;
import com.belrorio.login.utils.Base64;
import com.belrorio.login.utils.BaseActivity;
import com.belrorio.login.utils.CircularQueue;
import com.belrorio.login.utils.Config;
import com.belrorio.login.utils.Constants;
import com.belrorio.login.utils.FlipAnimator;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.CampusXmlData;
import com.belrorio.login.xml.GetAdsXmlData;
import com.belrorio.login.xml.UserDetailsXmlData;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

/**
 * Each AsyncTask below reads and writes these fields from its onPreExecute and onPostExecute
 * callbacks, which run on the main thread. Only the doInBackground bodies run off it, and they
 * touch only the API, preferences and Session.
 */
public class PersonalActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Both ids are passed to showDialog and matched in onCreateDialog; any other id gets no
     * dialog.
     */
    private static final int DATE_DIALOG_ID = 0;
    private static final int ALERT_BOX = 1;
    Button mPickDate;
    Spinner campus_sp, base_sp;
    Spinner region_sp,demographic_sp;
    /**
     * Maps campus name to campus id; the save handler reads it to turn the selected spinner text
     * into an id. It is null until the campus task in onCreate finishes, and is then rebuilt
     * together with id_campus_hash.
     */
    Hashtable<String, Integer> campus_id_hash;
    /**
     * Maps campus id to campus name; setDataOnControls reads it to turn the user's stored campus
     * id into a spinner position.
     */
    Hashtable<Integer,String> id_campus_hash;
    EditText course_et;
    Button regionbuffer , profilebuffer, basebuffer; // overlay buttons that open the spinner below them

    /**
     * The date of birth being edited, with mMonth 0-based as in Calendar and DatePicker. These
     * default to today and are overwritten when a stored birth date is parsed or the picker
     * reports a date.
     */
    int mYear, mMonth, mDay;
    private static final String TAG = "PersonalActivity";
    Context context;
    /**
     * Set only when a user-details load succeeds. The save handler refuses to send anything while
     * it is null, and reads the stored campus id from it outside campus mode.
     */
    UserDetailsXmlData user_data;
    boolean isOffers = false;
    private ImageView imageView1, imageView2;
    /**
     * Static, so every instance of this activity enqueues into the same queue object. onCreate
     * fills it from the ads database and hands it to Session.
     */
    private static CircularQueue adsData = new CircularQueue();
    /**
     * The Session's ad queue, which updateAds dequeues from. It is assigned in onCreate before
     * onResume first tests it.
     */
    private CircularQueue adsQueue;
    private AdsDb adsDb;
    /**
     * runnable calls updateAds once per posting and does not repost itself. onResume posts it
     * after 200 ms, and onPause and onStop remove any pending posting.
     */
    private final Handler adsHandler = new Handler();
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            updateAds();
        }
    };
    /**
     * When true, the next updateAds takes the head of the queue without comparing it to the last
     * shown ad id, then clears the flag.
     */
    private boolean first_run;
    private boolean hasMembershipNumber;
    /**
     * Its substrings choose the screen layout: "base" and "vocation" select those modes, and
     * "urbanest" renames the offers menu item.
     */
    String apiURL;

    private ToggleButton togBtnNotification;

    /**
     * gcm and regid are shared by onCreate, the notification toggle listener and the background
     * registration thread.
     */
    GoogleCloudMessaging gcm;
    String regid;

    /**
     * Request code handed to the Play services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private EditText membershipNumber_et;
    private Spinner studyYear_sp;
    private Button studyYearbuffer;

    /**
     * Shows the next banner ad. It dequeues an ad, and if its id equals the last shown id
     * (preference "AdId") it dequeues again, up to 3 more times. For example, with "AdId" 7 and
     * the queue yielding 7, 7, 9, two retries give ad 9; a queue yielding 7 four times ends with
     * ad 7 anyway.
     */
    final void updateAds() {
        RelativeLayout adsLayout = (RelativeLayout) findViewById(R.id.llBanner);
        Object oData = null;
        // Any exception stops the selection early. oData then keeps the last value assigned to it,
        // or stays null if no dequeue succeeded, and null skips the rest.
        try {
            if (first_run) {
                oData = adsQueue.dequeue();
                first_run = false;
            } else {
                int current = SharedPrefMgr.getInt(getApplicationContext(), "AdId");
                oData = adsQueue.dequeue();
                int next = ((GetAdsXmlData) oData).getId();
                int max_retries = 0;
                // skip the ad that is already showing, at most 3 times
                while (current == next && max_retries < 3) {
                    oData = adsQueue.dequeue();
                    next = ((GetAdsXmlData) oData).getId();
                    max_retries++;
                }
            }
        } catch (Exception e) {
            // ignore
        }
        if (oData != null) {
            GetAdsXmlData data = (GetAdsXmlData) oData;
            FileInputStream is = null;
            Bitmap bitmap = null;
            // The ad's image is a file in the app's private storage, named by getImage. A missing
            // file throws, and an undecodable file makes decodeStream return null so compress
            // throws; both end the update before any preference is written.
            try {
                is = openFileInput(data.getImage());
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
                // The bitmap is re-encoded as quality-100 JPEG and stored in preferences as
                // Base64, so onResume can show the last ad again before the next rotation. "AdId"
                // becomes the repeat check for the next call.
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                SharedPrefMgr.setInt(getApplicationContext(), "AdId", data.getId());
                SharedPrefMgr.setString(this, "BannerImage_BitMap", Base64.encodeBytes(stream.toByteArray()));
                SharedPrefMgr.setString(this, "BannerImage_Tag", data.getUrl());

                // Two stacked image views take turns. The one currently GONE receives the new
                // bitmap and tag, and FlipAnimator is built with the outgoing view, the incoming
                // view and half of the incoming view's width and height.
                if (imageView2.getVisibility() == View.GONE) {
                    imageView2.setImageBitmap(bitmap);
                    imageView2.setTag(data.getUrl());
                    adsLayout.startAnimation(new FlipAnimator(imageView1, imageView2, imageView2.getWidth() / 2, imageView2.getHeight() / 2));
                } else {
                    imageView1.setImageBitmap(bitmap);
                    imageView1.setTag(data.getUrl());
                    adsLayout.startAnimation(new FlipAnimator(imageView2, imageView1, imageView1.getWidth() / 2, imageView1.getHeight() / 2));
                }

                // Both video keys are written for every ad, so an ad without a video blanks the
                // URL and title left by the previous one.
                if (data.getVideo() != null){
                    //have a video associated with this creative
                    SharedPrefMgr.setString(getApplicationContext(), "BannerVideoURL", data.getVideo());
                    SharedPrefMgr.setString(getApplicationContext(), "BannerVideoTitle", data.getName());
                }else{
                    //no video for this creative
                    SharedPrefMgr.setString(getApplicationContext(), "BannerVideoURL", "");
                    SharedPrefMgr.setString(getApplicationContext(), "BannerVideoTitle", "");
                }

                // Impressions are counted only when the application label is not "PP-Test
                // Account". A Flurry event is logged, and a background call reports the id just
                // stored in "AdId" together with the current session id.
                if (!(this.getString(getApplication().getApplicationInfo().labelRes).equals("PP-Test Account"))) {
                    FlurryAgent.logEvent("Ad_Impressions");
                    new AsyncTask<Object, Void, Return>() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                        }

                        @Override
                        protected Return doInBackground(Object... params) {
                            int ad_id = SharedPrefMgr.getInt(getApplicationContext(), "AdId");
                            return PokitPalApi.doAdImpression(getApplication(), SharedPrefMgr.getString(PersonalActivity.this, "sessionID"), ad_id);
                        }

                        @Override
                        protected void onPostExecute(Return result) {
                            result.getStatus();
                        }
                    }.execute();
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Builds the screen in a fixed order. It reads the mode flags, wires the click listeners,
     * restores the notification state and lays out the chosen mode's controls. It then starts the
     * user-details load (plus the campus load in campus mode) and prepares the ad queue that
     * onResume will rotate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);

        Constants.checkAndRestoreCurentLocation(TAG);
        context = getApplicationContext();

        adsDb = new AdsDb(this);
        // isOffers and apiURL are read once here and decide the layout branch below; onResume
        // reads isOffers again.
        isOffers = Config.isPokitPalOffers(this);
        hasMembershipNumber = Config.isMembershipNumber(this);
        apiURL = Config.getUrlApi(this);
        hasMembershipNumber = false;

        imageView1 = (ImageView) findViewById(R.id.imageView1);
        imageView2 = (ImageView) findViewById(R.id.imageView2);

        // Every clickable control is routed to onClick, which dispatches on the view id.
        mPickDate = (Button) this.findViewById(R.id.Select_date);
        mPickDate.setOnClickListener(this);
        studyYearbuffer = (Button) this.findViewById(R.id.study_year_hack);
        studyYearbuffer.setOnClickListener(this);
        regionbuffer = (Button) this.findViewById(R.id.region_hack);
        regionbuffer.setOnClickListener(this);
        profilebuffer = (Button) this.findViewById(R.id.personal_hack);
        profilebuffer.setOnClickListener(this);
        basebuffer = (Button) this.findViewById(R.id.base_hack);
        basebuffer.setOnClickListener(this);
        this.findViewById(R.id.btnLogout).setOnClickListener(this);
        this.findViewById(R.id.menu_whats_on).setOnClickListener(this);
        this.findViewById(R.id.menu_diary).setOnClickListener(this);
        this.findViewById(R.id.menu_offers).setOnClickListener(this);
        this.findViewById(R.id.menu_settings).setOnClickListener(this);
        this.findViewById(R.id.findFloor).setOnClickListener(this);
        this.findViewById(R.id.findOtherFloor).setOnClickListener(this);
        this.findViewById(R.id.btnSave).setOnClickListener(this);

        findViewById(R.id.llBanner).setBackgroundResource(R.color.btn_black);
        findViewById(R.id.menu_logo).setBackgroundResource(R.color.btn_black);

        // The picker starts on today's date until a stored date of birth replaces these values.
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        campus_sp = (Spinner) findViewById(R.id.campus_sp);
        // The campus spinner stays hidden in every mode, but in campus mode it still receives the
        // adapter and the user's selection, and the save handler reads its selected item.
        campus_sp.setVisibility(View.GONE);
        membershipNumber_et = (EditText) findViewById(R.id.membership_id);
        course_et = (EditText) findViewById(R.id.course_id);
        studyYear_sp = (Spinner) findViewById(R.id.study_year_sp);
        region_sp = (Spinner) findViewById(R.id.region_sp);
        demographic_sp = (Spinner) findViewById(R.id.personal_sp);
        base_sp = (Spinner) findViewById(R.id.base_sp);

        //set up the notification reg id
        if (!SharedPrefMgr.getBool(this, "setExplicitPushOFF")){
            //we didn't explicitly turn the notifications OFF so go for a revalidation if it is necessary..
            gcm = GoogleCloudMessaging.getInstance(this);
            regid = getRegistrationId(context);
            if (regid != null && !"".equalsIgnoreCase(regid)) {
                // already registered for this app version
            } else {
                registerInBackground(); //regid has not been generated and stored against appversion before so issue fresh regid and save to server
            }
        }

        //now for the toggle button code
        togBtnNotification = (ToggleButton)findViewById(R.id.togBtnNotification);
        // The initial checked state is set before the listener is attached, so restoring it here
        // does not run the listener's register or unregister code. When notifications are off and
        // an id is still stored, the backend is sent the cleared value.
        if (SharedPrefMgr.getBool(PersonalActivity.this, "isNotificationActive")){
            togBtnNotification.setChecked(true);
        }else{
            togBtnNotification.setChecked(false);
            if (!"".equals(SharedPrefMgr.getString(PersonalActivity.this, "PROPERTY_REG_ID"))){
                Constants.clearGCM(); //unreg for GCM in code and fall thru to send the current null value to server for the registration id for this device
                Constants.sendRegistrationIdToBackend(false);
            }

        }
        // Turning the toggle on clears "setExplicitPushOFF", marks notifications active and
        // registers only if no valid id is stored. Turning it off clears registration, notifies
        // the backend, and sets the two flags the other way, so onCreate skips registration next
        // time.
        togBtnNotification.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The toggle is enabled
                    SharedPrefMgr.setBool(PersonalActivity.this, "setExplicitPushOFF", false);
                    SharedPrefMgr.setBool(PersonalActivity.this, "isNotificationActive", true); //turn it on
                    gcm = GoogleCloudMessaging.getInstance(PersonalActivity.this);
                    regid = getRegistrationId(context);
                    if (regid != null && !"".equalsIgnoreCase(regid)) {
                        // already registered for this app version
                    } else {
                        registerInBackground(); //regid has not been generated and stored against appversion before so issue fresh regid and save to server
                    }
                } else {
                    //unreg for GCM in code and fall thru to send the current null value to server for the registration id for this device and switch the switch off.
                    Constants.clearGCM();
                    Constants.sendRegistrationIdToBackend(false);

                    SharedPrefMgr.setBool(PersonalActivity.this, "setExplicitPushOFF", true);
                    SharedPrefMgr.setBool(PersonalActivity.this,"isNotificationActive",false);//turn it off

                }
            }
        });

        //set proper colour on the profile screen labels
        TextView member_no = (TextView)findViewById(R.id.membership_textView);
        RadioButton male = (RadioButton)findViewById(R.id.rdMale);
        RadioButton female = (RadioButton)findViewById(R.id.rdFemale);
        member_no.setTextColor(getResources().getColor(R.color.personal_txt_colour));
        male.setTextColor(getResources().getColor(R.color.personal_txt_colour));
        female.setTextColor(getResources().getColor(R.color.personal_txt_colour));

        if (!hasMembershipNumber)
            membershipNumber_et.setVisibility(View.GONE);


        // Mode selection: the offers flag wins over the URL, and "base" is tested before
        // "vocation". For example, offers off and a URL containing "base" gives base mode, while
        // offers off and neither substring gives campus mode, the only mode that loads campuses.
        if (!isOffers && !apiURL.contains("base") && !apiURL.contains("vocation")) {
            // Study-year choices come from a string-array resource. setDataOnControls later
            // matches the stored year against this adapter.
            ArrayAdapter<CharSequence> yearAdapter = ArrayAdapter.createFromResource(this, R.array.study_year_array, android.R.layout.simple_spinner_item);
            yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            studyYear_sp.setAdapter(yearAdapter);
            regionbuffer.setVisibility(View.GONE);
            profilebuffer.setVisibility(View.GONE);
            region_sp.setVisibility(View.GONE);
            demographic_sp.setVisibility(View.GONE);
            basebuffer.setVisibility(View.GONE);
            base_sp.setVisibility(View.GONE);
            // Campus load: a modal, non-cancelable progress dialog covers the fetch. On success
            // both lookup tables and the campus spinner are filled first, and only then are user
            // details loaded, so setDataOnControls can find the user's campus in the adapter.
            new AsyncTask<Object, Void, Return>() {

                private static final String TAG = "PersonalActivity.LoadCampus";
                protected ProgressDialog progressDialog;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressDialog = ProgressDialog.show(PersonalActivity.this, "Loading", "Please wait for a while", true, false);
                }

                @Override
                protected Return doInBackground(Object... params) {
                    return PokitPalApi.getCampuses(getApplicationContext());
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void onPostExecute(Return result) {
                    // The tables are recreated even when the fetch fails. They are then non-null
                    // but empty, so the save guard still refuses because no id matches the
                    // spinner.
                    campus_id_hash = new Hashtable<String, Integer>();
                    id_campus_hash = new Hashtable<Integer,String>();
                    List<String> campuslist = new ArrayList<String>();
                    boolean success = result.getStatus();
                    if (success) {
                        List<CampusXmlData> list = (List<CampusXmlData>) result.getData();
                        if (list != null) {
                            // Names are used as keys in campus_id_hash, so two campuses with the
                            // same name leave only the later id there, while id_campus_hash keeps
                            // an entry for each id.
                            for (CampusXmlData item : list) {
                                String name = item.getCampusName();
                                String id = Integer.toString(item.getCampusId());
                                campus_id_hash.put(item.getCampusName(), item.getCampusId()); //push the id's for campuses into hash
                                id_campus_hash.put(item.getCampusId(), item.getCampusName());// reverse hashtable build key -> value
                                campuslist.add(item.getCampusName());
                            }
                        }
                        ArrayAdapter<String> campusAdapter = new ArrayAdapter<String>(PersonalActivity.this, android.R.layout.simple_spinner_item,
                                campuslist);
                        campusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        campus_sp.setAdapter(campusAdapter);
                        loadUserDetails(new Runnable() {
                            public void run() {
                                setDataOnControls(id_campus_hash);
                            }
                        });
                        // Dismissing can throw if the activity's window is already gone, so the
                        // call is wrapped and any failure is ignored, as in every task here.
                        try {
                            progressDialog.dismiss();
                            progressDialog = null;
                        } catch (Exception e) {
                            //ignore
                        }
                    } else{
                        try {
                            progressDialog.dismiss();
                            progressDialog = null;
                        } catch (Exception e) {
                            //ignore
                        }
                        // On failure the result's data is the error message shown to the user.
                        Toast.makeText(PersonalActivity.this, (String) result.getData(), Toast.LENGTH_SHORT).show();
                    }
                }
            }.execute();
        } else if (isOffers) {
            findViewById(R.id.menu_diary).setVisibility(View.GONE);
            findViewById(R.id.findFloor).setVisibility(View.GONE);
            findViewById(R.id.menu_offers).setOnClickListener(this);
            findViewById(R.id.menu_settings).setOnClickListener(this);
            findViewById(R.id.menu_whats_on).setOnClickListener(this);
            regionbuffer.setVisibility(View.VISIBLE);
            profilebuffer.setVisibility(View.VISIBLE);
            region_sp.setVisibility(View.VISIBLE);
            demographic_sp.setVisibility(View.VISIBLE);
            basebuffer.setVisibility(View.GONE);
            base_sp.setVisibility(View.GONE);
        } else if (apiURL.contains("base")) {
            findViewById(R.id.menu_whats_on_top_empty).setVisibility(View.GONE);
            findViewById(R.id.menu_whats_on_top_done).setVisibility(View.VISIBLE);
            findViewById(R.id.llBannerContainer).setVisibility(View.VISIBLE);
            findViewById(R.id.llBannerContainerEmpty).setVisibility(View.GONE);
            region_sp.setVisibility(View.GONE);
            demographic_sp.setVisibility(View.GONE);
            regionbuffer.setVisibility(View.GONE);
            profilebuffer.setVisibility(View.GONE);
            base_sp.setVisibility(View.VISIBLE);
            basebuffer.setVisibility(View.VISIBLE);
        } else if (apiURL.contains("vocation")) {
            findViewById(R.id.menu_diary).setVisibility(View.GONE);
            findViewById(R.id.findFloor).setVisibility(View.GONE);

            findViewById(R.id.menu_whats_on).setOnClickListener(this);
            findViewById(R.id.menu_offers).setOnClickListener(this);
            findViewById(R.id.menu_settings).setOnClickListener(this);
            regionbuffer.setVisibility(View.GONE);
            profilebuffer.setVisibility(View.GONE);
            region_sp.setVisibility(View.GONE);
            demographic_sp.setVisibility(View.GONE);
            basebuffer.setVisibility(View.GONE);
            base_sp.setVisibility(View.GONE);
        }

        if (apiURL.contains("urbanest")) {
            TextView txtMenuOffers = (TextView) findViewById(R.id.menu_offers_text);
            txtMenuOffers.setText("uReward");
        }

        // These four controls are hidden in every mode after the mode setup, so even campus mode,
        // which set a year adapter, shows neither the study year nor the course.
        membershipNumber_et.setVisibility(View.GONE);
        course_et.setVisibility(View.GONE);
        studyYear_sp.setVisibility(View.GONE);
        studyYearbuffer.setVisibility(View.GONE);

        //first load up user details properly please
        new AsyncTask<Object, Void, Return>() {
            private static final String TAG = "PersonalActivity.LoadUserDataToSession";
            protected ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = ProgressDialog.show(PersonalActivity.this, "Processing", "Loading user data", true, false);
            }

            @Override
            protected Return doInBackground(Object... params) {
                if (Session.getUserData() == null) {
                    return PokitPalApi.getUserDetails(PersonalActivity.this, SharedPrefMgr.getString(PersonalActivity.this, "sessionID"));
                } else {
                    return new Return(true, Session.getUserData());
                }
            }

            @Override
            protected void onPostExecute(final Return result) {
                if (result == null || result.getStatus() == false) {
                    Object response = result.getData();
                } else {
                    if (Session.getUserData() == null) {
                        Session.setUserData((UserDetailsXmlData) result.getData()); // stuff the object to session data
                    }

                    EditText name = (EditText) findViewById(R.id.profile_name_et);
                    EditText email = (EditText) findViewById(R.id.profile_mail_et);
                    RadioGroup gender = (RadioGroup) findViewById(R.id.gender_radio_group);

                    // From here the save guard passes, unless campus mode still lacks the campus
                    // tables.
                    user_data = (UserDetailsXmlData) result.getData();
                    String nameString = user_data.getName();
                    String emailString = user_data.getEmail();
                    String date_of_birth = user_data.getDateOfBirth();
                    String gender_string = user_data.getGender();
                    String region_string = user_data.getRegion();
                    String demograph_string = user_data.getDemographic();

                    if (!nameString.equals("")) {
                        name.setText(nameString);
                    }
                    if (!emailString.equals("")) {
                        email.setText(emailString);
                    }
                    // A stored region selects the matching item in the region spinner (offers
                    // mode) or the base spinner (base mode). The overlay button is hidden so the
                    // chosen value shows.
                    if (region_string!=null && region_string.length()>0) {
                        if (isOffers) {
                            ArrayAdapter<String> regionAdapter = (ArrayAdapter<String>) region_sp.getAdapter();
                            int rpos = regionAdapter.getPosition(region_string);
                            region_sp.setSelection(rpos);
                            regionbuffer.setVisibility(View.GONE);
                        }else if (apiURL.contains("base")) {
                            //slight hack..
                            ArrayAdapter<String> baseAdapter = (ArrayAdapter<String>) base_sp.getAdapter();
                            int bpos = baseAdapter.getPosition(region_string);
                            base_sp.setSelection(bpos);
                            basebuffer.setVisibility(View.GONE);
                        }
                    }
                    if (demograph_string!=null && demograph_string.length()>0) {
                        if (isOffers) {
                            ArrayAdapter<String> demoAdapter = (ArrayAdapter<String>) demographic_sp.getAdapter();
                            int dpos = demoAdapter.getPosition(demograph_string);
                            demographic_sp.setSelection(dpos);
                            profilebuffer.setVisibility(View.GONE);
                        }else if (apiURL.contains("base")) {
                            ArrayAdapter<String> baseAdapter = (ArrayAdapter<String>) base_sp.getAdapter();
                            int bpos = baseAdapter.getPosition(region_string);
                            base_sp.setSelection(bpos);
                            basebuffer.setVisibility(View.GONE);
                        }
                    }
                    // Stored dates are year-month-day separated by '-'. For example "1995-03-07"
                    // gives mYear 1995, mMonth 2 and mDay 7, and the button shows "07/03/1995".
                    // Values that do not split into exactly three parts are left alone.
                    if (!date_of_birth.equals("")) {
                        String[] dob_split = date_of_birth.split("-");
                        if (dob_split!=null && dob_split.length==3) {
                            String date_of_birth_formatted = dob_split[2] + "/" + dob_split[1] + "/" + dob_split[0];
                            mYear = Integer.parseInt(dob_split[0]);
                            mMonth = Integer.parseInt(dob_split[1]) - 1;
                            mDay = Integer.parseInt(dob_split[2]);
                            updateDisplay();
                        }
                    }
                    // Radio labels are lowercased and compared exactly, so a label "Male" matches
                    // a stored "male" but not a stored "Male".
                    if (! "".equals(gender_string)) {
                        for (int i = 0; i < gender.getChildCount(); i++) {
                            RadioButton item = (RadioButton) gender.getChildAt(i);
                            if (item.getText().toString().toLowerCase().equals(gender_string)) {
                                item.setChecked(true);
                                break;
                            }
                        }
                    }
                }
                // The dialog is dismissed whether or not the load succeeded.
                try {
                    progressDialog.dismiss();
                    progressDialog = null;
                } catch (Exception e) {
                    //ignore
                }
            }
        }.execute();

        // fill the banner queue from the local ads database if the session has none
        adsQueue = Session.getAdsData();
        if (adsQueue.isEmpty()) {
            Return ads = adsDb.getAll();

            if (ads != null && ads.getStatus()) {
                for (GetAdsXmlData data : (List<GetAdsXmlData>) ads.getData()) {
                    adsData.enqueue(data);
                }

                // After storing, the queue is read back from Session, so adsQueue refers to
                // whatever Session holds.
                Session.setAdsData(adsData);

                adsQueue = Session.getAdsData();
            } else {
                adsHandler.removeCallbacks(runnable);
                findViewById(R.id.llBanner).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Flurry sessions are opened here and closed in onStop, so each visible period of the
        // screen forms one session.
        FlurryAgent.onStartSession(this, Config.getFlurryId(this));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops banner rotation while the screen is not visible; onResume posts it again.
        adsHandler.removeCallbacks(runnable);
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
        // The offers flag is reread on every resume. In offers mode user details are loaded again
        // with the same steps as in onCreate, so the first display starts two such loads.
        isOffers = Config.isPokitPalOffers(this);

        if (isOffers) {
            //first load up user details properly please
            new AsyncTask<Object, Void, Return>() {
                private static final String TAG = "PersonalActivity.LoadUserDataToSession";
                protected ProgressDialog progressDialog;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressDialog = ProgressDialog.show(PersonalActivity.this, "Processing", "Loading user data", true, false);
                }

                @Override
                protected Return doInBackground(Object... params) {
                    if (Session.getUserData() == null) {
                        return PokitPalApi.getUserDetails(PersonalActivity.this, SharedPrefMgr.getString(PersonalActivity.this, "sessionID"));
                    } else {
                        return new Return(true, Session.getUserData());
                    }
                }

                @Override
                protected void onPostExecute(final Return result) {
                    if (result == null || result.getStatus() == false) {
                        Object response = result.getData();
                    } else {
                        if (Session.getUserData() == null) {
                            Session.setUserData((UserDetailsXmlData) result.getData()); // stuff the object to session data
                        }

                        EditText name = (EditText) findViewById(R.id.profile_name_et);
                        EditText email = (EditText) findViewById(R.id.profile_mail_et);
                        RadioGroup gender = (RadioGroup) findViewById(R.id.gender_radio_group);

                        user_data = (UserDetailsXmlData) result.getData();
                        String nameString = user_data.getName();
                        String emailString = user_data.getEmail();
                        String date_of_birth = user_data.getDateOfBirth();
                        String gender_string = user_data.getGender();
                        String region_string = user_data.getRegion();
                        String demograph_string = user_data.getDemographic();

                        if (!nameString.equals("")) {
                            name.setText(nameString);
                        }
                        if (!emailString.equals("")) {
                            email.setText(emailString);
                        }
                        if (region_string!=null && region_string.length()>0) {
                            if (isOffers) {
                                ArrayAdapter<String> regionAdapter = (ArrayAdapter<String>) region_sp.getAdapter();
                                int rpos = regionAdapter.getPosition(region_string);
                                region_sp.setSelection(rpos);
                                regionbuffer.setVisibility(View.GONE);
                            }else if (apiURL.contains("base")) {
                                //slight hack..
                                ArrayAdapter<String> baseAdapter = (ArrayAdapter<String>) base_sp.getAdapter();
                                int bpos = baseAdapter.getPosition(region_string);
                                base_sp.setSelection(bpos);
                                basebuffer.setVisibility(View.GONE);
                            }
                        }
                        if (demograph_string!=null && demograph_string.length()>0) {
                            if (isOffers) {
                                ArrayAdapter<String> demoAdapter = (ArrayAdapter<String>) demographic_sp.getAdapter();
                                int dpos = demoAdapter.getPosition(demograph_string);
                                demographic_sp.setSelection(dpos);
                                profilebuffer.setVisibility(View.GONE);
                            }else if (apiURL.contains("base")) {
                                ArrayAdapter<String> baseAdapter = (ArrayAdapter<String>) base_sp.getAdapter();
                                int bpos = baseAdapter.getPosition(region_string);
                                base_sp.setSelection(bpos);
                                basebuffer.setVisibility(View.GONE);
                            }
                        }
                        if (!date_of_birth.equals("")) {
                            String[] dob_split = date_of_birth.split("-");
                            if (dob_split!=null && dob_split.length==3) {
                                String date_of_birth_formatted = dob_split[2] + "/" + dob_split[1] + "/" + dob_split[0];
                                mYear = Integer.parseInt(dob_split[0]);
                                mMonth = Integer.parseInt(dob_split[1]) - 1;
                                mDay = Integer.parseInt(dob_split[2]);
                                updateDisplay();
                            }
                        }
                        if (! "".equals(gender_string)) {
                            for (int i = 0; i < gender.getChildCount(); i++) {
                                RadioButton item = (RadioButton) gender.getChildAt(i);
                                if (item.getText().toString().toLowerCase().equals(gender_string)) {
                                    item.setChecked(true);
                                    break;
                                }
                            }
                        }
                    }
                    try {
                        progressDialog.dismiss();
                        progressDialog = null;
                    } catch (Exception e) {
                        //ignore
                    }
                }
            }.execute();
        }

        // Only with ads queued: the last banner saved by updateAds is decoded from Base64 and
        // placed on whichever image view is currently visible. An empty cached string leaves the
        // view unchanged, and any decode failure is ignored. The next rotation then follows after
        // 200 ms.
        if (!adsQueue.isEmpty()) {
            try {
                String image_stream = SharedPrefMgr.getString(this, "BannerImage_BitMap");
                String tag = SharedPrefMgr.getString(this, "BannerImage_Tag");
                byte[] imageByteArray = Base64.decode(image_stream);
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);

                if (imageView2.getVisibility() == View.GONE) {
                    if (image_stream.equalsIgnoreCase("")) {
                        // no banner cached yet
                    } else {
                        imageView1.setImageBitmap(bitmap);
                        imageView1.setTag(tag);
                    }
                } else {
                    if (image_stream.equalsIgnoreCase("")) {
                        // no banner cached yet
                    } else {
                        imageView2.setImageBitmap(bitmap);
                        imageView2.setTag(tag);
                    }
                }
            } catch (Exception e) {
                // ignore
            }
            adsHandler.postDelayed(runnable, 200);

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending rotation here means updateAds never runs while the activity is
        // paused.
        if (runnable !=null)
            adsHandler.removeCallbacks(runnable);
    }

    /**
     * Writes the date as dd/MM/yyyy with two-digit day and month, adding 1 to the 0-based month.
     * For example mDay 7, mMonth 2 and mYear 1995 give "07/03/1995". The save handler splits this
     * text on '/' to rebuild the date it sends.
     */
    final void updateDisplay() {
        String mt = Integer.toString(mMonth + 1);
        String da = Integer.toString(mDay);
        if (mMonth + 1 < 10) {
            mt = "0" + mt;
        }
        if (mDay < 10) {
            da = "0" + da;
        }
        mPickDate.setText(
                new StringBuilder()
                        .append(da).append("/")
                        .append(mt).append("/")
                        .append(mYear));
    }

    // the callback received when the user "sets" the date in the dialog
    private final DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    updateDisplay();
                }
            };

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this,
                        mDateSetListener,
                        mYear, mMonth, mDay);
            // In the share prompt, "No" closes the activity and "Yes" only shows a toast. The
            // prompt is not cancelable, so one of the two must be chosen.
            case ALERT_BOX:
                AlertDialog.Builder shareBuilder = new AlertDialog.Builder(this);
                shareBuilder.setTitle("Registration Success!")
                        .setMessage("Would you like to tell your friends about this app?")
                        .setCancelable(false)
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        })
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Toast.makeText(PersonalActivity.this, "This Links to Share Page.  Allowing FB and twitter shares. --> Under Construction", Toast.LENGTH_LONG).show();
                            }
                        });
                return shareBuilder.create();
        }
        return null;
    }

    // hashtable key is int campus ID and value is String campus Name
    final void setDataOnControls(Hashtable<Integer, String> id_campus_hash2) {
        // first, retrieve references to the controls
        EditText name = (EditText) findViewById(R.id.profile_name_et);
        EditText email = (EditText) findViewById(R.id.profile_mail_et);
        EditText membership_id = (EditText) findViewById(R.id.membership_id);
        EditText course = (EditText) findViewById(R.id.course_id);
        Spinner study_year = (Spinner) findViewById(R.id.study_year_sp);
        Spinner campus_sp = (Spinner) findViewById(R.id.campus_sp);
        RadioGroup gender = (RadioGroup) findViewById(R.id.gender_radio_group);

        Return result = new Return(true, Session.getUserData());
        Object resp = result.getData();
        boolean success = result.getStatus();
        if (success) {
            user_data = (UserDetailsXmlData) resp;
            String uname = user_data.getName();
            String uemail = user_data.getEmail();
            String date_of_birth = user_data.getDateOfBirth();
            int campusID = user_data.getCampusId();
            String year = user_data.getYear();
            String mem_id = user_data.getMembership();
            String course_string = user_data.getCourse();
            String gender_string = user_data.getGender();
            String region_string = user_data.getRegion();
            String demograph_string = user_data.getDemographic();
            if (!"".equals(uname)) {
                if (uname.contains("your name")) {
                    uname = "";
                }
                name.setText(uname);
            }
            if (!"".equals(uemail)) {
                email.setText(uemail);
            }
            if (!"".equals(course_string)) {
                if (course_string.contains("your course")) {
                    course_string = "";
                }
                course.setText(course_string);
            }
            // Same year-month-day parsing as in the load tasks, but without the check for three
            // parts.
            if (!"".equals(date_of_birth)) {
                String[] dob_split = date_of_birth.split("-");
                String date_of_birth_formatted = dob_split[2] + "/" + dob_split[1] + "/" + dob_split[0];
                mYear = Integer.parseInt(dob_split[0]);
                mMonth = Integer.parseInt(dob_split[1]) - 1;
                mDay = Integer.parseInt(dob_split[2]);
                updateDisplay();
            }
            // A campus id of -1 means none is stored. Otherwise the id is turned into a name
            // through id_campus_hash, and the name into a spinner position.
            if (campusID != -1 && !isOffers) {
                ArrayAdapter<String> adapter = (ArrayAdapter<String>) campus_sp.getAdapter();
                int position = adapter.getPosition(id_campus_hash2.get(campusID));// look up the campus name for the campus ID
                campus_sp.setSelection(position);
            }
            // A matching study year is selected and its overlay button hidden so the spinner shows
            // the value.
            if (year!=null && year.length()>0 && !isOffers) {
                ArrayAdapter<String> yearAdapter = (ArrayAdapter<String>) study_year.getAdapter();
                int ypos = yearAdapter.getPosition(year);
                study_year.setSelection(ypos);
                studyYearbuffer.setVisibility(View.GONE);
            }
            if (region_string!=null && region_string.length()>0) {
                if (isOffers) {
                    ArrayAdapter<String> regionAdapter = (ArrayAdapter<String>) region_sp.getAdapter();
                    int rpos = regionAdapter.getPosition(region_string);
                    region_sp.setSelection(rpos);
                    regionbuffer.setVisibility(View.GONE);
                } else if (apiURL.contains("base")) {
                    //slight hack..
                    ArrayAdapter<String> baseAdapter = (ArrayAdapter<String>) base_sp.getAdapter();
                    int bpos = baseAdapter.getPosition(region_string);
                    base_sp.setSelection(bpos);
                    basebuffer.setVisibility(View.GONE);
                }
            }
            if (demograph_string!=null && demograph_string.length()>0) {
                if (isOffers) {
                    ArrayAdapter<String> demoAdapter = (ArrayAdapter<String>) demographic_sp.getAdapter();
                    int dpos = demoAdapter.getPosition(demograph_string);
                    demographic_sp.setSelection(dpos);
                    profilebuffer.setVisibility(View.GONE);
                } else if (apiURL.contains("base")) {
                    ArrayAdapter<String> baseAdapter = (ArrayAdapter<String>) base_sp.getAdapter();
                    int bpos = baseAdapter.getPosition(region_string);
                    base_sp.setSelection(bpos);
                    basebuffer.setVisibility(View.GONE);
                }
            }
            // A membership value containing "your" is a placeholder and is drawn in light grey
            // (ARGB FFbcbcbc) instead of the normal text colour.
            if (!(mem_id.equals("")) && !isOffers) {
                if (mem_id.contains("your")) {
                    membership_id.setTextColor(Color.parseColor("#FFbcbcbc"));
                }
                membership_id.setText(mem_id);
            }
            if (! "".equals(gender_string)) {
                for (int i = 0; i < gender.getChildCount(); i++) {
                    RadioButton item = (RadioButton) gender.getChildAt(i);
                    if (item.getText().toString().toLowerCase().equals(gender_string)) {
                        item.setChecked(true);
                        break;
                    }
                }
            }
            String tester = Integer.toString(campusID);
        } else {
            String err_msg = (String)result.getData();
            Toast.makeText(this,
                    "Error in extracting data from server. " + err_msg,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Computes perceived brightness as sqrt(0.241·r² + 0.691·g² + 0.068·b²), which gives 0 to 255
     * for 8-bit channels. Only 215 or more returns true. For example, white (255, 255, 255) gives
     * sqrt(65025 × 1.0) = 255, so true; black gives 0, and any value from 41 to 214 also returns
     * false.
     */
    public static boolean color_is_light(int color){
        //get the RGB values from the color and compute the perceived brightness
        Boolean isLight =false;
        int[] rgb={ Color.red(color), Color.green(color), Color.blue(color) };
        int brightness= (int)Math.sqrt(rgb[0]*rgb[0]*.241 + rgb[1]*rgb[1]*.691 + rgb[2]*rgb[2]*.068);
        System.out.println("COLOR: "+color+", BRIGHT: "+brightness);
        if (brightness<=40) //dark shade
            isLight=false;
        else if (brightness>=215)//light shade
            isLight=true;
        return isLight;
    }

    /**
     * Counts back presses in the preference "backpressCount". Each press schedules its own reset
     * to 0 after 2000 ms, so two presses within two seconds reach 2, vibrate for 28 ms and call
     * bailOut. A press at 0 s and one at 2.5 s count as 1 each, because the reset ran in between.
     * The event is still passed to the superclass afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if( keyCode == KeyEvent.KEYCODE_BACK ){
            // "offers_click" is set to mirror "hasOffersRun", the same flag the offers menu sets
            // before opening the offers list.
            if (!SharedPrefMgr.getBool(getApplicationContext(), "hasOffersRun")) {
                SharedPrefMgr.setBool(getApplicationContext(), "offers_click", false);
            } else {
                SharedPrefMgr.setBool(getApplicationContext(), "offers_click", true);
            }
            Handler backpress_key_handler = new Handler();
            backpress_key_handler.postDelayed(new Runnable() {

                public void run() {
                    // reset the back press count after the delay
                    SharedPrefMgr.setInt(getApplicationContext(), "backpressCount", 0);
                }
            }, 2000);
            SharedPrefMgr.setInt(this, "backpressCount", SharedPrefMgr.getInt(this, "backpressCount") + 1);

            final int bail_length = 2; //a constant used in the back button counting

            if (SharedPrefMgr.getInt(this, "backpressCount") == bail_length) {
                SharedPrefMgr.setInt(this, "backpressCount", 0);
                Vibrator mVibrator;
                mVibrator = (Vibrator) getSystemService( Context.VIBRATOR_SERVICE);
                mVibrator.vibrate(28);
                bailOut();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Dispatches every click on this screen by view id. The overlay cases open their spinner, the
     * save and logout cases start async tasks, and the menu cases start other activities.
     */
    public void onClick(View button) {
        switch (button.getId()) {
            case R.id.Select_date: {
                showDialog(DATE_DIALOG_ID);
                break;
            }
            // Each overlay button covers its spinner until used. Clicking it hides the overlay for
            // good and opens the spinner's dropdown in code.
            case R.id.study_year_hack:{
                studyYearbuffer.setVisibility(View.GONE);//this hacky thing is done in order to make the spinner "selectable" from the empty layout area within the relativeLayout position
                studyYear_sp.performClick();
                break;
            }
            case R.id.region_hack:{
                regionbuffer.setVisibility(View.GONE);//this hacky thing is done in order to make the spinner "selectable" from the empty layout area within the relativeLayout position
                region_sp.performClick();
                break;
            }
            case R.id.personal_hack:{
                profilebuffer.setVisibility(View.GONE);//this hacky thing is done in order to make the spinner "selectable" from the empty layout area within the relativeLayout position
                demographic_sp.performClick();
                break;
            }
            case R.id.btnSave: {
                // Nothing is sent until the user's details, and in campus mode the id of the
                // selected campus, have loaded.
                if (user_data == null || (!isOffers && !apiURL.contains("base") && !apiURL.contains("vocation")
                        && (campus_id_hash == null || campus_sp.getSelectedItem() == null
                        || campus_id_hash.get(campus_sp.getSelectedItem().toString()) == null))) {
                    Toast.makeText(PersonalActivity.this, "Saving Failed: details not loaded", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The values are collected in onPreExecute because it runs on the main thread,
                // where the views may be read. doInBackground only sends the filled-in object.
                // This progress dialog is cancelable, and onCancelled dismisses it if the task is
                // cancelled.
                new AsyncTask<Object, Void, Return>() {
                    ProgressDialog progressDialog;
                    UserDetailsXmlData data_for_sending = new UserDetailsXmlData();

                    @Override
                    protected void onCancelled() {
                        super.onCancelled();
                        try {
                            progressDialog.dismiss();
                            progressDialog = null;
                        } catch (Exception e) {
                            //ignore
                        }
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        progressDialog = ProgressDialog.show(PersonalActivity.this, "Processing", "Updating details ", true, true);
                        EditText name = (EditText) findViewById(R.id.profile_name_et);
                        EditText email = (EditText) findViewById(R.id.profile_mail_et);
                        Spinner campus_sp = (Spinner) findViewById(R.id.campus_sp);
                        RadioGroup gender = (RadioGroup) findViewById(R.id.gender_radio_group);
                        RadioButton gender_radio = (RadioButton) findViewById(gender.getCheckedRadioButtonId());
                        String name_string, email_string, course_string = "", region_string = "", demographic_string = "", year_string = "";
                        //the following values are being stuffed with data
                        name_string = name.getText().toString();
                        email_string = email.getText().toString();
                        String this_date = mPickDate.getText().toString();
                        String[] date_array;
                        String date_of_birth = "";
                        // Turns the button text back into year-month-day, for example "07/03/1995"
                        // into "1995-03-07". Text that does not split into three parts, such as an
                        // unset label, is sent unchanged.
                        date_array = this_date.split("/");
                        if (date_array.length == 3) {
                            date_of_birth = date_array[2] + "-" + date_array[1] + "-" + date_array[0];
                        } else {
                            date_of_birth = this_date;
                        }
                        String campus_item;
                        int campus_id;
                        String campus_log = "just logging user_data.getCampusId() = " + user_data.getCampusId();
                        // In campus mode the guard above has already checked that the selected
                        // name has an id, so unboxing it cannot fail. Other modes keep the campus
                        // id already stored for the user.
                        if (!isOffers && !apiURL.contains("base") && !apiURL.contains("vocation")){
                            //need to do original campus lookup
                            campus_item = campus_sp.getSelectedItem().toString();
                            Hashtable<String,Integer> campus = campus_id_hash;
                            campus_id = campus.get(campus_item);
                        }else{
                            campus_id = user_data.getCampusId();
                        }

                        // Fixed values by mode: campus and vocation modes send an empty year, "n/a
                        // " as membership and an empty course, while offers and base modes send
                        // "First", "1234" and "course".
                        if (!isOffers && !apiURL.contains("base")) {
                            year_string = "";//only update study year if the year spinner is for realz
                        }else{
                            year_string = "First";
                        }

                        String membership_string;
                        if (!isOffers && !apiURL.contains("base")) {
                            membership_string = "n/a ";
                        }else{
                            membership_string = "1234";
                        }
                        if (!isOffers && !apiURL.contains("base")) {
                            course_string = "";
                        }else{
                            course_string = "course";
                        }
                        // Offers mode sends both spinner choices, while base mode sends the base
                        // choice in the region field, the same field the load code reads it back
                        // from.
                        if (isOffers) {
                            region_string = region_sp.getSelectedItem().toString();
                            demographic_string = demographic_sp.getSelectedItem().toString();
                        }else if (apiURL.contains("base")) {
                            //slight hack..
                            region_string = base_sp.getSelectedItem().toString();
                        }

                        String gender_string = "";
                        if (gender_radio != null) {
                            gender_string = gender_radio.getText().toString().toLowerCase();
                        }

                        // Blanks become placeholders that setDataOnControls later clears. An empty
                        // name becomes "your name", and in any non-offers mode an empty course
                        // field becomes "your course", overriding the fixed value above; for
                        // example, base mode then sends "your course" instead of "course".
                        if (name_string.equalsIgnoreCase("")) {
                            name_string = "your name";
                        }
                        if (!isOffers && course_et.getText().toString().equalsIgnoreCase("")) {
                            course_string = "your course";
                        }
                        String tester = Integer.toString(campus_id);
                        data_for_sending.setName(name_string);
                        data_for_sending.setEmail(email_string);
                        data_for_sending.setDateOfBirth(date_of_birth);
                        data_for_sending.setCampusId(campus_id);
                        if (!"Study Year".equals(year_string)) {
                            data_for_sending.setYear(year_string);
                        }else{
                            data_for_sending.setYear("");
                        }
                        data_for_sending.setMembership(membership_string);
                        data_for_sending.setCourse(course_string);
                        data_for_sending.setGender(gender_string);
                        data_for_sending.setRegion(region_string);
                        data_for_sending.setDemographic(demographic_string);
                    }

                    @Override
                    protected Return doInBackground(Object... params) {
                        // Sends the assembled details with the stored session id; the result's
                        // status decides what onPostExecute does.
                        return PokitPalApi.doSetUserDetails(getApplicationContext(), SharedPrefMgr.getString(PersonalActivity.this, "sessionID"), data_for_sending);
                    }

                    @Override
                    protected void onPostExecute(final Return result) {
                        try {
                            progressDialog.dismiss();
                            progressDialog = null;
                        } catch (Exception e) {
                            //ignore
                        }
                        // On success the sent object replaces the Session copy, so later screens
                        // see the edits without a reload, and the activity closes. On failure the
                        // server's message is shown and the form stays open.
                        if (result.getStatus()) {
                            Session.setUserData(data_for_sending);
                            finish();
                        } else {
                            String err_msg = (String)result.getData();
                            Toast.makeText(PersonalActivity.this, "Saving Failed: " + err_msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }.execute();
                break;
            }
            // Opens the map for the user's campus, loading user details or campus data first when
            // they are not in Session.
            case R.id.findFloor:
                Load_Campus();
                break;
            case R.id.menu_whats_on:
                startActivityForResult(new Intent(button.getContext(), WhatsOnActivity.class), 0);
                overridePendingTransition(R.anim.slide_left_in, 0);
                break;
            case R.id.menu_diary:
                startActivityForResult(new Intent(button.getContext(), DiaryMonthActivity4.class), 0);
                overridePendingTransition(R.anim.slide_left_in, 0);
                break;
            case R.id.menu_offers:{
                // Same "offers_click" mirroring as on back press, done before the offers list
                // starts.
                if (!SharedPrefMgr.getBool(getApplicationContext(), "hasOffersRun")) {
                    SharedPrefMgr.setBool(getApplicationContext(), "offers_click", false);
                } else {
                    SharedPrefMgr.setBool(getApplicationContext(), "offers_click", true);
                }
                Intent intent = new Intent(button.getContext(), OffersListActivity4.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, 0);
                break;
            }
            case R.id.menu_settings:
                // The settings item opens the same offers list, with "fave_click" set for it to
                // read.
                SharedPrefMgr.setBool(getApplicationContext(), "fave_click", true);
                startActivity(new Intent(button.getContext(), OffersListActivity4.class));
                break;
            case R.id.btnLogout:{
                // Logout: on success the stored session id is cleared, a new login is flagged,
                // "hasOffersRun" is reset and the Session is destroyed before the login screen
                // opens with CLEAR_TOP. On failure the message is shown, and an "Invalid Session
                // Key" reply still clears the stored id and goes to login.
                new AsyncTask<Object, Void, Return>() {
                    Intent myIntent;
                    ProgressDialog progressDialog;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        progressDialog = ProgressDialog.show(PersonalActivity.this, "Processing", "Logging you out ", true, false);
                    }

                    @Override
                    protected Return doInBackground(Object... params) {
                        return PokitPalApi.doLogout(getApplicationContext(), SharedPrefMgr.getString(PersonalActivity.this, "sessionID"));
                    }

                    @Override
                    protected void onPostExecute(final Return result) {
                        if (result.getStatus()) {
                            SharedPrefMgr.setString(PersonalActivity.this, "sessionID", "");
                            SharedPrefMgr.setBool(PersonalActivity.this, "isANewLogin", true);
                            SharedPrefMgr.setBool(PersonalActivity.this, "hasOffersRun", false);
                            try {
                                Session.destroySession(getApplicationContext());
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                            myIntent = new Intent(getApplicationContext(), LoginActivity2.class);
                            myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivityForResult(myIntent, 0);
                            overridePendingTransition(R.anim.slide_left_in, 0);//regular transition animation for showing next activity
                        } else {
                            String err_msg = (String)result.getData();
                            Toast.makeText(PersonalActivity.this, err_msg, Toast.LENGTH_LONG).show();
                            if (err_msg!=null && err_msg.contains("Invalid Session Key")) {
                                //log this user out of session even if there is a fault issuing the session key
                                SharedPrefMgr.setString(PersonalActivity.this, "sessionID", "");
                                myIntent = new Intent(getApplicationContext(), LoginActivity2.class);
                                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivityForResult(myIntent, 0);
                                overridePendingTransition(R.anim.slide_left_in, 0);
                            }
                        }
                        try {
                            progressDialog.dismiss();
                            progressDialog = null;
                        } catch (Exception e) {
                            //ignore
                        }
                    }
                }.execute();
            }
            break;
        }
    }

    /**
     * Opens the campus map for the user's campus. Without Session user data it loads them and
     * calls itself again from the callback. Otherwise it uses the cached id-to-campus table,
     * fetching the campus list only when no table is cached or the table lacks the user's campus.
     */
    public void Load_Campus() {
        Return result = null;
        if (Session.getUserData() == null) {
            loadUserDetails(new Runnable() {
                public void run() {
                    Load_Campus();
                }
            });
            return;
        } else {
            result = new Return(true, Session.getUserData());
        }
        if ( result!=null && result.getStatus() && result.getData()!=null ){

            Hashtable<Integer,CampusXmlData> campuses = Session.getCampusDataSession();
            UserDetailsXmlData data = (UserDetailsXmlData)result.getData();
            Session.setUserData(data);
            if ( campuses == null ){
                // A missing table is rebuilt from the API, stored in Session for later calls, and
                // searched for the user's campus id. A failed fetch or an absent campus gives the
                // same "Failed to Load Campus Data" toast.
                new AsyncTask<Object, Void, Return>() {
                    private static final String TAG = "DashboardActivity.LoadCampuses";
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
                    protected Return doInBackground(Object... params) {
                        Crittercism.leaveBreadcrumb("doinbackground of loadcampuses");
                        return PokitPalApi.getCampuses(getApplicationContext());
                    }

                    @Override
                    @SuppressWarnings("unchecked")
                    protected void onPostExecute(final Return result) {
                        Crittercism.leaveBreadcrumb("onpostexecute of loadcampuses");
                        super.onPostExecute(result);
                        // campuses keyed by campus id
                        Hashtable<Integer,CampusXmlData> campuses = new Hashtable<Integer,CampusXmlData>();
                        if ( result!=null && result.getStatus() && result.getData()!=null ) {
                            List<CampusXmlData> list = (List<CampusXmlData>)result.getData();
                            for( CampusXmlData item : list ) {
                                campuses.put( item.getCampusId(), item );

                            }
                            Session.setCampusDataSession(campuses);
                            // The user is read from Session again here, after the fetch, rather
                            // than the copy captured before it.
                            CampusXmlData campusXmlData = campuses.get(Session.getUserData().getCampusId());
                            if ( campusXmlData!=null ) {
                                gotoCampusMap(campusXmlData);
                            }else{
                                Toast.makeText(PersonalActivity.this, "Failed to Load Campus Data",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(PersonalActivity.this, "Failed to Load Campus Data",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }.execute();
            }else{
                CampusXmlData campusXmlData = campuses.get(data.getCampusId());
                if ( campusXmlData!=null ) {
                    gotoCampusMap( campusXmlData );
                }else{
                    // When the cached table has no entry for the user's campus, the list is
                    // fetched again and the Session table replaced, following the same steps as
                    // the no-cache path.
                    new AsyncTask<Object, Void, Return>() {
                        private static final String TAG = "DashboardActivity.LoadCampuses";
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
                        protected Return doInBackground(Object... params) {
                            Crittercism.leaveBreadcrumb("doinbackground of loadcampuses");
                            return PokitPalApi.getCampuses(getApplicationContext());
                        }

                        @Override
                        @SuppressWarnings("unchecked")
                        protected void onPostExecute(final Return result) {
                            Crittercism.leaveBreadcrumb("onpostexecute of loadcampuses");
                            super.onPostExecute(result);
                            // campuses keyed by campus id
                            Hashtable<Integer,CampusXmlData> campuses = new Hashtable<Integer,CampusXmlData>();
                            if ( result!=null && result.getStatus() && result.getData()!=null ) {
                                List<CampusXmlData> list = (List<CampusXmlData>)result.getData();
                                for( CampusXmlData item : list ) {
                                    campuses.put( item.getCampusId(), item );

                                }
                                Session.setCampusDataSession(campuses);
                                CampusXmlData campusXmlData = campuses.get(Session.getUserData().getCampusId());
                                if ( campusXmlData!=null ) {
                                    gotoCampusMap(campusXmlData);
                                }else{
                                    Toast.makeText(PersonalActivity.this, "Failed to Load Campus Data",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                Toast.makeText(PersonalActivity.this, "Failed to Load Campus Data",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }.execute();
                }
            }
        }else{
            Toast.makeText(this, "Failed to get User details!",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes the campus id, map option, coordinates, name and map file to EventMapActivity under
     * these bundle keys; the map screen reads them by the same names.
     */
    protected void gotoCampusMap( CampusXmlData campusXmlData ) {

        Bundle bundle = new Bundle();

        bundle.putInt("campusID", campusXmlData.getCampusId());
        bundle.putInt("campusMapOption", campusXmlData.getCampusMapOption());
        bundle.putDouble("latitude", campusXmlData.getCampusLatitude());
        bundle.putDouble("longitude", campusXmlData.getCampusLongitude());
        bundle.putString("title", campusXmlData.getCampusName());
        bundle.putString("campusmapurl", campusXmlData.getCampusMapFile());

        Intent intent = new Intent( getApplicationContext(), EventMapActivity.class );

        intent.putExtras( bundle );
        startActivity( intent );
        overridePendingTransition(R.anim.slide_left_in, 0);
    }

    /**
     * Exits after the double back press. "FromDashBailOut" is recorded, then offers and base modes
     * go to the login screen and the others to the dashboard. CLEAR_TOP plus finish leaves this
     * screen off the back stack.
     */
    private void bailOut() {
        SharedPrefMgr.setBool(getApplicationContext(), "FromDashBailOut", true);
        Intent intent = null;
        if (isOffers || apiURL.contains("base")) {
            intent = new Intent(this, LoginActivity2.class);
        } else {
            intent = new Intent(this, DashboardActivity3.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, 0);
        finish();
    }
    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the registration has failed.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    final String getRegistrationId(Context context) {
        String registrationId =  SharedPrefMgr.getString(PersonalActivity.this, "PROPERTY_REG_ID");
        if (registrationId.isEmpty()) {
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = SharedPrefMgr.getInt(PersonalActivity.this, "PROPERTY_APP_VERSION");
        // For example, an id stored with version 12 while the package reports 13 gives an empty
        // string, which makes the callers register again.
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (NullPointerException e) {
            return 0;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }

    }
    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app version in the application's
     * shared preferences.
     */
    final void registerInBackground() {
        // Runs off the main thread because GCM register blocks. After the first attempt, an empty
        // id is retried up to 5 times with a 5-second sleep before each, so at most about 25
        // seconds are spent waiting.
        new AsyncTask<Void,Void,Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    regid = gcm.register("YOUR_GCM_SENDER_ID");
                    // retry up to 5 times while no registration id was returned
                    for(int attempt = 0; attempt < 5; attempt++){
                        msg = "Working and waiting for regid here... " + (attempt + 1) + "/" + 5 + " @ " + SystemClock.elapsedRealtime();
                        if ("".equalsIgnoreCase(regid)) {
                            try {
                                // An interrupted sleep is ignored and the loop goes on to the next
                                // attempt.
                                Thread.sleep(5000);
                                regid = gcm.register("YOUR_GCM_SENDER_ID");
                            } catch (InterruptedException ex) {

                            }
                        } else {
                            break;
                        }
                    }
                    msg = "Completed waiting at @ " + SystemClock.elapsedRealtime();
                    msg = "Device registered, registration ID=" + regid;

                    // Persist the registration ID - no need to register again. It is stored first,
                    // because sendRegistrationIdToBackend sends the stored id.
                    storeRegistrationId(context, regid);

                    Constants.sendRegistrationIdToBackend( true );

                } catch (IOException ex) {
                    // An IOException from register ends the task before anything is stored or sent
                    // to the backend.
                    msg = "Error :" + ex.getMessage();
                }
                return null;
            }




        }.execute(null, null, null);
    }

    /**
     * Stores the registration ID and the stored "oldVersion" value in the
     * application's shared preferences.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    final void storeRegistrationId(Context context, String regId) {
        int appVersion = SharedPrefMgr.getInt(context,  "oldVersion");
        SharedPrefMgr.setString(context, "PROPERTY_REG_ID", regId );
        // getRegistrationId compares this stored "PROPERTY_APP_VERSION" with the package version
        // code to decide whether the stored id is still used.
        SharedPrefMgr.setInt(context, "PROPERTY_APP_VERSION", appVersion );
    }







    /**
     * Returns true only when Play services report SUCCESS. A user-recoverable error shows the
     * services' error dialog with PLAY_SERVICES_RESOLUTION_REQUEST, and any other error closes the
     * activity; both of those return false.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }
}
