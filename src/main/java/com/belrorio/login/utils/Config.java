/*
 * Copies key/value settings from the bundled XML resource into shared preferences and exposes
 * getters that read them back. loadConfig compares the stored configVersion with CONFIG_VERSION:
 * on a mismatch it flags an upgrade and records the running package's versionCode, then parses
 * again. It also parses on the first run or when forced. The getters only return what loadConfig
 * stored, so loadConfig must run before they hold configured values.
 */
package com.belrorio.login.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;

import com.belrorio.login.R;
import com.belrorio.login.TwitterApplication;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Config {
    /**
     * Changing this value makes the next loadConfig call mark an upgrade and parse again, whatever
     * the forced flag says.
     */
    private static final long CONFIG_VERSION = 30L;

    public static void loadConfig(final Context context, boolean forced) throws IOException, XmlPullParserException {

        // Check for Config Version
        String _total = "Config version currently in local app: " + SharedPrefMgr.getLong(context, "configVersion");

        // Set upgrade flag
        if((SharedPrefMgr.getLong(context, "configVersion") != CONFIG_VERSION))
        {
        	// This class only ever sets isAnUpgrade to true.
        	SharedPrefMgr.setBool(context, "isAnUpgrade", true);
        	PackageManager pm = TwitterApplication.getContext().getPackageManager();
        	PackageInfo info = null;
			try {
				info = pm.getPackageInfo(TwitterApplication.getContext().getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
                String _bad1 = "Error: " + e.getMessage();
			}
        	// This is the versionCode of the package running now; if the lookup fails, 0 is stored
        	// as oldVersion.
        	int _oldversion = info != null ? info.versionCode : 0;
        	SharedPrefMgr.setInt(context, "oldVersion", _oldversion);
        }
        
        // Parsing is skipped only when all three hold: loaded before, not forced, and the stored
        // version already matches. A first run or a version change always reaches the parser.
        if (SharedPrefMgr.getBool(context, "isConfigLoaded") && !forced && (SharedPrefMgr.getLong(context, "configVersion") == CONFIG_VERSION)) {
            return;
        }

        // Set new config
        SharedPrefMgr.setLong(context, "configVersion", CONFIG_VERSION);

        String defType = "";
        String key = "";
        int eventType = 0;

        // The parser expects string elements whose first attribute is the preference key, whose
        // second attribute is the type, and whose text is the value. A type of number is stored as
        // a long, and any other type is ignored.
        XmlResourceParser xpp = context.getResources().getXml(R.xml.config);
        try {
        // This advances past START_DOCUMENT so the loop starts at the first real event.
        xpp.next();
        eventType = xpp.getEventType();


        while (eventType != XmlPullParser.END_DOCUMENT) {

            if (eventType == XmlPullParser.START_TAG) {

                if (xpp.getName().equals("string")) {
                    // Attributes are read by position, not by name, so swapping their order in the
                    // XML swaps key and type.
                    key = xpp.getAttributeValue(0);

                    defType = xpp.getAttributeValue(1);
                } else {
                    xpp.getName();
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                // Clearing both on every end tag keeps whitespace text between elements from being
                // stored under the previous key.
                key = "";
                defType = "";
            } else if (eventType == XmlPullParser.TEXT) {

                if (key.length() > 0) {
                    if (defType.equals("string")) {
                        SharedPrefMgr.setString(context, key, xpp.getText());
                    } else if (defType.equals("number")) {
                        // Non-numeric text makes Long.parseLong throw. The exception leaves
                        // loadConfig before isConfigLoaded is set, but after configVersion has
                        // already been updated.
                        SharedPrefMgr.setLong(context, key, Long.parseLong(xpp.getText()));
                    } else if (defType.equals("boolean")) {
                        // Only the exact text "1" counts as true, so "true" or "yes" are stored as
                        // false.
                        SharedPrefMgr.setBool(context, key, (xpp.getText().equals("1") ? true : false));
                    }
                }
            } else {
                String _event = "" + eventType;
            }

            eventType = xpp.next();

        }
        } finally {
            xpp.close();
        }

        // This is reached only after the whole document parsed without an exception.
        SharedPrefMgr.setBool(context, "isConfigLoaded", true);

    }


    // DESCRIPTION: gets the URL api
    public static String getUrlApi(Context context) {
        // The api URL is whatever loadConfig stored under apiURL. The other getters below read
        // their own keys in the same way.
        return SharedPrefMgr.getString(context, "apiURL");
    }
    
    

    // DESCRIPTION: gets the FBAppID from the local config
    public static String getFBAppId(Context context) {
        return SharedPrefMgr.getString(context, "fbAppID");
    }
    
    // DESCRIPTION: gets the Flurry ID from the local config
    public static String getFlurryId(Context context) {
        return SharedPrefMgr.getString(context, "flurryID");
    }
    

    // DESCRIPTION: Check if the config is loaded
    public static boolean isConfigLoaded(Context context) {
        return SharedPrefMgr.getBool(context, "isConfigLoaded");
    }
    
    // DESCRIPTION: Gets the date format
    public static String dateFormat(Context context) 
    {
    	return SharedPrefMgr.getString(context, "dateFormat");
    }

    // DESCRIPTION: Get the membership number flag
    public static boolean isMembershipNumber(Context context) 
    {
    	return SharedPrefMgr.getBool(context, "isMembershipNumber");
    }    

    // DESCRIPTION: Get the Pokit Pal offers flag
    public static boolean isPokitPalOffers(Context context) 
    {
    	return SharedPrefMgr.getBool(context, "isPokitPalOffers");
    } 
    
    // DESCRIPTION: Get the offer category menu flag
    public static boolean showOffersCategoryMenu(Context context) 
    {
    	return SharedPrefMgr.getBool(context, "showOffersCategoryMenu");
    } 
    
    // DESCRIPTION: Get the offer map view flag
    public static boolean showOffersMapView(Context context) 
    {
    	return SharedPrefMgr.getBool(context, "showOffersMapView");
    } 
    
}
