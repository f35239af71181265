/*
 * Wraps both of ViewPager's touch entry points in a catch of IllegalArgumentException. A caught
 * exception is logged with its message, and the event is reported as not handled or not
 * intercepted.
 */
package com.garvevel.view.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import app.util.Logger2;

/**
 * The photo pager. ViewPager throws IllegalArgumentException ("pointerIndex out of range") when
 * fingers come and go during a pinch in a page; such an event is dropped instead.
 */
public class ViewPagerFixed extends ViewPager {

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Logger2.e("ViewPagerFixed onTouchEvent: " + e.getMessage());
            // Returning false treats this one event as unhandled; the next event goes through
            // ViewPager as usual.
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Logger2.e("ViewPagerFixed onInterceptTouchEvent: " + e.getMessage());
            // Returning false leaves the event to the page, so a pinch inside the photo keeps
            // going.
            return false;
        }
    }
}
