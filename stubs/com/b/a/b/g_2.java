package com.b.a.b;

/**
 * Stand-in for Universal Image Loader's ImageLoaderConfiguration (obfuscated as g_2): the default
 * display options.
 */
public final class g_2 {
    final d_2 defaultOptions;

    g_2(d_2 defaultOptions) {
        this.defaultOptions = defaultOptions;
    }
}
