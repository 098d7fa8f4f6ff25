/*
 * Adds Criteria-based update requests, available from API level 9, on top of the passive requests
 * inherited from the Froyo requester.
 */
package com.belrorio.login.utils;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.location.Criteria;
import android.location.LocationManager;

@TargetApi(9)
public class GingerbreadLocationUpdateRequester extends 
		FroyoLocationUpdateRequester {
	public GingerbreadLocationUpdateRequester(LocationManager locationManager) {
		super(locationManager);
	}

	@Override
	public void requestLocationUpdates(long minTime, long minDistance,
			Criteria criteria, PendingIntent pendingIntent) {

		// minTime and minDistance pass through unchanged, and the system picks the provider that
		// matches criteria.
		locationManager.requestLocationUpdates( minTime, minDistance, criteria, pendingIntent);
	}
}
