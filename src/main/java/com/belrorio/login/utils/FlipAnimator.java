package com.belrorio.login.utils;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

/**
 * Turns the animated layout a half turn about its vertical centre line, swapping from one image
 * view to the other half-way: from ends GONE and to VISIBLE, so callers can tell by visibility
 * which view is showing.
 */
public class FlipAnimator extends Animation {

	private final ImageView fromView;
	private final ImageView toView;
	private float centerX;
	private float centerY;
	private Camera camera;
	private boolean swapped = false;

	public FlipAnimator(ImageView fromView, ImageView toView, int centerX, int centerY) {
		this.fromView = fromView;
		this.toView = toView;
		this.centerX = centerX;
		this.centerY = centerY;
		setDuration(500);
		setFillAfter(false);
		setInterpolator(new AccelerateDecelerateInterpolator());
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// A view that has been GONE since start-up was never laid out, so its centre reads (0, 0);
		// the animated layout's own centre is used then.
		if (centerX == 0 && centerY == 0) {
			centerX = width / 2f;
			centerY = height / 2f;
		}
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float degrees = 180f * interpolatedTime;

		// Past half-way the new view shows, turned on by a further half turn so it does not
		// appear mirrored. The last frame (time 1) always lands here, so the swap is never missed.
		if (interpolatedTime >= 0.5f) {
			degrees -= 180f;
			if (!swapped) {
				fromView.setVisibility(View.GONE);
				toView.setVisibility(View.VISIBLE);
				swapped = true;
			}
		}

		Matrix matrix = t.getMatrix();
		camera.save();
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
