/*
 * Copies a media file into the shared gallery and reports the outcome through an optional
 * SaveCallback. On Android Q and above it searches MediaStore for an entry with the same display
 * name in the app's DCIM subfolder. If one exists it reports success; otherwise it inserts a new
 * row and streams the file's bytes into it, all on the calling thread. Below Q it hands the path
 * to a MediaScannerConnection: startScan stores the batch and connects, onMediaScannerConnected
 * queues each path, and onScanCompleted counts results until the batch is done. filePaths,
 * mimeTypes and scannedCount are shared between those calls, so one batch must finish before the
 * next starts.
 */
package app.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.FileUtils;
import android.provider.MediaStore;

import com.svw.dvr.R;
import com.yanzhenjie.nohttp.tools.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 保存图片或视频文件
 */
public class MediaSaver implements MediaScannerConnection.MediaScannerConnectionClient {

    /**
     * Paths of the current scan batch, set by startScan, read by both scanner callbacks and reset
     * to null once every path has reported.
     */
    public String[]    filePaths;
    /**
     * Parallel to filePaths by index, since mimeTypes[i] is passed with filePaths[i], so it must
     * be at least as long as filePaths.
     */
    public String[]    mimeTypes;
    /**
     * May be null; every result point checks it before calling.
     */
    public MediaSaver.SaveCallback callback;
    public MediaScannerConnection       scanner      = null;
    /**
     * Counts onScanCompleted calls in the current batch and goes back to 0 when it reaches
     * filePaths.length.
     */
    public int         scannedCount = 0;
    public final Context               context;

    public MediaSaver(Context context){
        // Created once here but only connected when startScan runs.
        scanner = new MediaScannerConnection(context, this);
        this.context = context;
    }

    public void saveToGallery(Context context,String filePath,String mimeType){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            String displayName = filePath;
            ContentResolver cr = context.getContentResolver();
            // Display name is the text after the last slash, e.g. "/sdcard/rec/clip.mp4" gives
            // "clip.mp4"; a name without a slash is used whole.
            if (filePath.contains("/")){
                displayName = filePath.substring(filePath.lastIndexOf("/")+1);
            }
            String destPath = android.os.Environment.DIRECTORY_DCIM+ File.separator +context.getString(R.string.app_local_dir);
            // 目标目录下已有同名文件时直接回调成功
            if (mimeType.contains("image")){
                if(destPath == null){
                    destPath = android.os.Environment.DIRECTORY_DCIM+ File.separator +context.getString(R.string.app_local_dir);
                }
                // Matches on display name only, then the loop compares RELATIVE_PATH with
                // destPath, accepting the stored value with or without a trailing slash.
                Cursor cursor =  cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        null, MediaStore.Images.ImageColumns.DISPLAY_NAME + "=? ",
                        new String[]{displayName}, null);
                if (cursor != null && cursor.getCount() > 0){
                    while (cursor.moveToNext()){
                        // The column-index check keeps getString from being called with -1 when
                        // the cursor lacks RELATIVE_PATH.
                        if (cursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH)!=-1
                                &&((destPath + "/").equals(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH)))
                                || destPath.equals(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH))))){
                            // Closed here because the early return skips the close below.
                            cursor.close();
                            if(callback != null){
                                callback.onSuccess();
                            }
                            return;
                        }
                    }
                }
                // Covers both an empty result and a cursor whose rows all sit in other folders.
                if (cursor != null) {
                    cursor.close();
                }
            }else{
                if(destPath == null){
                    destPath = android.os.Environment.DIRECTORY_DCIM+ File.separator +context.getString(R.string.app_local_dir);
                }
                // Any MIME type not containing "image" is checked against the video collection.
                Cursor cursor =  cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        null, MediaStore.Video.VideoColumns.DISPLAY_NAME + "=? ",
                        new String[]{displayName}, null);
                if (cursor != null && cursor.getCount() > 0){
                    while (cursor.moveToNext()){
                        if (cursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH)!=-1
                                &&((destPath + "/").equals(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH)))
                                || destPath.equals(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH))))){
                            cursor.close();
                            if(callback != null){
                                callback.onSuccess();
                            }
                            return;
                        }
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
            // "image/jpeg" contains "image" and goes to the image collection; anything else is
            // stored as video.
            if (mimeType.contains("image")){
                // Stores a wildcard type rather than the caller's exact MIME type.
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
            }else{
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/*");
            }
            // Same folder the duplicate check searched, so a second save of this name hits the
            // early success above.
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, destPath);
            Uri fileUri = null;
            if (mimeType.contains("image")){
                fileUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            }else{
                fileUri = cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
            }
            // Insert can return null, which is reported as onFailed.
            if(fileUri == null){
                if(callback != null){
                    callback.onFailed();
                    return;
                }
            }else{
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    // Bytes go into the new MediaStore row; the source is read from the original
                    // file path.
                    outputStream = cr.openOutputStream(fileUri);
                    inputStream = new FileInputStream(new File(filePath));
                    if (outputStream != null) {
                        FileUtils.copy(inputStream, outputStream);
                    }else{
                        if(null != callback){
                            callback.onFailed();
                        }
                    }
                    if(callback != null){
                        callback.onSuccess();
                    }
                }catch (IOException e) {
                    e.printStackTrace();
                    if(callback != null){
                        callback.onFailed();
                    }
                }
                finally {
                    IOUtils.closeQuietly(outputStream);
                    IOUtils.closeQuietly(inputStream);
                }
            }
            // Keeps the Q+ path from also starting a media scan below.
            return;
        }
        // Android Q 以下通过媒体扫描加入图库
        startScan(new String[]{filePath}, new String[]{mimeType});
    }

    /**
     * connect() is asynchronous; the actual scans begin in onMediaScannerConnected, which reads
     * the arrays stored here.
     */
    public void startScan(String[] filePaths, String[] mimeTypes) {
        this.filePaths = filePaths;
        this.mimeTypes = mimeTypes;
        scanner.connect();
        // Concatenation logs the array reference, not the individual paths.
        Logger2.log("filePaths: " + filePaths);
    }

    public void setCallback(MediaSaver.SaveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onMediaScannerConnected() {
        Logger2.log("onMediaScannerConnected: " + filePaths.length);
        for (int i = 0; i < filePaths.length; i++) {
            // Each queued path produces its own onScanCompleted call.
            scanner.scanFile(filePaths[i], mimeTypes[i]);
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // The returned uri is not checked, so every path counts toward completion whatever its
        // scan result.
        scannedCount++;
        Logger2.log("onScanCompleted: " + scannedCount + " path " + filePaths.length);
        // With two paths, the first call leaves the count at 1; the second reaches 2, disconnects,
        // clears the batch and reports success.
        if (scannedCount == filePaths.length) {
            scanner.disconnect();
            scannedCount = 0;
            filePaths = null;
            mimeTypes = null;
            if(callback != null){
                callback.onSuccess();
            }
        }
    }

    /**
     * Outcome listener for saveToGallery and startScan.
     */
    public interface SaveCallback{
        void onSuccess();
        void onFailed();
    }
}
