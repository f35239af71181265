/*
 * Shows the current cast media's artwork in an ImageView, falling back to a placeholder. When a
 * session connects, an ImageFetchCallback is wired into the downloader, the placeholder is shown
 * and then a load starts. Every status update reloads. When the session ends, the downloader is
 * cleared and the placeholder is shown again. loadImage starts a fetch only when a media session
 * exists and the media info yields an image Uri; otherwise it shows the placeholder. The static
 * getters hand the empty view, image view and callback to other classes.
 */
package app.cast.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import app.cast.images.ImageDownloader;
import app.cast.media.MediaClient;
import app.cast.media.MediaImages;
import app.cast.ui.UiController;
import framework.CastSession;
import framework.CastContext;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.ImageHints;

public final class ImageViewLoader extends UiController {

    public final ImageView imageView;

    public final ImageDownloader imageFetcher;

    public final Bitmap placeholderBitmap;

    public final View emptyView;

    public final ImageHints imageHints;

    public final ImageLoadListener callback;

    public ImageViewLoader(final ImageView view, final Context context, final ImageHints imageHints,
                            final int placeholderDrawableRes, final View emptyView, final ImageLoadListener callback) {
        super();
        this.imageView = view;
        this.imageHints = imageHints;
        this.callback = callback;

        // A resource id of 0 means there is no placeholder bitmap, and showPlaceholder then leaves
        // the image as it is.
        this.placeholderBitmap = placeholderDrawableRes != 0 ? BitmapFactory.decodeResource(context.getResources(), placeholderDrawableRes) : null;
        this.emptyView = emptyView;

        final CastContext castContext = CastContext.forContext(context);
        if (castContext != null) {
            final CastMediaOptions options = castContext.getOptions().mediaOptions();
            if (options != null) {
                options.o();
            }
        }

        this.imageFetcher = new ImageDownloader(context.getApplicationContext());
    }

    public static View getEmptyView(ImageViewLoader loader) {
        return loader.emptyView;
    }

    public static ImageView getImageView(ImageViewLoader loader) {
        return loader.imageView;
    }

    public static ImageLoadListener getCallback(ImageViewLoader loader) {
        return loader.callback;
    }

    /**
     * With an empty view, shows it and hides the image with INVISIBLE, which keeps the image's
     * layout space. Without one, visibility is left alone.
     */
    private final void showPlaceholder() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.INVISIBLE);
        }

        if (placeholderBitmap != null) {
            imageView.setImageBitmap(placeholderBitmap);
        }
    }

    public final void loadImage() {
        final MediaClient client = this.getMediaClient();

        // No client, or no active media session, counts as nothing to show.
        if (client == null || !client.hasMediaSession()) {
            showPlaceholder();
            return;
        }

        final MediaInfo info = client.getMediaInfo();
        final Uri uri;
        if (info == null) {
            uri = null;
        } else {
            info.z();
            uri = MediaImages.imageUri(info, 0);
        }

        // A missing MediaInfo and no image Uri at index 0 both end here.
        if (uri == null) {
            showPlaceholder();
            return;
        }

        imageFetcher.fetch(uri);
    }

    @Override
    public final void onStatusUpdated() {
        loadImage();
    }

    @Override
    public final void onSessionConnected(final CastSession castSession) {
        super.onSessionConnected(castSession);
        // The callback is set before loadImage runs, so the fetch that loadImage starts has
        // somewhere to report.
        imageFetcher.setCallback(new ImageFetchCallback(this));

        showPlaceholder();
        loadImage();
    }

    @Override
    public final void onSessionEnded() {
        imageFetcher.clear();
        showPlaceholder();
        super.onSessionEnded();
    }
}
