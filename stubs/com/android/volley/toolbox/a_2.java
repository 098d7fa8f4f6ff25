package com.android.volley.toolbox;

/**
 * Stand-in for Volley's BasicNetwork (obfuscated as toolbox.a_2).
 */
public class a_2 {
    public a_2(i httpStack) {
    }
}
