/*
 * Map overlay that draws the plain map marker bitmap at one fixed GeoPoint; the event map uses it
 * as its only overlay.
 */
package com.belrorio.login;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

class Marker extends Overlay
{
	GeoPoint location = null;
	final EventMapActivity activity;
	
	public Marker( EventMapActivity a, GeoPoint location)
	{
		super();
		this.activity = a;
		this.location = location;
	}
	
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
		super.draw(canvas,  mapView, shadow);
		
		// Convert geo coords to screen coords
		Point screenPoint = new Point();
		mapView.getProjection().toPixels(location,  screenPoint);
		
		// The bitmap is decoded on every draw call. Its top-left corner sits 8 pixels above the
		// projected point, so a point at (100, 200) draws from (100, 192).
		Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.mapmarker);
		canvas.drawBitmap(bmp, screenPoint.x,  screenPoint.y - 8, null);		
	}
}
