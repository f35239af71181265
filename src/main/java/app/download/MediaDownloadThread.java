/*
 * Downloads a list of media files over HTTP on a background thread into local storage folders and
 * reports to a Handler through numbered messages. run walks the list in order. For each file it
 * picks a kind and a target path from the remote path, streams the file to disk and posts
 * progress, per-file completion, error and batch-end messages. For each finished video it also
 * saves a JPEG thumbnail, taken from the bitmap the MediaFile already holds or fetched by an image
 * request. Each finished parking photo's local path goes to the static callback shared by all
 * instances. cancel may be called from another thread, and the loops check the volatile flag
 * between files and between reads.
 */
package app.download;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.garvevel.cckit.CCKit;
import com.garvevel.model.MediaFile;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.tools.IOUtils;

import callback.DownloadCallback;
import storage.StoragePaths;
import app.util.Logger2;
import app.util.StorageUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class MediaDownloadThread extends Thread {
    /**
     * Elements are cast to MediaFile in run, so any other element type throws ClassCastException
     * there.
     */
    public ArrayList mediaFiles;
    /**
     * Held weakly so this thread does not keep the Handler's owner alive; run reads it once at
     * start.
     */
    public WeakReference<Handler> handlerRef;
    /**
     * Volatile so a cancel from another thread is seen by the read loop on its next check.
     */
    public volatile boolean cancelled = false;

    /**
     * Static, so setting it affects every instance, including threads already running.
     */
    public static DownloadCallback callback;

    public MediaDownloadThread(Handler handler, ArrayList mediaFiles) {
        handlerRef = new WeakReference<>(handler);
        this.mediaFiles = mediaFiles;
    }

    /**
     * Rejects file names that resolve outside baseDir by comparing canonical paths; e.g.
     * "../x.jpg" resolves to the parent of baseDir and throws IOException. The separator is
     * appended to base so a sibling such as "dir2" does not pass as inside "dir".
     */
    private static String localPath(String baseDir, String fileName) throws IOException {
        String path = baseDir + File.separator + fileName;
        String base = new File(baseDir + File.separator).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        if (!new File(path).getCanonicalPath().startsWith(base)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        return path;
    }

    /**
     * Truncates rather than rounds to at most two decimals: 1.23789 gives "1.23", 2.5 gives "2.5",
     * 3.0 gives "3.0", 0.00098 gives "0.00" (written out in full, never as 9.8E-4).
     */
    public final String formatDecimal(Double value){
        StringBuilder stringBuilder = new StringBuilder();
        String temp = BigDecimal.valueOf(value).toPlainString();
        int i = temp.indexOf(".");
        int length = stringBuilder.length();
        stringBuilder.delete(0, length);
        if(i!=-1){
            if(temp.length()>=(i+3)){
                stringBuilder.append(temp.substring(0,i)).append(temp.substring(i,i+3));
            }else{
                stringBuilder.append(temp.substring(0,i)).append(temp.substring(i,i+2));
            }
        }else{
            stringBuilder.append(temp);
        }
        return stringBuilder.toString();
    }

    /**
     * Asynchronous: the request is queued and saveBitmap runs later in the listener, only when a
     * non-null bitmap arrives. Failures are ignored, and the network is always used instead of the
     * cache.
     */
    public final void requestThumbnail(final MediaFile mediaFile) {
        String address = mediaFile.path + "/?custom=1&cmd=4001";
        Request<Bitmap> request = CCKit.getInstance().createImageRequest(address);
        request.setCacheMode(CacheMode.NONE_CACHE_REQUEST_NETWORK);
        CCKit.getInstance().addRequest(0, request, new OnResponseListener<Bitmap>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<Bitmap> response) {
                Logger2.info("requestVideoThumbnail response");
                if (response.get() != null) {
                    saveBitmap(response.get(), mediaFile);
                }

            }

            @Override
            public void onFailed(int what, Response<Bitmap> response) {

            }

            @Override
            public void onFinish(int what) {

            }
        });
    }

    /**
     * Names the thumbnail after mediaFile.folder with the video extension swapped for ".JPG", e.g.
     * "A.MOV" becomes "A.JPG". The branch is chosen from mediaFile.name but the replacement is
     * done on folder. Write errors are printed and swallowed, and the stream is closed in every
     * case.
     */
    public final void saveBitmap(Bitmap bitmap, MediaFile mediaFile) {
        OutputStream os = null;
        try {
            String filePath = "";
            if (mediaFile.name.contains(".MOV")) {
                filePath = localPath(StoragePaths.defaultDir, mediaFile.folder.replace(".MOV", ".JPG"));

            } else if (mediaFile.name.contains(".mov")) {
                filePath = localPath(StoragePaths.defaultDir, mediaFile.folder.replace(".mov", ".JPG"));

            } else if (mediaFile.name.contains(".mp4")) {
                filePath = localPath(StoragePaths.defaultDir, mediaFile.folder.replace(".mp4", ".JPG"));

            } else if (mediaFile.name.contains(".MP4")) {
                filePath = localPath(StoragePaths.defaultDir, mediaFile.folder.replace(".MP4", ".JPG"));
            } else {
                // The cut position comes from name but is applied to folder; if name has no dot, i
                // is -1 and substring throws, which escapes the method.
                int i = mediaFile.name.lastIndexOf(".");
                filePath = localPath(StoragePaths.defaultDir, mediaFile.folder.substring(0, i) + ".JPG");
            }
            os = new FileOutputStream(filePath);
            // 用Bitmap的compress方法，以JPEG格式，100（0~100）的比率压缩到os里面
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush(); // 刷出缓冲区到文件中
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(os);
        }
    }

    /**
     * Replaces the callback for all instances; passing null turns off the parking-photo
     * notification.
     */
    public static void setCallback(DownloadCallback callback) {
        MediaDownloadThread.callback = callback;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        super.run();
        final Handler handler = handlerRef.get();
        final Bundle bundle = new Bundle();
        boolean isComplete = false;
        final int BUFFER_SIZE = 1024;
        FileOutputStream fos = null;
        HttpURLConnection conn = null;
        BufferedInputStream bis = null;
        File newFile = null;
        int i = 0;
        byte buf[] = new byte[BUFFER_SIZE];
        long freeSpace = 0;
        boolean freeSpaceState = false;
        String total;
        String path;
        try {
            // Files are processed strictly in list order, and i is advanced only after a file
            // finishes or is cancelled.
            while (!cancelled && i < mediaFiles.size()) {
                final MediaFile mediaFile = (MediaFile) mediaFiles.get(i);
                newFile = null;
                // Once free space reaches 3000 MB, it is not rechecked for the rest of the batch.
                if (!freeSpaceState) {
                    freeSpace = StorageUtils.getAvailableStorageMb();
                    Logger2.info("freeSpace:" + freeSpace);
                    if (freeSpace >= 3000) {
                        freeSpaceState = true;
                    }
                }
                // mediaFile.size is treated as MB here and in the progress math. With 500 MB free
                // and a 350 MB file, 500 - 350 = 150 < 200, so message 5 is sent and the batch
                // stops. This break leaves cancelled false, so the finally still sends 1 or 2.
                if (!freeSpaceState && freeSpace - mediaFile.size < 200) {
                    // not enough free space
                    handler.obtainMessage(5).sendToTarget();
                    break;
                }
                // 0: video, 1: photo, 3: parking photo
                int type = 0;
                // Photos are recognised by "JPG" or "JPEG" anywhere in the remote path, not only
                // in the extension.
                if (mediaFile.path.contains("JPG") || mediaFile.path.contains("JPEG")) {
                    if (mediaFile.path.contains("PARKING_PHOTO")) {
                        type = 3;
                        path = localPath(StoragePaths.parkingPhotoDir, mediaFile.name);
                    } else {
                        type = 1;
                        path = localPath(StoragePaths.photoDir, mediaFile.name);
                    }
                    total = mediaFile.path;

                } else {
                    // Downloads the "HI.MOV" stream in place of a listed "LO.MOV" one; other
                    // videos are fetched as listed.
                    if (mediaFile.path.contains("LO.MOV")) {
                        total = mediaFile.path.replace("LO.MOV", "HI.MOV");
                    } else {
                        total = mediaFile.path;
                        Logger2.warn("Attention 不是双码流视频");
                    }
                    Logger2.info("download mediaFile:" + mediaFile.filePath + " : " + mediaFile.filePath.contains("RO"));
                    if (mediaFile.filePath.contains("RO")) {
                        // replace changes every dot, so "X.MOV" becomes "X_RO.MOV", but a folder
                        // with two dots gets two suffixes.
                        path = localPath(StoragePaths.defaultDir, mediaFile.folder.replace(".", "_RO."));
                    } else if (mediaFile.filePath.contains("PARK")) {
                        path = localPath(StoragePaths.defaultDir, mediaFile.folder.replace(".", "_PARK."));
                    } else {
                        path = localPath(StoragePaths.defaultDir, mediaFile.folder);
                    }
                }
                newFile = new File(path);
                if (!newFile.exists()) {
                    newFile.createNewFile();
                }
                Logger2.info("download localPath:" + path);
                final URL url = new URL(total);
                Logger2.info("***Download path:" + mediaFile.path + ", size:" + mediaFile.size);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5 * 1000);
                conn.setRequestMethod("GET");
                // Opening the stream truncates any existing file, so a repeated download
                // overwrites rather than appends.
                fos = new FileOutputStream(newFile);
                conn.connect();

                int len, hasRead = 0, count = 0, percent;
                double totalSize;
                double completedSize;
                // Photo size comes from the HTTP Content-Length in bytes converted to MB; video
                // size comes from the listing.
                if (type == 1 || type == 3) {
                    totalSize = conn.getContentLength() * 1.0f / 1024.0f / 1024.0f;
                    total = formatDecimal(totalSize);
                } else {
                    totalSize = mediaFile.size;
                    total = formatDecimal(totalSize);
                }
                bis = new BufferedInputStream(conn.getInputStream(), 8192);
                // Cancellation is checked before each read, so a cancel stops within one buffer of
                // at most 1024 bytes.
                while (!cancelled && (len = bis.read(buf)) != -1) {
                    Logger2.verbose("download len = " + len);
                    fos.write(buf, 0, len);
                    hasRead += len;
                    count++;
                    boolean progress = false;
                    // Photos report after every read, videos after every fifth read to limit
                    // message traffic.
                    if (type == 1 || type == 3) {
                        progress = true;
                    } else if (count >= 5) {
                        progress = true;
                        count = 0;
                    }
                    if (progress) {
                        completedSize = hasRead * 1.0f / 1024.0f / 1024.0f;
                        bundle.putString("hasCompleted", formatDecimal(completedSize));
                        bundle.putString("total", total);
                        // Percent from MB values, e.g. 1.5 MB read of 3.0 MB gives 1.5 * 100 / 3.0
                        // = 50.
                        percent = (int) (completedSize * 100 / totalSize);
                        bundle.putInt("percent", percent);
                        bundle.putInt("index", i + 1);
                        bundle.putInt("all", mediaFiles.size());
                        Message message = handler.obtainMessage();
                        // progress update
                        message.what = 0;
                        // A copy, since this thread goes on filling bundle while the message waits.
                        message.setData(new Bundle(bundle));
                        message.sendToTarget();
                        count = 0;
                    }
                }
                // Streams are closed and nulled here so the finally block only closes ones left
                // open by an exception.
                fos.flush();
                fos.close();
                fos = null;
                bis.close();
                bis = null;
                conn.disconnect();
                conn = null;
                // A cancelled file is deleted as partial; earlier finished files stay.
                if (cancelled) {
                    newFile.delete();
                } else {
                    isComplete = true;
                    // single file downloaded
                    handler.obtainMessage(6, type, mediaFile.position).sendToTarget();

                    if (type == 0) {
                        final Bitmap bitmap = mediaFile.thumbnail;
                        if (bitmap == null) {
                            Logger2.info("***Download video bitmap == null");
                            requestThumbnail(mediaFile);
                        } else {
                            saveBitmap(bitmap, mediaFile);
                        }
                    }

                    if (type == 3) {
                        // Receives the local path, not the remote URL.
                        if (callback != null) {
                            callback.onDownloaded(path);
                        }
                    }
                }
                i++;
            }

        } catch (IOException e) {
            e.printStackTrace();
            // Setting cancelled stops the batch and makes the finally skip the batch-end message,
            // so an error yields message 4 only, plus 7 if an earlier file finished.
            cancelled = true;
            if (newFile != null) {
                if (newFile.exists()) {
                    newFile.delete();
                }
            }
            Logger2.info("-->download error:" + e.getMessage());
            bundle.putString("msg", e.getMessage());
            Message message = handler.obtainMessage();
            // download failed
            message.what = 4;
            message.setData(bundle);
            message.sendToTarget();

        } finally {
            // A batch of one file ends with 2, a longer one with 1; a user cancel sends neither.
            if (!cancelled) {
                if (mediaFiles.size() == 1) {
                    handler.obtainMessage(2).sendToTarget();
                } else {
                    handler.obtainMessage(1).sendToTarget();
                }
            }
            // Sent when at least one file in the batch finished, even if a later one failed.
            if (isComplete) {
                handler.obtainMessage(7).sendToTarget();
            }
            try {
                IOUtils.closeQuietly(fos);
                IOUtils.closeQuietly(bis);
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
