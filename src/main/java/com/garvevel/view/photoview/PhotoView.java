/*
 * Creates a PhotoViewAttacher for this ImageView and sends it every change that affects the fitted
 * image. A new drawable or a new size refits the image and drops the zoom. Horizontal scroll
 * queries, reset and the tap listeners go straight to the attacher.
 */
package com.garvevel.view.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that fits its image into the view and lets the user zoom it (pinch, double tap)
 * and pan it; see PhotoViewAttacher.
 */
public class PhotoView extends ImageView {

    public PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new PhotoViewAttacher(this);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The super constructor can set an image before the attacher exists.
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size means the fit into the view must be recomputed, and update also drops the
        // user's zoom.
        attacher.update();
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // The answer comes from where the zoomed image lies, so a zoomed photo is panned before
        // the pager may turn the page.
        return attacher.canScrollHorizontally(direction);
    }

    /**
     * Drops the zoom and pan, showing the whole image again.
     */
    public void reset() {
        attacher.reset();
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        attacher.photoTapListener = listener;
    }

    public void setOnDoubleTouchListener(PhotoViewAttacher.OnDoubleTouchListener listener) {
        attacher.doubleTouchListener = listener;
    }
}
