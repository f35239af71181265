/*
 * Checks how PhotoView turns taps into events and zoom: a single tap on the image reports its
 * place as fractions of the image, a tap outside it reports nothing, and a double tap zooms until
 * reset(). Listener calls are logged in order into events, and horizontal scrollability shows
 * whether the image is zoomed past the view.
 */
package com.garvevel.view.photoview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewTest {

    private final StringBuilder events = new StringBuilder();

    /**
     * A down at time t and an up 50 ms later at the same point, both with t as their down time.
     */
    private void tap(PhotoView view, long t, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void tapReportsThePlaceAndDoubleTapZoomsUntilReset() {
        PhotoView view = new PhotoView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 200, 400);
        view.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        view.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View v, float x, float y) {
                events.append("tap ").append(x).append(',').append(y).append(' ');
            }
        });
        view.setOnDoubleTouchListener(new PhotoViewAttacher.OnDoubleTouchListener() {
            @Override
            public void onDoubleTouchStart() {
                events.append("start ");
            }

            @Override
            public void onDoubleTouchEnd() {
                events.append("end ");
            }
        });

        // The image is fitted to 200x200 in the middle of the view (y 100 to 300).
        long t = SystemClock.uptimeMillis();
        // The tap at (150,150) is at x 150/200 = 0.75 and y (150 - 100)/200 = 0.25 of the fitted
        // image.
        tap(view, t, 150, 150);
        // Each tap is followed by 500 ms of idling before the next, so the two are reported on
        // their own.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The point (10,10) lies above the image, which starts at y 100, so no tap is logged.
        tap(view, t + 600, 10, 10);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("tap 0.75,0.25 ", events.toString());
        // The fitted image is no wider than the view, so it cannot scroll.
        assertFalse(view.canScrollHorizontally(1));

        events.setLength(0);
        t = SystemClock.uptimeMillis();
        tap(view, t, 100, 200);
        // A second tap 150 ms after the first, at the same point, makes a double tap.
        tap(view, t + 150, 100, 200);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("start end ", events.toString());
        // Zoomed in, the image can scroll both left and right.
        assertTrue(view.canScrollHorizontally(1) && view.canScrollHorizontally(-1));

        view.reset();
        assertFalse(view.canScrollHorizontally(1));
    }
}
