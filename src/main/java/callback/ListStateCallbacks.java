/*
 * Lets list fragments ask the hosting screen for its edit, remote and paging state, and start
 * loads, selection updates and downloads, without keeping copies of that state themselves.
 */
package callback;

import com.garvevel.model.MediaFile;

/**
 * The state a camera-files screen shares with its video and photo list fragments.
 */
public interface ListStateCallbacks {

    boolean isEditMode();

    void updateSelectAllButton();

    boolean isRemoteEnabled();

    boolean isLoadingMore();

    void setLoadingMore(boolean loadingMore);

    boolean hasMoreVideos();

    boolean hasMorePhotos();

    void loadVideos();

    void loadPhotos();

    void downloadFile(MediaFile file);
}
