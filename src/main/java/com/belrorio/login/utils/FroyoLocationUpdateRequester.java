/*
 * Requests passive location updates through the LocationManager held by the base class, so fixes
 * arrive when another component's request produces them rather than from a request of this class.
 */
package com.belrorio.login.utils;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.location.LocationManager;

@TargetApi(8)
public class FroyoLocationUpdateRequester extends LocationUpdateRequester {
 
	public static int DEFAULT_RADIUS = 150;
	public static int MAX_DISTANCE = 75;
	/**
	 * 1000 * 60 * 15 = 900000 ms, i.e. fifteen minutes between passive updates, paired with the 75
	 * metre distance below.
	 */
	public static long MAX_TIME = 1000 * 60 * 15;
	
	public FroyoLocationUpdateRequester(LocationManager locationManager) {
		super(locationManager);
	}
	
	@Override
	public void requestPassiveLocationUpdates(long minTime, long minDistance,
			PendingIntent pendingIntent) {

		locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER,
				FroyoLocationUpdateRequester.MAX_TIME,
				FroyoLocationUpdateRequester.MAX_DISTANCE, pendingIntent);
	}
}
