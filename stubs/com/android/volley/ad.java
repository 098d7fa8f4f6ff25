package com.android.volley;

import android.util.Log;

/**
 * Stand-in for Volley's VolleyLog (obfuscated as ad): b is the debug log.
 */
public class ad {
    public static void b(String format, Object... args) {
        Log.d("Volley", String.format(format, args));
    }
}
