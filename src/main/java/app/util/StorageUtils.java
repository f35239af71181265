/*
 * Prepares the NoHttp client and the app's media folders at start-up, plus helpers for storage
 * state and saved settings. init first configures NoHttp with a disk cache in the folder chosen by
 * getCacheDirectory. It then calls initDirectories, which creates a root folder with named
 * subfolders and records their absolute paths in StoragePaths static fields, and finally copies
 * those paths into StoragePaths' alias fields. createDirectories re-creates any recorded folder
 * missing from disk, so it depends on paths already set.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.yanzhenjie.nohttp.InitializationConfig;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.OkHttpNetworkExecutor;
import com.yanzhenjie.nohttp.cache.DiskCacheStore;
import com.svw.dvr.R;

import storage.StoragePaths;

import java.io.File;

/**
 * @Desc: 存储目录与NoHttp网络框架初始化
 */
public abstract class StorageUtils {

    /**
     * 是否有外部存储
     * @return
     */
    public static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts, so a read-only mount returns false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取外部存储可用大小(MB)
     * @return
     */
    public static long getAvailableStorageMb() {
        if (!isExternalStorageMounted()) {
            // -1 lets callers tell an unmounted state apart from 0 MB free.
            return -1L;
        }

        File directory = Environment.getExternalStorageDirectory();
        StatFs fs = new StatFs(directory.getPath());
        long blockSize = fs.getBlockSize();

        // blockSize is long, so the int block count is widened before multiplying. For example,
        // 1,000,000 blocks times 4096 bytes is 4,096,000,000 bytes, and dividing by 1,048,576
        // truncates to 3906 MB.
        long availableMB = fs.getAvailableBlocks() * blockSize / (1024 * 1024);
        return availableMB;
    }

