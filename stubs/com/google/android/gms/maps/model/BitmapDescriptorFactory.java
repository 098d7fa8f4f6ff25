package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps Android API v2 BitmapDescriptorFactory.
 */
public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
