/*
 * Checks the folder paths in StoragePaths, first as left by app start-up under Robolectric and
 * then after calling initDirectories directly. Each named folder must exist on disk. The many
 * alias fields read by screens and downloaders must hold exactly the same path text as one of the
 * real folders. The second test passes a context whose getExternalFilesDir returns null, to check
 * where the folders go instead.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.status.AppStatusTracker;
import storage.StoragePaths;

/**
 * The app's start (MyApplication) sets up the folders: what the downloaders write to is where the
 * album and the "already downloaded" checks look.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageUtilsTest {

    @Test
    public void startUpSetsOneFolderUnderEachName() {
        assertTrue(AppStatusTracker.getInstance() != null);
        for (String dir : new String[]{StoragePaths.photoDir, StoragePaths.parkingPhotoDir,
                StoragePaths.videoDir, StoragePaths.cutVideoDir, StoragePaths.binDir}) {
            // The path is the assertion message, so a failure names the missing folder.
            assertTrue(dir, new File(dir).isDirectory());
        }
        // MediaDownloadThread writes videos to defaultDir; LocalActivity and RemoteActivity read videoDir.
        assertEquals(StoragePaths.videoDir, StoragePaths.defaultDir);
        // The aliases are compared as strings, so each must hold the very same path text, not just
        // a path to the same folder.
        assertEquals(StoragePaths.videoDir, StoragePaths.localDir);
        assertEquals(StoragePaths.videoDir, StoragePaths.VIDEO_DIR);
        // Parking photos go to parkingPhotoDir; the album reads thumbDir, RemoteActivity parkingDir,
        // the remote photo grid hiPhotoDir.
        assertEquals(StoragePaths.parkingPhotoDir, StoragePaths.hiPhotoDir);
        assertEquals(StoragePaths.parkingPhotoDir, StoragePaths.thumbDir);
        assertEquals(StoragePaths.parkingPhotoDir, StoragePaths.parkingDir);
        assertEquals(StoragePaths.parkingPhotoDir, StoragePaths.THUMB_DIR);
        // Pushed snapshots go to downloadDir; the album reads photoDir.
        assertEquals(StoragePaths.photoDir, StoragePaths.downloadDir);
        assertEquals(StoragePaths.photoDir, StoragePaths.PHOTO_DIR);
    }

    @Test
    public void withoutSharedStorageTheFoldersGoUnderTheAppsFiles() {
        Context noSharedStorage = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public File getExternalFilesDir(String type) {
                // Returning null here takes initDirectories down its branch for no shared storage.
                return null;
            }
        };
        StorageUtils.initDirectories(noSharedStorage, "DVR", "Photo", "ParkingPhoto", "Video", "CutVideo", "Bin");
        // With no external files dir, the root is getFilesDir()/DVR, so videoDir becomes the
        // absolute path of getFilesDir()/DVR/Video.
        File root = new File(noSharedStorage.getFilesDir(), "DVR");
        assertEquals(new File(root, "Video").getAbsolutePath(), StoragePaths.videoDir);
        // initDirectories also creates the folder on disk, not only the path.
        assertTrue(new File(StoragePaths.videoDir).isDirectory());
    }
}
