package com.belrorio.login.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;

import java.util.Map;

/**
 * Static helpers over a single preferences file, reopened by name on every call.
 */
public class SharedPrefMgr 
{
	/**
	 * Name of File to store data stored by the app from the activities
	 */
	private static final String PREFS_NAME = "PokitPalPreferences";

	/**
	 * Method to get SharedPreferences object for the application
	 * 
	 */
	private static SharedPreferences getSharedPrefObject(Context context)
	{
		// A null context yields null, so every caller below throws NullPointerException when given
		// a null context.
		if(context != null)
		{
			// Mode 0 is Context.MODE_PRIVATE.
			return context.getSharedPreferences(PREFS_NAME, 0);
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * This method stores string extra value in the shared preference object.
	 *
	 */
	public static void setString(Context context, String strKey, String strValue)
	{
		SharedPreferences.Editor editor = getSharedPrefObject(context).edit();
		editor.putString(strKey, strValue);
		// apply() exists only from Gingerbread on; older devices use the blocking commit().
		if(VERSION.SDK_INT < VERSION_CODES.GINGERBREAD) editor.commit();
		else editor.apply();	
	}
	
	/**
	 * This method reads string extra value from the shared preference object.
	 *
	 */
	public static String getString(Context context, String strKey)
	{
		// A missing key returns "", never null.
		return getSharedPrefObject(context).getString(strKey, "");		
	}
	
	/**
	 * This method stores int extra value in the shared preference object.
	 *
	 */
	public static void setInt(Context context, String strKey, int iValue)
	{
		SharedPreferences.Editor editor = getSharedPrefObject(context).edit();
		editor.putInt(strKey, iValue);
		if(VERSION.SDK_INT < VERSION_CODES.GINGERBREAD) editor.commit();
		else editor.apply();	
	}
	
	/**
	 * This method reads int extra value from the shared preference object.
	 *
	 */
	public static int getInt(Context context, String strKey)
	{
		// A missing key returns 0.
		return getSharedPrefObject(context).getInt(strKey, 0);		
	}
	
	/**
	 * This method stores boolean extra value in the shared preference object.
	 *
	 */
	public static void setBool(Context context, String strKey, boolean bValue)
	{
		SharedPreferences.Editor editor = getSharedPrefObject(context).edit();
		editor.putBoolean(strKey, bValue);
		if(VERSION.SDK_INT < VERSION_CODES.GINGERBREAD) editor.commit();
		else editor.apply();	
	}
	
	/**
	 * This method reads boolean extra value from the shared preference object.
	 *
	 */
	public static Boolean getBool(Context context, String strKey)
	{
		// A missing key returns false.
		return getSharedPrefObject(context).getBoolean(strKey, false);		
	}
	
	/**
	 * This method stores long extra value in the shared preference object.
	 *
	 */
	public static void setLong(Context context, String strKey, long bValue)
	{
		SharedPreferences.Editor editor = getSharedPrefObject(context).edit();
		editor.putLong(strKey, bValue);
		if(VERSION.SDK_INT < VERSION_CODES.GINGERBREAD) editor.commit();
		else editor.apply();
	}
	
	/**
	 * This method reads long extra value from the shared preference object.
	 *
	 */
	public static Long getLong(Context context, String strKey)
	{
		// A missing key returns 0.
		return getSharedPrefObject(context).getLong(strKey, 0);		
	}
	
	/**
	 * This method will remove the stored data 
	 */
	public static void removeData(Context context, String strKey)
	{
		SharedPreferences.Editor editor = getSharedPrefObject(context).edit();
		editor.remove(strKey);
		if(VERSION.SDK_INT < VERSION_CODES.GINGERBREAD) editor.commit();
		else editor.apply();
	}
	

	/**
	 * This method returns all the data stored as extras in the shared pref object
	 */
	public static Map<String,?> getAll(Context context)
	{
		return getSharedPrefObject(context).getAll();
	}
	
	/**
     * This method will store the double value in the shared pref 
     */
    public static void setDouble(Context context, final String key, double value) 
    {
    	SharedPreferences.Editor editor = getSharedPrefObject(context).edit();
    	// Preferences have no double type, so the raw bits are stored as a long; for example, 1.0
    	// is stored as 0x3FF0000000000000.
    	editor.putLong(key, Double.doubleToRawLongBits(value));
    	if(VERSION.SDK_INT < VERSION_CODES.GINGERBREAD) editor.commit();
    	else editor.apply();
    }
    /**
     * This method returns the double value from sharedPref 
     */
    public static Double getDouble(Context context, final String key) 
    {
    	// A missing key defaults to the bits of 0.0 and reads as 0.0; a plain long saved under the
    	// same key would be read as raw bits.
    	return Double.longBitsToDouble(getSharedPrefObject(context).getLong(key, Double.doubleToLongBits(0)));
    }
}
