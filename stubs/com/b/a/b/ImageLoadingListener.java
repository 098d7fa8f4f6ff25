package com.b.a.b;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Stand-in for Universal Image Loader's ImageLoadingListener: the loader (f_2) calls
 * onLoadingComplete on the main thread once the image is in the view.
 */
public interface ImageLoadingListener {
    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);
}
