package com.android.volley.toolbox;

import java.io.File;

/**
 * Stand-in for Volley's DiskBasedCache (obfuscated as toolbox.d_2): names its folder only.
 */
public class d_2 {
    public d_2(File rootDirectory) {
    }
}
