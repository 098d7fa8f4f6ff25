package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook Android SDK 3.x AppEventsLogger: logs nothing.
 */
public class AppEventsLogger {

    public static void activateApp(Context context) {
    }
}
