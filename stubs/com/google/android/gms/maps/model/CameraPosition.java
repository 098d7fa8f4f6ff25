package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps Android API v2 CameraPosition.
 */
public final class CameraPosition {

    /**
     * Holds only target and zoom; the real class also carries tilt and bearing.
     */
    public final LatLng target;
    public final float zoom;

    CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static final class Builder {
        private LatLng target;
        private float zoom;

        public Builder target(LatLng location) {
            target = location;
            return this;
        }

        public Builder zoom(float level) {
            zoom = level;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom);
        }
    }
}
