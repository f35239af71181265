/*
 * Keeps the selection as currentItem plus a pixel offset of at most half a row. onTouchEvent moves
 * the offset with the finger. Each time the offset passes half a row, it steps currentItem and
 * takes a row back off the offset. onDraw places entry i at the middle plus (i − currentItem) rows
 * plus the offset. Lifting or cancelling sets the offset to 0, which is the snap; nothing is drawn
 * or handled until an adapter is set.
 */
package com.garvevel.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import adapter.TimeSearchAdapter;

/**
 * A vertical picker wheel: the adapter's entries are drawn one under another with the current
 * entry in the middle row, and dragging the wheel up or down moves the current entry, which snaps
 * to the middle row when the finger lifts.
 */
public class WheelView extends View {

    /**
     * Rows the measured height asks for: the middle row plus two on each side.
     */
    public static final int VISIBLE_ITEMS = 5;

    public TimeSearchAdapter adapter;
    public int currentItem = 0;
    // How far the entries are dragged off their rows, in pixels (positive: down).
    public float offset = 0;
    public float lastY;
    public int itemHeight;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
        // A row is twice the text size. For example, 18sp at a scaled density of 2 gives 36 px
        // text and 72 px rows, so the wheel asks for 360 px.
        itemHeight = (int) (paint.getTextSize() * 2);
    }

    public void setViewAdapter(TimeSearchAdapter adapter) {
        this.adapter = adapter;
        // A new adapter starts at its first entry with no drag in progress.
        currentItem = 0;
        offset = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null) {
            return;
        }
        float centerY = getHeight() / 2f;
        // Half of ascent plus descent is negative; subtracting it lowers the baseline so the text
        // is centred on y.
        float textOffset = (paint.descent() + paint.ascent()) / 2;
        paint.setColor(Color.GRAY);
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
        for (int i = 0; i < adapter.getItemsCount(); i++) {
            float y = centerY + (i - currentItem) * itemHeight + offset;
            // Rows more than one row outside the view are skipped.
            if (y < -itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            paint.setColor(i == currentItem ? Color.BLACK : Color.GRAY);
            canvas.drawText(adapter.getItemText(i).toString(), getWidth() / 2f, y - textOffset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops a scrolling parent from taking the drag away from the wheel.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // Each half row dragged past the middle makes the neighbouring entry current.
                while (offset > itemHeight / 2f && currentItem > 0) {
                    currentItem--;
                    offset -= itemHeight;
                }
                while (offset < -itemHeight / 2f && currentItem < adapter.getItemsCount() - 1) {
                    currentItem++;
                    offset += itemHeight;
                }
                // At the first or last entry the loops cannot step, so the offset is capped at
                // half a row; this stops the drag past the ends.
                offset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, offset));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                break;
        }
        return true;
    }
}
