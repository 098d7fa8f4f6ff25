package com.c.a;

import android.widget.ImageView;

/**
 * Stand-in for Picasso's RequestCreator: a(int) placeholder, b(int) error image, a() a display
 * option with nothing to do here, a(Object) tag, a(ImageView) into.
 */
public class RequestCreator {

    private final aj picasso;
    final String path;
    int placeholderResId;
    int errorResId;

    RequestCreator(aj picasso, String path) {
        this.picasso = picasso;
        this.path = path;
    }

    public RequestCreator a(int placeholderResId) {
        this.placeholderResId = placeholderResId;
        return this;
    }

    public RequestCreator b(int errorResId) {
        this.errorResId = errorResId;
        return this;
    }

    public RequestCreator a() {
        return this;
    }

    public RequestCreator a(Object tag) {
        return this;
    }

    public void a(ImageView target) {
        picasso.load(this, target);
    }
}
