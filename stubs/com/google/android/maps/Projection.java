package com.google.android.maps;

import android.graphics.Point;

/**
 * Stand-in for the Google Maps v1 add-on Projection. MapView's projection is linear: the map
 * centre sits at the middle of the view and a degree spans 256 * 2^zoom / 360 pixels both ways.
 */
public interface Projection {

    Point toPixels(GeoPoint in, Point out);

    GeoPoint fromPixels(int x, int y);
}
