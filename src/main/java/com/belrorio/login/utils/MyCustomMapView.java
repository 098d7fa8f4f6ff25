/*
 * Adds two callbacks to the map view: a zoom listener given the old and new zoom level, and a
 * long-press listener given the map point under the finger. Zoom changes are found by reading the
 * level after each draw. Each touch event first passes through handleLongpress, which arms a timer
 * when the finger goes down and cancels it on lift, on a pan or on a second finger. The event then
 * goes on to the map unchanged.
 */
package com.belrorio.login.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.Timer;
import java.util.TimerTask;

public class MyCustomMapView extends MapView {
	private Timer longpressTimer = new Timer();
	static final int LONGPRESS_THRESHOLD = 500;
	private GeoPoint lastMapCenter;
	OnLongpressListener longpressListener;

	OnZoomListener onZoomListener;
	public interface OnZoomListener {
		void onZoomChanged(MapView view, int oldZoom, int newZoom);
	}
	public void setOnZoomListener(OnZoomListener onZoomListener) {
		this.onZoomListener = onZoomListener;
	}

	/**
	 * -1 means nothing has been drawn yet, so the first draw only records the level and does not
	 * notify.
	 */
	int oldZoomLevel=-1;

	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int currentZoomLevel = getZoomLevel();
		// Example: 10 is stored, the user zooms in, the next draw reads 11, the listener gets (10,
		// 11) and 11 is stored.
		if(currentZoomLevel != oldZoomLevel) {
			if(oldZoomLevel != -1 && onZoomListener != null) {
				onZoomListener.onZoomChanged(this, oldZoomLevel, currentZoomLevel);
			}
			oldZoomLevel = getZoomLevel();
		}
	}

	public interface OnLongpressListener {
		void onLongpress(MapView view, GeoPoint longpressLocation);
	}

	public void setOnLongpressListener(OnLongpressListener listener) {
		longpressListener = listener;
	}

	public MyCustomMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyCustomMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyCustomMapView(Context context, String apiKey) {
		super(context, apiKey);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		handleLongpress(event);
		return super.onTouchEvent(event);
	}

	private void handleLongpress(final MotionEvent event) {

		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			// A cancelled Timer cannot be reused, so a new one is needed
			longpressTimer = new Timer();
			// The event is recycled once dispatched, so the ACTION_DOWN position is kept now. The
			// task runs on the Timer's own thread and posts the conversion to a map point, and the
			// listener, to the UI thread.
			final int x = (int) event.getX(), y = (int) event.getY();
			longpressTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					post(new Runnable() {
						public void run() {
							GeoPoint longpressedPoint = 
								getProjection().fromPixels(x, y);
							longpressListener.onLongpress(MyCustomMapView.this, longpressedPoint);
						}
					});
				}
			}, LONGPRESS_THRESHOLD);

			lastMapCenter = getMapCenter();
		}

		if(event.getAction() == MotionEvent.ACTION_MOVE) {
			// Only a change of map centre cancels, so a finger that moves without panning the map
			// still fires the long press.
			if(!getMapCenter().equals(lastMapCenter)) {
				longpressTimer.cancel();
			}
			lastMapCenter = getMapCenter();
		}

		if(event.getAction() == MotionEvent.ACTION_UP) {
			longpressTimer.cancel();
		}

		// Checked on every action, so a second finger cancels the pending press.
		if(event.getPointerCount() > 1) {
			longpressTimer.cancel();
		}
	}

}
