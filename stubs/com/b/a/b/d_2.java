package com.b.a.b;

/**
 * Stand-in for Universal Image Loader's DisplayImageOptions (obfuscated as d_2): the images shown
 * while loading, for an empty URI and on failure (0 = none).
 */
public final class d_2 {
    final int imageOnLoading;
    final int imageForEmptyUri;
    final int imageOnFail;

    d_2(int imageOnLoading, int imageForEmptyUri, int imageOnFail) {
        this.imageOnLoading = imageOnLoading;
        this.imageForEmptyUri = imageForEmptyUri;
        this.imageOnFail = imageOnFail;
    }
}
