package com.belrorio.login.utils;

import com.android.volley.c_2;
import com.android.volley.m;
import com.android.volley.toolbox.g;
import com.android.volley.toolbox.w;
import com.android.volley.v;
import com.android.volley.x;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * String request whose responses get fixed cache times, whatever caching headers the server sends.
 */
public class CachingStringRequest extends w {
    public CachingStringRequest(int method, String url,
                                x<String> listener, com.android.volley.w errorListener) {
        super(method, url, listener, errorListener);
    }

    public CachingStringRequest(String url, x<String> listener,
                                com.android.volley.w errorListener) {
        super(url, listener, errorListener);
    }

    /**
     * Only Date and ETag are taken from the headers. Both expiry times are set from the local
     * clock.
     */
    static public c_2 parseIgnoreCacheHeaders(m response) {
        long now = System.currentTimeMillis();

        Map<String, String> headers = response.c;

        long serverDate = 0;
        String serverEtag = null;
        String headerValue;

        headerValue = headers.get("Date");
        if (headerValue != null) {
            serverDate = g.a(headerValue);
        }

        serverEtag = headers.get("ETag");

        // 3 * 60 * 1000 = 180,000 ms and 24 * 60 * 60 * 1000 = 86,400,000 ms. Both products fit in
        // int before widening to long.
        final long cacheHitButRefreshed = 3 * 60 * 1000; // in 3 minutes cache will be hit, but also refreshed on background
        final long cacheExpired = 24 * 60 * 60 * 1000; // in 24 hours this cache entry expires completely
        final long softExpire = now + cacheHitButRefreshed;
        final long ttl = now + cacheExpired;

        c_2 entry = new c_2();
        entry.a = response.b;
        entry.b = serverEtag;
        entry.e = softExpire;
        entry.d = ttl;
        entry.c = serverDate;
        entry.f = headers;

        String logST = "logging the cache returned here ====> " + entry;
        return entry;
    }

    @Override
    protected v<String> parseNetworkResponse(m response) {
        String parsed;

        try {
            // The bytes are decoded with the charset name taken from the headers. If that name is
            // not supported, the platform default charset is used.
            parsed = new String(response.b, g.a(response.c));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.b);
        }
        return v.a(parsed, parseIgnoreCacheHeaders(response));
    }

}
