/*
 * Holds app-wide constants and static helpers shared through shared preferences and the
 * application context. The helpers map business-type ids to map marker icons or drawables, check a
 * distance against DIST_RADIUS, shift dates, and register or unregister push details with the
 * backend through PokitPalApi. Others check location providers and restore the session location
 * from saved coordinates. Push state lives under PROPERTY_REG_ID and isNotificationActive:
 * clearGCM empties it, and sendRegistrationIdToBackend reads the registration id and rewrites the
 * active flag. AdClick reads AdId and sessionID from preferences on a background thread.
 */
package com.belrorio.login.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.belrorio.login.R;
import com.belrorio.login.TwitterApplication;
import com.belrorio.login.pokitapiinterface.PokitPalApi;
import com.belrorio.login.pokitapiinterface.Session;

import java.util.Calendar;
import java.util.Date;

public class Constants {

    public static final String STR_BOOKING = "bookings";
    public static final String STR_JOBS = "jobs";
    /**
     * BOOKINGS and JOBS are int tags paired with the STR_BOOKING and STR_JOBS strings.
     */
    public static final int BOOKINGS = 55;
    public static final int JOBS = 66;

    private static final String TAG = "Constants";
    // -------------------------------
    // Constants
    // -------------------------------

    private static final int FOOD = 1;
    private static final int PUBS = 2;
    private static final int FASHION = 3;
    private static final int ENTERTAINMENT = 4;
    private static final int TECH = 5;
    public static final int IMAGEONLY = 6;
    private static final int FINANCE = 6;
    private static final int BOOKS = 7;
    private static final int GAMING = 8;
    private static final int SPORTS = 9;
    private static final int BEAUTY = 10;
    private static final int TRAVEL = 11;

    public static final String SENDER_ID = "1026937814003";

    /**
     * isWithInDistRadius uses this bound with GeoMath.distFrom, in whatever unit distFrom returns.
     */
    public static final int DIST_RADIUS = 60;

    public static final int NUMBER_OF_OFFERS = 100;
    public static final int ADS_DELAY = 200;

    public static final int MANUAL_DIST_RADIUS = 60;

    public static final int VIDEOADBANNER = 5;

    public static final boolean PUSH_OFF = false;
    public static final boolean PUSH_ON = true;
    public static final int SEARCHTERMDELAY = 3000;

    public static final boolean STARRED = true;
    public static final boolean NON_STARRED = false;

    public static final int DEFAULT_MAP_ZOOM = 13;
    // Feature support...
    public static String SHARED_PREFERENCE_FILE = "SHARED_PREFERENCE_FILE";
    /**
     * Each flag is computed once at class initialization, by comparing SDK_INT with the API levels
     * of Gingerbread (9), Honeycomb (11), Froyo (8) and Eclair (5).
     */
    public static boolean SUPPORTS_GINGERBREAD = android.os.Build.VERSION.SDK_INT >= 9;
    public static boolean SUPPORTS_HONEYCOMB = android.os.Build.VERSION.SDK_INT >= 11;
    public static boolean SUPPORTS_FROYO = android.os.Build.VERSION.SDK_INT >= 8;
    public static boolean SUPPORTS_ECLAIR = android.os.Build.VERSION.SDK_INT >= 5;
    // Shared preferences
    public static String SP_KEY_RUN_ONCE = "SP_KEY_RUN_ONCE";
    public static boolean USE_GPS_WHEN_ACTIVITY_VISIBLE = true;
    // Broadcast actions
    public static String ACTIVE_LOCATION_UPDATE_PROVIDER_DISABLED = "com.belrorio.login.active_location_update_provider_disabled";
    // Extra keys
    public static String EXTRA_KEY_IN_BACKGROUND = "EXTRA_KEY_IN_BACKGROUND";
    public static int CHECKIN_NOTIFICATION = 0;



    // -------------------------------
    // Passive location
    // -------------------------------

