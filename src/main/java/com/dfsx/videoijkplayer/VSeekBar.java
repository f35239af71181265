/*
 * Draws and handles a SeekBar on its side. Measuring and sizing swap width and height, so the
 * parent lays out its track along this view's height. Drawing rotates the canvas to match that
 * layout, and touches turn the vertical position back into progress.
 */
package com.dfsx.videoijkplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A vertical seek bar: a SeekBar turned a quarter to the left, its maximum at the top.
 */
public class VSeekBar extends SeekBar {

    public VSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measures with the specs swapped, so its track length comes from the available
        // height. The next line swaps the result back into this view's own orientation.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The parent receives the swapped size, so it lays out its track and thumb as if the bar
        // were horizontal.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rotating by -90 about the origin leaves the horizontal drawing above the view.
        // Translating by -height along the rotated x axis brings it back inside the bounds.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Example: max 100, height 200, touch at y 50 gives 100 - 25 = 75. A touch above
                // or below the view lands outside 0..max, and the next line clamps it.
                int progress = getMax() - (int) (getMax() * event.getY() / getHeight());
                setProgress(Math.max(0, Math.min(getMax(), progress)));
                // Passing the current size through again makes the parent place the thumb for the
                // new progress.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
        }
        // Every event is consumed while the bar is enabled, so the whole gesture stays with this
        // bar.
        return true;
    }
}
