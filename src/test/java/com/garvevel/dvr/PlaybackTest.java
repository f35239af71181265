/*
 * Plays clips through each player activity under Robolectric. play advances main-looper time so
 * playback, timers and control bars move, and await mixes looper time with real sleeps for replies
 * that come from worker threads. start builds an intent from key-value pairs. Remote clips are
 * named both by a card path with backslashes and by a URL made by turning those into slashes after
 * CCKit.HOST. Results a player returns are fed into list fragments to check the lists update.
 */
package com.garvevel.dvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.garvevel.cckit.CCKit;
import com.dfsx.videoijkplayer.VideoPlayView;
import com.garvevel.model.MediaFile;
import com.svw.dvr.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import storage.StoragePaths;
import videoplayer.VideoController;

/**
 * The players: a remote TF clip (info, lock, result to the list), a local one (pause, end, restart),
 * Playback2's delete and the list it returns to, the Vitamio players' controls.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * A card path with backslashes; tests prefix it with a drive letter for fPath and turn it into
     * a URL for path.
     */
    private static final String CLIP = "\\CARDV\\MOVIE\\2025_0601_080000_001.MOV";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public final AppCamera camera = new AppCamera();

    /**
     * Advances the main looper's clock by ms, running everything due within that time.
     */
    private static void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * At most 100 rounds of 50 ms looper time and 20 ms real sleep; unlike LocalActivityTest's
     * await it doesn't fail, and the caller asserts afterwards.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            play(50);
            Thread.sleep(20);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        play(0);
    }

    /**
     * extras alternate key and value: an Integer goes in as an int extra and every other value is
     * cast to String, so an odd count or another type throws.
     */
    private static <T extends Activity> T start(Class<T> type, Object... extras) {
        Intent intent = new Intent();
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            else intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void remoteClipShowsItsInfoLocksAndTheListTakesTheNewPath() throws Exception {
        String tfClip = "\\CARDV\\MOVIE\\2025_0531_190000_001.MOV";
        IjkPlaybackActivity player = start(IjkPlaybackActivity.class, "mode", 0, "pos", 1,
                "fPath", "B:" + tfClip, "path", CCKit.HOST + tfClip.replace('\\', '/'));
        play(2000);
        // The resolution comes from the camera on a worker thread.
        await(() -> !text(player, R.id.txtResolution).isEmpty());
        assertEquals("1920x1080", text(player, R.id.txtResolution));
        assertEquals("01:00", text(player, R.id.txt_total));
        assertEquals(View.GONE, player.findViewById(R.id.progressBar).getVisibility());

        player.findViewById(R.id.btn_lock).performClick();
        confirm();
        // Waits for any toast, which the lock reply posts.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            play(50);
            Thread.sleep(20);
        }
        assertEquals(player.getString(R.string.lock_suc), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, player.findViewById(R.id.btn_lock).getVisibility());
        // A successful lock moves the clip into the card's RO folder, and the player keeps the new
        // URL.
        assertEquals(CCKit.HOST + "/CARDV/MOVIE/RO/2025_0531_190000_001.MOV", player.path);
        play(1000);
        assertTrue(player.videoPlayer.isPlaying());
        // Playback went on through the lock, so the position is past 2000 ms.
        assertTrue(player.videoPlayer.getCurrentPosition() > 2000);

        player.findViewById(R.id.bar_left_imgBtn).performClick();
        Intent result = shadowOf(player).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        MediaFile file = new MediaFile();
        // pos 1 picks the second entry, so only file is updated from the result.
        new RemoteVideoFragment(new ArrayList<>(Arrays.asList(new MediaFile(), file))).onActivityResult(0, Activity.RESULT_OK, result);
        assertTrue(file.locked);
        // The list gets the drive-prefixed card path with backslashes and the URL with slashes.
        assertEquals("B:\\CARDV\\MOVIE\\RO\\2025_0531_190000_001.MOV", file.filePath);
        assertEquals(CCKit.HOST + "/CARDV/MOVIE/RO/2025_0531_190000_001.MOV", file.path);
    }

    @Test
    public void localClipPausesEndsAtZeroPlaysAgainGoesFullScreenAndOpensTheEditor() throws Exception {
        IjkPlaybackActivity player = start(IjkPlaybackActivity.class, "mode", 1, "pos", 1,
                "path", folder.newFile("clip.MOV").getPath(), "resolution", "1080P");
        play(5500);
        // 5.5 s of playback shows 00:05; while paused, another 5 s leave it unchanged.
        assertEquals("00:05", text(player, R.id.txt_current));
        player.findViewById(R.id.btn_playpause).performClick();
        play(5000);
        assertEquals("00:05", text(player, R.id.txt_current));
        assertFalse(player.videoPlayer.isPlaying());

        player.findViewById(R.id.btn_playpause).performClick();
        // A minute more runs past the end of the one-minute clip, which resets the time and the
        // seek bar to zero and marks the clip as ended.
        play(60000);
        assertEquals("00:00", text(player, R.id.txt_current));
        assertEquals(0, player.seekBar.getProgress());
        assertTrue(player.isEnd);
        assertFalse(player.playing);

        // Play after the end starts again from the beginning.
        player.findViewById(R.id.btn_playpause).performClick();
        play(1500);
        assertEquals("00:01", text(player, R.id.txt_current));
        assertTrue(player.videoPlayer.isPlaying());
        // Hours are dropped: 1 h 2 min 5 s shows as 02:05.
        assertEquals("02:05", new Playback2Activity().formatTime(3725000));

        RuntimeEnvironment.setQualifiers("+land");
        // Called directly with the landscape configuration, which sets fullscreen and hides the
        // crop button.
        player.onConfigurationChanged(player.getResources().getConfiguration());
        assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.GONE, player.findViewById(R.id.btn_crop_video).getVisibility());
        player.findViewById(R.id.video_layout).performClick();
        assertEquals(View.INVISIBLE, player.findViewById(R.id.title_bar).getVisibility());
        // performClick fires the listener even on a gone view, so this checks the crop handler,
        // not whether the button can be reached.
        player.findViewById(R.id.btn_crop_video).performClick();
        Intent crop = shadowOf(player).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(player.path, crop.getStringExtra("path"));
    }

    @Test
    public void localClipTheFileIsMissingShowsDamagedAndTheDialogClosesThePlayer() {
        IjkPlaybackActivity player = start(IjkPlaybackActivity.class, "mode", 1, "path", folder.getRoot() + "/gone.MOV");
        play(500);
        assertEquals(player.getString(R.string.video_damaged), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        confirm();
        assertTrue(player.isFinishing());
    }

    @Test
    public void playback2DeletesALocalClipAndTheListDropsItWithItsEmptyHeader() throws Exception {
        File clip = folder.newFile("2025_0601_080000_001.MOV");
        Playback2Activity remote = start(Playback2Activity.class, "mode", 0, "path", CCKit.HOST + CLIP.replace('\\', '/'), "fPath", "A:" + CLIP);
        assertEquals(View.VISIBLE, remote.findViewById(R.id.lock_btn).getVisibility());
        assertEquals(View.GONE, remote.findViewById(R.id.delete_btn).getVisibility());

        Playback2Activity player = start(Playback2Activity.class, "mode", 1, "pos", 1, "path", clip.getPath());
        player.findViewById(R.id.delete_btn).performClick();
        confirm();
        assertFalse(clip.exists());
        // Result code 2 is what the list handles as a deletion.
        assertEquals(2, shadowOf(player).getResultCode());

        MediaFile header = new MediaFile();
        header.flag = 5;
        // A header plus the clip at position 1, the pos the player was given.
        LocalVideoFragment list = new LocalVideoFragment(new ArrayList<>(Arrays.asList(header, new MediaFile())));
        // Attached to an activity so that the fragment's views, such as emptyLayout, exist.
        Robolectric.setupActivity(Activity.class).getFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        list.onActivityResult(0, 2, shadowOf(player).getResultIntent());
        // Removing the only clip also drops its header, leaving the list empty.
        assertTrue(list.files.isEmpty());
        assertEquals(View.VISIBLE, list.emptyLayout.getVisibility());
    }

    @Test
    public void vitamioPlayersShowTheirControlsOncePlayingAndReachTheEnd() throws Exception {
        String clip = folder.newFile("clip.MOV").getPath();
        Playback3Activity p3 = start(Playback3Activity.class, "path", clip);
        Playback4Activity p4 = start(Playback4Activity.class, "mode", 1, "path", clip);
        // Both players run side by side; after three seconds each shows its controls and 00:02.
        play(3000);
        for (Activity player : new Activity[]{p3, p4}) {
            assertTrue(player.findViewById(R.id.txt_current).isShown());
            assertEquals("00:02", text(player, R.id.txt_current));
        }
        play(60000);
        // After the end both reset to 00:00 while the total stays at one minute.
        assertEquals("00:00", text(p3, R.id.txt_current));
        assertEquals("00:00", text(p4, R.id.txt_current));
        assertEquals("01:00", text(p4, R.id.txt_total));
    }

    /**
     * Down at fromX with y at 100, a move to the midpoint 10 ms later, and up at toX, toY after
     * another 10 ms.
     */
    private static void swipe(View view, float fromX, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (100 + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void remotePlayersOpenAtOnceOnADeviceThatDoesNotAnswerAndAResumeReleasesTheOldPlayer() throws Exception {
        // Port 0 binds any free port, and no code ever answers a connection to it.
        try (ServerSocket silent = new ServerSocket(0)) {
            String url = "http://127.0.0.1:" + silent.getLocalPort() + "/CARDV/MOVIE/a.MOV";
            long before = System.currentTimeMillis();
            ActivityController<IjkPlaybackActivity> ijk = Robolectric.buildActivity(IjkPlaybackActivity.class,
                    new Intent().putExtra("mode", 0).putExtra("path", url)).setup();
            start(Playback4Activity.class, "mode", 0, "path", url);
            // Both activities must finish setup within five seconds of wall time, so creation
            // doesn't wait on the connection.
            assertTrue(System.currentTimeMillis() - before < 5000);

            play(1000);
            VideoPlayView old = ijk.get().videoPlayer;
            ijk.pause().resume();
            // After pause and resume the old player reports no duration, and a new one plays.
            assertEquals(0, old.getDuration());
            play(1000);
            assertTrue(ijk.get().videoPlayer.isPlaying());
        }
    }

    @Test
    public void lockingAClipTheCardNoLongerHasFailsAndAnOnlineLockStaysAfterAResume() throws Exception {
        String gone = "\\CARDV\\MOVIE\\2025_0601_090000_009.MOV";
        for (Class<? extends Activity> type : Arrays.asList(IjkPlaybackActivity.class, Playback3Activity.class, Playback4Activity.class)) {
            // A clip the card no longer has, opened in each player type.
            Activity player = start(type, "mode", 0, "fPath", "A:" + gone, "path", CCKit.HOST + gone.replace('\\', '/'));
            // Reset so the await below waits for this player's toast, not the previous one's.
            ShadowToast.reset();
            player.findViewById(R.id.btn_lock).performClick();
            confirm();
            await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(player.getString(R.string.lock_fail), ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, player.findViewById(R.id.btn_lock).getVisibility());
            player.findViewById(R.id.bar_left_imgBtn).performClick();
            // A failed lock returns a canceled result to the list.
            assertEquals(Activity.RESULT_CANCELED, shadowOf(player).getResultCode());
        }

        ActivityController<Playback3Activity> p3 = Robolectric.buildActivity(Playback3Activity.class, new Intent()
                .putExtra("fPath", "A:" + CLIP).putExtra("path", CCKit.HOST + CLIP.replace('\\', '/'))).setup();
        ShadowToast.reset();
        p3.get().findViewById(R.id.btn_lock).performClick();
        confirm();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(p3.get().getString(R.string.lock_suc), ShadowToast.getTextOfLatestToast());
        p3.pause().resume();
        // A lock that succeeded keeps its button hidden after resume.
        assertEquals(View.GONE, p3.get().findViewById(R.id.btn_lock).getVisibility());
    }

    @Test
    public void playback2LockedThenLeftBeforeTheReplyDoesNotCrash() throws Exception {
        ActivityController<Playback2Activity> p2 = Robolectric.buildActivity(Playback2Activity.class, new Intent()
                .putExtra("mode", 0).putExtra("fPath", "A:" + CLIP).putExtra("path", CCKit.HOST + CLIP.replace('\\', '/'))).setup();
        p2.get().findViewById(R.id.lock_btn).performClick();
        confirm();
        // Leaves and destroys the activity while the lock reply may still be pending.
        p2.get().findViewById(R.id.back_btn).performClick();
        p2.pause().stop().destroy();
        // About 2.5 s of looper time and 1 s of real time let the reply arrive after destroy; the
        // test passes if nothing throws.
        for (int i = 0; i < 50; i++) {
            play(50);
            Thread.sleep(20);
        }
        assertTrue(p2.get().isDestroyed());
    }

    @Test
    public void playback4SwipesToTheNeighbouringFileAndIgnoresOtherFlings() throws Exception {
        File a = new File(StoragePaths.videoDir, "2025_0601_080000_001.MOV");
        File b = new File(StoragePaths.videoDir, "2025_0601_080300_002.MOV");
        // Two clips in the app's video folder, while outside lives in the temporary folder.
        assertTrue(a.createNewFile() && b.createNewFile());
        Playback4Activity local = start(Playback4Activity.class, "mode", 1, "path", a.getPath());
        Playback4Activity outside = start(Playback4Activity.class, "mode", 1, "path", folder.newFile("clip.MOV").getPath());
        Playback4Activity remote = start(Playback4Activity.class, "mode", 0, "path", CCKit.HOST + CLIP.replace('\\', '/'));
        play(1000);
        // A vertical drag on a local clip and a horizontal drag on a remote clip change nothing.
        swipe(local.videoView, 300, 300, 400);
        swipe(remote.videoView, 300, 50, 100);
        play(1000);
        assertTrue(local.videoView.isPlaying());
        assertTrue(remote.videoView.isPlaying());
        assertEquals(a.getPath(), local.videoPath);

        // Dragging left on a moves to b; dragging right on a clip outside the folder opens the
        // second entry of local's list.
        swipe(local.videoView, 300, 50, 100);
        swipe(outside.videoView, 50, 300, 100);
        play(1000);
        assertEquals(b.getPath(), local.videoPath);
        assertTrue(local.videoView.isPlaying());
        assertEquals(local.localFilePaths.get(1), outside.videoPath);
    }

    @Test
    public void theControlBarHidesFiveSecondsAfterItIsLastShown() {
        // Shown at 0 ms and again at 3000 ms; at 6000 ms only 3 s have passed since the last show,
        // so it is still shown, and at 8500 ms 5.5 s have passed, so it is hidden.
        VideoController controller = new VideoController(RuntimeEnvironment.getApplication(), new VideoPlayView(RuntimeEnvironment.getApplication()));
        controller.show();
        play(3000);
        controller.show();
        play(3000);
        assertTrue(controller.isShowing());
        play(2500);
        assertFalse(controller.isShowing());
    }
}
