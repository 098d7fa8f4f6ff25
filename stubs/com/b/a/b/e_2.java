package com.b.a.b;

/**
 * Stand-in for Universal Image Loader's DisplayImageOptions.Builder (obfuscated as e_2): a(int)
 * image while loading, b(int) image for an empty URI, c(int) image on failure; a(), b(), d() are
 * caching and reset flags with nothing to do here; e() builds.
 */
public final class e_2 {
    private int imageOnLoading;
    private int imageForEmptyUri;
    private int imageOnFail;

    public e_2 a(int imageRes) {
        imageOnLoading = imageRes;
        return this;
    }

    public e_2 b(int imageRes) {
        imageForEmptyUri = imageRes;
        return this;
    }

    public e_2 c(int imageRes) {
        imageOnFail = imageRes;
        return this;
    }

    public e_2 a() {
        return this;
    }

    public e_2 b() {
        return this;
    }

    public e_2 d() {
        return this;
    }

    public d_2 e() {
        return new d_2(imageOnLoading, imageForEmptyUri, imageOnFail);
    }
}
