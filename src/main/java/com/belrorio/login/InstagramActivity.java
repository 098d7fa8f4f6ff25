package com.belrorio.login;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

import com.b.a.b.ImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds only the image loader's listener that utils.PhotoListAdapter uses; no screen of this name
 * exists.
 */
public class InstagramActivity {

	/**
	 * Fades an image in the first time its URI is shown; later displays of the same URI appear at
	 * once.
	 */
	public static class AnimateFirstDisplayListener implements ImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null && !displayedImages.contains(imageUri)) {
				AlphaAnimation fadeImage = new AlphaAnimation(0, 1);
				fadeImage.setDuration(500);
				fadeImage.setInterpolator(new DecelerateInterpolator());
				view.startAnimation(fadeImage);
				displayedImages.add(imageUri);
			}
		}
	}
}
