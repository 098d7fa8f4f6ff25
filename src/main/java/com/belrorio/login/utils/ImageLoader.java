package com.belrorio.login.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the image at a URL in an ImageView. Images are fetched on background threads and kept in
 * a memory cache shared by all loaders and in a file cache under the app's cache directory; the
 * bitmap is set on the main thread.
 */
public class ImageLoader {

	private static final LruCache<String, Bitmap> memoryCache =
			new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
				@Override
				protected int sizeOf(String url, Bitmap bitmap) {
					return bitmap.getRowBytes() * bitmap.getHeight();
				}
			};

	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	/**
	 * The file cache directory of the last loader made; null until one is made.
	 */
	private static File fileCache;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		fileCache = new File(context.getCacheDir(), "images");
		fileCache.mkdirs();
	}

	/**
	 * An image that cannot be fetched or decoded leaves the view as it is.
	 */
	public void DisplayImage(final String url, final ImageView imageView) {
		if (url == null)
			return;
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		final File cacheDir = fileCache;
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = getBitmap(cacheDir, url);
				if (bitmap == null)
					return;
				memoryCache.put(url, bitmap);
				handler.post(new Runnable() {
					public void run() {
						imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	private static Bitmap getBitmap(File cacheDir, String url) {
		File file = new File(cacheDir, String.valueOf(url.hashCode()));
		if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null)
				return bitmap;
		}
		// Downloaded to a file of its own first, so two loads of one URL never mix their bytes.
		File temp = null;
		try {
			temp = File.createTempFile("img", ".part", cacheDir);
			URLConnection connection = new URL(url).openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1)
					out.write(buffer, 0, n);
			} finally {
				out.close();
				in.close();
			}
			Bitmap bitmap = BitmapFactory.decodeFile(temp.getPath());
			if (bitmap != null)
				temp.renameTo(file);
			return bitmap;
		} catch (IOException e) {
			return null;
		} finally {
			if (temp != null)
				temp.delete();
		}
	}

	public static File getFileCache() {
		return fileCache;
	}

	/**
	 * Deletes every image file cached so far.
	 */
	public static void clearOldFileCache() {
		File[] files = fileCache.listFiles();
		if (files == null)
			return;
		for (File file : files)
			file.delete();
	}
}
