/*
 * Itemized map overlay for locations the user placed by long press, loaded from the activity's
 * customOfferLocDb when it is built. Each item's snippet holds its database id as text. A tap
 * opens a balloon: its delete button removes the database row, the balloon and the item together,
 * and its cancel button removes only the balloon. Each change to the item list is followed by
 * populate() so the base class sees the new contents through createItem and size.
 */
package com.belrorio.login;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;
import com.belrorio.login.utils.Return;
import com.belrorio.login.xml.LocationXmlData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class CustomSitesOverlay extends ItemizedOverlay< OverlayItem >
{
	final EventMapActivity activity;
	private final List< OverlayItem > items = new ArrayList< OverlayItem >();
	/**
	 * Kept so the balloon can be lifted by the marker's height when it is placed.
	 */
	private final Drawable marker_;
	
	public CustomSitesOverlay(EventMapActivity a, Drawable defaultMarker)
	{
		super(defaultMarker);
		
		activity = a;
		marker_ = defaultMarker;
		// Anchors the default marker's bottom centre on each point, so the marker's tip sits on
		// the location and the balloon offset below lines up with its top.
		boundCenterBottom(defaultMarker);
		
		// A null or false result leaves the overlay with no items, but populate still runs so the
		// base class starts from an empty list.
		Return ret = activity.customOfferLocDb.getAll();
		
		if (ret != null)
		{
			if (ret.getStatus() == true)
			{				
				List l = (List) ret.getData();
				Iterator i = l.iterator();
				
				while (i.hasNext())
				{
					LocationXmlData loc = (LocationXmlData) i.next();
					
					float latitude = loc.getLatitude();
					float longitude = loc.getLongitude();
					String address = loc.getAddress();
					int id = loc.getId();
					
					// Coordinates are stored in microdegrees (MapGestureDetectorOverlay saves
					// getLatitudeE6 values), so they are cast to int rather than multiplied by a
					// million; the snippet carries the row id for deletion.
					items.add(new OverlayItem(new GeoPoint( (int) (latitude), (int) (longitude)), "User Marker", Integer.toString(id) ));
				}			
			}
		}
		
		populate();
	}

	@Override
	protected boolean onTap(int i)
	{
		final OverlayItem item = items.get(i);
		final String snippet = items.get(i).getSnippet();
		
		// Inflated with mapView as the parent only for layout parameters and left unattached;
		// addView at the end of this method puts it on the map.
		final LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.balloon_layout, activity.mapView, false);
		
		Button btn = (Button) layout.findViewById(R.id.btnLocationDelete);
		btn.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{		
				// The snippet is the row id as text, parsed back so the database delete removes
				// the matching row before the item itself is dropped.
				activity.customOfferLocDb.deleteLocation(Integer.parseInt(snippet));
							
				activity.mapView.removeView(layout);
				removeOverlay(item);
				activity.mapView.postInvalidate();
			}	
		});
		
		btn = (Button) layout.findViewById(R.id.btnCancel);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				activity.mapView.removeView(layout);
			}
		});
		
		GeoPoint point = items.get(i).getPoint();
		Projection projection = activity.mapView.getProjection();
		Point scPoint=new Point();
		projection.toPixels(point, scPoint); 
		// The point goes to screen pixels and back through the current projection, giving the geo
		// position the balloon is pinned to.
		GeoPoint center = projection.fromPixels(scPoint.x, scPoint.y);
		// With BOTTOM_CENTER alignment, the balloon's bottom edge sits this many pixels above the
		// point: a 40 px tall marker puts it 40 px up, just over the top of the marker.
		int yOffset = 0 - marker_.getIntrinsicHeight();
		
		MapView.LayoutParams params = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, center, 0, yOffset, MapView.LayoutParams.BOTTOM_CENTER);
		
		layout.setLayoutParams(params);
		
		activity.mapView.addView(layout);
					
		// Returning true marks the tap as handled by this overlay.
		return true;
	}

	@Override
	protected OverlayItem createItem(int i)
	{
		return(items.get(i));
	}
	
	@Override
	public int size()
	{
		return(items.size());
	}
	
	public void addOverlay(OverlayItem overlay)
	{
		items.add(overlay);
		populate();
	}
	
	public void removeOverlay(OverlayItem overlay)
	{
		items.remove(overlay);
		// The focused index is reset before populate so the base class does not keep a focus
		// position that the removal has shifted or left past the end of the list.
		setLastFocusedIndex(-1);
		populate();
	}

}
