package com.google.android.maps;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the Google Maps v1 add-on OverlayItem.
 */
public class OverlayItem {

    private final GeoPoint point;
    private final String title;
    private final String snippet;
    /**
     * There is no public getter, unlike the real class's getMarker(int stateBitset).
     */
    Drawable marker;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
    }
}
