/*
 * Map overlay that passes every touch event to a GestureDetector that uses this overlay as its
 * listener, then forwards each gesture to an optional SimpleOnGestureListener. A long press
 * becomes a user-placed location: it is saved to the activity's customOfferLocDb and added as an
 * item to customSitesOverlay, so the database and the overlay stay in step. With no listener set,
 * gestures are ignored, long presses included.
 */
package com.belrorio.login;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.belrorio.login.utils.Return;
import com.belrorio.login.xml.LocationXmlData;

public class MapGestureDetectorOverlay extends Overlay  implements GestureDetector.OnGestureListener
{
	/**
	 * Built with this overlay as the listener, so the detector's callbacks are the methods below.
	 */
	private final GestureDetector gestureDetector = new GestureDetector(this);
	private GestureDetector.SimpleOnGestureListener onGestureListener;
	final EventMapActivity activity;
	
	public MapGestureDetectorOverlay(EventMapActivity a)
	{
		activity = a;	
	}
	
	public MapGestureDetectorOverlay(EventMapActivity a, GestureDetector.SimpleOnGestureListener listener)
	{
		this(a);
        setOnGestureListener(listener);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev, MapView mapView)
	{

		// The detector's result is returned unchanged; a true result marks the event as handled by
		// this overlay.
		return gestureDetector.onTouchEvent(ev);
	}
	
	@Override
	public boolean onDown(MotionEvent ev)
	{

		// onDown and onFling return the listener's result; onScroll and onSingleTapUp below always
		// return false, whatever the listener returns.
		return onGestureListener != null ? onGestureListener.onDown(ev) : false;
	}

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
    	return onGestureListener != null ? onGestureListener.onFling(e1, e2, velocityX, velocityY) : false;
    }

    @Override
    public void onLongPress(MotionEvent ev)
    {
    	if (onGestureListener != null)
		{
    		int x = (int) ev.getX();
    		int y = (int) ev.getY();
    		// Screen pixels become a GeoPoint through the current projection. Latitude and
    		// longitude are stored as microdegree integers, which is why CustomSitesOverlay casts
    		// them into a GeoPoint without scaling.
    		GeoPoint point = activity.mapView.getProjection().fromPixels(x, y);
    		
    		String lat = "CUSTOM LATITUDE " + Integer.toString(point.getLatitudeE6());
    		String longi = "CUSTOM LONGITUDE " + Integer.toString(point.getLongitudeE6());
			
			// add point to DB
			LocationXmlData loc = new LocationXmlData();
			
			loc.setAddress("");
			loc.setLatitude(point.getLatitudeE6());
			loc.setLongitude(point.getLongitudeE6());
			
			// The create result's data is the new row id; used as the item's snippet, it lets the
			// balloon's delete button remove that row. customSitesOverlay must be set, and the
			// listener's onLongPress runs only after a successful save.
			Return ret = activity.customOfferLocDb.create(loc);
			
			if (ret.getStatus() == true)
			{
				String itemId = ret.getData().toString();			
				activity.customSitesOverlay.addOverlay(new OverlayItem(point, "User Marker", itemId));
				
				onGestureListener.onLongPress(ev);			
			}			
		}
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
    	if (onGestureListener != null)
		{
    		onGestureListener.onScroll(e1, e2, distanceX, distanceY);
		}
    	return false;
    }

    @Override
    public void onShowPress(MotionEvent ev)
    {
    	if (onGestureListener != null)
		{
    		onGestureListener.onShowPress(ev);
		}
    }

    @Override
    public boolean onSingleTapUp(MotionEvent ev)
    {
    	if (onGestureListener != null)
		{
    		onGestureListener.onSingleTapUp(ev);
		}
    	return false;
    }
    
    public boolean isLongpressEnabled()
    {
    	  return gestureDetector.isLongpressEnabled();
    }

    public void setIsLongpressEnabled(boolean isLongpressEnabled)
    {
    	gestureDetector.setIsLongpressEnabled(isLongpressEnabled);
    }

    public GestureDetector.OnGestureListener getOnGestureListener()
    {
    	return onGestureListener;
    }

    public void setOnGestureListener(GestureDetector.SimpleOnGestureListener onGestureListener)
    {
        this.onGestureListener = onGestureListener;
    }
}
