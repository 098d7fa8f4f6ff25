package com.belrorio.login.utils;

import android.app.PendingIntent;
import android.location.Criteria;
import android.location.LocationManager;

/**
 * Requests location updates delivered to a PendingIntent; subclasses use what newer platforms
 * offer.
 */
public abstract class LocationUpdateRequester {

	protected LocationManager locationManager;

	protected LocationUpdateRequester(LocationManager locationManager) {
		this.locationManager = locationManager;
	}

	/**
	 * Updates from the passive provider, i.e. fixes other apps asked for.
	 */
	public void requestPassiveLocationUpdates(long minTime, long minDistance,
			PendingIntent pendingIntent) {
		locationManager.requestLocationUpdates("passive", minTime, minDistance, pendingIntent);
	}

	/**
	 * Updates from the best enabled provider meeting the criteria; none when no provider does.
	 */
	public void requestLocationUpdates(long minTime, long minDistance,
			Criteria criteria, PendingIntent pendingIntent) {
		String provider = locationManager.getBestProvider(criteria, true);
		if (provider != null)
			locationManager.requestLocationUpdates(provider, minTime, minDistance, pendingIntent);
	}
}
