/*
 * Keeps two matrices and shows their product through drawMatrix. baseMatrix, set by update(), fits
 * the drawable into the padded view; suppMatrix holds the user's zoom and pan. Every event goes to
 * a ScaleGestureDetector for pinches, and, while no pinch is running, also to a GestureDetector
 * for drag, tap and double tap. Each gesture edits suppMatrix and calls applyMatrix, which pulls
 * the image back into bounds before setting it on the view. getScale reads the zoom from
 * suppMatrix alone, so the fitted image counts as 1x.
 */
package com.garvevel.view.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Gives an ImageView pinch and double-tap zoom and panning. The image is first fitted into the
 * view; the user's zoom and pan lie on top and are kept between 1x and MAX_SCALE, with the image
 * covering or centred in the view. A single tap on the image is reported with its place in the
 * image (0 to 1 on each axis), a double tap with its start and end.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    public interface OnDoubleTouchListener {
        void onDoubleTouchStart();

        void onDoubleTouchEnd();
    }

    public static final float MAX_SCALE = 3f;
    public static final float DOUBLE_TAP_SCALE = 2f;

    public ImageView imageView;
    // Fits the image into the view.
    public Matrix baseMatrix = new Matrix();
    // The user's zoom and pan.
    public Matrix suppMatrix = new Matrix();
    /**
     * Always baseMatrix followed by suppMatrix, rebuilt in applyMatrix; getDisplayRect maps
     * through it, so it is current only after applyMatrix.
     */
    public Matrix drawMatrix = new Matrix();
    public GestureDetector gestureDetector;
    public ScaleGestureDetector scaleDetector;
    public OnPhotoTapListener photoTapListener;
    public OnDoubleTouchListener doubleTouchListener;

    public PhotoViewAttacher(ImageView view) {
        imageView = view;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX/Y is the previous position minus the current one, so negating it moves
                // the image with the finger; applyMatrix then stops it at the image edges.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = getDisplayRect();
                if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                    // Gives the tap as a fraction of the shown image: a tap at x 300 on an image
                    // shown from 100 to 500 gives 0.5.
                    photoTapListener.onPhotoTap(imageView, (e.getX() - rect.left) / rect.width(),
                            (e.getY() - rect.top) / rect.height());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleTouchListener != null) {
                    doubleTouchListener.onDoubleTouchStart();
                }
                // Zooms in at the tapped point, or back out when already zoomed.
                if (getScale() < DOUBLE_TAP_SCALE) {
                    // Example: at 1.25x the factor is 1.6, which brings the zoom to exactly 2x
                    // about the tapped point.
                    float factor = DOUBLE_TAP_SCALE / getScale();
                    suppMatrix.postScale(factor, factor, e.getX(), e.getY());
                    applyMatrix();
                } else {
                    reset();
                }
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                if (e.getActionMasked() == MotionEvent.ACTION_UP && doubleTouchListener != null) {
                    doubleTouchListener.onDoubleTouchEnd();
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // Clamps the resulting zoom, not the step. At 2.8x with a detector factor of 1.2,
                // the target 3.36 is cut to 3, so the step is 3/2.8 ≈ 1.07. A target below 1 is
                // held at 1.
                float factor = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor())) / scale;
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A second finger starts a pinch: the pager must not take the gesture for a swipe.
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && v.getParent() != null) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        // The scale detector sees every event so that it can start a pinch; while a pinch runs the
        // gesture detector is skipped, so the pinch does not also pan or tap.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Fits a new image or a resized view afresh, dropping the zoom.
     */
    public void update() {
        Drawable drawable = imageView.getDrawable();
        int width = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int height = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        // With no image, or no measured size yet, the base fit stays the identity; onSizeChanged
        // calls update again once the view has a size.
        if (drawable != null && width > 0 && height > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        }
        reset();
    }

    public void reset() {
        suppMatrix.reset();
        applyMatrix();
    }

    public float getScale() {
        // Every scale applied in this class uses equal x and y factors, so the x scale is the
        // zoom.
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Where the image lies in the view, or null without an image.
     */
    public RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        return rect;
    }

    /**
     * Whether the zoomed image can still be panned that way (direction > 0: towards its right
     * edge); the pager turns the page only when it can't.
     */
    public boolean canScrollHorizontally(int direction) {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return false;
        }
        // One pixel of slack stops rounding from holding back the page turn; a right edge at width
        // + 0.5 counts as reached.
        return direction > 0 ? rect.right > imageView.getWidth() + 1 : rect.left < -1;
    }

    /**
     * Keeps the image covering the view on each axis where it is larger, centred where smaller,
     * then shows it.
     */
    public void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        // Bounds are measured on the unclamped product. The correction is then folded into
        // suppMatrix so the next gesture starts from the clamped state, and the product is rebuilt
        // from it.
        RectF rect = getDisplayRect();
        if (rect != null) {
            suppMatrix.postTranslate(boundsShift(rect.left, rect.right, imageView.getWidth()),
                    boundsShift(rect.top, rect.bottom, imageView.getHeight()));
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(suppMatrix);
        }
        imageView.setImageMatrix(drawMatrix);
    }

    /**
     * Returns the shift for one axis. An image no larger than the view is centred: start 100, end
     * 300, size 600 gives (600 − 200)/2 − 100 = 100. A larger image is pulled so no gap shows:
     * start −200, end 500, size 600 gives 100, which lines its end up with the view.
     */
    public static float boundsShift(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }
}