    public static String SP_KEY_FOLLOW_LOCATION_CHANGES = "SP_KEY_FOLLOW_LOCATION_CHANGES";
    public static boolean DISABLE_PASSIVE_LOCATION_WHEN_USER_EXIT = false;
    // Passive location & place selector
    public static int DEFAULT_RADIUS = 150; // meters
    public static int MAX_DISTANCE = 75; // meters
    /**
     * 1000 * 60 * 15 = 900000 milliseconds.
     */
    public static long MAX_TIME = 1000 * 60 * 15; // 15 minutes
    // Place selector
    public static int PASSIVE_MAX_DISTANCE = MAX_DISTANCE; // meters
    public static long PASSIVE_MAX_TIME = MAX_TIME; // 15 minutes

    // isWithInDistRadius function
    public static boolean isWithInDistRadius(double userlatitude, double userLongitude, double pointLatitude, double pointLongitude) {

        String _userlatitude = "userlatitude: " + userlatitude;

        String _userlongitude = "userlongitude: " + userLongitude;

        String _pointlatitude = "pointlatitude: " + pointLatitude;

        String _pointlongitude = "pointlongitude: " + pointLongitude;

        boolean p = false;

        // The bound is inclusive, so a point exactly DIST_RADIUS away counts as within.
        if (GeoMath.distFrom(userlatitude, userLongitude, pointLatitude, pointLongitude) <= DIST_RADIUS) {
            p = true;
        }

        String _fin = "Constants " + GeoMath.distFrom(userlatitude, userLongitude, pointLatitude, pointLongitude);

        String _p = "" + p;

        return p;

    }

    /**
     * The day count is negated and added through Calendar, so month boundaries roll over; for
     * example, March 1 minus 1 day gives the last day of February. A negative count moves the date
     * forward instead.
     */
    public static Date substractDays(Date now, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        calendar.add(Calendar.DAY_OF_MONTH, days * -1);
        return calendar.getTime();
    }

    /**
     * Clears all GCM details from Shared Pref
     */
    public static void clearGCM() {
        // After this reset, PROPERTY_REG_ID is empty, so an enabling call to
        // sendRegistrationIdToBackend fails its empty-value check until a new id is saved.
        String SP_Reg_Key = "PROPERTY_REG_ID";
        String SP_App_Ver_Key = "PROPERTY_APP_VERSION";
        String isNotActiveKey = "isNotificationActive";
        String expTimeKey = "expirationTime";
        SharedPrefMgr.setString(TwitterApplication.getContext(), SP_Reg_Key, "");
        SharedPrefMgr.setInt(TwitterApplication.getContext(), SP_App_Ver_Key, 0);
        SharedPrefMgr.setBool(TwitterApplication.getContext(), isNotActiveKey, false);
        SharedPrefMgr.setLong(TwitterApplication.getContext(), expTimeKey, 0L);
    }

