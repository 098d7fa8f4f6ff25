package com.android.volley;

import java.util.Map;

/**
 * Stand-in for Volley's Cache.Entry (obfuscated as c_2): a data, b etag, c server date, d ttl,
 * e soft ttl, f headers.
 */
public class c_2 {
    public byte[] a;
    public String b;
    public long c;
    public long d;
    public long e;
    public Map<String, String> f;
}
