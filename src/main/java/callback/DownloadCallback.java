/*
 * A single-method callback; a null path means that file's download failed.
 */
package callback;

/**
 * Told of each file a downloader has saved, with its local path (null when the download failed).
 */
public interface DownloadCallback {

    void onDownloaded(String filePath);
}
