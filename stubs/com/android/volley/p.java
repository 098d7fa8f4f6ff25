package com.android.volley;

/**
 * Stand-in for Volley's Request (obfuscated as p): its URL and tag.
 */
public abstract class p<T> {
    private final String url;
    private Object tag;

    public p(int method, String url, w errorListener) {
        this.url = url;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public String getUrl() {
        return url;
    }

    protected abstract v<T> parseNetworkResponse(m response);
}
