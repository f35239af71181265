/*
 * Checks that dragging a WheelView selects the entry that comes to rest in the middle row, over a
 * six-entry TimeSearchAdapter. Drags are written in multiples of one row's height, taken from the
 * measured height divided by WheelView.VISIBLE_ITEMS.
 */
package com.garvevel.wheelview;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import adapter.TimeSearchAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    /**
     * A down, two moves through the halfway point and an up, 10 ms apart and all at x 50.
     */
    private void drag(WheelView wheel, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, toY, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    @Test
    public void draggingPicksTheEntryInTheMiddleRow() {
        WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(wheel);
        wheel.setViewAdapter(new TimeSearchAdapter(RuntimeEnvironment.getApplication(),
                new String[]{"all", "2h", "90min", "60min", "30min", "10min"}));
        // Width is fixed at 300 while height is left unspecified, so the row height is derived
        // from the wheel's own measured height.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        wheel.layout(0, 0, 300, wheel.getMeasuredHeight());
        int row = wheel.getMeasuredHeight() / WheelView.VISIBLE_ITEMS;
        assertEquals(0, wheel.getCurrentItem());

        // Dragging up by two rows moves the selection from entry 0 to entry 2.
        drag(wheel, 4 * row, 2 * row);
        assertEquals(2, wheel.getCurrentItem());
        // Short of half a row snaps back; past the ends stops at the last and first entries.
        drag(wheel, 2 * row, 2 * row - row / 3f);
        assertEquals(2, wheel.getCurrentItem());
        // Ten rows up goes past the end and stops at index 5, the last of six entries.
        drag(wheel, 4 * row, -6 * row);
        assertEquals(5, wheel.getCurrentItem());
        // Nine rows down stops at index 0.
        drag(wheel, 0, 9 * row);
        assertEquals(0, wheel.getCurrentItem());
    }
}
