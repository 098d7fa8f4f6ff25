package com.google.android.gms.common;

/**
 * Stand-in for Google Play services ConnectionResult.
 */
public final class ConnectionResult {

    public static final int SUCCESS = 0;

    public boolean hasResolution() {
        return false;
    }
}
