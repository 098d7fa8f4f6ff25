package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps Android API v2 MarkerOptions.
 */
public final class MarkerOptions {

    /**
     * Real MarkerOptions also offers title, anchor and more.
     */
    LatLng position;
    BitmapDescriptor icon;
    String snippet;

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor bitmapDescriptor) {
        icon = bitmapDescriptor;
        return this;
    }

    public MarkerOptions snippet(String text) {
        snippet = text;
        return this;
    }
}
