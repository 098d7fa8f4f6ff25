package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps v1 add-on ItemizedOverlay: draws each item's marker (its own or the
 * default) at the item's point, and hands a tap that lands on a marker to onTap(index), the
 * topmost item first. A marker with no size counts as a 24dp square standing on its point.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    private final Drawable defaultMarker;
    private final List<Item> items = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    protected static Drawable boundCenterBottom(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        drawable.setBounds(-width / 2, -height, width - width / 2, 0);
        return drawable;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /** Reads the items back from createItem; call it whenever they change. */
    protected final void populate() {
        items.clear();
        for (int i = 0; i < size(); i++) {
            items.add(createItem(i));
        }
    }

    public final Item getItem(int position) {
        return items.get(position);
    }

    /** No item is ever shown focused, so there is nothing to move. */
    protected void setLastFocusedIndex(int lastFocusedIndex) {
    }

    protected boolean onTap(int index) {
        return false;
    }

    @Override
    public boolean onTap(GeoPoint point, MapView mapView) {
        Projection projection = mapView.getProjection();
        Point tap = projection.toPixels(point, null);
        for (int i = items.size() - 1; i >= 0; i--) {
            Item item = items.get(i);
            Point at = projection.toPixels(item.getPoint(), null);
            Rect bounds = markerBounds(item, mapView);
            int x = tap.x - at.x;
            int y = tap.y - at.y;
            if (x >= bounds.left && x <= bounds.right && y >= bounds.top && y <= bounds.bottom) {
                return onTap(i);
            }
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow) {
            return;
        }
        for (Item item : items) {
            markerBounds(item, mapView);
            Point at = mapView.getProjection().toPixels(item.getPoint(), null);
            canvas.save();
            canvas.translate(at.x, at.y);
            marker(item).draw(canvas);
            canvas.restore();
        }
    }

    private Drawable marker(Item item) {
        return item.marker != null ? item.marker : defaultMarker;
    }

    private Rect markerBounds(Item item, MapView mapView) {
        Drawable marker = marker(item);
        if (marker.getBounds().isEmpty()) {
            int side = (int) (24 * mapView.getResources().getDisplayMetrics().density);
            marker.setBounds(-side / 2, -side, side - side / 2, 0);
        }
        return marker.getBounds();
    }
}
