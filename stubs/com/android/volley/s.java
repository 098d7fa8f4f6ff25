package com.android.volley;

import com.android.volley.toolbox.a_2;
import com.android.volley.toolbox.d_2;

/**
 * Stand-in for Volley's RequestQueue (obfuscated as s): a() start, a(p) add, a(Object) cancel all
 * with that tag. It sends nothing; nothing in the app adds a request.
 */
public class s {

    public s(d_2 cache, a_2 network, byte threadPoolSize) {
    }

    public void a() {
    }

    public <T> p<T> a(p<T> request) {
        return request;
    }

    public void a(Object tag) {
    }
}
