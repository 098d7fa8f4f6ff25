package com.android.volley.toolbox;

import com.android.volley.m;
import com.android.volley.p;
import com.android.volley.v;
import com.android.volley.x;

/**
 * Stand-in for Volley's StringRequest (obfuscated as toolbox.w).
 */
public class w extends p<String> {

    public w(int method, String url, x<String> listener, com.android.volley.w errorListener) {
        super(method, url, errorListener);
    }

    public w(String url, x<String> listener, com.android.volley.w errorListener) {
        this(0, url, listener, errorListener);
    }

    @Override
    protected v<String> parseNetworkResponse(m response) {
        return v.a(new String(response.b), null);
    }
}
