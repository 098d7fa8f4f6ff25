package com.belrorio.login.utils;

import android.location.Location;
import android.location.LocationListener;

/**
 * Interface for getting a location as fast as possible
 *
 */
public interface ILastLocationFinder {
	/**
	 * The return type allows null, so callers check before using the result.
	 */
	Location getLastBestLocation(int minDistance, long minTime);
	void setChangedLocationListener(LocationListener l);
	void cancel();
}
