package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps v1 add-on MapView: no tiles. It keeps its overlays, centre and
 * zoom, projects linearly (see Projection), draws its overlays, pans on a drag, places children
 * by their MapView.LayoutParams point, and hands touches to its overlays (topmost first): every
 * event to onTouchEvent, then a tap (down and up without a drag) to onTap at the tapped point.
 */
public class MapView extends ViewGroup {

    /**
     * This maximum is fixed, while the real getMaxZoomLevel depends on the imagery at the current
     * centre.
     */
    private static final int MAX_ZOOM = 21;

    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private final Projection projection = new Projection() {
        @Override
        public Point toPixels(GeoPoint in, Point out) {
            if (out == null) {
                out = new Point();
            }
            // Latitude scales exactly like longitude here, while the real projection is Mercator,
            // which stretches latitude away from the equator.
            double scale = pixelsPerDegree(zoom) / 1e6;
            out.x = getWidth() / 2 + (int) Math.round((in.getLongitudeE6() - center.getLongitudeE6()) * scale);
            out.y = getHeight() / 2 - (int) Math.round((in.getLatitudeE6() - center.getLatitudeE6()) * scale);
            return out;
        }

        @Override
        public GeoPoint fromPixels(int x, int y) {
            double scale = 1e6 / pixelsPerDegree(zoom);
            return new GeoPoint(center.getLatitudeE6() - (int) Math.round((y - getHeight() / 2) * scale),
                    center.getLongitudeE6() + (int) Math.round((x - getWidth() / 2) * scale));
        }
    };
    private GeoPoint center = new GeoPoint(0, 0);
    private int zoom = 1;
    private final int touchSlop;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setBackgroundColor(0xFFE8E4DA);
    }

    /**
     * The apiKey is ignored in this stub, while the real MapView needs a valid key to load its
     * tiles.
     */
    public MapView(Context context, String apiKey) {
        this(context, null, 0);
    }

    static double pixelsPerDegree(int zoomLevel) {
        return 256.0 * (1 << zoomLevel) / 360.0;
    }

    void moveTo(GeoPoint newCenter, int newZoom) {
        center = newCenter;
        zoom = Math.max(1, Math.min(MAX_ZOOM, newZoom));
        requestLayout();
        invalidate();
    }

    public MapController getController() {
        return controller;
    }

    public Projection getProjection() {
        return projection;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    /** No zoom controls are shown. */
    public void setBuiltInZoomControls(boolean on) {
    }

    public int getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public int getZoomLevel() {
        return zoom;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
            // Only the non-shadow pass runs, while the real MapView also calls draw with shadow
            // true before it.
            overlay.draw(canvas, this, false);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        List<Overlay> current = new ArrayList<Overlay>(overlays);
        for (int i = current.size() - 1; i >= 0; i--) {
            if (current.get(i).onTouchEvent(event, this)) {
                return true;
            }
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    double scale = 1e6 / pixelsPerDegree(zoom);
                    moveTo(new GeoPoint(center.getLatitudeE6() + (int) Math.round((y - lastY) * scale),
                            center.getLongitudeE6() - (int) Math.round((x - lastX) * scale)), zoom);
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    GeoPoint point = projection.fromPixels((int) x, (int) y);
                    for (int i = current.size() - 1; i >= 0; i--) {
                        if (current.get(i).onTap(point, this)) {
                            break;
                        }
                    }
                }
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            int left = 0;
            int top = 0;
            if (child.getLayoutParams() instanceof LayoutParams) {
                LayoutParams params = (LayoutParams) child.getLayoutParams();
                Point at = projection.toPixels(params.point, null);
                left = at.x + params.x;
                top = at.y + params.y;
                int horizontal = params.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
                int vertical = params.alignment & Gravity.VERTICAL_GRAVITY_MASK;
                if (horizontal == Gravity.CENTER_HORIZONTAL) {
                    left -= width / 2;
                } else if (horizontal == Gravity.RIGHT) {
                    left -= width;
                }
                if (vertical == Gravity.CENTER_VERTICAL) {
                    top -= height / 2;
                } else if (vertical == Gravity.BOTTOM) {
                    top -= height;
                }
            }
            child.layout(left, top, left + width, top + height);
        }
    }

    /**
     * Places a child view: its alignment point sits at the pixel of point, moved by x and y.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        public final GeoPoint point;
        public final int x;
        public final int y;
        public final int alignment;

        public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
            super(width, height);
            this.point = point;
            this.x = x;
            this.y = y;
            this.alignment = alignment;
        }
    }
}
