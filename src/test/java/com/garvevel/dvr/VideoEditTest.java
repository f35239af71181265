/*
 * Covers the cutting flow across VideoEditActivity, the cut's preview LaterVideoEditActivity and
 * the album LocalActivity. A MediaExtractor track registered for the source path gives the editor
 * a 90-second clip whose only sample data is SAMPLES. The screens share state through the
 * "videoEidt" preferences: "videoEditPath" holds the clip a re-cut returns to, and "hasCut" holds
 * whether a cut is waiting for the album's reload. The tests seed those keys directly when they
 * start from the preview and check them after each step; LocalActivity.videoFiles is a static list
 * that the album fills.
 */
package com.garvevel.dvr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaFormat;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garvevel.model.MediaFile;
import com.svw.dvr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import storage.StoragePaths;

/**
 * Cutting a local clip, the preview of the cut (bars, save, share, re-cut) and the album's reload.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditTest {

    /**
     * The cut file must come out equal to these bytes, since they are the track's whole sample
     * data.
     */
    private static final byte[] SAMPLES = {1, 2, 3, 4, 5, 6, 7, 8};

    /**
     * Advances the main looper by 100 ms, then sleeps 20 ms of real time so background threads can
     * finish.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(20);
    }

    private static SharedPreferences prefs() {
        // Opens the same preferences file the activities use, so the tests can seed and read the
        // shared keys.
        return RuntimeEnvironment.getApplication().getSharedPreferences("videoEidt", Context.MODE_PRIVATE);
    }

    @Test
    public void aCutOfTheChosenSpanOpensItsPreviewAndTheAlbumReloadsToShowIt() throws Exception {
        File source = new File(StoragePaths.videoDir, "2025_0601_080000_001.MOV");
        Files.write(source.toPath(), SAMPLES);
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 1920, 1080);
        // 90,000,000 microseconds is 90 seconds, which the end label shows as 01:30.
        format.setLong(MediaFormat.KEY_DURATION, 90000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(source.getPath()), format, SAMPLES);
        ActivityController<LocalActivity> album = Robolectric.buildActivity(LocalActivity.class).setup();
        // Waits up to 100 rounds for the album's list to reach two entries before the cut is made.
        for (int i = 0; i < 100 && LocalActivity.videoFiles.size() < 2; i++) idle();
        // Pausing the album now lets the later resume trigger its reload.
        album.pause();

        VideoEditActivity edit = Robolectric.buildActivity(VideoEditActivity.class,
                new Intent().putExtra("path", source.getPath())).setup().get();
        assertEquals("01:30", ((TextView) edit.findViewById(R.id.end_time)).getText().toString());
        ((SeekBar) edit.findViewById(R.id.start_bar)).setProgress(95);
        assertEquals("01:30", ((TextView) edit.findViewById(R.id.start_time)).getText().toString());
        ((SeekBar) edit.findViewById(R.id.start_bar)).setProgress(20);
        edit.findViewById(R.id.btn_cut).performClick();
        Intent preview = null;
        for (int i = 0; i < 100 && preview == null; i++) {
            idle();
            preview = shadowOf(edit).getNextStartedActivity();
        }
        // If no activity started within the 100 rounds, preview is still null and this line fails.
        File cut = new File(preview.getStringExtra("path"));
        assertEquals(LaterVideoEditActivity.class.getName(), preview.getComponent().getClassName());
        assertArrayEquals(SAMPLES, Files.readAllBytes(cut.toPath()));
        // The source path is stored so that a re-cut from the preview can go back to it.
        assertEquals(source.getPath(), prefs().getString("videoEditPath", null));

        album.resume();
        idle();
        // The default true means only a stored false passes, so the reload must have cleared the
        // flag.
        assertFalse(prefs().getBoolean("hasCut", true));
        assertEquals(3, LocalActivity.videoFiles.size());
        // The new cut joins the list at index 1, making it three entries.
        assertEquals(cut.getName(), ((MediaFile) LocalActivity.videoFiles.get(1)).name);
    }

    @Test
    public void thePreviewTogglesItsBarsSavesSharesAndARecutDropsAnUnsharedCut() throws Exception {
        File cut = new File(StoragePaths.videoDir, "2025_0601_080000_001_CUT_1.mp4");
        Files.write(cut.toPath(), SAMPLES);
        // Seeds the state a finished cut leaves behind: the source to return to and a pending cut.
        prefs().edit().putString("videoEditPath", "source.MOV").putBoolean("hasCut", true).commit();
        // The cut is in the phone's album already (the host's media store takes no "video/*" rows).
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, cut.getName());
        row.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        row.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/DVR");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        Intent intent = new Intent().putExtra("path", cut.getPath());
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());

        // The preview is created in landscape, where a tap on the video hides the title bar.
        RuntimeEnvironment.setQualifiers("+land");
        LaterVideoEditActivity shared = Robolectric.buildActivity(LaterVideoEditActivity.class, intent).setup().get();
        View video = shared.findViewById(R.id.layout_video);
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(View.INVISIBLE, shared.findViewById(R.id.title_bar).getVisibility());
        // Back to portrait before the buttons are pressed.
        RuntimeEnvironment.setQualifiers("+port");
        shared.findViewById(R.id.btn_save).performClick();
        assertEquals(shared.getString(R.string.sync_album), ShadowToast.getTextOfLatestToast());
        shared.findViewById(R.id.btn_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(shared).getNextStartedActivity().getAction());
        // Right after a share, the re-cut leaves the cut file in place.
        shared.findViewById(R.id.btn_recut).performClick();
        assertTrue(cut.exists());

        // A fresh instance that has not shared, so its re-cut deletes the cut, clears "hasCut",
        // opens the editor on the stored source and finishes.
        LaterVideoEditActivity later = Robolectric.buildActivity(LaterVideoEditActivity.class, intent).setup().get();
        later.findViewById(R.id.btn_recut).performClick();
        Intent recut = shadowOf(later).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), recut.getComponent().getClassName());
        assertEquals("source.MOV", recut.getStringExtra("path"));
        assertFalse(cut.exists());
        assertFalse(prefs().getBoolean("hasCut", true));
        assertTrue(later.isFinishing());
    }

    @Test
    public void aPausedPreviewStaysPausedOnReturnAndARecutWithoutAStoredSourceKeepsTheCut() throws Exception {
        File cut = new File(StoragePaths.videoDir, "2025_0601_080000_001_CUT_2.mp4");
        Files.write(cut.toPath(), SAMPLES);
        // With no stored source, the re-cut below can only hand back the cut's own path.
        prefs().edit().clear().commit();
        ActivityController<LaterVideoEditActivity> controller = Robolectric.buildActivity(LaterVideoEditActivity.class,
                new Intent().putExtra("path", cut.getPath())).setup();
        LaterVideoEditActivity later = controller.get();
        // Ten idles give playback time to start before it is checked.
        for (int i = 0; i < 10; i++) idle();
        assertTrue(later.videoView.isPlaying());
        later.findViewById(R.id.btn_playpause).performClick();
        // A full trip through the background and back must not restart playback paused by the
        // user.
        controller.pause().stop().restart().start().resume();
        idle();
        assertFalse(later.videoView.isPlaying());
        assertFalse(later.playing);

        later.findViewById(R.id.btn_recut).performClick();
        Intent recut = shadowOf(later).getNextStartedActivity();
        assertEquals(cut.getPath(), recut.getStringExtra("path"));
        assertTrue(cut.exists());
        assertTrue(later.isFinishing());
    }
}
