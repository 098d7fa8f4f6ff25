package com.android.volley;

/**
 * Stand-in for Volley's Response (obfuscated as v): a the result, b its cache entry.
 */
public class v<T> {
    public final T a;
    public final c_2 b;

    private v(T result, c_2 cacheEntry) {
        a = result;
        b = cacheEntry;
    }

    /** Response.success. */
    public static <T> v<T> a(T result, c_2 cacheEntry) {
        return new v<T>(result, cacheEntry);
    }
}
