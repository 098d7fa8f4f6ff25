package com.belrorio.login.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Looks up one location fix from GPS or the network. The first fix wins; if none arrives within
 * the timeout, the newer of the last known GPS and network fixes is reported instead, which may
 * be null. The result is reported once, on the main thread, unless cancelTimer stops the lookup
 * first.
 */
public class MyLocation {

	private static final long TIMEOUT = 20000;

	private LocationManager lm;
	private LocationResult locationResult;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile boolean done = false;

	private final LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			report(location);
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	private final Runnable getLastLocation = new Runnable() {
		public void run() {
			report(lastKnownLocation());
		}
	};

	/**
	 * Returns false when neither GPS nor the network can give a fix now; the last known fix is
	 * then reported at once.
	 */
	public boolean getLocation(Context context, LocationResult result) {
		locationResult = result;
		done = false;
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		boolean requested = request(LocationManager.GPS_PROVIDER);
		requested |= request(LocationManager.NETWORK_PROVIDER);

		if (requested)
			handler.postDelayed(getLastLocation, TIMEOUT);
		else
			handler.post(getLastLocation);
		return requested;
	}

	/**
	 * Stops the lookup; nothing is reported after this.
	 */
	public void cancelTimer() {
		finish();
	}

	private boolean request(String provider) {
		try {
			if (!lm.isProviderEnabled(provider))
				return false;
			lm.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
			return true;
		} catch (Exception e) {
			// no such provider, or no permission
			return false;
		}
	}

	private Location lastKnownLocation() {
		Location gps = null;
		Location net = null;
		try {
			gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
		}
		try {
			net = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
		}
		if (gps == null)
			return net;
		if (net == null)
			return gps;
		return gps.getTime() > net.getTime() ? gps : net;
	}

	/**
	 * Runs on the main thread only, so the result goes out at most once.
	 */
	private void report(Location location) {
		if (done)
			return;
		finish();
		locationResult.gotLocation(location);
	}

	private void finish() {
		done = true;
		handler.removeCallbacks(getLastLocation);
		try {
			lm.removeUpdates(locationListener);
		} catch (Exception e) {
		}
	}

	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}
}
