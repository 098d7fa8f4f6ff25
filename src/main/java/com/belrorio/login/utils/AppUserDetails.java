package com.belrorio.login.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Set;

/***
 * Class is used to store the common user details across the applications like 
 * User Name, demographic. The values are stored in a repository common
 * for all the activities. This Class is used to set and retrieve the user details
 * from Settings
 *
 */
public class AppUserDetails {
	    public static final String USER_NAME = "USER_NAME";
	    public static final String USER_MEMBERSHIP = "USER_MEMBERSHIP";
	    public static final String USER_DEMOGRAPHIC = "USER_DEMOGRAPHIC";
	    public static final String USER_REGION = "USER_REGION";
	    public static final String USER_CAMPUSID = "USER_CAMPUSID";
	    public static final String USER_EMAIL = "USER_EMAIL";
	    public static final String USER_COURSE = "USER_COURSE";
	    public static final String USER_DOB = "USER_DOB";
	    public static final String USER_YEAR = "USER_YEAR";
	    public static final String USER_GENDER = "USER_GENDER";
	    
	    public static final String REPOSITORY_NAME = "User_Details";

	    /**
	     * Shared across activities. It stays null until LoadSettings or SaveSettings runs.
	     */
	    public static HashMap<String, String> hashMap = null;
	    
	    /**
	     * Replaces hashMap with a snapshot of every entry in the User_Details file. Call it before
	     * reading the USER_ keys.
	     */
	    public static void LoadSettings(Context context) {
	        
	        SharedPreferences repository = context.getSharedPreferences(REPOSITORY_NAME, Context.MODE_PRIVATE);
	        hashMap = (HashMap<String, String>) repository.getAll();
	       
	        // After loading, hashMap is never null, so readers need no null check.
	        if(hashMap == null) {
	            hashMap = new HashMap<String,String>();
	        }
	    }

	    /**
	     * Writes every map entry as a string. Keys removed from the map stay in the file, because
	     * nothing is removed or cleared there.
	     */
	    public static void SaveSettings(Context context) {
	        // Saving before any load creates an empty map, and the commit then changes nothing.
	        if(hashMap == null) {
	            hashMap = new HashMap<String,String>();
	        }
	        
	        SharedPreferences repository = context.getSharedPreferences(REPOSITORY_NAME, Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = repository.edit();
	        
	        Set<String> keys = hashMap.keySet();
	        for (String key : keys) {
	            editor.putString(key, hashMap.get(key));
	        }
	        
	        // commit writes to disk synchronously before returning, unlike apply.
	        editor.commit();
	    }
}
