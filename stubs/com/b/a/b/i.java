package com.b.a.b;

import android.content.Context;

/**
 * Stand-in for Universal Image Loader's ImageLoaderConfiguration.Builder (obfuscated as i): a()
 * a flag with nothing to do here, a(d_2) default display options, b() builds.
 */
public final class i {
    private d_2 defaultOptions = new e_2().e();

    public i(Context context) {
    }

    public i a() {
        return this;
    }

    public i a(d_2 options) {
        defaultOptions = options;
        return this;
    }

    public g_2 b() {
        return new g_2(defaultOptions);
    }
}
