package com.android.volley;

/**
 * Stand-in for Volley's Response.Listener (obfuscated as x).
 */
public interface x<T> {
    void a(T response);
}
