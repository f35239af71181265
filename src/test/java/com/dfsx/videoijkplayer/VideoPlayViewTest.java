/*
 * Drives VideoPlayView under Robolectric, with the main looper's clock standing for playback time.
 * player() builds a view on a set-up Activity and records its prepared and error callbacks into
 * events, and play(n) advances the looper by n seconds. One test expects a seek and a start asked
 * for before preparing to take effect once prepared, a pause to freeze the position, and the end
 * of the clip to stop playback and fill the seek bar. The other expects a missing file to reach
 * the PlayerController's onError.
 */
package com.dfsx.videoijkplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.SeekBar;

import com.svw.dvr.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;


import tv.danmaku.ijk.media.player.IMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayViewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Both callbacks append here in the order they fire, so one string comparison checks which
     * callbacks ran and in what order.
     */
    private final StringBuilder events = new StringBuilder();

    private VideoPlayView player() {
        VideoPlayView view = new VideoPlayView(Robolectric.buildActivity(Activity.class).setup().get());
        view.setOnPreparedListener(new VideoPlayView.OnPreparedListener() {
            @Override
            public void onPrepared() {
                events.append("prepared ");
            }
        });
        view.setPlayerController(new VideoPlayView.PlayerController() {
            @Override
            public void onError(IMediaPlayer mp, int what, int extra) {
                events.append("error ").append(what);
            }
        });
        return view;
    }

    /**
     * Runs main-looper tasks due within the next seconds of looper time; play(0) runs only the
     * tasks that are already due.
     */
    private static void play(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    @Test
    public void startAndSeekAskedBeforePreparedApplyThenPauseHoldsAndTheEndResetsTheBar() throws Exception {
        VideoPlayView view = player();
        // An empty file from the TemporaryFolder, removed after the test.
        view.setVideoPath(folder.newFile("clip.mp4").getPath());
        // The seek and the start both come before the prepared callback; the assertions below
        // expect both to apply once it arrives.
        view.seekTo(20000);
        view.start();
        play(0);
        assertEquals("prepared ", events.toString());
        assertTrue(view.isPlaying());
        play(5);
        view.pause();
        // 20000 ms from the seek plus 5 s of looper time gives 25000.
        assertEquals(25000, view.getCurrentPosition());
        play(5);
        // Another 5 s while paused is expected to leave the position at 25000.
        assertEquals(25000, view.getCurrentPosition());
        view.start();
        // 40 s more runs past the end of the clip, so playback is expected to have stopped at the
        // duration.
        play(40);
        assertFalse(view.isPlaying());
        assertEquals(view.getDuration(), view.getCurrentPosition());
        // The bar is expected to read 100 once the end is reached.
        assertEquals(100, ((SeekBar) view.findViewById(R.id.seekbar)).getProgress());
    }

    @Test
    public void aMissingFileReachesThePlayerController() {
        VideoPlayView view = player();
        // A path inside the temporary folder that was never created.
        view.play(folder.getRoot() + "/gone.mp4");
        play(0);
        // Only the error callback is expected, with MEDIA_ERROR_UNKNOWN as what and no prepared
        // before it.
        assertEquals("error " + IMediaPlayer.MEDIA_ERROR_UNKNOWN, events.toString());
        assertFalse(view.isPlaying());
    }
}
