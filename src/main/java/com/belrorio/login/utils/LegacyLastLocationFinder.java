package com.belrorio.login.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Finds the last known location from all providers. When the best one is older than asked for,
 * a single fresh fix is requested and handed to the changed-location listener.
 */
public class LegacyLastLocationFinder implements ILastLocationFinder {

	private LocationManager locationManager;
	private Criteria criteria;
	private LocationListener locationListener;

	private final LocationListener singleUpdateListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			if (locationListener != null && location != null)
				locationListener.onLocationChanged(location);
			locationManager.removeUpdates(singleUpdateListener);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	public LegacyLastLocationFinder(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
	}

	/**
	 * Returns the most accurate fix no older than minTime ms, else the newest one; null when no
	 * provider knows a location. minDistance is not used.
	 */
	public Location getLastBestLocation(int minDistance, long minTime) {
		Location bestResult = null;
		float bestAccuracy = Float.MAX_VALUE;
		long bestTime = Long.MIN_VALUE;
		long oldest = System.currentTimeMillis() - minTime;

		for (String provider : locationManager.getAllProviders()) {
			Location location;
			try {
				location = locationManager.getLastKnownLocation(provider);
			} catch (SecurityException e) {
				continue;
			}
			if (location == null)
				continue;
			float accuracy = location.getAccuracy();
			long time = location.getTime();
			if (time > oldest && accuracy < bestAccuracy) {
				bestResult = location;
				bestAccuracy = accuracy;
				bestTime = time;
			} else if (time < oldest && bestAccuracy == Float.MAX_VALUE && time > bestTime) {
				bestResult = location;
				bestTime = time;
			}
		}

		// Too old: ask once for a fresh fix, which goes to the listener.
		if (locationListener != null && (bestTime < oldest || bestAccuracy == Float.MAX_VALUE)) {
			String provider = locationManager.getBestProvider(criteria, true);
			if (provider != null) {
				try {
					locationManager.requestLocationUpdates(provider, 0, 0, singleUpdateListener,
							Looper.getMainLooper());
				} catch (SecurityException e) {
					// no permission: only the last known fix is given
				}
			}
		}

		return bestResult;
	}

	public void setChangedLocationListener(LocationListener l) {
		locationListener = l;
	}

	public void cancel() {
		locationManager.removeUpdates(singleUpdateListener);
	}
}
