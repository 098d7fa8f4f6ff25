/*
 * Makes Volley string requests cache every response on a fixed schedule instead of following the
 * server's caching headers. parseNetworkResponse decodes the body with the charset the headers
 * name, then attaches a cache entry built by parseIgnoreCacheHeaders. That entry keeps the body,
 * the ETag, the server Date and all headers, but sets its own soft and hard expiry from the
 * current time.
 */
package com.belrorio.login.utils;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class CachingStringRequest extends StringRequest {
    public CachingStringRequest(int method, String url,
                                Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public CachingStringRequest(String url, Response.Listener<String> listener,
                                Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    /**
     * Builds the cache entry from the current clock rather than from Cache-Control or Expires.
     * Example: with now = 1,000,000 ms, softTtl is 1,180,000 and ttl is 87,400,000.
     */
    static public Cache.Entry parseIgnoreCacheHeaders(NetworkResponse response) {
        long now = System.currentTimeMillis();

        Map<String, String> headers = response.headers;

        // Stays 0 when the response has no Date header.
        long serverDate = 0;
        String serverEtag = null;
        String headerValue;

        headerValue = headers.get("Date");
        if (headerValue != null) {
            serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
        }

        // Kept so Volley can revalidate with the server's ETag once the entry goes stale.
        serverEtag = headers.get("ETag");

        final long cacheHitButRefreshed = 3 * 60 * 1000; // in 3 minutes cache will be hit, but also refreshed on background
        final long cacheExpired = 24 * 60 * 60 * 1000; // in 24 hours this cache entry expires completely
        final long softExpire = now + cacheHitButRefreshed;
        final long ttl = now + cacheExpired;

        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = serverEtag;
        entry.softTtl = softExpire;
        entry.ttl = ttl;
        entry.serverDate = serverDate;
        entry.responseHeaders = headers;

        String logST = "logging the cache returned here ====> " + entry;
        return entry;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;

        try {
            // If the named charset is unsupported, the body is decoded with the platform default
            // charset instead.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, parseIgnoreCacheHeaders(response));
    }

}
