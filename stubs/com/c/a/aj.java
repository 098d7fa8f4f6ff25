/*
 * In this stub, unlike Picasso, each request fetches again because there is no cache, and only
 * paths that java.net.URL opens load; any failure shows the error image or nothing.
 */
package com.c.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for Picasso (obfuscated as aj), a small working replacement: a(Context) is with,
 * a(String) is load and gives a RequestCreator. The image is fetched off the main thread
 * (HttpURLConnection + BitmapFactory) and set on the main thread; only the last request made for
 * an ImageView is shown there.
 */
public class aj {

    private static aj singleton;

    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<ImageView, RequestCreator> latest = new WeakHashMap<ImageView, RequestCreator>();

    private aj() {
    }

    /** with */
    public static synchronized aj a(Context context) {
        if (singleton == null) {
            singleton = new aj();
        }
        return singleton;
    }

    /** load */
    public RequestCreator a(String path) {
        return new RequestCreator(this, path);
    }

    void load(final RequestCreator request, final ImageView target) {
        latest.put(target, request);
        if (request.placeholderResId != 0) {
            target.setImageResource(request.placeholderResId);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(request.path);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (latest.get(target) != request) {
                            return;
                        }
                        latest.remove(target);
                        if (bitmap != null) {
                            target.setImageBitmap(bitmap);
                        } else if (request.errorResId != 0) {
                            target.setImageResource(request.errorResId);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap fetch(String path) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
            try {
                InputStream in = connection.getInputStream();
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
