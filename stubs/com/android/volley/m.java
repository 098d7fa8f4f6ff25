package com.android.volley;

import java.util.Map;

/**
 * Stand-in for Volley's NetworkResponse (obfuscated as m): b the body, c the headers.
 */
public class m {
    public final byte[] b;
    public final Map<String, String> c;

    public m(byte[] data, Map<String, String> headers) {
        b = data;
        c = headers;
    }
}
