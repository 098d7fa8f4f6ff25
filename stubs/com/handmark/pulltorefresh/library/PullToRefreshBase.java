package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for Android-PullToRefresh's PullToRefreshBase (a small working replacement): a vertical
 * LinearLayout holding a header line and the refreshable view. A downward drag that starts while
 * the view is at its top and goes past a threshold calls the OnRefreshListener; o() (the
 * library's onRefreshComplete) ends the refresh. setRefreshing() starts one as a pull would.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Drag distance is halved, as the library's friction does. */
    private static final float FRICTION = 2.0f;

    private final T refreshableView;
    private final TextView header;
    private final int touchSlop;
    private final int threshold;
    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;
    private boolean pulling;
    private float downY;

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (64 * context.getResources().getDisplayMetrics().density);

        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        header.setPadding(padding, padding, padding, padding);
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        refreshableView = createRefreshableView(context);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    protected abstract T createRefreshableView(Context context);

    /** True when the refreshable view shows its very top, so a pull may start. */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    /** Starts a refresh as a completed pull does: shows "Loading..." and calls the listener. */
    public final void setRefreshing() {
        refreshing = true;
        pulling = false;
        header.setText("Loading...");
        header.setVisibility(VISIBLE);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    /** onRefreshComplete: hides the header so the view can be pulled again. */
    public final void o() {
        refreshing = false;
        pulling = false;
        header.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getY() - downY > touchSlop && isReadyForPull()) {
                    pulling = true;
                }
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing) {
            return false;
        }
        float pulled = (event.getY() - downY) / FRICTION;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = false;
                return isReadyForPull();
            case MotionEvent.ACTION_MOVE:
                if (!pulling && event.getY() - downY > touchSlop && isReadyForPull()) {
                    pulling = true;
                }
                if (pulling) {
                    header.setText(pulled > threshold ? "Release to refresh" : "Pull to refresh");
                    header.setVisibility(pulled > 0 ? VISIBLE : GONE);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (event.getActionMasked() == MotionEvent.ACTION_UP && pulling && pulled > threshold) {
                    setRefreshing();
                } else {
                    o();
                }
                return true;
        }
        return true;
    }
}
