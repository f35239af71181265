/*
 * Exercises the album screen under Robolectric against a fixed set of sample clips and photos
 * copied into the app's storage before each test. Each test opens the activity and pumps the main
 * looper until the static videoFiles and photoFiles lists are filled. It then drives buttons, rows
 * and dialogs and checks those lists, the files on disk and the intents started. The lists are
 * flattened by rows into one string, so a whole day-grouped layout is compared at once. The share
 * test changes the DHCP gateway that the Wi-Fi shadow reports, to steer the camera-network check.
 */
package com.garvevel.dvr;

import static com.garvevel.dvr.LocalActivity.photoFiles;
import static com.garvevel.dvr.LocalActivity.videoFiles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvevel.helper.LocalFileAdapter;
import com.garvevel.model.MediaFile;
import com.svw.dvr.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.util.MediaSaver;
import storage.StoragePaths;

/**
 * The album on the sample files of stubs/album, put where the app saves them.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Kept so tests can pause, resume or destroy the album that open() builds; open() sets both
     * this and album.
     */
    private ActivityController<LocalActivity> controller;
    private LocalActivity album;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts from the same sample album and files that an
        // earlier test deleted or grew are restored.
        AppStart.copyAlbum(context, Paths.get("stubs/album"));
        // Wraps the MediaStore provider so gallery inserts with a wildcard type go through and the
        // cursors handed out can be checked.
        MediaStoreHost.install(context);
        // Gateway 0 is the state in which sharing passes the network check; the share test
        // switches it to the camera's value and back.
        wifiGateway(0);
    }

    /**
     * Sets the gateway that WifiManager's getDhcpInfo reports, as DhcpInfo's packed int.
     */
    private void wifiGateway(int gateway) {
        DhcpInfo info = new DhcpInfo();
        info.gateway = gateway;
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(info);
    }

    /** Opens the album as home's tab does and waits for both lists and the clips' metadata. */
    private void open() {
        // The from extra 4 is what home's album tab puts on its intent; setup runs create, start
        // and resume.
        controller = Robolectric.buildActivity(LocalActivity.class, new Intent(context, LocalActivity.class).putExtra("from", 4)).setup();
        album = controller.get();
        // A video row counts as ready once it has a non-zero flag (a header or marker row) or a
        // duration, so this waits until every clip's metadata has been read.
        await(() -> !photoFiles.isEmpty() && videoFiles.stream().allMatch(f -> f.flag != 0 || f.duration != null));
    }

    private static void await(BooleanSupplier done) {
        // At most 200 steps of 20 ms of looper time, 4 seconds in all; it stops early once done
        // holds and fails the test if it still doesn't.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    /** Date headers as |date, the pinned parking photo as P, a locked clip with L. */
    private static String rows(List<MediaFile> files) {
        StringBuilder s = new StringBuilder();
        for (MediaFile f : files) {
            // Each row gives one token: a header dated 2025/06/02 becomes |2025/06/02, a flag 3
            // row at 22:01:00 becomes P22:01:00, and a locked 22:00 clip becomes 22:00L; a null
            // date or time prints as null.
            s.append(f.flag == 5 ? "|" + f.date : (f.flag == 3 ? "P" : "") + f.time + (f.locked ? "L" : "")).append(' ');
        }
        return s.toString().trim();
    }

    /** The row at pos of the list that shows, or its view with that id. */
    private View row(int id, int pos) {
        // Idling first lets pending list updates lay out, so that findViewHolderForAdapterPosition
        // finds a holder for the position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // mediaType 0 picks the clips list and any other value picks the photos list, following
        // whichever tab is showing.
        RecyclerView list = album.mediaType == 0 ? ((LocalVideoFragment) album.videoFragment).recyclerView
                : ((LocalPhotoFragment) album.photoFragment).recyclerView;
        View item = list.findViewHolderForAdapterPosition(pos).itemView;
        // An id of 0 means the whole row, which the tests click to select or open it.
        return id == 0 ? item : item.findViewById(id);
    }

    private void click(int id) {
        album.findViewById(id).performClick();
    }

    private String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
    }

    private static void dialogClick(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsClipsAndPhotosByDayAndOpensThem() {
        open();
        // Index 0 is the 2025/06/02 header, 1 the locked 22:00 clip, 2 the 17:30 clip, 3 the next
        // header, and 4 and 5 the clips of 2025/06/01; the indices used below rely on this order.
        assertEquals("|2025/06/02 22:00L 17:30 |2025/06/01 08:06L 08:00", rows(videoFiles));
        MediaFile parked = videoFiles.get(1);
        // The title field holds the size text, next to the one-minute length and the resolution
        // read from the clip.
        assertEquals("01:00 1920x1080 0.00 MB", parked.duration + " " + parked.resolution + " " + parked.title);
        // Robolectric's shadow bitmap description names the source it was decoded from: the JPG in
        // the Video folder that shares the clip's base name.
        assertTrue(shadowOf(videoFiles.get(4).thumbnail).getDescription().contains("/Video/2025_0601_080600_004.JPG with"));
        // Row views follow the same indices: row 1 is locked and shows the lock and its 1080P
        // label, while row 2 is not locked.
        assertEquals(View.VISIBLE, row(R.id.img_lock, 1).getVisibility());
        assertEquals("1080P", ((TextView) row(R.id.resolution_txt, 1)).getText().toString());
        assertEquals(View.GONE, row(R.id.img_lock, 2).getVisibility());
        // A row recycled (bound while detached) from a clip with a duration to one without hides it.
        LocalVideoFragment clips = (LocalVideoFragment) album.videoFragment;
        // Creating and binding a holder by hand, outside the list's layout, stands in for a
        // recycled row.
        LocalFileAdapter.LocalFileViewHolder recycled = clips.adapter.onCreateViewHolder(clips.recyclerView, 0);
        clips.adapter.onBindViewHolder(recycled, 1);
        assertEquals(View.VISIBLE, recycled.durationLayout.getVisibility());
        MediaFile unread = new MediaFile();
        // Borrowing a real thumbnail leaves the missing duration as the only difference between
        // the two binds.
        unread.thumbnail = videoFiles.get(2).thumbnail;
        recycled.bindData(unread);
        assertEquals(View.GONE, recycled.durationLayout.getVisibility());

        // Outside edit mode, clicking row 1 opens the player on the parking clip with its path,
        // formatted time, mode and size.
        row(0, 1).performClick();
        Intent play = shadowOf(album).getNextStartedActivity();
        assertEquals(IjkPlaybackActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(StoragePaths.videoDir + "/2025_0602_220000_005_PARK.MOV", play.getStringExtra("path"));
        // videoTime puts two spaces between the date and the time.
        assertEquals("2025/06/02  22:00 1 0.00 MB", play.getStringExtra("videoTime") + " " + play.getIntExtra("mode", 0) + " " + play.getStringExtra("size"));

        click(R.id.photo_btn);
        // On the photos tab the pinned parking photo at 22:01:00 sits on top before any header, so
        // its day's header holds only 17:31:00.
        assertEquals("P22:01:00 |2025/06/02 17:31:00 |2025/06/01 08:01:30", rows(photoFiles));
        // The pinned photo is read from the thumbnail folder, not the photo folder.
        assertEquals(StoragePaths.thumbDir + "/2025_0602_220100_008.JPG", photoFiles.get(0).path);
    }

    @Test
    public void emptyAlbumAndTheTabsResults() {
        for (File dir : new File[]{new File(StoragePaths.videoDir), new File(StoragePaths.photoDir), new File(StoragePaths.thumbDir)}) {
            for (File f : dir.listFiles()) f.delete();
        }
        // Each pair is a bottom-bar view and the result code the album finishes with; MainActivity
        // maps these codes to the next screen.
        int[][] tabs = {{R.id.txt_me, 3}, {R.id.txt_dash_cam, 1}, {R.id.txt_home, Activity.RESULT_CANCELED}};
        for (int[] tab : tabs) {
            // Built without the from extra, unlike open(), and a new activity is needed for each
            // tab because each click finishes the last one.
            album = Robolectric.buildActivity(LocalActivity.class).setup().get();
            // Waits until loading has ended, then gives the empty view 200 ms more to appear.
            await(() -> !album.loadingDialog.isShowing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertEquals(View.VISIBLE, ((LocalVideoFragment) album.videoFragment).emptyLayout.getVisibility());
            // With nothing to edit, the edit button is hidden but keeps its space.
            assertEquals(View.INVISIBLE, album.editButton.getVisibility());
            click(tab[0]);
            assertTrue(album.isFinishing());
            assertEquals(tab[1], shadowOf(album).getResultCode());
        }
    }

    @Test
    public void deletesSelectedRowsAndKeepsTheParkingSlot() {
        open();
        click(R.id.edit_btn);
        // In edit mode, trash with nothing selected only asks for clips to be picked.
        click(R.id.trash_btn);
        assertEquals(album.getString(R.string.want_del_video), dialogText());
        click(R.id.select_btn);
        assertEquals(album.getString(R.string.deselect_all), ((Button) album.findViewById(R.id.select_btn)).getText().toString());
        click(R.id.trash_btn);
        dialogClick(R.id.dialog_ok);
        // Every row goes, headers included, no .MOV file is left in the folder and edit mode ends.
        assertEquals("", rows(videoFiles));
        assertFalse(String.join(",", new File(StoragePaths.videoDir).list()).contains(".MOV"));
        assertFalse(album.editMode);

        click(R.id.photo_btn);
        click(R.id.edit_btn);
        // Selects the pinned parking photo at row 0 and 17:31:00 at row 2, since row 1 is its
        // header.
        row(0, 0).performClick();
        row(0, 2).performClick();
        click(R.id.trash_btn);
        dialogClick(R.id.dialog_ok);
        // The pinned slot stays as a P row with a null time, 2025/06/02 loses its only photo and
        // its header, and the parking preference still names the deleted file.
        assertEquals("Pnull |2025/06/01 08:01:30", rows(photoFiles));
        assertFalse(new File(StoragePaths.thumbDir, "2025_0602_220100_008.JPG").exists());
        assertEquals("2025_0602_220100_008.JPG", context.getSharedPreferences("parkingPhoto", 0).getString("name", null));

        // A later start keeps the emptied slot on top.
        controller.pause().stop().destroy();
        open();
        assertEquals("Pnull |2025/06/01 08:01:30", rows(photoFiles));
    }

    @Test
    public void shareChecksSelectionThenCameraWifiThenSize() throws Exception {
        open();
        click(R.id.edit_btn);
        // Share with nothing selected asks for a selection first.
        click(R.id.share_btn);
        assertEquals(album.getString(R.string.want_share_video), dialogText());
        row(0, 1).performClick();
        // DhcpInfo keeps the address with the first octet in the lowest byte, hence the shifts.
        wifiGateway(192 | 168 << 8 | 1 << 16 | 254 << 24); // the camera's Wi-Fi
        click(R.id.share_btn);
        // On the camera's network, sharing stops at a dialog and starts nothing.
        assertEquals(album.getString(R.string.share_need_network), dialogText());
        assertNull(shadowOf(album).getNextStartedActivity());

        wifiGateway(0);
        try (RandomAccessFile clip = new RandomAccessFile(videoFiles.get(1).path, "rw")) {
            // Grows the selected clip to one byte over 20 MiB.
            clip.setLength(20 * 1024 * 1024 + 1);
        }
        click(R.id.share_btn);
        assertEquals(album.getString(R.string.share_video_limited), dialogText());
        assertNull(shadowOf(album).getNextStartedActivity());
        // Nothing starts until the size prompt is confirmed; OK then launches a chooser that wraps
        // a send intent for video, and edit mode ends.
        dialogClick(R.id.dialog_ok);
        Intent send = shadowOf(album).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " video/*", send.getAction() + " " + send.getType());
        assertFalse(album.editMode);
    }

    @Test
    public void photoViewerSwipesSharesSavesAndDeletes() {
        open();
        click(R.id.photo_btn);
        // Row 2 is the 17:31:00 photo; the viewer is started for a result so that its deletions
        // come back to the album.
        row(0, 2).performClick();
        IntentForResult started = shadowOf(album).getNextStartedActivityForResult();
        ImageDetailActivity viewer = Robolectric.buildActivity(ImageDetailActivity.class, started.intent).setup().get();
        TextView name = viewer.findViewById(R.id.tv_name);
        assertEquals("2025/06/02 17:31:00", name.getText().toString());
        // Pager position 2 is 08:01:30, which is list row 4, so the pager has no pages for
        // headers.
        viewer.viewPager.setCurrentItem(2);
        assertEquals("2025/06/01 08:01:30", name.getText().toString());

        viewer.findViewById(R.id.tv_share).performClick();
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE + " image/*", send.getAction() + " " + send.getType());
        // Cleared so that only the look-ups from the saves below are counted.
        MediaStoreHost.cursors.clear();
        viewer.findViewById(R.id.tv_sync).performClick();
        assertEquals(viewer.getString(R.string.sync_album), ShadowToast.getTextOfLatestToast());
        // Saved once more (already in the gallery), and a clip twice: each look-up's cursor is closed.
        viewer.findViewById(R.id.tv_sync).performClick();
        MediaSaver saver = new MediaSaver(context);
        saver.saveToGallery(context, videoFiles.get(2).path, "video/quicktime");
        saver.saveToGallery(context, videoFiles.get(2).path, "video/quicktime");
        // Four saves give four cursors, one look-up each.
        assertEquals(4, MediaStoreHost.cursors.size());
        assertTrue(MediaStoreHost.cursors.stream().allMatch(Cursor::isClosed));

        viewer.findViewById(R.id.tv_delete).performClick();
        dialogClick(R.id.dialog_ok);
        assertTrue(viewer.isFinishing());
        assertFalse(new File(StoragePaths.photoDir, "2025_0601_080130_006.JPG").exists());
        // Hands the viewer's result back to the album as the system would, which drops 08:01:30
        // and its now-empty header.
        shadowOf(album).receiveResult(started.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        assertEquals("P22:01:00 |2025/06/02 17:31:00", rows(photoFiles));
    }

    @Test
    public void reloadsClipsAfterACut() throws Exception {
        open();
        File cut = new File(StoragePaths.videoDir, "2025_0603_090000_009.MOV");
        assertTrue(cut.createNewFile());
        // With hasCut set, the album reloads its clips on the next resume.
        context.getSharedPreferences("videoEidt", 0).edit().putBoolean("hasCut", true).commit();
        controller.pause().resume();
        // The six earlier rows plus a new header and its clip make eight.
        await(() -> videoFiles.size() == 8);
        assertEquals("|2025/06/03 09:00 |2025/06/02 22:00L 17:30 |2025/06/01 08:06L 08:00", rows(videoFiles));
        // The flag is cleared after the reload.
        assertFalse(context.getSharedPreferences("videoEidt", 0).getBoolean("hasCut", true));
    }

    @Test
    public void namesWithoutDatesShareOneHeaderAndANewerDeletedParkingNameLeavesTheSlotEmpty() throws Exception {
        assertTrue(new File(StoragePaths.videoDir, "clip.mp4").createNewFile());
        assertTrue(new File(StoragePaths.videoDir, "b.MP4").createNewFile());
        assertTrue(new File(StoragePaths.videoDir, "car_clip1.mp4").createNewFile()); // 13 characters: too short for a time
        // Points the parking preference at a photo newer than every sample and absent from disk.
        context.getSharedPreferences("parkingPhoto", 0).edit().putString("name", "2025_0603_000000_009.JPG").commit();
        open();
        // The three undated names fall under a single header whose date prints as null, ahead of
        // the dated days.
        assertEquals("|null null null null |2025/06/02 22:00L 17:30 |2025/06/01 08:06L 08:00", rows(videoFiles));
        // The missing parking name keeps the P slot empty, and 22:01:00 goes back into its own day
        // beside 17:31:00.
        assertEquals("Pnull |2025/06/02 22:01:00 17:31:00 |2025/06/01 08:01:30", rows(photoFiles));
    }
}
