/*
 * Lists the videos and photos stored on the device in two fragments, and lets the user select,
 * share or delete them. A worker thread scans the video folder and then the photo and thumbnail
 * folders, builds MediaFile rows from the file names, and posts each result to the UI thread.
 * There insertDateHeaders adds date header rows and the matching fragment redraws. Once the videos
 * are shown, a second thread reads size, duration and resolution for each video and refreshes rows
 * one at a time. The two static lists are the shared state: the fragments get them in their
 * constructors, and the activity fills, edits and clears them on the UI thread. Edit mode gates
 * selection, sharing and deletion; it is toggled by the edit button and by performClick after a
 * share or delete.
 */
package com.garvevel.dvr;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garvevel.model.MediaFile;
import com.svw.dvr.R;

import app.util.Logger2;
import app.util.NetworkUtil;
import app.util.PermissionUtil;
import app.util.ShareUtils;
import storage.StoragePaths;
import dialog.ConfirmDialog;
import dialog.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as the click listener for every button it registers, dispatching on the view id in onClick.
 */
public class LocalActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Picks which static list the edit, select, share and delete actions work on. It can change
     * only while edit mode is off, because entering edit mode disables both tab buttons.
     */
    public int mediaType = 0; // 0: 视频  1:照片
    /**
     * Share and delete do nothing unless this is true. onClick toggles it, and other methods leave
     * edit mode by calling editButton.performClick().
     */
    public boolean editMode = false; // 编辑模式
    public boolean allSelected = false; // 是否全选

    public Button videoButton;//视频
    public Button photoButton;//照片
    public Button selectButton;//全选，全不选
    public Button editButton;//编辑，取消
    public ImageButton backButton;//返回
    public RelativeLayout bottomLayout;
    public LinearLayout checkLayout;

    public FragmentManager fragmentManager;
    public Fragment videoFragment;
    public Fragment photoFragment;

    /**
     * Shown by loadFiles and dismissed by the UI-thread step of loadVideos, once the video rows
     * are published.
     */
    public LoadingDialog loadingDialog;
    /**
     * Set by loadPhotos once a listed name is not found in the photo folder and its path falls
     * back to the thumbnail folder. Together with headerAdded it decides where the single flag-3
     * row goes.
     */
    public boolean hasMissingFile = false;
    /**
     * Limits flag-3 handling in loadPhotos to the first missing name; later missing names are
     * added as ordinary flag-1 rows.
     */
    public boolean headerAdded = false;
    /**
     * The name stored under key "name" when a flag-3 photo row is deleted. loadPhotos compares the
     * first missing name with it to decide whether that row or an empty placeholder row heads the
     * list.
     */
    public String lastName = null;
    public SharedPreferences preferences;
    /**
     * Set when a storage permission result arrives, whatever the user chose. onResume clears it
     * and reloads only if the permission is then actually held.
     */
    public boolean storagePermissionGranted = false;

    /**
     * These lists are static, so they outlive an activity instance; onCreate recycles their old
     * thumbnails and clears both before handing them to the new fragments. The fragments read the
     * same list objects, so every change here must be followed by a refresh or item-removal call
     * on the matching fragment.
     */
    public static final ArrayList<MediaFile> videoFiles = new ArrayList<MediaFile>();
    public static final ArrayList<MediaFile> photoFiles = new ArrayList<MediaFile>();

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        // The flag is set from the permission name alone, without reading grantResults; whether
        // access was granted is checked in onResume.
        if (permissions.length > 0 && "android.permission.WRITE_EXTERNAL_STORAGE".equals(permissions[0])) {
            storagePermissionGranted = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local);
        Logger2.debug("LocalActivity onCreate");

        this.preferences = getSharedPreferences("parkingPhoto", MODE_PRIVATE);// 以读写方式打开或创建一个名称为parkingPhoto的sp文件
        // A null lastName means no flag-3 row has been deleted yet, which changes how loadPhotos
        // places its placeholder row.
        this.lastName = this.preferences.getString("name", null);
        Logger2.warn("name : " + this.lastName);

        videoButton = (Button) findViewById(R.id.video_btn);
        videoButton.setOnClickListener(this);
        photoButton = (Button) findViewById(R.id.photo_btn);
        photoButton.setOnClickListener(this);
        selectButton = (Button) findViewById(R.id.select_btn);
        selectButton.setOnClickListener(this);
        editButton = (Button) findViewById(R.id.edit_btn);
        editButton.setOnClickListener(this);
        backButton = (ImageButton) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        checkLayout = (LinearLayout) findViewById(R.id.layout_check);

        // One local variable serves both bottom-bar buttons, since only their listeners need
        // setting.
        ImageButton imageButton = (ImageButton) findViewById(R.id.share_btn);
        imageButton.setOnClickListener(this);
        imageButton = (ImageButton) findViewById(R.id.trash_btn);
        imageButton.setOnClickListener(this);

        // Thumbnails left by an earlier instance are recycled before the lists are cleared, which
        // frees their pixel memory while the new fragments start with empty lists.
        for (MediaFile mediaFile : videoFiles) {
            if (mediaFile != null) {
                if (mediaFile.thumbnail != null && !mediaFile.thumbnail.isRecycled()) {
                    mediaFile.thumbnail.recycle();
                }
            }
        }
        videoFiles.clear();


        for (MediaFile mediaFile : photoFiles) {
            if (mediaFile != null) {
                if (mediaFile.thumbnail != null && !mediaFile.thumbnail.isRecycled()) {
                    mediaFile.thumbnail.recycle();
                }
            }
        }
        photoFiles.clear();

        // Both fragments hold the same static lists that loadVideos and loadPhotos fill later, so
        // results reach them without being passed again.
        videoFragment = new LocalVideoFragment(videoFiles);
        photoFragment = new LocalPhotoFragment(photoFiles);

        this.fragmentManager = getFragmentManager();
        // Both fragments are added at once with the photo one hidden, so switching tabs in onClick
        // is only a hide and a show, and each fragment keeps its state.
        this.fragmentManager
                .beginTransaction()
                .add(R.id.container, videoFragment)
                .add(R.id.container, photoFragment)
                .hide(photoFragment).commit();

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.loading));

        // The storage permission is asked for at run time only on API levels 23 to 28; on other
        // levels the files load at once. If the prompt is shown, loading waits for onResume after
        // the permission result.
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= 23 && sdkVersion <= 28 && !PermissionUtil.hasPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            requestStoragePermission();
        } else {
            loadFiles();
        }
    }

    /**
     * Shows a non-cancelable explanation first. Only the allow button triggers the system prompt
     * with request code 10; the prohibit button just closes the dialog and the lists stay empty.
     */
    public final void requestStoragePermission() {
        ConfirmDialog dialog = new ConfirmDialog(this, null,
                getString(R.string.request_storage_permission),
                getString(R.string.permission_prohibit), getString(R.string.permission_allow));
        dialog.setCancelable(false);
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }

            @Override
            public void onConfirm(DialogInterface dialog) {
                PermissionUtil.requestPermission(LocalActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE", 10);
            }
        });
        dialog.show();
    }

    /**
     * Both loaders run in turn on one worker thread. The loading dialog shown here is dismissed
     * when the videos are published, so photos may still be loading after it closes.
     */
    public final void loadFiles() {
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadVideos();
                loadPhotos();
            }
        }).start();
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs after a permission result. The flag is consumed first so that a later resume
        // does not reload again.
        if (storagePermissionGranted && PermissionUtil.hasPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            storagePermissionGranted = false;
            loadFiles();
        }

        // When hasCut is set in the videoEidt preferences, it is reset before the reload so that
        // each set causes one reload. This call runs loadVideos on the UI thread, so the folder
        // scan happens there, while its results still go through runOnUiThread.
        SharedPreferences preferences = getSharedPreferences("videoEidt", MODE_PRIVATE);
        boolean hasCut = preferences.getBoolean("hasCut", false);
        if (hasCut) {
            preferences.edit().putBoolean("hasCut", false).commit();
            loadVideos();
        }
    }

    /**
     * Builds the photo rows and hands them to the UI thread. Names from the photo folder and the
     * thumbnail folder are merged into one list and sorted. Each row's path points at the photo
     * folder if the file is there, and at the thumbnail folder otherwise.
     */
    public final void loadPhotos() {
        ArrayList<MediaFile> photoList = new ArrayList<MediaFile>();

        File photoDir = new File(StoragePaths.photoDir);
        File thumbDir = new File(StoragePaths.thumbDir);

        // list() returns null when a folder is missing or unreadable. A null photo list skips all
        // row building, and the UI step then publishes an empty list, clearing any old rows.
        String[] photos = photoDir.list();
        String[] thumbs = thumbDir.list();

        if (photos != null) {
            List<String> fileList = new ArrayList<String>(Arrays.asList(photos));
            if (thumbs != null) {
                fileList.addAll(Arrays.asList(thumbs));
            }

            /* 按降序排列（最晚的放最前面）*/
            Collections.sort(fileList, new Comparator<String>() {

                @Override
                public int compare(String lhs, String rhs) {
                    return rhs.compareTo(lhs);
                }
            });

            /* 从SD卡获取图片并显示 */
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inSampleSize 8 decodes at one eighth of the width and the height, which is one
            // sixty-fourth of the pixels.
            options.inPurgeable = true;
            options.inJustDecodeBounds = false;
            options.inSampleSize = 8;

            // One builder is reused for every date string and emptied with delete before each use.
            StringBuilder sb = new StringBuilder();

            for (String fileName : fileList) {
                MediaFile mediaFile = new MediaFile();
                mediaFile.name = fileName;
                mediaFile.path = photoDir.getAbsolutePath() + File.separator + fileName;
                // Flag 1 marks an ordinary photo row; the block further down can turn the first
                // missing one into flag 3.
                mediaFile.flag = 1;
                // The time comes from characters 10–15 as HH:MM:SS; for example, "445566" in that
                // place gives "44:55:66". The check asks for 23 characters although only 16 are
                // read, and shorter names leave time null.
                if (fileName.length() >= 23) {
                    mediaFile.time = fileName.substring(10, 12) + ":" +
                            fileName.substring(12, 14) + ":" + fileName.substring(14, 16);
                    Logger2.debug("file.time ==" + mediaFile.time);
                } else {
                    Logger2.warn("名称有误！！！");
                }

                File file = new File(mediaFile.path);
                if (file.exists()) {
                    mediaFile.thumbnail = BitmapFactory.decodeFile(
                            mediaFile.path, options);
                    // The date uses characters 0–3, 5–6 and 7–8 and skips the separators at 4 and
                    // 9, so a name starting "1111_2233" gives "1111/22/33". The date is set only
                    // when the file exists.
                    if (fileName.length() >= 9) {
                        sb.delete(0, sb.length());
                        sb.append(fileName.substring(0, 4)).append("/")
                                .append(fileName.substring(5, 7)).append("/")
                                .append(fileName.substring(7, 9));
                        mediaFile.date = sb.toString();
                    } else {
                        Logger2.warn("************get photo date length error************");
                    }
                } else {
                    // When the name is not in the photo folder, the row's path switches to the
                    // thumbnail folder. hasMissingFile is set even when the file is absent there
                    // too; in that case thumbnail and date stay null.
                    mediaFile.path = thumbDir.getAbsolutePath() + File.separator + fileName;
                    file = new File(mediaFile.path);
                    if (file.exists()) {
                        mediaFile.thumbnail = BitmapFactory.decodeFile(
                                mediaFile.path, options);
                        if (fileName.length() >= 9) {
                            sb.delete(0, sb.length());
                            sb.append(fileName.substring(0, 4)).append("/")
                                    .append(fileName.substring(5, 7)).append("/")
                                    .append(fileName.substring(7, 9));
                            mediaFile.date = sb.toString();
                        } else {
                            Logger2.warn("************get photo date length error************");
                        }
                    }
                    hasMissingFile = true;
                }

                // Only the first row that used the fallback is handled here. If no name is stored,
                // or the stored name matches or sorts before this one, the row becomes flag 3 and
                // moves to the top, ahead of rows added earlier. If the stored name sorts after
                // it, the row keeps its place, and an empty flag-3 row with an empty date goes on
                // top instead.
                if (hasMissingFile && !headerAdded) {// 照片目录中没有该文件
                    headerAdded = true;
                    if (lastName == null || mediaFile.name.equals(lastName)) {
                        mediaFile.flag = 3;
                        photoList.add(0, mediaFile);
                    } else if (lastName.compareTo(mediaFile.name) < 0) {
                        // lastName 在 media.name 前面
                        mediaFile.flag = 3;
                        photoList.add(0, mediaFile);
                    } else if (lastName.compareTo(mediaFile.name) > 0) {
                        // lastName 在 media.name 后面
                        photoList.add(mediaFile);
                        // flag = 3的头部
                        MediaFile headerMedia = new MediaFile();
                        headerMedia.flag = 3;
                        headerMedia.date = "";
                        photoList.add(0, headerMedia);
                    }
                } else {
                    photoList.add(mediaFile);
                }
            }/* for */

            // When no row used the fallback, a stored name still yields an empty flag-3 row at the
            // top. With neither a fallback row nor a stored name, the list has no flag-3 row.
            if (!hasMissingFile) {
                if (lastName != null) {
                    MediaFile headerMedia = new MediaFile();
                    headerMedia.flag = 3;
                    headerMedia.date = "";
                    photoList.add(0, headerMedia);
                }
            }
        }/* if */

        // The static list is replaced only on the UI thread, where the fragment reads it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                photoFiles.clear();
                // insertDateHeaders gives flag-3 rows no header, so a flag-3 row at the top stays
                // first and the dated rows after it get their headers.
                photoFiles.addAll(insertDateHeaders(photoList));
                ((LocalPhotoFragment) photoFragment).refreshView();
                hideEditIfEmpty();
            }
        });
    }

    /**
     * 加载视频数据
     */
    public final void loadVideos() {
        // Scans only the video folder. Any exception during the scan is caught below, so the rows
        // built up to that point are still sorted and published.
        ArrayList<MediaFile> videoList = new ArrayList<MediaFile>();

        try {

            File videoDir = new File(StoragePaths.videoDir);
            String[] files = videoDir.list();
            /* 从SD卡获取图片并显示 */
            // 2: 压缩后图像的宽和高都是原图的1/2
            // 4: 压缩后图像的宽和高都是原图的1/4
            // 8: 压缩后图像的宽和高都是原图的1/8
            if (files != null) {

                String thumbFile;
                StringBuilder sb = new StringBuilder();

                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inPurgeable = true;
                opts.inSampleSize = 8;

                for (String fileName : files) {
                    // Extension matching uses contains in both upper and lower case, so any name
                    // holding one of the four strings counts, and other files such as .JPG ones
                    // are skipped.
                    if (fileName.contains(".MOV") || fileName.contains(".mov") ||
                            fileName.contains(".MP4") || fileName.contains(".mp4")) {

                        MediaFile video = new MediaFile();
                        video.name = fileName;
                        video.path = videoDir.getAbsolutePath() + File.separator + fileName;
                        // Flag 0 marks a video row; readVideoMetadata, setAllSelected and
                        // updateSelectAllText act only on this flag.
                        video.flag = 0;

                        Logger2.debug("readLocalVideos name:" + video.name);
                        //find the lock file
                        if (fileName.contains("_RO") || fileName.contains("_PARK")) {
                            video.locked = true;
                        }
                        Logger2.debug("readLocalVideos name:" + video.name + ", lock:" + video.locked);

                        // The date is YYYY/MM/DD and the time is HH:MM from characters 10–13, so
                        // at least 14 characters are needed for both. Shorter names leave date and
                        // time null.
                        if (fileName.length() >= 14) {
                            sb.delete(0, sb.length());
                            sb.append(fileName.substring(0, 4)).append("/")
                                    .append(fileName.substring(5, 7)).append("/")
                                    .append(fileName.substring(7, 9));
                            video.date = sb.toString();
                            video.time = fileName.substring(10, 12) + ":" + fileName.substring(12, 14);
                        } else {
                            Logger2.warn("************get video date length error************");
                        }

                        // The thumbnail is the JPG in the same folder with the same base name. For
                        // example, "X_RO.MP4" becomes "X_RO.JPG" here and "X.JPG" after the suffix
                        // step. Only the first matching extension form is replaced.
                        if (fileName.contains(".MOV"))
                        {
                            thumbFile = video.path.replace(".MOV", ".JPG");
                        } else if (video.name.contains(".mov"))
                        {
                            thumbFile = video.path.replace(".mov", ".JPG");
                        } else if (video.name.contains(".mp4")) {
                            thumbFile = video.path.replace(".mp4", ".JPG");
                        } else if (video.name.contains(".MP4")) {
                            thumbFile = video.path.replace(".MP4", ".JPG");
                        } else {
                            thumbFile = null;
                        }

                        if (thumbFile != null) {
                            if (thumbFile.contains("_RO.")) {
                                thumbFile = thumbFile.replace("_RO.", ".");
                            } else if (thumbFile.contains("_PARK.")) {
                                thumbFile = thumbFile.replace("_PARK.", ".");
                            }
                        }

                        // decodeFile returns null when the JPG is missing or can't be decoded, and
                        // the row then has no thumbnail.
                        video.thumbnail = BitmapFactory.decodeFile(thumbFile, opts);
                        Logger2.info("add:" + video.name + ", lock:" + video.locked);
                        videoList.add(video);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Sorting by name in descending order happens after the loop, because folder listing order
        // is not fixed. insertDateHeaders relies on this to keep equal dates next to each other.
        Collections.sort(videoList, new Comparator<MediaFile>() {
            @Override
            public int compare(MediaFile lhs, MediaFile rhs) {
                return rhs.name.compareTo(lhs.name);
            }
        });

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Publishing, redrawing and dismissing the dialog happen together on the UI
                // thread. The metadata thread starts only after videoFiles holds the new rows,
                // because it copies that list.
                videoFiles.clear();
                videoFiles.addAll(insertDateHeaders(videoList));
                ((LocalVideoFragment) videoFragment).refreshView();
                loadingDialog.dismiss();
                // Each file is opened by MediaMetadataRetriever on this separate thread. An
                // exception stops work on the remaining rows and is only logged.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            readVideoMetadata();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Logger2.warn("视频损坏 ");
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * 加载本地录像的视频metadata。
     */
    public final void readVideoMetadata() {

        // Sizes are shown with two decimals of bytes / 1024 / 1024; for example, 5,242,880 bytes
        // shows as "5.00 MB".
        NumberFormat formatter = new DecimalFormat("0.00");//格式化设置

        // The rows are read from a copy, since deletes and reloads change the list on the UI thread
        // while this runs. Each row is refreshed where it sits when its data arrives.
        final ArrayList<MediaFile> videos = new ArrayList<MediaFile>(videoFiles);
        Logger2.debug("readLocalVideo size:" + videos.size());
        for (int i = 0; i < videos.size(); i++) {
            final MediaFile video = videos.get(i);
            Logger2.debug("readLocalVideo flag:" + video.flag);
            // Header rows carry no file, so only flag-0 rows are read, and a file deleted since
            // the scan is skipped.
            if (video.flag == 0) {
                File file = new File(video.path);
                if (file.exists()) {
                    video.size = file.length() * 1.0f / 1024 / 1024;
                    video.title = formatter.format(video.size) + " MB";
                    Uri uri = Uri.fromFile(file);
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    // setDataSource throws for a file it can't open; the exception leaves this
                    // loop and is caught by the calling thread.
                    retriever.setDataSource(LocalActivity.this, uri);
                    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    Logger2.debug("getDuration:" + duration);
                    video.duration = formatDuration(duration);

                    String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    video.resolution = width + "x" + height;

                    try {
                        retriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Fields are filled on this thread, and the row's current position is looked
                    // up on the UI thread. A row removed in the meantime gives -1 and is skipped.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int position = videoFiles.indexOf(video);
                            if (position >= 0) {
                                ((LocalVideoFragment) videoFragment).refreshItem(position);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Turns a millisecond string into mm:ss using whole seconds; for example, "125000" gives 125 s
     * and then "02:05". Minutes do not wrap, so 3700 s gives "61:40". A null or non-numeric input
     * throws inside the try, and the empty string is returned.
     */
    public final String formatDuration(String duration) {

        String ret = "";
        try {
            long dur = Long.valueOf(duration);
            dur = dur / 1000;
            ret = String.format("%1$02d:%2$02d", (dur / 60), (dur % 60));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Deletes the selected rows of the visible tab after a confirmation; with nothing selected it
     * only shows a hint. The list and file work happens in onConfirm on the UI thread, and then
     * the edit button is clicked to leave edit mode.
     */
    public void deleteSelected() {
        if (editMode && mediaType == 0) {

            boolean selected = false;
            for (MediaFile video : videoFiles) {
                if (video.selected) {
                    selected = true;
                    break;
                }
            }
            if (!selected) {
                new ConfirmDialog(this, getString(R.string.want_del_video)).show();
                return;
            }

            final ConfirmDialog dialog = new ConfirmDialog(this,
                    null, getString(R.string.del_video_confirm),
                    getString(R.string.cancel), getString(R.string.ok));
            dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm(DialogInterface dialog) {

                    // Rows are removed while the loop walks forward, so the index steps back after
                    // each removal to land on the row that shifted into its place.
                    for (int i = 0; i < videoFiles.size(); i++) {

                        MediaFile video = videoFiles.get(i);
                        if (video.selected) {

                            videoFiles.remove(i);
                            ((LocalVideoFragment) videoFragment).removeItemView(i);

                            if (video.thumbnail != null && !video.thumbnail.isRecycled()) {
                                video.thumbnail.recycle();
                                video.thumbnail = null;
                                Logger2.debug("bitmap recycle");
                            }
                            File file = new File(StoragePaths.videoDir, video.name);
                            file.delete();

                            // This removes a date header left with no rows. It covers two cases:
                            // the deleted row was last and the row before it is a header, or the
                            // rows on both sides of the gap are headers. The header at i-1 is then
                            // removed too and i drops by 2, so after i++ the loop resumes at i-1.
                            // For example, [H, a, H, b] with a deleted at 1 leaves [H, H, b], then
                            // [H, b], with i at -1 and the loop resuming at 0.
                            if (videoFiles.size() - 1 == i - 1
                                    && videoFiles.get(i - 1).flag == 5) {
                                videoFiles.remove(i - 1);
                                ((LocalVideoFragment) videoFragment).removeItemView(i - 1);
                                i -= 2;
                            } else if (videoFiles.get(i - 1).flag == 5
                                    && videoFiles.get(i).flag == 5) {
                                videoFiles.remove(i - 1);
                                ((LocalVideoFragment) videoFragment).removeItemView(i - 1);
                                i -= 2;
                            } else {
                                i = i - 1;
                            }
                        }
                    }
                    // The edit button is toggled rather than the state being reset by hand, so
                    // onClick restores the bottom bar, the selection and the tab colors.
                    editButton.performClick();
                    hideEditIfEmpty();
                }

                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            dialog.show();
        } else if (editMode && mediaType == 1) {

            boolean selected = false;
            for (MediaFile photo : photoFiles) {
                if (photo.selected) {
                    selected = true;
                    break;
                }
            }
            if (!selected) {
                new ConfirmDialog(this, getString(R.string.want_del_photo)).show();
                return;
            }

            final ConfirmDialog dialog = new ConfirmDialog(this,
                    null, getString(R.string.del_photo_confirm),
                    getString(R.string.cancel), getString(R.string.ok));
            dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {

                @Override
                public void onConfirm(DialogInterface dialog) {
                    for (int i = 0; i < photoFiles.size(); i++) {
                        MediaFile photoFile = photoFiles.get(i);
                        if (photoFile.selected) {
                            // A flag-3 row is not removed. Its file in the thumbnail folder is
                            // deleted, the row is blanked with a null path and an empty date, and
                            // its name is stored under "name" for the next loadPhotos. With a null
                            // path, setAllSelected never selects it again.
                            if (photoFile.flag == 3) {
                                if (photoFile.name != null) {
                                    File thumbFile = new File(StoragePaths.thumbDir, photoFile.name);
                                    if (thumbFile.exists()) {
                                        thumbFile.delete();
                                    }
                                }

                                photoFile.path = null;
                                photoFile.time = null;
                                photoFile.date = "";

                                photoFile.selected = false;
                                ((LocalPhotoFragment) photoFragment).refreshItem(i);

                                // commit writes synchronously, so the name is saved before the
                                // next loadPhotos can read it.
                                preferences.edit().putString("name", photoFile.name).commit();

                            } else {
                                // Any other row is deleted from both the photo and the thumbnail
                                // folder, and then empty date headers are dropped as in the video
                                // branch.
                                photoFiles.remove(i);
                                ((LocalPhotoFragment) photoFragment).removeItemView(i);

                                if (photoFile.thumbnail != null
                                        && !photoFile.thumbnail.isRecycled()) {

                                    photoFile.thumbnail.recycle();
                                    photoFile.thumbnail = null;
                                    Logger2.debug("bitmap recycle");
                                }
                                File delFile = new File(StoragePaths.photoDir, photoFile.name);
                                File thumbFile = new File(StoragePaths.thumbDir, photoFile.name);

                                if (delFile.exists()) {
                                    delFile.delete();
                                }
                                if (thumbFile.exists()) {
                                    thumbFile.delete();
                                }

                                if (photoFiles.size() - 1 == i - 1
                                        && photoFiles.get(i - 1).flag == 5) {

                                    photoFiles.remove(i - 1);
                                    ((LocalPhotoFragment) photoFragment).removeItemView(i - 1);
                                    i -= 2;
                                } else if (photoFiles.get(i - 1).flag == 5
                                        && photoFiles.get(i).flag == 5) {

                                    photoFiles.remove(i - 1);
                                    ((LocalPhotoFragment) photoFragment).removeItemView(i - 1);
                                    i -= 2;
                                } else {
                                    i = i - 1;
                                }
                            }
                        }
                    }
                    editButton.performClick();
                    hideEditIfEmpty();
                }

                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            dialog.show();
        }
    }

    /**
     * Shares the selected items of the visible tab through ShareUtils, leaving out selected rows
     * whose files no longer exist. checkNetwork can stop the share first; after a share the edit
     * button is clicked to leave edit mode.
     */
    public void shareSelected() {
        if (editMode && mediaType == 0) {
            final List<String> paths = collectSelectedPaths(videoFiles);
            // An empty list here means either nothing was selected or every selected file is gone;
            // both cases show the same hint.
            if (paths.size() == 0) {
                new ConfirmDialog(this, getString(R.string.want_share_video)).show();
                return;
            }
            if (!checkNetwork(this)) return;

            Logger2.debug("start shareFiles");

            if (paths.size() == 1) {
                File videoFile = new File(paths.get(0));
                // 20 * 1024 * 1024 is 20,971,520 bytes. A larger video is still shared, but only
                // after the notice dialog is dismissed, so the share and the edit-mode exit move
                // into the dismiss listener.
                if (videoFile.length() > 20 * 1024 * 1024) {
                    ConfirmDialog dialog = new ConfirmDialog(this, null,
                            getString(R.string.share_video_limited), getString(R.string.ok));
                    dialog.setDismissListener(new ConfirmDialog.DismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            ShareUtils.shareContent(LocalActivity.this, getString(R.string.share), getString(R.string.share), "video share", paths.get(0), "video/*");
                            editButton.performClick();
                        }
                    });
                    dialog.show();
                } else {
                    ShareUtils.shareContent(LocalActivity.this, getString(R.string.share), getString(R.string.share), "video share", paths.get(0), "video/*");
                    editButton.performClick();
                }
            } else {
                // One oversized file is enough: the notice shows once and the whole list is shared
                // on dismiss. The return stops the direct share below from running as well.
                for (int i = 0; i < paths.size(); i++) {
                    File videoFile = new File(paths.get(i));
                    if (videoFile.length() > 20 * 1024 * 1024) {
                        ConfirmDialog dialog = new ConfirmDialog(this, null,
                                getString(R.string.share_video_limited), getString(R.string.ok));
                        dialog.setDismissListener(new ConfirmDialog.DismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                ShareUtils.shareFiles(LocalActivity.this, getString(R.string.share), getString(R.string.share), "video share", paths, "video/*");
                                editButton.performClick();
                            }
                        });
                        dialog.show();
                        return;
                    }
                }
                ShareUtils.shareFiles(LocalActivity.this, getString(R.string.share), getString(R.string.share), "video share", paths, "video/*");
                editButton.performClick();
            }
        } else if (editMode && mediaType == 1) {
            // Photos are checked for any selection before paths are gathered. If every selected
            // file is missing, the path list passed to ShareUtils is empty.
            boolean selected = false;
            for (MediaFile photoFile : LocalActivity.photoFiles) {
                if (photoFile.selected) {
                    selected = true;
                    break;
                }
            }
            if (!selected) {
                new ConfirmDialog(this, getString(R.string.want_share_photo)).show();
                return;
            }
            if (!checkNetwork(this)) return;

            Logger2.debug("start shareFiles");
            List<String> paths = new ArrayList<>();
            for (int i = 0, size = photoFiles.size(); i < size; i++) {
                MediaFile media = photoFiles.get(i);
                if (media.selected) {
                    File file = new File(media.path);
                    if (!file.exists()) continue;
                    paths.add(media.path);
                }
            }
            ShareUtils.shareFiles(this, getString(R.string.share), getString(R.string.share), "photo share", paths, "image/*");
            editButton.performClick();
        }
    }

    /**
     * Returns false and shows a dialog when NetworkUtil reports a router connection; confirming
     * opens the Wi-Fi settings, and the caller's share is dropped, so the user must start it
     * again. Otherwise it returns true and the caller shares at once.
     */
    public static boolean checkNetwork(final Activity activity) {
        if (NetworkUtil.isConnectedToRouter(activity)) {
            ConfirmDialog dialog = new ConfirmDialog(activity, null,
                    activity.getString(R.string.share_need_network),
                    activity.getString(R.string.cancel),
                    activity.getString(R.string.ok));
            dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm(DialogInterface dialog) {
                    NetworkUtil.openWifiSettings(activity);
                }

                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            dialog.show();
            return false;
        }
        return true;
    }

    /**
     * Skips unselected rows and selected rows whose file is missing. The paths keep the list's
     * order.
     */
    public List<String> collectSelectedPaths(ArrayList<MediaFile> mediaFiles) {
        List<String> paths = new ArrayList<>();
        for (int i = 0, size = mediaFiles.size(); i < size; i++) {
            MediaFile media = mediaFiles.get(i);
            if (media.selected) {
                File file = new File(media.path);
                if (!file.exists()) continue;
                paths.add(media.path);
            }
        }
        return paths;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.video_btn://视频
                // The switch happens only when the other tab is showing, so a second tap on the
                // active tab does nothing.
                if (mediaType == 1)// 从照片界面切换到视频界面
                {
                    mediaType = 0;
                    videoButton
                            .setBackgroundResource(R.drawable.bg_video_pressed);
                    videoButton.setTextColor(getResources().getColor(
                            R.color.color_txt_black));
                    photoButton
                            .setBackgroundResource(R.drawable.bg_photo_normal);
                    photoButton.setTextColor(getResources().getColor(
                            R.color.color_txt_white));

                    fragmentManager.beginTransaction().hide(photoFragment)
                            .show(videoFragment).commit();
                }
                break;
            case R.id.photo_btn://照片
                if (mediaType == 0)// 从视频界面切换到照片界面
                {
                    mediaType = 1;
                    videoButton
                            .setBackgroundResource(R.drawable.bg_video_normal);
                    videoButton.setTextColor(getResources().getColor(
                            R.color.color_txt_white));
                    photoButton
                            .setBackgroundResource(R.drawable.bg_photo_pressed);
                    photoButton.setTextColor(getResources().getColor(
                            R.color.color_txt_black));

                    fragmentManager.beginTransaction().hide(videoFragment)
                            .show(photoFragment).commit();
                }
                break;
            case R.id.select_btn://全选/全不选
                // 切换  全选 和 全不选
                allSelected = !allSelected;
                // The flag flips first, and the text then offers the action for the next tap; for
                // example, after everything is selected the button reads deselect all.
                if (allSelected) {
                    selectButton.setText(getString(R.string.deselect_all));
                    setAllSelected(true);
                } else {
                    selectButton.setText(getString(R.string.select_all));
                    setAllSelected(false);
                }
                break;
            case R.id.edit_btn://编辑/取消
                // This case is also reached through performClick from share and delete, to leave
                // edit mode.
                editMode = !editMode;
                if (editMode) {

                    checkLayout.setBackgroundResource(R.drawable.bg_layout_segment_unable);
                    editButton.setText(getString(R.string.cancel));
                    backButton.setVisibility(View.GONE);

                    if (mediaType == 0) {
                        photoButton.setTextColor(Color.parseColor("#66FFFFFF"));
                        videoButton.setTextColor(Color.parseColor("#77000000"));
                        // The select-all button appears only if the current list has rows; header
                        // rows count here, because this checks size.
                        if (videoFiles.size() > 0) {
                            selectButton.setText(getString(R.string.select_all));
                            selectButton.setVisibility(View.VISIBLE);
                        }
                    } else if (mediaType == 1) {
                        videoButton.setTextColor(Color.parseColor("#66FFFFFF"));
                        photoButton.setTextColor(Color.parseColor("#77000000"));

                        if (photoFiles.size() > 0) {
                            selectButton.setText(getString(R.string.select_all));
                            selectButton.setVisibility(View.VISIBLE);
                        }
                    }

                    Animation transAnimation = AnimationUtils
                            .loadAnimation(this, R.anim.bottombar_translate_show);
                    bottomLayout.startAnimation(transAnimation);
                    bottomLayout.setVisibility(View.VISIBLE);

                    // The tabs are disabled during edit mode, so mediaType cannot change while a
                    // selection is pending.
                    videoButton.setEnabled(false);
                    photoButton.setEnabled(false);

                } else {

                    checkLayout.setBackgroundResource(R.drawable.bg_layout_segment);
                    editButton.setText(getString(R.string.edit));
                    selectButton.setVisibility(View.GONE);

                    Animation transAnimation = AnimationUtils
                            .loadAnimation(this, R.anim.bottombar_translate_hide);
                    bottomLayout.startAnimation(transAnimation);
                    bottomLayout.setVisibility(View.GONE);
                    backButton.setVisibility(View.VISIBLE);
                    videoButton.setEnabled(true);
                    photoButton.setEnabled(true);
                    // Leaving edit mode clears every selection in the visible tab and resets
                    // allSelected, so the select button starts fresh next time.
                    setAllSelected(false);
                    allSelected = false;

                    if (mediaType == 0) {
                        videoButton.setTextColor(getResources().getColor(
                                R.color.color_txt_black));
                        photoButton.setTextColor(getResources().getColor(
                                R.color.color_txt_white));
                    } else if (mediaType == 1) {
                        videoButton.setTextColor(getResources().getColor(
                                android.R.color.white));
                        photoButton.setTextColor(getResources().getColor(
                                android.R.color.black));
                    }
                }
                break;
            case R.id.share_btn:
                shareSelected();
                break;
            case R.id.trash_btn:
                deleteSelected();
                break;
            case R.id.txt_home:
                finish();
                break;
            case R.id.txt_dash_cam:
                // Result codes 1 and 3 go back to the caller; the home case finishes without
                // setting a result.
                setResult(1);
                finish();
                break;
            case R.id.txt_me:
                setResult(3);
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 生成带日期头部的videoList
     */
    public ArrayList<MediaFile> insertDateHeaders(ArrayList<MediaFile> files) {

        // Expects rows sorted so that equal dates are adjacent. A flag-5 header goes before each
        // row whose date differs from the last header's; for example, dates A, A, B give [H(A),
        // a1, a2, H(B), b]. Flag-3 rows never start a group. TextUtils.equals treats two nulls as
        // equal, so adjacent undated rows share one header.
        ArrayList<MediaFile> list = new ArrayList<MediaFile>();
        MediaFile header = null;
        Logger2.debug("local original len:" + files.size());
        for (int i = 0; i < files.size(); i++) {
            MediaFile file = files.get(i);

            if ((header == null || !TextUtils.equals(header.date, file.date)) && file.flag != 3) {
                header = new MediaFile();
                header.date = file.date;
                header.flag = 5;
                Logger2.debug("Local add date:" + header.date);
                list.add(header);
            }

            list.add(file);
        }
        Logger2.debug("local new len:" + list.size());
        return list;
    }

    /**
     * Recomputes allSelected from the rows: videos count only flag 0, and photos count flags 1 and
     * 3. One unselected counted row makes it false; with no counted rows it stays true, and the
     * button then offers deselect all.
     */
    public void updateSelectAllText() {
        boolean allSelected = true;
        if (mediaType == 0) {
            for (MediaFile video : videoFiles) {
                if (video.flag == 0) {
                    if (!video.selected) {
                        allSelected = false;
                        break;
                    }
                }
            }
        } else {
            for (MediaFile photo : photoFiles) {
                if (photo.flag == 1 || photo.flag == 3) {
                    if (!photo.selected) {
                        allSelected = false;
                        break;
                    }
                }
            }
        }
        this.allSelected = allSelected;
        if (allSelected) {
            selectButton.setText(getString(R.string.deselect_all));
        } else {
            selectButton.setText(getString(R.string.select_all));
        }
    }

    /**
     * Sets selection only on file rows and leaves headers unselected. Photo rows with a null path,
     * such as a blanked flag-3 row, are skipped. The fragment is then redrawn in full.
     */
    public final void setAllSelected(boolean selected) {
        if (mediaType == 0) {
            for (MediaFile video : videoFiles) {
                if (video.flag == 0) {
                    video.selected = selected;
                }
            }
            ((LocalVideoFragment) videoFragment).refreshView();
        } else {
            for (MediaFile photo : photoFiles) {
                if (photo.flag == 1 || photo.flag == 3) {
                    if (photo.path != null) {
                        photo.selected = selected;
                    }
                }
            }
            ((LocalPhotoFragment) photoFragment).refreshView();
        }
    }

    /**
     * Hides the edit button only when both lists are empty, header rows included; nothing in this
     * class shows it again.
     */
    public void hideEditIfEmpty() {
        if (videoFiles.size() == 0 && photoFiles.size() == 0) {
            editButton.setVisibility(View.INVISIBLE);
        }
    }
}
