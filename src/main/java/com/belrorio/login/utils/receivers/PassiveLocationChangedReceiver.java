/*
 * Stores each passively received location fix along the same path as the active receiver: latitude
 * and longitude go to shared preferences under currentLatitude and currentLongitude, and the
 * Location goes to Session, with no provider-disabled handling.
 */
package com.belrorio.login.utils.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.belrorio.login.TwitterApplication;
import com.belrorio.login.pokitapiinterface.Session;
import com.belrorio.login.utils.SharedPrefMgr;

public class PassiveLocationChangedReceiver extends BroadcastReceiver
{	
	protected static String TAG = "PassiveLocationChangedReceiver";
	
	/**
	 * Evaluates to 900,000 milliseconds.
	 */
	public static long MAX_TIME = 15 * 60 * 1000; /* 15 minutes * 60 * 1000 milliseconds */
	
	public static int MAX_DISTANCE = 75; /* 75 meters */
	
	public static int DEFAULT_RADIUS = 150;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Intents without the location extra are ignored.
		if(intent.hasExtra(LocationManager.KEY_LOCATION_CHANGED) )
		{
			Bundle extras = intent.getExtras();			
			
			Location location = (Location) extras.get(LocationManager.KEY_LOCATION_CHANGED);
			
			SharedPrefMgr.setDouble(TwitterApplication.getContext(), "currentLatitude", location.getLatitude());
			SharedPrefMgr.setDouble(TwitterApplication.getContext(), "currentLongitude", location.getLongitude());
			
			// store the current location each time we are passively updated
			Session.setCurrentLocation(location);
		}
	}
}
