package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps Android API v2 Marker: a marker the GoogleMap stand-in keeps.
 */
public final class Marker {

    private final LatLng position;
    private final String snippet;

    /** Made by GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        position = options.position;
        snippet = options.snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getSnippet() {
        return snippet;
    }
}