    /**
     * doSet true asks the backend to enable push (push_notification "1"), and false asks it to
     * disable push ("0"). The method returns a Return whose status reports success and whose data
     * holds a user-facing message on failure.
     */
    public static Return sendRegistrationIdToBackend(boolean doSet) {
        Return _result = new Return(false, "");

        String _sessionID = SharedPrefMgr.getString(TwitterApplication.getContext(), "sessionID");
        String _app_name = SharedPrefMgr.getString(TwitterApplication.getContext(), "app_name");
        String _app_version = String.valueOf(SharedPrefMgr.getInt(TwitterApplication.getContext(), "app_version"));
        TelephonyManager tMgr = (TelephonyManager) TwitterApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String _device_uid = tMgr.getDeviceId();
        String _device_name = android.os.Build.MANUFACTURER;
        String _device_model = android.os.Build.MODEL;
        // RELEASE is the user-visible OS version string.
        String _device_version = android.os.Build.VERSION.RELEASE;
        String _device_token = "";
        String regid = SharedPrefMgr.getString(TwitterApplication.getContext(), "PROPERTY_REG_ID");
        _device_token = regid;
        String _push_badging = "";
        String pushNotification;
        if (doSet) {
            pushNotification = "1";
        } else {
            pushNotification = "0";
        }
        String _push_sound = "";
        String _logfrs = "Session.getSessionId() = " + _sessionID;
        String _l1 = "app_name = " + _app_name;
        String _l2 = "app_version = " + _app_version;
        String _l3 = "device_uid = " + _device_uid;
        String _l4 = "device_name = " + _device_name;
        String _l5 = "device_model = " + _device_model;
        String _l6 = "device_version = " + _device_version;
        String _l7 = "device_token = " + _device_token;
        String _l8 = "push_badging = " + _push_badging;
        String _l9 = "push_notification = " + pushNotification;
        String _l10 = "push_sound = " + _push_sound;

        try {
            // If any field is empty, an enable request returns the failure message without calling
            // the API. A disable request falls through and still calls the API with the empty
            // values. Any exception here, such as a null device id from getDeviceId, returns the
            // failure message for both cases.
            if (_sessionID.equalsIgnoreCase("") || _app_name.equalsIgnoreCase("") || _app_version.equalsIgnoreCase("") || _device_uid.equalsIgnoreCase("")
                    || _device_name.equalsIgnoreCase("") || _device_model.equalsIgnoreCase("") || _device_version.equalsIgnoreCase("")
                    || _device_token.equalsIgnoreCase("") || pushNotification.equalsIgnoreCase("")) {
                if (doSet == true) {
                    _result.setStatus(false);
                    _result.setData("Push notifications could not be accessed as of this time.  Please try again in a few minutes.");
                    return _result;
                }
            } // if there are values
        } catch (Exception ed) {


            _result.setStatus(false);
            _result.setData("Push notifications could not be accessed as of this time.  Please try again in a few minutes.");

            return _result;
        }

        // The API call runs on the caller's thread, so callers must invoke this method off the UI
        // thread.
        Return _apiResult = PokitPalApi.doSetAndroidDetail(TwitterApplication.getContext(), _sessionID, _app_name, _app_version, _device_uid, _device_name, _device_model,
                _device_version, _device_token, _push_badging, pushNotification, _push_sound);




        // On success, isNotificationActive mirrors doSet and the data stays the empty string set
        // at construction. On failure, an enable request forces the flag to false, while a failed
        // disable leaves the flag unchanged.
        if (_apiResult.getStatus() == true) {
            String _logv = "value of login_data" + (String) _apiResult.getData();
            _result.setStatus(true);
            if (doSet) {
                SharedPrefMgr.setBool(TwitterApplication.getContext(), "isNotificationActive", true);
            } else {
                SharedPrefMgr.setBool(TwitterApplication.getContext(), "isNotificationActive", false);
            }
        } else {
            _result.setStatus(false);
            if (doSet) {
                SharedPrefMgr.setBool(TwitterApplication.getContext(), "isNotificationActive", false);
                _result.setData("Push registration failed.  Please try again in a few minutes");
            } else {
                _result.setData("Push unregistration failed.  Please try again in a few minutes");
            }
        }
        return _result;
    }


    /**
     * The case literals 1 to 11 match the category constants above; FINANCE is 6. For case 11, a
     * name starting with "Base" (case-sensitive) gets the jobs marker, while a null or any other
     * name gets travel. For example, (11, "Base camp") gives map_final_jobs, and (12, anything)
     * gives the default marker. BitmapDescriptorFactory.fromResource needs the Maps API
     * initialized before it is called.
     */
    public static BitmapDescriptor getCategoryIcon(int businessType, String name) {
        BitmapDescriptor resID = null;
        int IconID = 0;
        switch (businessType) {
            case 1:
                IconID = R.drawable.food;
                break;
            case 2:
                IconID = R.drawable.pub;
                break;
            case 3:
                IconID = R.drawable.fashion;
                break;
            case 4:
                IconID = R.drawable.ent;
                break;
            case 5:
                IconID = R.drawable.tech;
                break;
            case 6:
                IconID = R.drawable.finance;
                break;
            case 7:
                IconID = R.drawable.books;
                break;
            case 8:
                IconID = R.drawable.gaming;
                break;
            case 9:
                IconID = R.drawable.sports;
                break;
            case 10:
                IconID = R.drawable.beauty;
                break;
            case 11:
                if (name != null) {
                    if (name.startsWith("Base")) {
                        IconID = R.drawable.map_final_jobs;
                    } else {
                        IconID = R.drawable.travel;
                    }

                } else {
                    IconID = R.drawable.travel;
                }
                break;
            default:
                IconID = R.drawable.default_map_marker;
        }
        resID = BitmapDescriptorFactory.fromResource(IconID);
        return resID;

    }

