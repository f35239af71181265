/*
 * Downloads one photo from a device path over HTTP into the local download directory on a
 * background thread, then reports the saved path to a callback. The constructor stores the URL in
 * static state and starts a DownloadTask, which reads it back through getUrl(). The task turns an
 * "A:\" device path into an HTTP address, checks that the target file stays directly inside the
 * download directory, and streams the response body into that file. The URL, the downloading flag
 * and the listener are static, so every instance shares them.
 */
package app.download;

import com.garvevel.cckit.CCKit;
import com.yanzhenjie.nohttp.tools.IOUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.util.Logger2;
import callback.DownloadCallback;
import storage.StoragePaths;

public class BackgroundDownloader {

    private static DownloadCallback listener;

    private static String url;

    private static boolean downloading;

    /**
     * The task thread reads the URL back through the static getter, not through this instance.
     */
    public BackgroundDownloader(String url) {
        this.url = url;
        new Thread(new DownloadTask()).start();
    }

    public static DownloadCallback getListener() {
        return listener;
    }

    public static boolean isDownloading() {
        return downloading;
    }

    public static String getUrl() {
        return url;
    }

    public static void setDownloading(boolean downloading) {
        BackgroundDownloader.downloading = downloading;
    }

    public static void setListener(DownloadCallback listener) {
        BackgroundDownloader.listener = listener;
    }


    private static class DownloadTask implements Runnable {
        @Override
        public void run() {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            File f = null;
            // Copy buffer: each read moves at most 1024 bytes into the file.
            byte data[] = new byte[1024];
            String localPath = null;
            setDownloading(true);
            try {
                // The match is case-sensitive and can be anywhere in the string, so "a.jpg" is
                // rejected while "A:\DCIM\IMG_0001.JPG" passes.
                if (getUrl().contains("JPG") || getUrl().contains("JPEG")) {
                    // For "A:\DCIM\IMG_0001.JPG" the last backslash precedes "IMG_0001.JPG", which
                    // becomes the local file name. With no backslash the index is -1 and the whole
                    // URL is used.
                    int index = getUrl().lastIndexOf("\\");
                    localPath = StoragePaths.downloadDir + File.separator + getUrl().substring(index + 1);
                    checkInDownloadDir(localPath);
                } else {
                    // Only photos are pushed for download; any other file fails the same way.
                    throw new IOException("Not a photo: " + getUrl());
                }
                // map the device path (A:\...) to its HTTP address
                String address = getUrl().replace("A:", CCKit.HOST).replace("\\", "/");
                // The file is created before the request, so the catch block may have to delete
                // it.
                f = new File(localPath);
                if(!f.exists()){
                    f.createNewFile();
                }
                Logger2.e("download localPath:" + localPath);
                Logger2.e("download downloadPath:" + address);
                // "A:\DCIM\IMG_0001.JPG" becomes CCKit.HOST + "/DCIM/IMG_0001.JPG".
                URL url = new URL(address);
                connection = (HttpURLConnection) url.openConnection();
                // Only the connect phase has a 5-second limit; no read timeout is set here.
                connection.setConnectTimeout(5000);
                connection.setRequestMethod("GET");
                // A file already there is overwritten, so a repeated download replaces it.
                output = new FileOutputStream(f);
                connection.connect();
                input = new BufferedInputStream(connection.getInputStream(), 8192);

                int count = -1;
                while ((count = input.read(data)) != -1) {
                    Logger2.debug("download len = " + count);
                    output.write(data, 0, count);
                }
                output.flush();

                // Each resource is closed and nulled so the finally block does not close or
                // disconnect it a second time.
                output.close();
                output = null;
                input.close();
                input = null;
                connection.disconnect();
                connection = null;
                // Clearing the flag here lets the finally block see the download as finished and
                // notify the listener.
                setDownloading(false);
                Logger2.info("BackgroundDownload","\u4e0b\u8f7d\u6210\u529f!");
            } catch (IOException e) {
                e.printStackTrace();
                Logger2.info("BackgroundDownload","\u4e0b\u8f7d\u5931\u8d25!");
                setDownloading(false);
                // The listener is told of the failure with a null path.
                localPath = null;
                // Removes the empty or partly written file, so no incomplete photo remains in the
                // download directory.
                if (f != null && f.exists()) {
                    f.delete();
                }
            } finally {
                // The listener gets the local path on success, or null after an IOException.
                if (!isDownloading() && getListener() != null) {
                    getListener().onDownloaded(localPath);
                }
                try {
                    IOUtils.closeQuietly(output);
                    IOUtils.closeQuietly(input);
                    if (connection != null) {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Both paths are made canonical, so ".." segments and links are resolved before the check.
         * The parent must equal the download directory itself, so a file in a subdirectory is
         * rejected too.
         */
        private static void checkInDownloadDir(String path) throws IOException {
            File dir = new File(StoragePaths.downloadDir + File.separator).getCanonicalFile();
            File parent = new File(path).getCanonicalFile().getParentFile();
            if (parent == null || !parent.equals(dir)) {
                throw new IOException("Invalid file name: " + path);
            }
        }

    }
}