    /**
     * 初始化缓存目录
     * @param context
     * @return
     */
    public static String getCacheDirectory(Context context){
        String appCacheDir = null;
        // Uses the external cache when storage is mounted or not removable. getExternalCacheDir
        // can still return null, and the internal cache dir is then used, so the result is never
        // null.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            File externalCacheDir = context.getExternalCacheDir();
            if (externalCacheDir != null)
                appCacheDir = externalCacheDir.getAbsolutePath();
        }
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir().getAbsolutePath();
        }
        return appCacheDir;
    }

    /**
     * Each recorded folder is null-checked, then created with mkdirs, which makes missing parents
     * too. The boolean result of mkdirs is ignored. initDirectories does not set extraDir.
     */
    public static void createDirectories() {
        if(StoragePaths.photoDir != null) {
            File photoDir = new File(StoragePaths.photoDir);
            if(!photoDir.exists()) {
                photoDir.mkdirs();
            }
        }

        if(StoragePaths.parkingPhotoDir != null) {
            File parkingPhotoDir = new File(StoragePaths.parkingPhotoDir);
            if(!parkingPhotoDir.exists()) {
                parkingPhotoDir.mkdirs();
            }
        }

        if(StoragePaths.videoDir != null) {
            File videoDir = new File(StoragePaths.videoDir);
            if(!videoDir.exists()) {
                videoDir.mkdirs();
            }
        }

        if(StoragePaths.cutVideoDir != null) {
            File videoDir = new File(StoragePaths.cutVideoDir);
            if(!videoDir.exists()) {
                videoDir.mkdirs();
            }
        }

        if(StoragePaths.binDir != null) {
            File binDir = new File(StoragePaths.binDir);
            if(!binDir.exists()) {
                binDir.mkdirs();
            }
        }

        if(StoragePaths.extraDir != null) {
            File extraDir = new File(StoragePaths.extraDir);
            if(!extraDir.exists()) {
                extraDir.mkdirs();
            }
        }
    }

    public static void initDirectories(Context context, String rootDirName, String localPhotoDirName,
                                       String localParkingPhotoDirName, String localVideoDirName,
                                       String cutVideoDirName, String localBinDirName) {
        File rootDir = null;
        // Up to API 28 the root sits directly under shared external storage. From API 29 it is the
        // app-specific external files directory, or the internal files directory while shared
        // storage is unavailable.
        if(Build.VERSION.SDK_INT <= 28) {
            String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            rootDir = new File(rootPath + File.separator + rootDirName);
        } else {
            rootDir = context.getExternalFilesDir(rootDirName);
            if(rootDir == null) {
                rootDir = new File(context.getFilesDir(), rootDirName);
            }
        }
        // mkdir creates only the last level, so its parent must exist. A failed creation is not
        // reported.
        if(!rootDir.exists()) {
            rootDir.mkdir();
        }

        // A null name skips that folder and leaves its StoragePaths field unchanged. Otherwise the
        // path is recorded even if mkdir failed.
        if (localPhotoDirName != null) {
            File localPhotoDir = new File(rootDir, localPhotoDirName);
            if(!localPhotoDir.exists()) {
                localPhotoDir.mkdir();
            }

            StoragePaths.photoDir = localPhotoDir.getAbsolutePath();
            Logger2.log("CCKit localPhotoDir:" + StoragePaths.photoDir);
        }

        if (localParkingPhotoDirName != null) {
            // Same pattern as the photo folder: created under rootDir if missing, then its
            // absolute path is stored.
            File localParkingPhotoDir = new File(rootDir, localParkingPhotoDirName);
            if(!localParkingPhotoDir.exists()) {
                localParkingPhotoDir.mkdir();
            }

            StoragePaths.parkingPhotoDir = localParkingPhotoDir.getAbsolutePath();
            Logger2.log("CCKit localParkingPhotoDir:" + StoragePaths.parkingPhotoDir);
        }

        if (localVideoDirName != null) {
            File localVideoDir = new File(rootDir, localVideoDirName);
            if(!localVideoDir.exists()) {
                localVideoDir.mkdir();
            }

            StoragePaths.videoDir = localVideoDir.getAbsolutePath();
            Logger2.log("CCKit localVideoDir:" + StoragePaths.videoDir);
        }

        if (cutVideoDirName != null) {
            // Created under the same root as the other folders; the path is stored in cutVideoDir
            // for createDirectories and callers.
            File cutVideoDir = new File(rootDir, cutVideoDirName);
            if(!cutVideoDir.exists()) {
                cutVideoDir.mkdir();
            }

            StoragePaths.cutVideoDir = cutVideoDir.getAbsolutePath();
            Logger2.log("CCKit cutVideoDir:" + StoragePaths.cutVideoDir);
        }

        if (localBinDirName != null) {
            // The last folder; after this every non-null name has its path in StoragePaths.
            File localBinDir = new File(rootDir, localBinDirName);
            if(!localBinDir.exists()) {
                localBinDir.mkdir();
            }

            StoragePaths.binDir = localBinDir.getAbsolutePath();
            Logger2.log("CCKit localBinDir:" + StoragePaths.binDir);
        }
    }

    /**
     * Start-up: NoHttp, then the app's folders under a root named after the album, and the other
     * names of each folder set to the same path.
     */
    public static void init(Context context) {
        // NoHttp is set up before the folders; the two steps do not depend on each other.
        initNoHttp(context);
        initDirectories(context, context.getString(R.string.app_local_dir), "Photo", "ParkingPhoto",
                "Video", "CutVideo", "Bin");
        // Must follow initDirectories, since the alias fields copy the paths it set. Chained
        // assignment runs right to left, so each alias gets videoDir; the same holds for photoDir
        // and parkingPhotoDir on the next two lines.
        StoragePaths.defaultDir = StoragePaths.localDir = StoragePaths.VIDEO_DIR = StoragePaths.videoDir;
        StoragePaths.downloadDir = StoragePaths.PHOTO_DIR = StoragePaths.photoDir;
        StoragePaths.hiPhotoDir = StoragePaths.parkingDir = StoragePaths.thumbDir = StoragePaths.THUMB_DIR = StoragePaths.parkingPhotoDir;
    }

    /**
     * Keeps the account values the app was started with.
     */
    public static void saveConfig(Context context, String appId, String appKey, String appSecret,
                                  String token, String lg, String lc) {
        // apply writes asynchronously. Each key equals its parameter's name, and a null value acts
        // as removing that key.
        context.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("appId", appId)
                .putString("appKey", appKey)
                .putString("appSecret", appSecret)
                .putString("token", token)
                .putString("lg", lg)
                .putString("lc", lc)
                .apply();
    }

    /**
     * 初始化NoHttp网络框架
     */
    public static void initNoHttp(Context context) {
        // Responses are cached under the folder from getCacheDirectory. Connection and read
        // timeouts are each 15,000 ms, and requests go through the OkHttp executor.
        DiskCacheStore diskCacheStore = new DiskCacheStore(getCacheDirectory(context));
        InitializationConfig config = InitializationConfig.newBuilder(context)
                .connectionTimeout(15 * 1000)
                .readTimeout(15 * 1000)
                .cacheStore(diskCacheStore)
                .networkExecutor(new OkHttpNetworkExecutor())
                .build();
        NoHttp.initialize(config);
    }
}
