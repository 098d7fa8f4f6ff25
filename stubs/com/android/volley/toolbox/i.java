package com.android.volley.toolbox;

/**
 * Stand-in for Volley's HurlStack (obfuscated as toolbox.i).
 */
public class i {
}
