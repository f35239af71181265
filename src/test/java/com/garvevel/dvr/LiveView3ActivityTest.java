/*
 * Drives LiveView3Activity through Robolectric against the AppCamera rule, which the tests use to
 * set card states and push heartbeat blocks. Each test starts from a connected CCKit holding
 * version "1.0.50" and opens the activity through open(), which waits for playback and a known
 * tfMode. Tests then tap views and poll with await until work from other threads has been posted
 * to the main looper. Dialogs are answered through confirm and launches are read through started.
 * The controller is torn down after each test.
 */
package com.garvevel.dvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garvevel.cckit.CCKit;
import com.svw.dvr.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.device.media.ParseResult;
import app.download.HeartbeatClient;
import storage.StoragePaths;

/**
 * The live view against the camera stand-in, as after a verified connection: what resume asks,
 * the buttons, the heartbeat pushes, the bounded retries, rotation and Back.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveView3ActivityTest {

    @Rule
    public final AppCamera camera = new AppCamera();
    private ActivityController<LiveView3Activity> controller;
    private LiveView3Activity live;

    @Before
    public void connect() throws Exception {
        // A connected flag plus a stored version mirror a verified connection; the first test
        // clears the version so that resume has to ask for it.
        CCKit.getInstance().setConnected(true);
        CCKit.getInstance().getConfig().update("1.0.50");
    }

    @After
    public void closeLiveView() {
        // JUnit makes a new instance per test, so controller is null unless this test opened the
        // activity.
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * Polls up to 150 rounds. Each round advances the main looper's clock by 50 ms and sleeps 20
     * ms of real time so that other threads can post; that is at most 7.5 s of looper time and
     * about 3 s of wall time. It returns quietly on timeout, so callers assert afterwards.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private void open() throws InterruptedException {
        controller = Robolectric.buildActivity(LiveView3Activity.class).setup();
        live = controller.get();
        // Waiting for tfMode to leave -1 means the card mode reply has been handled as well as
        // playback started.
        await(() -> live.videoPlayView.isPlaying() && live.tfMode != -1);
    }

    private void tap(int id) {
        live.findViewById(id).performClick();
    }

    private void confirm(String message) {
        // Takes the most recent dialog, checks its message and presses OK; the cast fails if that
        // dialog is not a ConfirmDialog.
        dialog.ConfirmDialog dialog = (dialog.ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.dialog_ok).performClick();
    }

    private Intent started() throws InterruptedException {
        // Peeks so the launch is not consumed while polling, then pops it once it is there.
        await(() -> shadowOf(live).peekNextStartedActivity() != null);
        return shadowOf(live).getNextStartedActivity();
    }

    private void awaitToast(int text) throws InterruptedException {
        // The assert after the wait turns a timeout into a failure that shows both texts.
        await(() -> live.getString(text).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(live.getString(text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resumeAsksTheVersionAndCardThenRecordsAndPlaysTheLiveLink() throws Exception {
        // With the version cleared, resume must ask for it, and the assertion at 292 expects
        // "1.0.50" back.
        CCKit.getInstance().getConfig().update(null);
        open();
        assertTrue(live.videoPlayView.isPlaying());
        assertTrue(StoragePaths.liveViewLink.endsWith("/live.mp4"));
        assertFalse(live.loadingDialog.isShowing());
        assertTrue(live.sdAvailable && live.blinkEnabled);
        assertEquals("1.0.50", CCKit.getInstance().getConfig().getVersion());
        // tf_layout stays hidden while the card checks pass.
        assertEquals(View.GONE, live.findViewById(R.id.tf_layout).getVisibility());

        // Resumed after the link was lost: nothing is asked, so no buffering dialog is left up.
        CCKit.getInstance().setConnected(false);
        // Pausing and resuming while disconnected must not leave the loading dialog up.
        controller.pause().resume();
        assertFalse(live.loadingDialog.isShowing());
    }

    @Test
    public void cardStatusTables() throws Exception {
        // Set before open, so the first card reply reports 3029, which shows the full-card toast.
        camera.setCardStatus(3029);
        open();
        awaitToast(R.string.sd_card_full);
        assertFalse(live.sdAvailable || live.blinkEnabled);
        // With the card unavailable, the snapshot tap raises a dialog carrying the card message;
        // confirming it reveals tf_layout.
        tap(R.id.snapshot_btn);
        confirm(live.getString(R.string.sd_card_full));
        assertEquals(View.VISIBLE, live.findViewById(R.id.tf_layout).getVisibility());
        assertTrue(live.tfAvailable);

        // Each row pairs a status code with the toast it must raise, and every one of these codes
        // marks the card unavailable.
        int[][] sd = {{0, R.string.sd_card_removed}, {2, R.string.sd_card_locked}, {3024, R.string.sd_card_err},
                {3025, R.string.sd_card_unknown_format}, {3026, R.string.sd_card_unformat},
                {3027, R.string.sd_card_not_init}, {3029, R.string.sd_card_full}};
        for (int[] row : sd) {
            live.updateSdStatus(row[0]);
            assertFalse(live.sdAvailable);
            assertEquals(live.getString(row[1]), ShadowToast.getTextOfLatestToast());
        }
        // Reset so that the null check at 325 fails if any toast is raised.
        ShadowToast.reset();
        // 3028 followed by 1 makes the card available and stores the init-success text in
        // sdErrorMessage without raising a toast.
        live.updateSdStatus(3028);
        live.updateSdStatus(1);
        assertTrue(live.sdAvailable);
        assertEquals(live.getString(R.string.sd_card_init_suc), live.sdErrorMessage);
        assertNull(ShadowToast.getTextOfLatestToast());

        // TF codes 3 and 5 share one error text; 4 raises a toast of a single space, and 1
        // restores availability.
        int[][] tf = {{0, R.string.tf_card_removed_insert}, {3, R.string.tf_card_err}, {5, R.string.tf_card_err}};
        for (int[] row : tf) {
            live.updateTfStatus(row[0]);
            assertFalse(live.tfAvailable);
            assertEquals(live.getString(row[1]), ShadowToast.getTextOfLatestToast());
        }
        live.updateTfStatus(4);
        assertEquals(" ", ShadowToast.getTextOfLatestToast());
        live.updateTfStatus(1);
        assertTrue(live.tfAvailable);
    }

    @Test
    public void snapshotAndThePushedPhotoSavedToTheGallery() throws Exception {
        open();
        tap(R.id.snapshot_btn);
        assertFalse(live.snapshotButton.isEnabled());
        // The SoundPool shadow records which resources were played, so the shutter sound is
        // checked without audio.
        assertTrue(shadowOf(live.soundPool).wasResourcePlayed(R.raw.shutter_sound));
        // The reply and the pushed photo's download come back on their own threads, in either order.
        String taken = live.getString(R.string.take_pic_suc);
        String saved = live.getString(R.string.download_suc);
        await(() -> ShadowToast.showedToast(taken) && ShadowToast.showedToast(saved));
        assertTrue(ShadowToast.showedToast(taken) && ShadowToast.showedToast(saved));
        assertTrue(live.snapshotButton.isEnabled());
        // Exactly one file must be in downloadDir, so this relies on the directory being empty
        // when the test starts.
        assertEquals(1, new File(StoragePaths.downloadDir).list().length);
        // The first broadcast must be a media-scanner request, which hands the saved file to the
        // gallery.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void heartbeatPushesRecordingLockFullAndTfStatus() throws Exception {
        open();
        // Blocks may span lines or sit on one line, and both forms must parse; status 2 stops the
        // blink and hides the recording icon, and status 1 turns it back on.
        camera.push("<Function>\n<Cmd>3020</Cmd>\n<Status>2</Status>\n</Function>");
        await(() -> !live.blinkEnabled);
        assertEquals(View.GONE, live.recordingIcon.getVisibility());
        camera.push("<Function><Cmd>3020</Cmd><Status>1</Status></Function>");
        await(() -> live.blinkEnabled);
        assertTrue(live.blinkEnabled);

        camera.push("<Function>\n<Cmd>3020</Cmd>\n<Status>10</Status>\n</Function>");
        // Status 10 requests the lock_store_full sound, moving lockSoundId off -1. The shadow
        // plays it only after notifyResourceLoaded, and idling the looper then runs the playback
        // and shows the dialog.
        await(() -> live.lockSoundId != -1);
        shadowOf(live.soundPool).notifyResourceLoaded(R.raw.lock_store_full, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(live.soundPool).wasResourcePlayed(R.raw.lock_store_full));
        assertEquals(live.getString(R.string.lock_store_full),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());

        // Removing the TF card raises its toast with no tap.
        camera.setTfStatus(0);
        awaitToast(R.string.tf_card_removed_insert);
        assertFalse(live.tfAvailable);
    }

    @Test
    public void heartbeatFramesBlocksByFunctionTagsAndKnownCmdLines() throws Exception {
        StringBuilder seen = new StringBuilder();
        // The listeners are set through static methods, so they are not tied to this client
        // instance; this test drives its own client rather than the activity.
        HeartbeatClient.setStatusListener(status -> seen.append("status ").append(status).append(';'));
        HeartbeatClient.setCommandListener((ParseResult r) -> seen.append(r.cmd).append(' ').append(r.value).append(';'));
        HeartbeatClient client = new HeartbeatClient();
        client.startHeartbeat();
        // push is retried until it reports success, and the block that lands yields "status 1;".
        await(() -> camera.push("<Function><Cmd>3020</Cmd><Status>1</Status></Function>"));
        // An unknown block keeps the last Cmd seen but fails that branch's own check; a text line
        // outside tags is dropped.
        camera.push("<Function>\n<Cmd>8054</Cmd>\nnoise\n<Value>4</Value>\n</Function>\n"
                + "<Function>\n<Cmd>9999</Cmd>\n<Value>7</Value>\n</Function>\n"
                + "<Function>\n<Cmd>3020</Cmd>\n  <Status>2</Status>\n<Status>12</Status>\n</Function>");
        // The expected string shows the 8054 block reported with value 4 despite the noise line,
        // the 9999 block producing nothing, and the third block reporting only 12, never the
        // indented 2.
        await(() -> seen.toString().endsWith("12;"));
        client.stop();
        assertEquals("status 1;8054 4;status 12;", seen.toString());
    }

    @Test
    public void buttonsOpenFilesSettingsAndAlbum() throws Exception {
        open();
        tap(R.id.setting_btn);
        // Settings asks for confirmation first, then launches with the stored version as the
        // "version" extra.
        confirm(live.getString(R.string.setting_and_stop_record));
        assertEquals("1.0.50", started().getStringExtra("version"));
        tap(R.id.local_layout);
        assertEquals("com.garvevel.dvr.LocalActivity", started().getComponent().getClassName());

        // TF status 4 makes the card unavailable, so the tf button offers formatting. After the
        // format-success toast, status 1 makes the same button open MediaTFActivity.
        camera.setTfStatus(4);
        await(() -> !live.tfAvailable);
        tap(R.id.tf_btn);
        confirm(live.getString(R.string.format_removetf_data_confirm));
        awaitToast(R.string.format_suc);
        camera.setTfStatus(1);
        await(() -> live.tfAvailable);
        tap(R.id.tf_btn);
        confirm(live.getString(R.string.playback_and_stop_record));
        assertEquals("com.garvevel.dvr.MediaTFActivity", started().getComponent().getClassName());

        tap(R.id.remote_btn);
        confirm(live.getString(R.string.playback_and_stop_record));
        Intent remote = started();
        assertEquals("com.garvevel.dvr.RemoteActivity", remote.getComponent().getClassName());
        // The fw_version extra is 50, the last part of "1.0.50".
        assertEquals(50, remote.getIntExtra("fw_version", 0));
        assertFalse(live.loadingDialog.isShowing());
    }

    @Test
    public void refusedRepliesAndPlayerErrorsRetryWithinTheirBudgets() throws Exception {
        open();
        // Like remote_btn, this starts playback, after which the camera refuses snapshots.
        tap(R.id.remote_layout);
        confirm(live.getString(R.string.playback_and_stop_record));
        started();
        // The camera is in playback mode now and refuses snapshots (-22): two are swallowed while
        // the check is sent again, the third reports the failure.
        for (int i = 1; i <= 3; i++) {
            ShadowToast.reset();
            tap(R.id.snapshot_btn);
            await(() -> live.snapshotButton.isEnabled());
            // Traced: round 1 gives 1, round 2 gives 2, and round 3 gives min(3, 2) = 2, so the
            // count stays at 2.
            assertEquals(Math.min(i, 2), live.errorCount);
        }
        awaitToast(R.string.take_pic_fail);

        // With the link pointing at a file that does not exist, playback fails. errorCount reaches
        // 5, two more seconds of looper time add no further retry, and the player stays stopped.
        StoragePaths.liveViewLink = new File("missing.mp4").getAbsolutePath();
        live.videoPlayView.play(StoragePaths.liveViewLink);
        await(() -> live.errorCount == 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(5, live.errorCount);
        assertFalse(live.videoPlayView.isPlaying());
    }

    @Test
    public void fullScreenTogglesTheBarThenBackLeavesItAndAsksToDisconnect() throws Exception {
        open();
        // right_btn only requests sensor landscape; the test applies the land qualifier and
        // delivers the configuration change itself.
        tap(R.id.right_btn);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, live.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        // The landscape layout has no remote_btn, and the player now sits in monitor_container.
        assertNull(live.findViewById(R.id.remote_btn));
        assertEquals(live.findViewById(R.id.monitor_container), live.videoPlayView.getParent());
        live.videoPlayView.performClick();
        assertEquals(View.GONE, live.toolbar.getVisibility());
        assertEquals(View.GONE, live.snapshotButton.getVisibility());
        live.videoPlayView.performClick();
        assertEquals(View.VISIBLE, live.toolbar.getVisibility());

        // In landscape, Back only returns to portrait; the second Back, in portrait, asks to
        // disconnect, and confirming it disconnects and finishes.
        live.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, live.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        live.onBackPressed();
        confirm(live.getString(R.string.confirm_disconnect));
        assertFalse(CCKit.getInstance().isConnected());
        assertTrue(live.isFinishing());
    }
}
