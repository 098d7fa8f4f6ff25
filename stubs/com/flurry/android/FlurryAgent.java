package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry Analytics FlurryAgent: sends nothing.
 */
public final class FlurryAgent {

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void logEvent(String eventId) {
    }
}
