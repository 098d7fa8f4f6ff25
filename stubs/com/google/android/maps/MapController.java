package com.google.android.maps;

/**
 * Stand-in for the Google Maps v1 add-on MapController: moves its MapView's centre and zoom at
 * once (no animation).
 */
public final class MapController {

    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void animateTo(GeoPoint point) {
        mapView.moveTo(point, mapView.getZoomLevel());
    }

    public int setZoom(int zoomLevel) {
        mapView.moveTo(mapView.getMapCenter(), zoomLevel);
        return mapView.getZoomLevel();
    }

    /** The highest zoom at which both spans fit in the view. */
    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        int zoom = mapView.getMaxZoomLevel();
        while (zoom > 1 && (lonSpanE6 / 1e6 * MapView.pixelsPerDegree(zoom) > mapView.getWidth()
                || latSpanE6 / 1e6 * MapView.pixelsPerDegree(zoom) > mapView.getHeight())) {
            zoom--;
        }
        mapView.moveTo(mapView.getMapCenter(), zoom);
    }
}
