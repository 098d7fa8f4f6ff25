/*
 * Receives the MyLocation result for DashboardActivity3: it always marks locationFound, and only
 * for a non-null location copies the coordinates into the activity and sets the session's current
 * location.
 */
package com.belrorio.login;

import android.location.Location;

import com.belrorio.login.pokitapiinterface.Session;
import com.belrorio.login.utils.MyLocation;

class LocationResultListener extends MyLocation.LocationResult {
    final DashboardActivity3 dashboard;
    LocationResultListener(DashboardActivity3 dashboard){
        this.dashboard = dashboard;
    }

    @Override
    public void gotLocation(Location location) {
        this.dashboard.locationFound = true;
        if (location != null) {
            this.dashboard.phone_latitude = location.getLatitude();
            this.dashboard.phone_longitude = location.getLongitude();
            Session.setCurrentLocation(location);
        }
    }
}