    /**
     * Returns the category marker drawable based on the business type ID passed as in the argument
     */
    public static Drawable getCategoryMarker(int businessType, String name) {

        // This switch uses the same id-to-drawable mapping as getCategoryIcon, so a new category
        // must be added to both. Each call loads a drawable through the application context's
        // resources.
        Drawable resID = null;
        switch (businessType) {
            case 1:
                resID = TwitterApplication.getContext().getResources().getDrawable(R.drawable.food);
                break;

            case 2:
                resID = TwitterApplication.getContext().getResources().getDrawable(R.drawable.pub);
                break;

            case 3:
                resID = TwitterApplication.getContext().getResources().getDrawable(R.drawable.fashion);
                break;

            case 4:
                resID = TwitterApplication.getContext().getResources().getDrawable(R.drawable.ent);
                break;

            case 5:
                resID = TwitterApplication.getContext().getResources().getDrawable(R.drawable.tech);
                break;

            case 6:
                resID = TwitterApplication.getContext().getResources().getDrawable(R.drawable.finance);
                break;

            case 7:
                resID = TwitterApplication.getContext().getResources().getDrawable(R.drawable.books);
                break;

            case 8:
                resID = TwitterApplication.getContext().getResources().getDrawable(R.drawable.gaming);
                break;

            case 9:
                resID = TwitterApplication.getContext().getResources().getDrawable(R.drawable.sports);
                break;

            case 10:
                resID = TwitterApplication.getContext().getResources().getDrawable(R.drawable.beauty);
                break;
            case 11:

                if (name != null && name.startsWith("Base")) {
                    resID = TwitterApplication.getContext().getResources().getDrawable(R.drawable.map_final_jobs);
                } else {
                    resID = TwitterApplication.getContext().getResources().getDrawable(R.drawable.travel);
                }

                break;
            default:
                resID = TwitterApplication.getContext().getResources().getDrawable(R.drawable.default_map_marker);
        }
        return resID;

    }


    public static boolean locationEnabled() {
        LocationManager lm = (LocationManager) TwitterApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        // Each provider is checked in its own try block, so an exception from one leaves that flag
        // false without skipping the other check.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        // Location counts as enabled if either GPS or the network provider is on.
        if (gps_enabled || network_enabled) {
            return true;
        } else {
            return false;
        }

    }

    public static void checkAndRestoreCurentLocation(String nameOfClass) {

        String _temp = "testing testing location here = " + Session.getCurrentLocation();

        // An existing session location is never overwritten. Only a missing one is rebuilt from
        // the saved currentLatitude and currentLongitude preferences, with provider name
        // "restoredLoc".
        if (Session.getCurrentLocation() == null) {
            Location tempLocation = new Location("restoredLoc");
            tempLocation.setLatitude(SharedPrefMgr.getDouble(TwitterApplication.getContext(), "currentLatitude"));
            tempLocation.setLongitude(SharedPrefMgr.getDouble(TwitterApplication.getContext(), "currentLongitude"));
            Session.setCurrentLocation(tempLocation);

            _temp = "testing location here again = " + Session.getCurrentLocation();

        }
    }

    /**
     * Reports an ad click in the background. The ad id comes from the AdId preference rather than
     * from the execute arguments, so AdId must be stored before the task is executed.
     */
    public static class AdClick extends AsyncTask<Object, Void, Return> {
        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Return doInBackground(Object... params) {
            int _adId;
            String _sessionID;
            Return _returnObj;
            _adId = SharedPrefMgr.getInt(TwitterApplication.getContext(), "AdId");
            _sessionID = SharedPrefMgr.getString(TwitterApplication.getContext(), "sessionID");

            _returnObj = PokitPalApi.doAdClick(TwitterApplication.getContext(), _sessionID, _adId);

            return _returnObj;
        }

        @Override
        protected void onPostExecute(Return resultFromRequest) {
            resultFromRequest.getStatus();
        }
    }
}
