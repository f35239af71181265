/*
 * Drives RemoteActivity and MediaTFActivity through Robolectric against the HTTP camera of the
 * AppCamera rule, covering paging, downloads, delete, unlock, copy to the TF card, mode switching
 * and the list-building rules. Each test builds a screen, acts on its views or listeners, then
 * polls with await until the expected list, dialog or file appears. await advances the main looper
 * while background threads talk to the camera. Static state is shared across tests: CCKit's config
 * version, HeartbeatClient's listener and BackgroundDownloader's listener. A test that sets any of
 * these resets it in finally or in @After. Some tests stop the rule's camera and bind their own
 * HttpServer on the CCKit.HOST port to return fixed replies.
 */
package com.garvevel.dvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.download.BackgroundDownloader;
import app.download.HeartbeatClient;
import app.download.MediaDownloadThread;
import app.util.CommandSender;
import callback.CommandListener;
import callback.ListStateCallbacks;

import com.garvevel.cckit.CCKit;
import com.garvevel.helper.PhotoAdapter;
import com.garvevel.model.MediaFile;
import com.sun.net.httpserver.HttpServer;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import storage.StoragePaths;

/**
 * The camera's files (SD on RemoteActivity, TF on MediaTFActivity) against the camera stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraFilesTest {

    /**
     * Root of the sample card tree, relative to the test working directory; downloaded files are
     * checked by comparing their length with the matching file under it.
     */
    private static final String SD = "stubs/camera/samples/A/CARDV/";
    /**
     * The camera the screens talk to; tests call push, showCard, setTfStatus and stop on it to
     * change what the app sees.
     */
    @Rule
    public final AppCamera camera = new AppCamera();

    @Before
    public void mountStorage() throws Exception {
        // Downloads go under external storage, so it must report mounted before any screen starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 1 << 20 blocks as total, free and available, so the external storage directory
        // reports ample space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
    }

    @After
    public void forgetVersion() {
        // The copy test stores a firmware version on the CCKit singleton; clearing it here keeps
        // that value out of later tests in the same JVM.
        CCKit.getInstance().getConfig().setVersion(null);
    }

    /**
     * Runs at most 200 passes, each advancing looper time by 50 ms (10 s in all) and sleeping 20
     * ms of real time (about 4 s in all); the final assert fails the test if the condition never
     * held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            // Advancing the looper runs handler work posted by the network threads; the real sleep
            // gives those threads time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * setup() takes the activity through create, start and resume, which starts its first load.
     * With 50 the whole lists arrive in one load; 225 pages and 224 is used for the search test.
     */
    private static RemoteActivity remote(int fw) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemoteActivity.class).putExtra("fw_version", fw);
        return Robolectric.buildActivity(RemoteActivity.class, intent).setup().get();
    }

    /**
     * Returns null when there is no dialog or it has no dialog_message view, so it can sit inside
     * await conditions before the dialog exists.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(R.id.dialog_message);
        return message == null ? null : message.getText().toString();
    }

    private static void ok() {
        // Assumes a dialog is open; with none, getLatestDialog returns null and this throws.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
    }

    /**
     * Short signature of a list. Date headers (flag 5) print their date. File rows print
     * characters 17 to 19 of the name, which for a YYYY_MMDD_HHMMSS_NNN name is NNN, with L
     * appended when locked. For example, a locked ..._004.MOV prints 004L.
     */
    private static String names(ArrayList<MediaFile> list) {
        StringBuilder sb = new StringBuilder();
        for (MediaFile f : list) {
            sb.append(f.flag == 5 ? f.date : f.name.substring(17, 20) + (f.locked ? "L" : "")).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void pagesOnScrollUntilTheCameraEndsThenBackSwitchesMode() throws Exception {
        // With video_number 2, the first load yields three rows: one date header and two clips.
        RuntimeEnvironment.getApplication().getSharedPreferences("edit_device", 0).edit().putInt("video_number", 2).commit();
        final RemoteActivity a = remote(225);
        RemoteVideoFragment f = (RemoteVideoFragment) a.videoFragment;
        // Also waits for the first clip's thumbnail, so the initial fetch has fully settled before
        // paging starts.
        await(() -> a.videoList.size() == 3 && a.videoList.get(1).thumbnail != null);
        for (int size : new int[]{6, 7}) {
            // Simulates the user stopping on the last row; the fragment's idle-state listener is
            // what asks for the next page.
            f.lastVisibleItem = a.videoList.size() - 1;
            f.scrollListener.onScrollStateChanged(f.recyclerView, RecyclerView.SCROLL_STATE_IDLE);
            // Sizes 6 then 7: the second page adds a new date header plus two clips, the third
            // page adds one clip.
            await(() -> a.videoList.size() == size && !a.isLoadingMore());
        }
        assertEquals("2025/06/02 005L 003 2025/06/01 004L 002 001", names(a.videoList));
        // The short last page ends the list, so no further page will be requested.
        assertFalse(a.hasMoreVideos());
        // Index 2 is skipped because it is a photo row under the first header; index 3 is the
        // second date header.
        assertEquals("2025/06/02 2025/06/02 2025/06/01", a.photoList.get(0).date + " " + a.photoList.get(1).date + " " + a.photoList.get(3).date);
        // Index 0 carries flag 3, not the header flag 5.
        assertEquals(3, a.photoList.get(0).flag);

        // Back on this screen ends in finish after the mode switch succeeds; compare
        // failedModeSwitchIsResentTwiceThenReported.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        await(a::isFinishing);
    }

    @Test
    public void downloadsLandWhereTheAlbumLooksAndAreRecognised() throws Exception {
        final RemoteActivity a = remote(50);
        // Version 50 delivers seven video rows and five photo rows in one load.
        await(() -> a.videoList.size() == 7 && a.photoList.size() == 5);
        a.editButton.performClick();
        a.selectButton.performClick();
        // The download asks for confirmation; ok starts it.
        a.downloadButton.performClick();
        ok();
        // progressDialog is set back to null when the batch ends, which is what await watches.
        await(() -> a.progressDialog == null);
        // A clip from MOVIE/RO is saved in videoDir with _RO inserted before the extension, and
        // its length must equal the sample's.
        assertEquals(Files.size(Paths.get(SD + "MOVIE/RO/2025_0601_080600_004.MOV")),
                new File(StoragePaths.videoDir, "2025_0601_080600_004_RO.MOV").length());
        // A parking clip gets _PARK the same way.
        assertTrue(new File(StoragePaths.videoDir, "2025_0602_220000_005_PARK.MOV").exists());
        a.editButton.performClick();
        a.selectButton.performClick();
        a.downloadButton.performClick();
        // Asking again for files already on the phone shows file_exist and downloads nothing.
        assertEquals(a.getString(R.string.file_exist), dialogText());
        // Leaves edit mode before switching to the photo tab.
        a.editButton.performClick();

        // The parking photo: a tap offers the download, the next tap opens it.
        a.photoButton.performClick();
        RemotePhotoFragment p = (RemotePhotoFragment) a.photoFragment;
        // The parking photo is not on the phone yet, so the tap offers a download; ok starts it.
        p.itemClickListener.onItemClick(0);
        ok();
        File parking = new File(StoragePaths.parkingPhotoDir, "2025_0602_220100_008.JPG");
        // Parking photos go to parkingPhotoDir, not photoDir; the wait ends only when the copy is
        // as long as the sample.
        await(() -> a.progressDialog == null && parking.length() == new File(SD + "PARKING_PHOTO/2025_0602_220100_008.JPG").length());
        // With the file present, the same tap opens ImageDetailActivity on the local absolute
        // path.
        p.itemClickListener.onItemClick(0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(parking.getAbsolutePath(), detail.getStringExtra("path"));
    }

    @Test
    public void deleteKeepsLockedClipsUnlockAndPlay() throws Exception {
        final RemoteActivity a = remote(50);
        await(() -> a.videoList.size() == 7);
        a.editButton.performClick();
        a.selectButton.performClick();
        a.trashButton.performClick();
        ok();
        // Trash removes only unlocked clips: locked 005 and 004 remain, each still under its own
        // date header.
        assertEquals("2025/06/02 005L 2025/06/01 004L", names(a.videoList));
        // A new MediaFile instance at index 3 proves the list was rebuilt from the camera. The
        // same signature after the rebuild shows the deletions happened on the camera too.
        final MediaFile kept = a.videoList.get(3);
        a.loadPhotoSearch();
        await(() -> a.videoList.get(3) != kept);
        assertEquals("2025/06/02 005L 2025/06/01 004L", names(a.videoList));

        RemoteVideoFragment f = (RemoteVideoFragment) a.videoFragment;
        final MediaFile locked = a.videoList.get(3);
        // Index 3 is the locked clip 004; unlocking asks for confirmation first.
        f.itemClickListener.onLockClick(3);
        ok();
        await(() -> !locked.locked);
        // After unlocking, both the card path (backslashes) and the HTTP path under CCKit.HOST
        // point into MOVIE instead of MOVIE\RO.
        assertEquals("A:\\CARDV\\MOVIE\\2025_0601_080600_004.MOV", locked.filePath);
        assertEquals(CCKit.HOST + "/CARDV/MOVIE/2025_0601_080600_004.MOV", locked.path);

        // Row 1 is the still-locked parking clip: playback gets lock=true and its HTTP URL.
        f.itemClickListener.onItemClick(1);
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(IjkPlaybackActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getBooleanExtra("lock", false));
        assertEquals(CCKit.HOST + "/CARDV/MOVIE/PARK/2025_0602_220000_005.MOV", play.getStringExtra("path"));
    }

    @Test
    public void copyToTfFollowsTheHeartbeat() throws Exception {
        // Version 1.0.50 is what makes cardButton visible in edit mode.
        CCKit.getInstance().getConfig().setVersion("1.0.50");
        HeartbeatClient heartbeat = new HeartbeatClient();
        // The heartbeat runs for the whole test because the copy only completes through it;
        // finally stops it so its thread does not outlive the test.
        heartbeat.startHeartbeat();
        try {
            final RemoteActivity a = remote(50);
            // Retries push inside await until it returns true, so the heartbeat is receiving
            // before the copy starts.
            await(() -> a.videoList.size() == 7 && camera.push("<Function>\n</Function>"));
            a.editButton.performClick();
            assertEquals(View.VISIBLE, a.cardButton.getVisibility());
            a.selectButton.performClick();
            a.cardButton.performClick();
            ok();
            // The progress dialog opens right after confirming and stays until the heartbeat
            // reports the copy done.
            assertTrue(a.progressDialog.isShowing());
            await(() -> a.progressDialog == null && !a.editMode);
            // A copy reply after the heartbeat has closed the dialog.
            CommandSender.sendCommandWithValue(8051, 8051, 1, a.mListener);
            await(() -> a.getString(R.string.txt_info_tf_copy).equals(dialogText()));
        } finally {
            heartbeat.stop();
        }
    }

    @Test
    public void tfScreenDownloadsAPhotoAndLeavesWhenTheCardGoes() throws Exception {
        // Switches the rule to the card under stubs/camera/samples/B.
        camera.showCard('B');
        // Installed before the screen opens; after destroy, HeartbeatClient must hold this same
        // listener again.
        CommandListener live = result -> { };
        HeartbeatClient.setCommandListener(live);
        HeartbeatClient heartbeat = new HeartbeatClient();
        heartbeat.startHeartbeat();
        try {
            ActivityController<MediaTFActivity> c = Robolectric.buildActivity(MediaTFActivity.class).setup();
            final MediaTFActivity t = c.get();
            // edit_btn becomes visible once the TF list has loaded.
            await(() -> t.findViewById(R.id.edit_btn).getVisibility() == View.VISIBLE);
            t.findViewById(R.id.photo_btn).performClick();
            RemotePhotoFragment photos = null;
            // Scans the attached fragments for the photo fragment; if several match, the last one
            // wins.
            for (Fragment fragment : t.getFragmentManager().getFragments()) {
                photos = fragment instanceof RemotePhotoFragment ? (RemotePhotoFragment) fragment : photos;
            }
            final RemotePhotoFragment p = photos;
            await(() -> p.mediaFiles.size() == 2);
            // Tapping the second photo offers a download into photoDir; ok starts it.
            p.itemClickListener.onItemClick(1);
            ok();
            File photo = new File(StoragePaths.photoDir, "2025_0531_190100_002.JPG");
            await(() -> photo.length() == new File("stubs/camera/samples/B/CARDV/PHOTO/2025_0531_190100_002.JPG").length());

            // Waits until a push goes through, so the heartbeat is live before the card status
            // changes.
            await(() -> camera.push("<Function>\n</Function>"));
            // A TF status of 0 must raise txt_tf_removed, and confirming it finishes the screen.
            camera.setTfStatus(0);
            await(() -> t.getString(R.string.txt_tf_removed).equals(dialogText()));
            ok();
            await(t::isFinishing);
            c.destroy();
            assertSame(live, HeartbeatClient.commandListener);
            // A download still reporting once the screen is gone and collected is dropped.
            Field field = MediaTFActivity.class.getDeclaredField("downloadHandler");
            field.setAccessible(true);
            Handler handler = (Handler) field.get(t);
            field = handler.getClass().getDeclaredField("activityRef");
            field.setAccessible(true);
            ((WeakReference<?>) field.get(handler)).clear();
            // Delivers what = 2; the handler must return without throwing when its activity is
            // gone.
            handler.handleMessage(handler.obtainMessage(2));
        } finally {
            heartbeat.stop();
            // Puts the static listener back to null so later tests start with none.
            HeartbeatClient.setCommandListener(null);
        }
    }

    @Test
    public void listRulesLabelsTodayLocksEndsAndKeepsOneParkingSlot() {
        RemoteActivity a = remote(50);
        MediaFile end = new MediaFile();
        // Input: a today RO clip, a today PARK clip, an older plain clip, and a bare MediaFile
        // that the builder takes as the end of the camera's list.
        ArrayList<MediaFile> v = a.buildMediaList(0, new ArrayList<>(Arrays.asList(file(a.todayDate, "MOVIE\\RO\\1.MOV"),
                file(a.todayDate, "MOVIE\\PARK\\2.MOV"), file("2025/06/01", "MOVIE\\3.MOV"), end)));
        // The output is a today header, two clips, an older header and one clip. The end marker
        // adds no row.
        assertEquals("5 0 0 5 0", flags(v));
        // The today header is hidden, and RO and PARK clips come out locked. The older header
        // shows, and a plain MOVIE clip is not locked.
        assertTrue(v.get(0).hidden && v.get(1).locked && v.get(2).locked);
        assertFalse(v.get(3).hidden || v.get(4).locked);
        // The 10:10:10 time is shown without seconds.
        assertEquals("10:10", v.get(4).time);
        // Meeting the end marker also clears the more-videos flag.
        assertFalse(a.hasMoreVideos());

        a.showParkingPlaceholder = true;
        a.parkingPhotoFound = false;
        // With a placeholder wanted and no parking photo found, one photo becomes 3 5 1: a flag-3
        // placeholder, a header, then the photo.
        ArrayList<MediaFile> p = a.buildMediaList(1, new ArrayList<>(Arrays.asList(file("2025/06/01", "PHOTO\\1.JPG"))));
        assertEquals("3 5 1", flags(p));
        p.add(file("2025/06/01", "PHOTO\\2.JPG"));
        // Rebuilding an already built list adds no second placeholder or header; a photo with the
        // same date adds only its row.
        p = a.buildMediaList(1, p);
        assertEquals("3 5 1 1", flags(p));
        p.add(file("2025/05/31", "PARKING_PHOTO\\3.JPG"));
        // The parking photo fills slot 0 and keeps flag 3; its older date adds one more header at
        // the end.
        p = a.buildMediaList(1, p);
        assertEquals("3 5 1 1 5", flags(p));
        assertEquals("3.JPG", p.get(0).name);

        // A recycled photo row bound to a file without a time shows no other file's time.
        PhotoAdapter.PhotoViewHolder row = new PhotoAdapter.PhotoViewHolder(a.photoFragment,
                LayoutInflater.from(a).inflate(R.layout.item_local_photo, null), 1);
        row.bindData(file("2025/06/01", "PHOTO\\1.JPG"));
        MediaFile untimed = file("2025/06/01", "PHOTO\\2.JPG");
        untimed.time = null;
        row.bindData(untimed);
        // nameText must be hidden rather than keep showing the first file's time.
        assertEquals(View.GONE, row.nameText.getVisibility());
    }

    /**
     * Builds an input row with a fixed time of 10:10:10 and a card path under A:\CARDV\. The name
     * is the part after the last backslash, and flag is 1 for JPG and 0 otherwise.
     */
    private static MediaFile file(String date, String path) {
        MediaFile f = new MediaFile();
        f.date = date;
        f.time = "10:10:10";
        f.filePath = "A:\\CARDV\\" + path;
        f.name = path.substring(path.lastIndexOf('\\') + 1);
        f.flag = path.endsWith("JPG") ? 1 : 0;
        return f;
    }

    /**
     * Space-separated flags in list order, e.g. 5 0 0 5 0.
     */
    private static String flags(ArrayList<MediaFile> list) {
        StringBuilder sb = new StringBuilder();
        for (MediaFile f : list) {
            sb.append(f.flag).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void failedModeSwitchIsResentTwiceThenReported() throws Exception {
        // Stopping the rule's camera frees the CCKit.HOST port for a server that refuses every
        // request with Status -1.
        camera.stop();
        AtomicInteger switches = new AtomicInteger();
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), URI.create(CCKit.HOST).getPort()), 0);
        failing.createContext("/", ex -> {
            String q = ex.getRequestURI().getQuery();
            // Counts only mode-switch requests, matched on cmd=3001 in the query string.
            if (q != null && q.contains("cmd=3001")) {
                switches.incrementAndGet();
            }
            byte[] body = "<Function><Cmd>0</Cmd><Status>-1</Status></Function>".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        failing.start();
        try {
            final RemoteActivity a = remote(225);
            a.backButton.performClick();
            // The back button's switch is sent three times in all before switch_mode_fail shows,
            // and the screen stays open.
            await(() -> a.getString(R.string.switch_mode_fail).equals(dialogText()));
            assertEquals(3, switches.get());
            assertFalse(a.isFinishing());
            ok();
            // MediaTFActivity follows the same rule, bringing the count to six.
            final MediaTFActivity t = Robolectric.buildActivity(MediaTFActivity.class).setup().get();
            t.findViewById(R.id.back_btn).performClick();
            await(() -> ShadowDialog.getLatestDialog().isShowing() && t.getString(R.string.switch_mode_fail).equals(dialogText()));
            assertEquals(6, switches.get());
            assertFalse(t.isFinishing());
        } finally {
            failing.stop(0);
        }
    }

    /**
     * Answers every path with 200 and the given body. Port 0 picks a free port, which the caller
     * reads back via getAddress.
     */
    private static HttpServer serve(int port, byte[] body) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        return server;
    }

    @Test
    public void pushedPhotoDownloadReplacesTheOldOneAndFailuresAreReported() throws Exception {
        final List<String> told = Collections.synchronizedList(new ArrayList<>());
        // Each download reports the saved path, or null on failure; the list is synchronized
        // because reports may come from a thread other than the test's.
        BackgroundDownloader.setListener(told::add);
        try {
            String photo = "A:\\CARDV\\PHOTO\\2025_0601_080130_006.JPG";
            for (int n = 1; n <= 2; n++) {
                new BackgroundDownloader(photo);
                final int done = n;
                await(() -> told.size() == done);
            }
            // Downloading the same photo twice leaves a file exactly as long as the 676-byte
            // sample, so the old copy is replaced, not grown.
            assertEquals(676, new File(told.get(1)).length());
            new BackgroundDownloader("A:\\CARDV\\MOVIE\\2025_0601_080000_001.MOV");
            await(() -> told.size() == 3);
            new BackgroundDownloader("A:\\CARDV\\PHOTO\\2025_0601_080131_009.JPG");
            await(() -> told.size() == 4);
            // A clip path and a photo that is not on the card both report null.
            assertEquals(Arrays.asList(null, null), told.subList(2, 4));
            assertFalse(BackgroundDownloader.isDownloading());
        } finally {
            BackgroundDownloader.setListener(null);
        }
    }

    @Test
    public void downloadProgressMessagesKeepTheirOwnValues() throws Exception {
        // 1024 / 1048576 is about 0.00098, which formats with two decimals as 0.00.
        assertEquals("0.00", new MediaDownloadThread(null, new ArrayList()).formatDecimal(1024 / 1048576.0));
        // Serves 4096 zero bytes on a free port.
        HttpServer server = serve(0, new byte[4096]);
        try {
            MediaFile big = new MediaFile();
            big.name = "2025_0601_080132_010.JPG";
            big.path = "http://127.0.0.1:" + server.getAddress().getPort() + "/CARDV/PHOTO/" + big.name;
            final List<Integer> percents = new ArrayList<>();
            Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 0) {
                        percents.add(msg.getData().getInt("percent"));
                    }
                }
            };
            // run() downloads on the test thread; idle() then delivers the queued what-0 messages
            // in order.
            new MediaDownloadThread(handler, new ArrayList<>(Arrays.asList(big))).run();
            shadowOf(Looper.getMainLooper()).idle();
            // The first report is below 100 and the last is 100, so each message carries its own
            // percent and not a value shared between messages.
            assertTrue(percents.get(0) < 100);
            assertEquals(100, (int) percents.get(percents.size() - 1));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void failedPageRequestsCanBeAskedAgainAndATimeSearchStays() throws Exception {
        final RemoteActivity e0 = remote(224);
        // Waits for the first load and for its loading dialog to close.
        await(() -> e0.videoList.size() > 0 && !e0.loadingDialog.isShowing());
        // After okButton's reload, switching to photos must keep the photo count that reload
        // produced.
        e0.okButton.performClick();
        await(() -> !e0.loadingDialog.isShowing());
        int photos = e0.photoList.size();
        e0.photoButton.performClick();
        assertEquals(photos, e0.photoList.size());

        camera.showCard('B');
        final MediaTFActivity t = Robolectric.buildActivity(MediaTFActivity.class).setup().get();
        await(() -> t.findViewById(R.id.edit_btn).getVisibility() == View.VISIBLE);
        // With the camera stopped, every request below fails.
        camera.stop();
        for (ListStateCallbacks screen : new ListStateCallbacks[]{e0, t}) {
            // Each screen is marked as loading more and asked for a page; the failure must clear
            // the flag, or the next scroll would never ask again.
            screen.setLoadingMore(true);
            screen.loadVideos();
        }
        await(() -> !e0.isLoadingMore() && !t.isLoadingMore());
    }

    @Test
    public void unlockWithoutANewPathKeepsTheOldOne() throws Exception {
        final RemoteActivity a = remote(50);
        await(() -> a.videoList.size() == 7);
        camera.stop();
        // Stands in on the camera port and refuses 8011 with Status -1.
        HttpServer bare = serve(URI.create(CCKit.HOST).getPort(), "<Function><Cmd>8011</Cmd><Status>-1</Status></Function>".getBytes());
        RemoteVideoFragment f = (RemoteVideoFragment) a.videoFragment;
        final MediaFile locked = a.videoList.get(4);
        try {
            f.itemClickListener.onLockClick(4);
            ok();
            // The refusal shows unlock_fail as a toast and leaves the clip locked.
            await(() -> a.getString(R.string.unlock_fail).equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(locked.locked);
        } finally {
            bare.stop(0);
        }
        // Status 0, but the reply carries no new path.
        bare = serve(URI.create(CCKit.HOST).getPort(), "<Function><Cmd>8011</Cmd><Status>0</Status></Function>".getBytes());
        try {
            f.itemClickListener.onLockClick(4);
            ok();
            await(() -> !locked.locked);
            // The clip unlocks yet keeps its MOVIE\RO card path.
            assertEquals("A:\\CARDV\\MOVIE\\RO\\2025_0601_080600_004.MOV", locked.filePath);
            // Tapping the lock on the same row opens the unlock_confirm dialog again.
            f.itemClickListener.onLockClick(4);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(a.getString(R.string.unlock_confirm), dialogText());
        } finally {
            bare.stop(0);
        }
    }

    @Test
    public void aRecreatedOrCollectedScreenLeavesNoListlessPartBehind() throws Exception {
        ActivityController<RemoteActivity> c = Robolectric.buildActivity(RemoteActivity.class).setup();
        // Switching to photos before recreating means a photo fragment is restored.
        c.get().photoButton.performClick();
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : c.get().getFragmentManager().getFragments()) {
            // No restored RemotePhotoFragment may be left with a null mediaFiles.
            assertFalse(fragment instanceof RemotePhotoFragment && ((RemotePhotoFragment) fragment).mediaFiles == null);
        }
        RemoteActivity.ActivityHandler handler = new RemoteActivity.ActivityHandler(c.get());
        // With the activity reference cleared, what = 2 must be ignored without throwing.
        handler.activityRef.clear();
        handler.handleMessage(handler.obtainMessage(2));
    }
}
