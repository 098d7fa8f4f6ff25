package com.android.volley;

/**
 * Stand-in for Volley's Response.ErrorListener (obfuscated as w).
 */
public interface w {
    void a(Exception error);
}
