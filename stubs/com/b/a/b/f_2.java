package com.b.a.b;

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
 * Stand-in for Universal Image Loader's ImageLoader (obfuscated as f_2), a small working
 * replacement: a() getInstance, a(g_2) init, a(String, ImageView, ImageLoadingListener)
 * displayImage. The image is fetched off the main thread (HttpURLConnection + BitmapFactory) and
 * set on the main thread; only the last URI asked for an ImageView is shown there, so recycled
 * list rows get their own image.
 */
public final class f_2 {

    private static f_2 instance;

    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<ImageView, String> latest = new WeakHashMap<ImageView, String>();
    private d_2 options;

    private f_2() {
    }

    public static synchronized f_2 a() {
        if (instance == null) {
            instance = new f_2();
        }
        return instance;
    }

    /** init: the first configuration stays. */
    public synchronized void a(g_2 configuration) {
        if (options == null) {
            options = configuration.defaultOptions;
        }
    }

    public void a(final String uri, final ImageView imageView, final ImageLoadingListener listener) {
        final d_2 display = options;
        latest.put(imageView, uri == null ? "" : uri);
        if (uri == null || uri.length() == 0) {
            imageView.setImageResource(display.imageForEmptyUri);
            return;
        }
        imageView.setImageResource(display.imageOnLoading);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(uri);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!uri.equals(latest.get(imageView))) {
                            return;
                        }
                        if (bitmap == null) {
                            imageView.setImageResource(display.imageOnFail);
                            return;
                        }
                        imageView.setImageBitmap(bitmap);
                        if (listener != null) {
                            listener.onLoadingComplete(uri, imageView, bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap fetch(String uri) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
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
