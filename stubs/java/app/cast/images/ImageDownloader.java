// Stands in for the cast framework's image fetcher (play-services-cast-framework is not served):
// decodes the image at a URI off the main thread and hands it to the callback on the main thread;
// a fetch cleared or replaced before it ends is not delivered.
package app.cast.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;

import app.cast.internal.ImageFetchCallback;

public class ImageDownloader {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageFetchCallback callback;
    private Uri current;

    public ImageDownloader(Context context) {
        this.context = context;
    }

    public void setCallback(ImageFetchCallback callback) {
        this.callback = callback;
    }

    public void fetch(final Uri uri) {
        current = uri;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(uri);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uri.equals(current) && callback != null) {
                            callback.onImageFetched(bitmap);
                        }
                    }
                });
            }
        }).start();
    }

    public void clear() {
        current = null;
    }

    private Bitmap decode(Uri uri) {
        String scheme = uri.getScheme();
        try (InputStream in = "http".equals(scheme) || "https".equals(scheme)
                ? new URL(uri.toString()).openStream()
                : context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
