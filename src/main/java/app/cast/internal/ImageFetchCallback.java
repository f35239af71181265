/*
 * Runs with the bitmap a fetch produced, and a null bitmap changes nothing. Otherwise the bitmap
 * goes into the loader's image view, the empty view is swapped out if there is one, and the
 * loader's ImageLoadListener is told last.
 */
package app.cast.internal;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

/** Shows a fetched image in its ImageViewLoader's view in place of the empty view. */
public final class ImageFetchCallback {
    public final ImageViewLoader loader;

    public ImageFetchCallback(ImageViewLoader loader) {
        this.loader = loader;
    }

    public void onImageFetched(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        ImageView imageView = ImageViewLoader.getImageView(loader);
        View emptyView = ImageViewLoader.getEmptyView(loader);
        // With no empty view the visibilities are left as they are and only the bitmap is set.
        if (emptyView != null) {
            emptyView.setVisibility(View.INVISIBLE);
            imageView.setVisibility(View.VISIBLE);
        }
        imageView.setImageBitmap(bitmap);
        ImageLoadListener callback = ImageViewLoader.getCallback(loader);
        if (callback != null) {
            callback.onImageLoaded(bitmap);
        }
    }
}
