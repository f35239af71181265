// Stand-in for ijkplayer's IjkMediaPlayer (native renderer, not served). It decodes and draws
// nothing: it reports what a player reports so the screens' own logic runs, all on the main looper.
// prepareAsync: a local path (no scheme, or file:) whose file is missing, or no path, reports an
// error (MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO); anything else is prepared with a duration of
// DEFAULT_DURATION_MS (60 s) for local files and URLs alike (under Robolectric the framework's
// MediaMetadataRetriever reads no duration) and reports 100 % buffered. The position advances with
// SystemClock.uptimeMillis() while playing and stops at exactly the duration, where completion is
// reported. Vitamio's MediaPlayer stand-in is this class under Vitamio's names.
package tv.danmaku.ijk.media.player;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final long DEFAULT_DURATION_MS = 60000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String path;
    private boolean prepared;
    private boolean playing;
    private long duration;
    private long position;
    private long startedAt;
    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnErrorListener onError;
    private OnSeekCompleteListener onSeekComplete;
    private OnBufferingUpdateListener onBuffering;

    private final Runnable completion = () -> {
        position = duration;
        playing = false;
        if (onCompletion != null) onCompletion.onCompletion(this);
    };

    @Override
    public void setDataSource(String path) {
        this.path = path;
    }

    @Override
    public void prepareAsync() {
        handler.post(() -> {
            String scheme = path == null ? null : Uri.parse(path).getScheme();
            boolean local = scheme == null || scheme.equals("file");
            if (path == null || local && !new File(path.replace("file://", "")).exists()) {
                if (onError != null) onError.onError(this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                return;
            }
            duration = DEFAULT_DURATION_MS;
            prepared = true;
            if (onBuffering != null) onBuffering.onBufferingUpdate(this, 100);
            if (onPrepared != null) onPrepared.onPrepared(this);
        });
    }

    @Override
    public void start() {
        if (!prepared || isPlaying()) return;
        pause();
        if (position >= duration) position = 0;
        run();
    }

    private void run() {
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        handler.postDelayed(completion, duration - position);
    }

    @Override
    public void pause() {
        position = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(completion);
    }

    @Override
    public void stop() {
        pause();
        prepared = false;
        position = 0;
    }

    @Override
    public void release() {
        stop();
        handler.removeCallbacksAndMessages(null);
        onPrepared = null;
        onCompletion = null;
        onError = null;
        onSeekComplete = null;
        onBuffering = null;
    }

    @Override
    public void seekTo(long msec) {
        if (!prepared) return;
        boolean wasPlaying = isPlaying();
        pause();
        position = Math.max(0, Math.min(msec, duration));
        if (wasPlaying) run();
        handler.post(() -> {
            if (onSeekComplete != null) onSeekComplete.onSeekComplete(this);
        });
    }

    @Override
    public boolean isPlaying() {
        return playing && getCurrentPosition() < duration;
    }

    @Override
    public long getCurrentPosition() {
        if (!playing) return position;
        return Math.min(duration, position + SystemClock.uptimeMillis() - startedAt);
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletion = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onError = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekComplete = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBuffering = listener;
    }
}
