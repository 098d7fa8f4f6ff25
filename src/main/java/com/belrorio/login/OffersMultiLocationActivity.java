/*
 * Shows every stored location of one offer as a list and opens a map detail screen for the row the
 * user taps. onCreate first picks a reference position: the coordinates of a clicked cluster pin,
 * the live location fix, the user's campus, or a fixed fallback point. It then reads the offer
 * from the launching intent's extras and loads its locations from one of two local tables, chosen
 * by the same cluster-pin preference. Rows with the 999 sentinel are dropped, and each remaining
 * row becomes a map of strings that the click handler parses back into typed extras. A double back
 * press within two seconds jumps to a start screen through bailOut.
 */
package com.belrorio.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.belrorio.login.database.datasource.CustomLocationDb2;
import com.belrorio.login.database.datasource.OffersLocationDb;
import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.pokitapiinterface.Session;
import com.belrorio.login.utils.Config;
import com.belrorio.login.utils.Constants;
import com.belrorio.login.utils.GeoMath;
import com.belrorio.login.utils.OffersMultiLocAdapter;
import com.belrorio.login.utils.Return;
import com.belrorio.login.utils.SharedPrefMgr;
import com.belrorio.login.xml.CampusXmlData;
import com.belrorio.login.xml.LocationXmlData;
import com.belrorio.login.xml.UserDetailsXmlData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OffersMultiLocationActivity extends Activity {
    private final static String TAG = "OffersMultiLocationActivity";
    private final ArrayList<HashMap<String, String>> hashMapForMultiLoc = new ArrayList<HashMap<String, String>>();
    private int offersId = 0;
    private SimpleAdapter offersMultiLocAdapter;
    private String offerName = "", offerCatName = "", offerCompany = "", offerCatId = "";
    /**
     * Start at the 999 sentinel, the same value that marks location records without coordinates,
     * and keep it only when none of the fallbacks in onCreate applies.
     */
    private double user_lat = 999, user_lon = 999;
    private Float offerLatitude = null, offerLongitude = null;
    private String offerLocation = "";
    private boolean hasMultipleLocations = false, hasLocation = false;
    private String apiURL;
    private boolean isOffers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offers_multi_location_layout);

        // Runs before Session.getCurrentLocation is read below, so the fix read there is whatever
        // this call leaves in the session.
        Constants.checkAndRestoreCurentLocation("OffersMultiLocationActivity");
        apiURL = Config.getUrlApi(OffersMultiLocationActivity.this);
        isOffers = Config.isPokitPalOffers(OffersMultiLocationActivity.this);

        final Location currentLoc = Session.getCurrentLocation();

        // A tapped cluster pin takes priority over the device fix; the stored strings must parse
        // as doubles or parseDouble throws NumberFormatException.
        if(SharedPrefMgr.getBool(OffersMultiLocationActivity.this, "hasClickedClusterPin")){
            user_lat = Double.parseDouble(SharedPrefMgr.getString(getApplicationContext(), "dealMarkLat"));
            user_lon = Double.parseDouble(SharedPrefMgr.getString(getApplicationContext(), "dealMarkLon"));
        } else {

            if (currentLoc == null) {
                UserDetailsXmlData userDetailsResponse = null;
                if (Session.getUserData() == null) {
                    // User details are fetched inline only when the session holds none, and a
                    // successful result is cached in the session so later screens skip the call.
                    Return r = PokitPalApi.getUserDetails(this, SharedPrefMgr.getString(this, "sessionID"));
                    if (r != null && r.getStatus()) {
                        userDetailsResponse = (UserDetailsXmlData) r.getData();
                        Session.setUserData(userDetailsResponse);
                    }
                } else {
                    userDetailsResponse = Session.getUserData();
                }

                CampusXmlData campusData = null;
                if (Session.getCampusDataSession() != null && userDetailsResponse != null) {
                    // The campus is looked up by the user's campus id in the session's campus map;
                    // a failed fetch or a missing entry leaves campusData null.
                    campusData = (CampusXmlData) Session.getCampusDataSession().get(userDetailsResponse.getCampusId());
                }

                if (campusData == null) {
                    Toast.makeText(this, "Location fix not available.", Toast.LENGTH_LONG).show();
                    // The coordinates keep the 999 "no coordinate" value; the offer locations
                    // below are still loaded and listed.
                }

                else if (!isOffers && !apiURL.contains("base")) {
                    Toast.makeText(this, "Location fix not available.\nUsing your campus location.", Toast.LENGTH_LONG).show();
                    user_lat = campusData.getCampusLatitude();
                    user_lon = campusData.getCampusLongitude();
                } else {
                    Toast.makeText(this, "Location fix not available.\nUsing Pokitpal HQ Location.", Toast.LENGTH_LONG).show();
                    user_lat = -33.88;
                    user_lon = 151.22;

                }
            } else {
                user_lat = currentLoc.getLatitude();
                user_lon = currentLoc.getLongitude();
            }
        }

        // Each row map supplies values under these keys, but only one view id is given;
        // offerLatitude and offerLongitude are not listed here and are read straight from the map
        // in the click handler.
        offersMultiLocAdapter = new OffersMultiLocAdapter(OffersMultiLocationActivity.this, hashMapForMultiLoc,
                R.layout.single_offer_multi_location_item, new String[]{
                "txtOffersLocAddress",
                "txtOfferID",
                "offerName",
                "offerCatName",
                "offerCatId",
                "hasMultipleLocations",
                "hasLocation"},
                new int[]{
                        R.id.txtOffersLocAddress,
                });

        ((FrameLayout) findViewById(R.id.frameBackground)).setBackgroundResource(R.drawable.background_maintain);
        final ListView myList = (ListView) findViewById(R.id.listOffersMultiLoc);
        myList.setAdapter(offersMultiLocAdapter);
        final Bundle extras = getIntent().getExtras();
        // Without extras, offersId stays 0 and the text fields stay empty strings, so the lookup
        // below runs for offer id 0.
        if (extras != null) {
            offersId = extras.getInt("offersId");
            offerName = extras.getString("offerName");
            offerCatName = extras.getString("offerCatName");
            offerCompany = extras.getString("offerCompany");
            offerCatId = extras.getString("offerCatId");
            offerLatitude = extras.getFloat("offerLatitude");
            offerLongitude = extras.getFloat("offerLongitude");
            offerLocation = extras.getString("offerLocation");
            hasLocation = extras.getBoolean("hasLocation");
            hasMultipleLocations = extras.getBoolean("hasMultipleLocations");
        }

        if (offerCompany.length() > 0 ){
            ((TextView) findViewById(R.id.txtCampusName)).setText(offerCompany);
        }

        Return r;
        // The location table follows the reference position: cluster-pin launches read
        // CustomLocationDb2, all others read OffersLocationDb, both keyed by offersId.
        if(SharedPrefMgr.getBool(OffersMultiLocationActivity.this, "hasClickedClusterPin")){
            CustomLocationDb2 customLocationDb = new CustomLocationDb2(OffersMultiLocationActivity.this);
            r = customLocationDb.getLocationByOffersId(offersId);
        } else {
            OffersLocationDb offerLocationDb = new OffersLocationDb(OffersMultiLocationActivity.this);
            r = offerLocationDb.getLocationByOffersId(offersId);
        }

        // A null result and a result whose status is false are both reported as no location, and
        // the list is left empty.
        if (r == null || !r.getStatus()) {
            Toast.makeText(getApplicationContext(), "No Offer location found", Toast.LENGTH_SHORT).show();
        } else {

            List<LocationXmlData> cList = (List<LocationXmlData>) r.getData();
            for (LocationXmlData locData : cList) {
                // 999 marks a record without a location; skip it
                if (locData.getLatitude() == 999 || locData.getLongitude() == 999) {
                    continue;
                } else {
                    // Every value is stored as a String because the adapter works on string maps;
                    // numbers and booleans are turned back into their types when a row is clicked.
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("txtOffersLocAddress", locData.getAddress());
                    map.put("txtOfferID", String.valueOf(offersId));
                    map.put("offerName", offerName);
                    map.put("offerCatName", offerCatName);
                    map.put("offerCatId", offerCatId);
                    map.put("offerLongitude", String.valueOf(locData.getLongitude()));
                    map.put("offerLatitude", String.valueOf(locData.getLatitude()));
                    // Each row stands for a single location, so the detail screen is always told
                    // false here, whatever the incoming hasMultipleLocations extra said.
                    map.put("hasMultipleLocations", String.valueOf(false));
                    map.put("hasLocation", String.valueOf(hasLocation));

                    hashMapForMultiLoc.add(map);
                }
            }
        }
        // Refreshes the list once after the whole loop rather than after each add.
        offersMultiLocAdapter.notifyDataSetChanged();

        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter hands back the same HashMap built in onCreate, so every key read
                // here was put in by the loop above.
                HashMap<String, String> selectedOfferMulti = (HashMap<String, String>) parent.getItemAtPosition(position);
                String offerLocation = selectedOfferMulti.get("txtOffersLocAddress");
                String offerId = selectedOfferMulti.get("txtOfferID");
                String offerName = selectedOfferMulti.get("offerName");
                String offerCatName = selectedOfferMulti.get("offerCatName");
                String offerCatId = selectedOfferMulti.get("offerCatId");
                String longitude = selectedOfferMulti.get("offerLongitude");
                String latitude = selectedOfferMulti.get("offerLatitude");
                String hasMultipleLocations = selectedOfferMulti.get("hasMultipleLocations");
                String hasLocation = selectedOfferMulti.get("hasLocation");
                Intent sendOffersDetails2Map = new Intent(view.getContext(), OfferDetailMapActivity2.class);
                String din = "" + offerId;
                String don = "" + offerName;
                String dcn = "" + offerCatName;
                String dcid = "" + offerCatId;
                String dlt = "" + longitude;
                String dln = "" + latitude;
                String dhm = "" + hasMultipleLocations;
                String dhl = "" + hasLocation;

                // Parses the strings back into their types; for example a row stored with latitude
                // "-33.88" is sent as the float -33.88, and "true"/"false" become booleans.
                sendOffersDetails2Map.putExtra("offersId", Integer.parseInt(offerId));
                sendOffersDetails2Map.putExtra("offerName", offerName);
                sendOffersDetails2Map.putExtra("offerCatName", offerCatName);
                sendOffersDetails2Map.putExtra("offerCatId", offerCatId);
                sendOffersDetails2Map.putExtra("offerLongitude", Float.parseFloat(longitude));
                sendOffersDetails2Map.putExtra("offerLatitude", Float.parseFloat(latitude));
                sendOffersDetails2Map.putExtra("offerLocation", offerLocation);
                sendOffersDetails2Map.putExtra("hasLocation", Boolean.parseBoolean(hasLocation));
                sendOffersDetails2Map.putExtra("hasMultipleLocations", Boolean.parseBoolean(hasMultipleLocations));

                // Request code 0 is passed, but this class does not override onActivityResult, so
                // any result from the detail screen is not handled here.
                startActivityForResult(sendOffersDetails2Map, 0);
                overridePendingTransition(R.anim.in_right_to_left, 0);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records an app activation event with the Facebook app events logger each time the screen
        // comes to the foreground.
        AppEventsLogger.activateApp(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Compares GeoMath.distFrom of the user position and the offer point against 100, so a
     * distance of exactly 100 still counts as inside. The parameters arrive longitude first but
     * are passed to distFrom latitude first.
     */
    private boolean isWithIn100KMRadius(final double offerLong, final double offerLatt) {
        double user_lat1 = user_lat;
        double user_lon1 = user_lon;

        double distanceKm = GeoMath.distFrom(user_lat1, user_lon1, offerLatt, offerLong);
        boolean isWithIn100KMRadius = distanceKm <= 100 ? true : false;

        return isWithIn100KMRadius;
    }

    /* Capture the device Back press to increment back press count */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // offers_click is set to mirror hasOffersRun: false when offers have not run yet, true
            // otherwise.
            if(!SharedPrefMgr.getBool(getApplicationContext(),"hasOffersRun")) {
                SharedPrefMgr.setBool(getApplicationContext(), "offers_click", false);
            }else{
                SharedPrefMgr.setBool(getApplicationContext(), "offers_click", true);
            }

            // Every press schedules its own reset of the counter 2000 ms later, so only two
            // presses inside that window reach the count of 2.
            Handler repeat = new Handler();
            repeat.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SharedPrefMgr.setInt(getApplicationContext(), "backpressCount", 0);
                }
            }, 2000);

            // The count is kept in shared preferences rather than a field, so it outlives this
            // activity until a delayed reset runs. Example: a press at 0 s sets it to 1 and a
            // press at 1.5 s makes it 2 and bails out, while a second press at 2.5 s finds it
            // already reset and sets it to 1 again.
            SharedPrefMgr.setInt(this, "backpressCount", SharedPrefMgr.getInt(this, "backpressCount") + 1);
            if (SharedPrefMgr.getInt(this, "backpressCount") == 2) {
                // The counter is cleared before leaving so the next screen starts counting from
                // zero; the vibration is a 28 ms pulse.
                SharedPrefMgr.setInt(this, "backpressCount", 0);
                Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(28);
                bailOut();
            }

        }
        // The back key is still passed on to the default handling after counting, so the usual
        // back behaviour is not blocked.
        return super.onKeyDown(keyCode, event);
    }

    private void bailOut() {
        // Sets FromDashBailOut before the jump so the target screen can tell it was reached
        // through this double back press.
        SharedPrefMgr.setBool(getApplicationContext(), "FromDashBailOut", true);
        Intent intent;
        if(!isOffers && !apiURL.contains("base")) {
            intent = new Intent(this, DashboardActivity3.class);
        } else {
            intent = new Intent(this,LoginActivity2.class);
        }
        // FLAG_ACTIVITY_CLEAR_TOP removes the activities above the target when it is already in
        // the task, and finish also closes this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        overridePendingTransition(R.anim.in_right_to_left, 0);
        finish();
    }
}
