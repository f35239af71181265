/*
 * Called from ImageFetchCallback after the bitmap is set, and never for a null bitmap.
 */
package app.cast.internal;

import android.graphics.Bitmap;

/** Told when an ImageViewLoader shows a fetched image. */
public interface ImageLoadListener {
    void onImageLoaded(Bitmap bitmap);
}
