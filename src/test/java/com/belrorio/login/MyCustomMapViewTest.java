/*
 * Checks MyCustomMapView's long press with a real wait: a touch goes down at (100, 200) and is
 * never lifted, and after 800 ms the listener must have received the map point for those pixels,
 * on the main thread. The view is set as a live Activity's content and the looper idled so it is
 * laid out before any touch arrives. The listener writes into a two-slot array because an
 * anonymous class can only capture effectively final locals.
 */
package com.belrorio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.belrorio.login.utils.MyCustomMapView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A finger held still on the map is reported as a long press at the point where it went down. */
@RunWith(RobolectricTestRunner.class)
public class MyCustomMapViewTest {

    @Test
    public void aLongPressReportsWhereTheFingerWentDownOnTheMainThread() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        MyCustomMapView map = new MyCustomMapView(screen, (AttributeSet) null);
        screen.setContentView(map);
        shadowOf(Looper.getMainLooper()).idle();
        final Object[] pressed = new Object[2];
        map.setOnLongpressListener(new MyCustomMapView.OnLongpressListener() {
            public void onLongpress(MapView view, GeoPoint point) {
                pressed[0] = point;
                pressed[1] = Thread.currentThread();
            }
        });

        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0);
        map.dispatchTouchEvent(down);
        // the system recycles each event once dispatched and hands the same object out again
        down.recycle();
        // Another down event at (300, 400) is obtained after the recycle, so a press point read
        // late from the recycled object would no longer be (100, 200).
        MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 400, 0);
        // The wait is in real time; idling the main looper afterwards runs whatever the view
        // posted during it.
        Thread.sleep(800);
        shadowOf(Looper.getMainLooper()).idle();

        // The expected point comes from the map's own projection of the pixels where the finger
        // went down.
        assertEquals(map.getProjection().fromPixels(100, 200), pressed[0]);
        // assertSame compares Thread objects, so the callback must have run on the main looper's
        // own thread.
        assertSame(Looper.getMainLooper().getThread(), pressed[1]);
    }
}
