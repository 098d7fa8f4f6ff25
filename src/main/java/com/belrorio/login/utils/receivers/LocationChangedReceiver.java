/*
 * Handles broadcasts carrying active location update extras: it announces when the update provider
 * is disabled, and on a new fix it stores the latitude and longitude in shared preferences and
 * hands the location to Session. The two checks are independent, so one intent may trigger either
 * or both.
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
import com.belrorio.login.utils.Constants;
import com.belrorio.login.utils.SharedPrefMgr;

public class LocationChangedReceiver extends BroadcastReceiver
{
	protected static String TAG = "LocationChangedReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if(intent.hasExtra(LocationManager.KEY_PROVIDER_ENABLED))
		{
			// The true default means only an explicit false value sends the disabled broadcast.
			if(!intent.getBooleanExtra(LocationManager.KEY_PROVIDER_ENABLED, true))
			{
				// announce that the provider for active location updates was disabled
				context.sendBroadcast(new Intent(Constants.ACTIVE_LOCATION_UPDATE_PROVIDER_DISABLED) );
			}
		}
		
		if(intent.hasExtra(LocationManager.KEY_LOCATION_CHANGED))
		{
			Bundle extras = intent.getExtras();
			
			// get the location object
			Location location = (Location) extras.get(LocationManager.KEY_LOCATION_CHANGED);
			
			// update the SharedPreferences
			SharedPrefMgr.setDouble(TwitterApplication.getContext(), "currentLatitude", location.getLatitude());
			// Both coordinates are written through the application context, under the same keys
			// the passive receiver uses.
			SharedPrefMgr.setDouble(TwitterApplication.getContext(), "currentLongitude", location.getLongitude());
			
			// store the current location each time we are actively updated
			Session.setCurrentLocation(location);
		}
	}
}
