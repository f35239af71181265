/*
 * Shows the video and photo lists held on the connected device and lets the user page, search,
 * select, download and delete them. Commands go out through CommandSender with commandListener,
 * which dispatches each reply by its what tag. Paged replies are merged into videoList and
 * photoList through groupByDate, and then background thumbnail loads fill rows in by position. The
 * two fragments are built with these list objects, and after each change the activity calls their
 * notify methods. Downloads run on MediaDownloadThread and report back through DownloadHandler
 * messages, and leaving takes two commands, a mode switch and then a switch-back whose success
 * finishes the activity.
 */
package com.garvevel.dvr;

import callback.ListStateCallbacks;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import callback.CommandListener;

import com.garvevel.cckit.CCKit;
import com.garvevel.model.MediaFile;
import com.garvevel.wheelview.WheelView;
import com.svw.dvr.R;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import app.util.Logger2;
import app.util.PermissionUtil;
import app.util.CommandSender;
import app.util.ResponseParser;

import app.download.MediaDownloadThread;
import app.download.HeartbeatClient;

import app.device.media.ParseResult;

import adapter.TimeSearchAdapter;

import storage.StoragePaths;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import dialog.ConfirmDialog;
import dialog.DownloadProgressDialog;
import dialog.LoadingDialog;

/**
 * TF卡的视频和照片
 */
public class MediaTFActivity extends BaseActivity implements View.OnClickListener, ListStateCallbacks {
    /**
     * Passed with the storage permission request in showStoragePermissionDialog; PermissionUtil
     * receives it back through onRequestPermissionsResult.
     */
    private final int requestCodeStorage = 10;
    private final int requestCodeVideoList = 11;
    private final int requestCodePhotoList = 12;

    private Button videoTabButton;
    private Button photoTabButton;
    private Button selectButton;
    private Button editButton;
    private ImageButton backButton;
    private ImageButton searchButton;
    private ImageButton downloadButton;
    private ImageButton trashButton;
    private LoadingDialog loadingDialog;
    private DownloadProgressDialog progressDialog;

    private LinearLayout checkLayout;
    private LinearLayout searchLayout;
    private WheelView timeWheelView;
    private Button cancelButton;
    private Button okButton;
    private TimeSearchAdapter timeAdapter;

    private FragmentManager fragmentManager;
    private Fragment videoFragment;
    private Fragment photoFragment;
    /**
     * Both lists mix date header rows (flag 5) with file rows (flag 0 for videos, 1 or 3 for
     * photos) in display order. Thumbnail replies and the delete paths address rows by index into
     * these lists, so any insert or removal shifts what later indices refer to.
     */
    private final ArrayList<MediaFile> videoList = new ArrayList<MediaFile>();
    private final ArrayList<MediaFile> photoList = new ArrayList<MediaFile>();

    //当前tab，0表示视频，1表示照片
    private int currentTab = 0;

    /**
     * Set in onCreate in yyyy/MM/dd form; groupByDate compares it with the first group's date to
     * mark that header hidden.
     */
    private String todayDate = null;
    /**
     * Built in onCreate on the UI thread, so its messages are handled there; startDownload and the
     * download thread post to it.
     */
    private DownloadHandler downloadHandler;    
    private MediaDownloadThread downloadTask;
    /**
     * Retry counter for commandListener: a non-zero status is retried only while this is below 2.
     * onResume and a successful 3035 reply set it back to 0.
     */
    private int connectCount = 0;
    /**
     * Tag put on every thumbnail request, so cancelAndExit can drop all of them with one
     * cancelBySign call.
     */
    private Object cancelSign = new Object();

    /**
     * Flipped only by the edit button's click handler; DownloadHandler and the delete paths leave
     * edit mode by simulating that click rather than setting the field.
     */
    private boolean editMode = false;
    /**
     * Mirrors the select button's label; updateSelectAllButton recomputes it from the rows and the
     * select button toggles it.
     */
    private boolean allSelected = false;
    private boolean fileDeleted = false;
    private boolean deleteRequested = false;
    private boolean pendingFlag = false;
    /**
     * Set by requestAllRecords. While true, tab switches skip their reload, and refreshCurrentTab
     * and setAllItemsChecked redraw the whole fragment instead of calling updateEmptyView.
     */
    private boolean searchMode = false;
    /**
     * True until the first non-empty list page shows the load-more hint; showLoadMoreHint is where
     * it turns false.
     */
    private boolean loadMoreHintPending = true;
    /**
     * Paging flags read through hasMoreVideos and hasMorePhotos; groupByDate clears one when a row
     * with flag -1 arrives, and the full listing and time search clear both.
     */
    private boolean videoHasMore = true;
    private boolean photoHasMore = true;
    /**
     * Exposed as isLoadingMore; commandListener clears it once a page reply is merged or a page
     * request fails.
     */
    private boolean requestPending = false;

    /**
     * Tab switches reload their list only when this equals 224; nothing in the class assigns it,
     * so with 225 that reload branch is not taken.
     */
    private int fwVersion = 225;
    /**
     * The heartbeat listener as live view left it; onDestroy puts it back.
     */
    private CommandListener previousCommandListener = HeartbeatClient.commandListener;

    /**
     * Exit path shared by the back button, the Back key and the txt_tf_removed dialog: it cancels
     * the outstanding thumbnail requests, then starts the mode switch. The activity does not
     * finish here; finish happens only after commandListener sees a successful CMD_SWITCH_BACK
     * reply.
     */
    private void cancelAndExit() {
        CCKit.getInstance().cancelBySign(cancelSign);
        requestSwitchMode();
    }

    /**
     * Receives download progress and outcome: what 0 updates the progress dialog, 1 and 2 both
     * report completion, 3 cancellation, 4 failure and 5 lack of space. Holding the activity only
     * through a WeakReference keeps a long download from keeping a closed screen in memory.
     */
    private static class DownloadHandler extends Handler {
        WeakReference<MediaTFActivity> activityRef;

        DownloadHandler(MediaTFActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        private MediaTFActivity getActivity() {
            return activityRef.get();
        }

        /**
         * Runs on the looper of the thread that built the handler, which is the UI thread, so
         * touching dialogs and buttons is allowed. Each outcome is guarded by isFinishing and a
         * non-null progressDialog, so an outcome message arriving after the dialog is gone does
         * nothing.
         */
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A download can outlive the screen; once the activity is collected its messages are
            // dropped.
            if (getActivity() == null) {
                return;
            }
            // Progress values come in the Bundle under the keys startDownload also fills:
            // completed and total size as strings, percent, the current file index (startDownload
            // sends 1 first) and the file count.
            if (msg.what == 0) {
                Bundle bundle = msg.getData();
                if (!getActivity().isFinishing() && getActivity().progressDialog != null) {
                    getActivity().progressDialog.updateProgress(
                            bundle.getString("hasCompleted"),
                            bundle.getString("total"),
                            bundle.getInt("percent"),
                            bundle.getInt("index"),
                            bundle.getInt("all")
                    );
                }
            } else if (msg.what == 1) {
                if (!getActivity().isFinishing() && getActivity().progressDialog != null) {
                    // Clicking edit while in edit mode leaves it, clears every selection and
                    // restores the normal toolbar, exactly as a user tap would.
                    if (getActivity().editMode) {
                        getActivity().editButton.performClick();
                    }
                    getActivity().progressDialog.dismiss();
                    // Cleared so later messages fail the null check and startDownload finds no
                    // dialog to replace.
                    getActivity().progressDialog = null;
                    Toast.makeText(getActivity(), getActivity().getString(R.string.download_complete), Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == 2) {
                if (!getActivity().isFinishing() && getActivity().progressDialog != null) {
                    if (getActivity().editMode) {
                        getActivity().editButton.performClick();
                    }
                    getActivity().progressDialog.dismiss();
                    getActivity().progressDialog = null;
                    Toast.makeText(getActivity(), getActivity().getString(R.string.download_complete), Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == 3) {
                Logger2.info("HANDLE_CODE_CANCEL");
                if (!getActivity().isFinishing() && getActivity().progressDialog != null) {
                    if (getActivity().editMode) {
                        Logger2.info("HANDLE_CODE_CANCEL performClick");
                        getActivity().editButton.performClick();
                    }
                    getActivity().progressDialog.dismiss();
                    getActivity().progressDialog = null;
                    Toast.makeText(getActivity(), getActivity().getString(R.string.download_cancel), Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == 4) {
                if (!getActivity().isFinishing() && getActivity().progressDialog != null) {
                    if (getActivity().editMode) {
                        getActivity().editButton.performClick();
                    }
                    getActivity().progressDialog.dismiss();
                    getActivity().progressDialog = null;
                    Toast.makeText(getActivity(), getActivity().getString(R.string.download_fail), Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == 5) {
                if (!getActivity().isFinishing() && getActivity().progressDialog != null) {
                    getActivity().progressDialog.dismiss();
                    getActivity().progressDialog = null;
                    ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), getActivity().getString(R.string.memory_not_enough));
                    confirmDialog.show();
                }
            }
        }
    }

    /**
     * Single reply handler for every CommandSender call in this class; what is the tag given when
     * sending (a CMD_ constant or a raw command number), which is not always the command number.
     * The reply body is parsed for a status string, where "0" means success.
     */
    private OnResponseListener commandListener = new OnResponseListener() {
        @Override
        public void onStart(int what) {
            Logger2.info("onStart what:" + what);
        }

        @Override
        public void onSucceed(int what, Response response) {
            final int responseCode = response.getHeaders().getResponseCode();// 服务器响应码。
            String result = (String) response.get();
            Logger2.info("Remote onSucceed what:" + what
                    + ", responseCode:" + responseCode + ", headResult:"
                    + String.format(Locale.getDefault(), "{响应码:%1$d, 耗时:%2$d毫秒}", responseCode, response.getNetworkMillis())
                    + ", result:\n" + result);
            // status stays null when the body cannot be parsed or has no status. The mode-switch
            // branches treat null as failure, while the list branches still try to parse the body.
            ParseResult parseResult = ResponseParser.parse(result);
            String status = null;

            if (null != parseResult && null != parseResult.status) {
                status = parseResult.status;
            }

            Logger2.debug("status:" + status + "; connectCount:" + connectCount);

            // Retry gate: a non-zero status is retried only while connectCount is below 2.
            // Example: a switch failing three times is resent at counts 0 and 1, and on the third
            // reply, with the count at 2, falls through to the switch_mode_fail dialog.
            if (null != status && !status.equals("0") && connectCount < 2) {
                // For -22 or -256 on the 3016 command the whole setup sequence is resent: 3035,
                // 2001 with 0, local mode 1, 3001 with 2, then 3016 again. Other tags with these
                // statuses only bump the counter and continue to their own branch below.
                if (status.equals("-22") || status.equals("-256")) {
                    connectCount++;
                    if (what == 3016) {
                        CommandSender.sendCommand(3035, 3035, commandListener);
                        CommandSender.sendValueCommand(2001, 2001, 0, commandListener);
                        CCKit.getInstance().getConfig().setMode(1);
                        CommandSender.sendValueCommand(3001, 3001, 2, commandListener);
                        CommandSender.sendCommand(3016, 3016, commandListener);
                        return;
                    }
                } else if (what == CMD_SWITCH) {
                    connectCount++;
                }
                // A failed mode switch is resent while retries remain.
                if (what == CMD_SWITCH) {
                    requestSwitchMode();
                    return;
                }
            }
            // A successful 3035 starts a fresh retry budget for later failures.
            if (what == 3035 && status != null && status.equals("0")) {
                connectCount = 0;
            }

            // Any 3016 reply that gets this far dismisses the loading dialog that onCreate showed.
            if (what == 3016 && !isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // A successful switch records mode 1 locally and sends 2001 with value 1, tagged
            // CMD_SWITCH_BACK; only that second reply can finish the activity.
            if (what == CMD_SWITCH) {
                if (status != null && status.equals("0")) {
                    CCKit.getInstance().getConfig().setMode(1);

                    CommandSender.sendValueCommand(CMD_SWITCH_BACK, 2001, 1, commandListener);


                } else {
                    // Reached when retries are used up or the status is missing.
                    ConfirmDialog confirmDialog = new ConfirmDialog(MediaTFActivity.this, getString(R.string.switch_mode_fail));
                    confirmDialog.show();
                }
            } else if (what == CMD_SWITCH_BACK) {
                if (status != null && status.equals("0")) {
                    //finish当前界面
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The 500 ms wait happens on a separate thread so the UI thread
                                // stays free; dismissing and finishing are then posted back to the
                                // UI thread.
                                Thread.sleep(500);
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (!isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                                            loadingDialog.dismiss();
                                        }
                                        finish();
                                    }
                                });
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    if (!isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ConfirmDialog confirmDialog = new ConfirmDialog(MediaTFActivity.this, getString(R.string.switch_mode_fail));
                    confirmDialog.show();
                }
            } else if (what == CMD_REQUEST_VIDEOS) {
                // Status -256 on a paged video request falls back to one unpaged full listing
                // through requestAllRecords, which also turns on searchMode.
                if (status != null && status.equals("-256")) {
                    requestAllRecords();
                } else {
                    if (!isFinishing()) {
                        ParseResult listResult = ResponseParser.parseList(result);
                        ArrayList newVideoList = new ArrayList();
                        if (listResult != null && listResult.getList() != null) {
                            // Old rows and the new page are regrouped together: groupByDate drops
                            // the existing headers and rebuilds them, so a page continuing the
                            // last day joins that day's group. Example: [header A, a1, a2] plus
                            // page [a3, b1] becomes [header A, a1, a2, a3, header B, b1].
                            newVideoList.addAll(videoList);
                            newVideoList.addAll(listResult.getList());
                            newVideoList = groupByDate(0, newVideoList);
                            // clear and addAll keep the same list object the fragment was built
                            // with, instead of swapping in newVideoList.
                            videoList.clear();
                            videoList.addAll(newVideoList);
                            ((RemoteVideoFragment) videoFragment).notifyAdapterDataChanged();

                            // Only the first page that leaves the list non-empty can show the
                            // hint, since showLoadMoreHint turns the flag off.
                            if (loadMoreHintPending && videoList.size() > 0) {
                                showLoadMoreHint();
                            }
                            // Thumbnails are requested only for rows still without one, so rows
                            // carried over from earlier pages keep theirs.
                            loadVideoThumbnails();
                        }
                        if (!isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        refreshCurrentTab();
                    }
                    // Cleared whether or not the activity is finishing, once the reply has been
                    // handled.
                    requestPending = false;
                }
            } else if (what == CMD_REQUEST_PHOTOS) {
                // Unlike the video branch, a -256 status here has no fallback: the whole block is
                // skipped and the photo list is left as it was.
                if (status == null || !status.equals("-256")) {
                    if (!isFinishing()) {
                        ParseResult listResult = ResponseParser.parseList(result);
                        ArrayList newList = new ArrayList();
                        // Photo rows of a list reply come from getList2, the same source the
                        // full-listing branch reads.
                        if (listResult != null && listResult.getList2() != null) {
                            newList.addAll(photoList);
                            newList.addAll(listResult.getList2());
                            newList = groupByDate(1, newList);
                            photoList.clear();
                            photoList.addAll(newList);
                            ((RemotePhotoFragment) photoFragment).notifyAdapterDataChanged();
                            if (loadMoreHintPending && photoList.size() > 0) {
                                showLoadMoreHint();
                            }
                            loadPhotoThumbnails();
                        }
                        if (!isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        refreshCurrentTab();
                    }
                    requestPending = false;
                }
            } else if (what == 3015 || what == CMD_REQUEST_ALL) {
                if (status != null && status.equals("-256")) {
                    CommandSender.sendCommand(3035, 3035, commandListener);
                } else {
                    if (!isFinishing()) {
                        ParseResult listResult = ResponseParser.parseList(result);
                        ArrayList newList = new ArrayList();
                        if (listResult != null && listResult.getList() != null) {
                            // Rows are sorted by name, descending, before grouping; groupByDate
                            // opens a new header whenever neighbouring rows differ in date, so
                            // this order decides how many headers appear.
                            Collections.sort(listResult.getList(), new Comparator<MediaFile>() {
                                @Override
                                public int compare(MediaFile o1, MediaFile o2) {
                                    return o2.name.compareTo(o1.name);
                                }
                            });
                            newList = groupByDate(0, listResult.getList());
                        }
                        // With no video list in the reply, newList is still the empty list created
                        // above, so videoList ends up empty.
                        videoList.clear();
                        videoList.addAll(newList);
                        ((RemoteVideoFragment) videoFragment).notifyAdapterDataChanged();
                        loadVideoThumbnails();

                        if (listResult != null && listResult.getList2() != null) {
                            Collections.sort(listResult.getList2(), new Comparator<MediaFile>() {
                                @Override
                                public int compare(MediaFile o1, MediaFile o2) {
                                    return o2.name.compareTo(o1.name);
                                }
                            });
                            newList = groupByDate(1, listResult.getList2());
                        } else {
                            // At this point newList may be the grouped video list; videoList
                            // already took its own references through addAll, so clearing newList
                            // leaves videoList intact.
                            newList.clear();
                        }
                        photoList.clear();
                        photoList.addAll(newList);
                        ((RemotePhotoFragment) photoFragment).notifyAdapterDataChanged();

                        if (!isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        loadPhotoThumbnails();
                        refreshCurrentTab();
                    }
                }
            }
        }

        // Called when the request produced an exception instead of a body; whatever the tag, the
        // loading dialog is dismissed.
        @Override
        public void onFailed(int what, Response response) {

            // 加载失败
            if (!isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // A failed page request is no longer pending, so the fragment can ask for it again.
            if (what == CMD_REQUEST_VIDEOS || what == CMD_REQUEST_PHOTOS) {
                requestPending = false;
            }
            Exception exception = response.getException();// 错误异常。
            Logger2.error("Error:" + exception.getMessage());
            Logger2.error("onResponseListener Error:" + exception.getMessage());
            // For 3016 and 3035, errors whose message contains Failed, failed or not available are
            // only logged; any other error resends 3016, and connectCount does not limit this
            // resend.
            if (what == 3016 || what == 3035) {
                if (exception.getMessage().contains("Failed") || exception.getMessage().contains("failed") || exception.getMessage().contains("not available")) {

                    Logger2.error("onResponseListener Error dialogToWiFiSetting");
                } else {
                    CommandSender.sendCommand(3016, 3016, commandListener);
                }
            }
        }

        @Override
        public void onFinish(int what) {
            // 结束
            Logger2.info("onFinish what:" + what);
        }
    };

    /**
     * ListStateCallbacks hook: each call sends one paged request, whose reply is appended to the
     * list.
     */
    @Override
    public void loadVideos() {
        requestVideoList();
    }

    @Override
    public void loadPhotos() {
        requestPhotoList();
    }

    @Override
    public boolean isRemoteEnabled() {
        return true;
    }

    @Override
    public boolean hasMorePhotos() {
        return photoHasMore;
    }

    @Override
    public boolean hasMoreVideos() {
        return videoHasMore;
    }

    @Override
    public boolean isEditMode() {
        return editMode;
    }

    /**
     * isLoadingMore and setLoadingMore let the fragment read and set requestPending;
     * commandListener clears it when the page reply or failure arrives.
     */
    @Override
    public boolean isLoadingMore() {
        return requestPending;
    }

    @Override
    public void setLoadingMore(boolean loading) {
        requestPending = loading;
    }

    /**
     * Recomputes allSelected from the current tab: true only when every file row (flag 0 for
     * videos, flag 1 for photos) is selected. Headers and flag-3 photo rows are not checked, and a
     * list with no such rows counts as all selected. Example: [header, v1 selected, v2 not] leaves
     * select_all on the button.
     */
    @Override
    public void updateSelectAllButton() {
        if (currentTab == 0) {
            boolean result = true;
            for (MediaFile mediaFile : videoList) {
                if (mediaFile.flag == 0 && !mediaFile.selected) {
                    result = false;
                    break;
                }
            }
            if (result) {
                allSelected = true;
                selectButton.setText(getString(R.string.deselect_all));
            } else {
                allSelected = false;
                selectButton.setText(getString(R.string.select_all));
            }
        } else {
            boolean result = true;
            for (MediaFile mediaFile : photoList) {
                if (mediaFile.flag == 1 && !mediaFile.selected) {
                    result = false;
                    break;
                }
            }
            if (result) {
                allSelected = true;
                selectButton.setText(getString(R.string.deselect_all));
            } else {
                allSelected = false;
                selectButton.setText(getString(R.string.select_all));
            }
        }
    }

    /**
     * loadMoreHintPending is only ever set false here, so the "pull to load more" hint shows once
     * for the whole activity, whichever tab triggers it.
     */
    private void showLoadMoreHint() {
        // Guarded again here, so callers may call it without checking the flag first.
        if (loadMoreHintPending) {
            loadMoreHintPending = false;
            Toast.makeText(this, getString(R.string.load_more_pull), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds a display list from raw or already grouped rows, mutating the rows in place. type 0
     * handles videos and type 1 photos; any other type returns an empty list. Old headers are
     * dropped and recreated, a flag -1 row only ends paging for its type, and each file row gets a
     * header before it when its date differs from the current group's. File rows get their
     * download path and final flag, 0 for videos and 1 for photos.
     */
    public ArrayList groupByDate(int type, ArrayList originalList) {
        ArrayList newList = new ArrayList();
        Logger2.info("remote original len:" + originalList.size());
        if (type == 0) {
            MediaFile parentInfo = null;
            for (int i = 0; i < originalList.size(); i++) {
                MediaFile info = (MediaFile) originalList.get(i);
                // A flag -1 row turns off further video paging and is not shown.
                if (info.flag == -1) {
                    videoHasMore = false;
                } else if (info.flag != 5) {
                    if (parentInfo == null) {
                        parentInfo = new MediaFile();
                        parentInfo.date = info.date;
                        // Only the first group's header can be marked hidden ("today"), and only
                        // if its date string is in the same yyyy/MM/dd form as todayDate.
                        if (info.date.equals(todayDate)) {
                            parentInfo.hidden = true;
                        }
                        parentInfo.flag = 5;
                        Logger2.info("1 Remote Video: add date:" + parentInfo.date);
                        newList.add(parentInfo);
                    } else if (!parentInfo.date.equals(info.date)) {
                        parentInfo = new MediaFile();
                        parentInfo.date = info.date;
                        parentInfo.flag = 5;
                        Logger2.info("2 Remote Video: add date:" + parentInfo.date);
                        newList.add(parentInfo);
                    }
                    Logger2.info("Remote Video fPath:" + info.filePath);
                    // A filePath containing RO marks the row locked; deleteSelected skips locked
                    // rows and downloadSelected names their local file with _RO.
                    if (info.filePath != null && info.filePath.contains("RO")) {
                        info.locked = true;
                    }

                    // Example: a filePath of B:\DIR\F.MP4 gives a path of CCKit.HOST followed by
                    // /DIR/F.MP4. filePath itself is kept, since delete commands send it.
                    info.path = info.filePath.replace("B:", CCKit.HOST).replace("\\", "/");
                    info.flag = 0;
                    // Cuts the last three characters from a time longer than seven, e.g. 12:34:56
                    // becomes 12:34; a five-character result is not cut again on later passes.
                    if (info.time.length() > 7) {
                        info.time = info.time.substring(0, info.time.length() - 3);
                    }

                    newList.add(info);
                }
            }
        } else if (type == 1) {
            MediaFile parentInfo = null;
            for (int i = 0; i < originalList.size(); i++) {
                MediaFile info = (MediaFile) originalList.get(i);
                // Flag 3 rows go to the front without a header, each ahead of those found before
                // it, and keep flag 3.
                if (info.flag == 3) {
                    newList.add(0, info);
                } else if (info.flag == -1) {
                    photoHasMore = false;
                } else if (info.flag != 5) {
                    if (parentInfo == null) {
                        parentInfo = new MediaFile();
                        parentInfo.date = info.date;
                        if (info.date.equals(todayDate)) {
                            parentInfo.hidden = true;
                        }
                        parentInfo.flag = 5;
                        Logger2.info("1 Remote Photo: add date:" + parentInfo.date);
                        // The first header is left out when the list holds a single entry whose
                        // filePath contains PARKING_PHOTO, so that lone photo shows without a date
                        // row.
                        if (!info.filePath.contains("PARKING_PHOTO") || originalList.size() > 1) {
                            newList.add(parentInfo);
                        }
                    } else if (!parentInfo.date.equals(info.date)) {
                        parentInfo = new MediaFile();
                        parentInfo.date = info.date;
                        parentInfo.flag = 5;
                        Logger2.info("2 Remote Photo: add date:" + parentInfo.date);
                        newList.add(parentInfo);
                    }
                    info.path = info.filePath.replace("B:", CCKit.HOST).replace("\\", "/");
                    info.flag = 1;
                    newList.add(info);
                }
            }
        }
        Logger2.info("remote new len:" + newList.size());
        return newList;
    }

    /**
     * Asks for one page of photos. The param joins 0, the current Unix time in seconds, the page
     * size from the edit_device preference photo_number (20 if unset) and 2; at time T with no
     * preference it is 0-T-20-2. The reply is tagged CMD_REQUEST_PHOTOS.
     */
    public void requestPhotoList() {
        SharedPreferences sharedPreferences = getSharedPreferences("edit_device", Context.MODE_PRIVATE);
        int count = sharedPreferences.getInt("photo_number", 20);
        String param = "0-" + System.currentTimeMillis() / 1000 + "-" + count + "-2";
        CommandSender.sendParamCommand(CMD_REQUEST_PHOTOS, 8055, param, commandListener);
    }

    /**
     * Video counterpart of requestPhotoList: page size from video_number (10 if unset) and a last
     * field of 1, e.g. 0-T-10-1, tagged CMD_REQUEST_VIDEOS.
     */
    public void requestVideoList() {
        SharedPreferences sharedPreferences = getSharedPreferences("edit_device", Context.MODE_PRIVATE);
        int count = sharedPreferences.getInt("video_number", 10);
        String param = "0-" + System.currentTimeMillis() / 1000 + "-" + count + "-1";
        CommandSender.sendParamCommand(CMD_REQUEST_VIDEOS, 8055, param, commandListener);
    }

    /**
     * Sets searchMode, which makes refreshCurrentTab notify instead of completing a page load
     * and stops tab switches from reloading. Both "has more" flags are cleared because this
     * listing is not paged.
     */
    public void requestAllRecords() {
        searchMode = true;
        videoHasMore = false;
        photoHasMore = false;
        // Only two fields, 0 and the current time in seconds, e.g. 0-T, with no page size.
        String param = "0-" + System.currentTimeMillis() / 1000;
        CommandSender.sendParamCommand(CMD_REQUEST_ALL, CMD_REQUEST_ALL, param, commandListener);
    }

    /**
     * Lists a time window ending now. type is the wheel index: 0 goes back two years, 1 two hours,
     * 2 ninety minutes, 3 sixty, 4 thirty and 5 ten; any other index leaves start equal to end.
     * Example: type 3 at time T sends (T-3600)-T. The reply replaces both lists through the
     * full-listing branch; unlike requestAllRecords, searchMode is left unchanged.
     */
    public void searchByTimeRange(int type) {
        // Epoch seconds do not depend on the calendar's zone; GMT only fixes how the year and hour
        // fields are stepped back.
        Calendar startCal = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
        Calendar endCal = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
        if (type == 0) {
            startCal.add(Calendar.YEAR, -2);
        } else if (type == 1) {
            startCal.add(Calendar.HOUR, -2);
        } else if (type == 2) {
            startCal.add(Calendar.MINUTE, -90);
        } else if (type == 3) {
            startCal.add(Calendar.MINUTE, -60);
        } else if (type == 4) {
            startCal.add(Calendar.MINUTE, -30);
        } else if (type == 5) {
            startCal.add(Calendar.MINUTE, -10);
        }
        String param = startCal.getTimeInMillis() / 1000 + "-" + endCal.getTimeInMillis() / 1000;
        CommandSender.sendParamCommand(CMD_REQUEST_ALL, CMD_REQUEST_ALL, param, commandListener);
    }

    /**
     * The edit button shows once either list has rows. searchMode decides whether the fragment
     * is simply redrawn or told that a page load completed.
     */
    public void refreshCurrentTab() {
        if ((videoList.size() == 0) && (photoList.size() == 0)) {
            editButton.setVisibility(View.INVISIBLE);
        } else {
            editButton.setVisibility(View.VISIBLE);
        }
        if (currentTab == 0) {
            if (searchMode) {
                ((RemoteVideoFragment) videoFragment).notifyAdapterDataChanged();
            } else {
                ((RemoteVideoFragment) videoFragment).updateEmptyView();
            }
        } else {
            if (searchMode) {
                ((RemotePhotoFragment) photoFragment).notifyAdapterDataChanged();
            } else {
                ((RemotePhotoFragment) photoFragment).updateEmptyView();
            }
        }
    }

    /**
     * Handles requestCode 1 with RESULT_OK, whose pos extra indexes photoList (0 if missing). The
     * file is deleted on the device with command 4003 and its row is blanked or removed the same
     * way deleteSelected treats photos.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            int pos = data.getIntExtra("pos", 0);
            MediaFile info = photoList.get(pos);
            fileDeleted = true;
            CommandSender.sendFileCommand(4003, info.filePath, 4003, commandListener);
            // Flag 3 rows stay in place as blank slots; with path null, setAllItemsChecked will
            // not select them again.
            if (info.flag == 3) {
                info.path = null;
                info.time = null;
                info.date = "";
                info.selected = false;
                ((RemotePhotoFragment) photoFragment).notifyItemChangedAt(pos);
            } else {
                photoList.remove(pos);
                ((RemotePhotoFragment) photoFragment).notifyItemRemovedAt(pos);
                // A header left with no rows is removed too: either the deleted row was the last
                // one and a header precedes it, or the rows before and now at pos are both
                // headers. Example: [H1, p1, H2, p2] with pos 1 becomes [H1, H2, p2], then [H2,
                // p2].
                if ((photoList.size() - 1) == (pos - 1) && photoList.get(pos - 1).flag == 5) {
                    photoList.remove(pos - 1);
                    ((RemotePhotoFragment) photoFragment).notifyItemRemovedAt(pos - 1);
                } else if (photoList.get(pos - 1).flag == 5 && photoList.get(pos).flag == 5) {
                    photoList.remove(pos - 1);
                    ((RemotePhotoFragment) photoFragment).notifyItemRemovedAt(pos - 1);
                }
            }
        }
    }

    public void downloadSelected() {
        // Write permission is checked only on API levels 23 to 28. Without it the permission
        // dialog is shown and nothing is queued, so the user taps download again after granting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            //检测是否有写的权限
            if (!PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showStoragePermissionDialog();
                return;
            }
        }

        boolean hasSelected = false;
        // Does nothing outside edit mode.
        if (editMode && currentTab == 0) {
            final ArrayList fileList = new ArrayList();
            for (MediaFile mediaFile : videoList) {
                if (mediaFile.selected) {
                    // Videos are checked by the name the download gives them (_RO or _PARK before
                    // the extension for locked and parking clips) and photos in the photo and
                    // parking folders. Rows already present locally are left out. If all selected
                    // rows are present, the file_exist prompt is shown instead of downloading.
                    File dir = new File(StoragePaths.VIDEO_DIR, mediaFile.filePath.contains("RO") ? mediaFile.folder.replace(".", "_RO.")
                            : mediaFile.filePath.contains("PARK") ? mediaFile.folder.replace(".", "_PARK.") : mediaFile.folder);
                    if (!dir.exists()) {
                        fileList.add(mediaFile);
                    }
                    hasSelected = true;
                }
            }
            // No selection at all shows want_download_video; a selection whose files all exist
            // locally shows file_exist.
            if (hasSelected == false) {
                ConfirmDialog confirmDialog = new ConfirmDialog(this, getString(R.string.want_download_video));
                confirmDialog.show();
                return;
            } else if (fileList.size() < 1) {
                ConfirmDialog confirmDialog = new ConfirmDialog(this, getString(R.string.file_exist));
                confirmDialog.show();
                return;
            }
            // fileList is captured by the confirm listener and downloaded only if the user presses
            // OK.
            ConfirmDialog confirmDialog = new ConfirmDialog(this, null, getString(R.string.download_video_confirm),
                    getString(R.string.cancel),
                    getString(R.string.ok));
            confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm(DialogInterface dialog) {
                    startDownload(fileList);
                }

                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            confirmDialog.show();
        } else if (editMode && currentTab == 1) {
            final ArrayList fileList = new ArrayList();
            for (MediaFile mediaFile : photoList) {
                if (mediaFile.selected) {
                    File remoteFile = new File(StoragePaths.PHOTO_DIR, mediaFile.name);
                    File remoteThumb = new File(StoragePaths.THUMB_DIR, mediaFile.name);
                    // A photo is skipped when either the photo or a thumbnail with the same name
                    // already exists locally.
                    if (!remoteFile.exists() && !remoteThumb.exists()) {
                        fileList.add(mediaFile);
                    }
                    hasSelected = true;
                }
            }
            if (hasSelected == false) {
                ConfirmDialog confirmDialog = new ConfirmDialog(this, getString(R.string.want_download_photo));
                confirmDialog.show();
                return;
            } else if (fileList.size() < 1) {
                ConfirmDialog confirmDialog = new ConfirmDialog(this, getString(R.string.file_exist));
                confirmDialog.show();
                return;
            }
            ConfirmDialog confirmDialog = new ConfirmDialog(this, null, getString(R.string.download_photo_confirm),
                    getString(R.string.cancel),
                    getString(R.string.ok));
            confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm(DialogInterface dialog) {
                    startDownload(fileList);
                }

                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            confirmDialog.show();
        }
    }

    /**
     * One photo tapped in the grid: the selection's download, for that file alone.
     */
    @Override
    public void downloadFile(MediaFile file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (!PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showStoragePermissionDialog();
                return;
            }
        }
        // Goes straight to startDownload, with no existence check or confirm dialog.
        ArrayList fileList = new ArrayList();
        fileList.add(file);
        startDownload(fileList);
    }

    /**
     * Sends command 4003 for each selected row and removes the rows at once, without waiting for
     * replies. On the video tab locked rows are neither sent nor removed; the photo tab has no
     * lock check.
     */
    public void deleteSelected() {
        boolean hasSelected = false;
        if (editMode && currentTab == 0) {
            for (MediaFile mediaFile : videoList) {
                if (!mediaFile.locked && mediaFile.selected) {
                    hasSelected = true;
                    break;
                }
            }
            // Selecting only locked videos ends here with the select_no_lock prompt.
            if (hasSelected == false) {
                ConfirmDialog confirmDialog = new ConfirmDialog(this, getString(R.string.select_no_lock));
                confirmDialog.show();
                return;
            }
            ConfirmDialog confirmDialog = new ConfirmDialog(this, null, getString(R.string.del_video_confirm),
                    getString(R.string.cancel),
                    getString(R.string.ok));
            confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm(DialogInterface dialog) {
                    MediaFile file = null;
                    // The loop removes while iterating: after a removal i steps back one, and one
                    // more when an emptied header before it goes too, so the next pass sees the
                    // row that moved into the freed slot. Example: [H1, a, H2, b] with a selected
                    // gives [H1, H2, b], then H1 is removed, i drops from 1 to -1, and the loop
                    // resumes at 0 with H2.
                    for (int i = 0; i < videoList.size(); i++) {
                        file = videoList.get(i);
                        if (!file.locked && file.selected) {
                            CommandSender.sendFileCommand(4003, file.filePath, 4003, commandListener);
                            videoList.remove(i);
                            ((RemoteVideoFragment) videoFragment).notifyItemRemovedAt(i);
                            // Same empty-header cleanup as in onActivityResult, applied at index
                            // i.
                            if ((videoList.size() - 1) == (i - 1) && videoList.get(i - 1).flag == 5) {
                                videoList.remove(i - 1);
                                ((RemoteVideoFragment) videoFragment).notifyItemRemovedAt(i - 1);
                                i--;
                            } else if (videoList.get(i - 1).flag == 5 && videoList.get(i).flag == 5) {
                                videoList.remove(i - 1);
                                ((RemoteVideoFragment) videoFragment).notifyItemRemovedAt(i - 1);
                                i--;
                            }
                            i--;
                        }
                    }
                    // The click leaves edit mode and clears the remaining selection;
                    // refreshCurrentTab then updates the edit button and empty view.
                    deleteRequested = true;
                    fileDeleted = true;
                    editButton.performClick();
                    refreshCurrentTab();
                }

                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            confirmDialog.show();
        } else if (editMode && currentTab == 1) {
            for (MediaFile mediaFile : photoList) {
                if (mediaFile.selected) {
                    hasSelected = true;
                    break;
                }
            }
            if (hasSelected == false) {
                ConfirmDialog confirmDialog = new ConfirmDialog(this, getString(R.string.want_del_photo));
                confirmDialog.show();
                return;
            }
            ConfirmDialog confirmDialog = new ConfirmDialog(this, null, getString(R.string.del_photo_confirm),
                    getString(R.string.cancel),
                    getString(R.string.ok));
            confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm(DialogInterface dialog) {
                    deleteRequested = true;
                    MediaFile file = null;
                    for (int i = 0; i < photoList.size(); i++) {
                        file = photoList.get(i);
                        if (file.selected) {
                            CommandSender.sendFileCommand(4003, file.filePath, 4003, commandListener);
                            // Flag 3 photo rows are blanked in place instead of removed, so their
                            // position in photoList does not change.
                            if (file.flag == 3) {
                                file.path = null;
                                file.time = null;
                                file.date = "";
                                file.selected = false;
                                ((RemotePhotoFragment) photoFragment).notifyItemChangedAt(i);
                            } else {
                                photoList.remove(i);
                                ((RemotePhotoFragment) photoFragment).notifyItemRemovedAt(i);
                                if ((photoList.size() - 1) == (i - 1) && photoList.get(i - 1).flag == 5) {
                                    photoList.remove(i - 1);
                                    ((RemotePhotoFragment) photoFragment).notifyItemRemovedAt(i - 1);
                                    i--;
                                } else if (photoList.get(i - 1).flag == 5 && photoList.get(i).flag == 5) {
                                    photoList.remove(i - 1);
                                    ((RemotePhotoFragment) photoFragment).notifyItemRemovedAt(i - 1);
                                    i--;
                                }
                                i--;
                            }
                        }
                    }
                    fileDeleted = true;
                    editButton.performClick();
                    refreshCurrentTab();
                }

                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            confirmDialog.show();
        }
    }

    /**
     * Headers are skipped; on the photo tab rows with a null path (blanked flag 3 slots) are
     * skipped too. The fragment is then fully redrawn in search mode, or only has its empty view
     * updated otherwise.
     */
    private void setAllItemsChecked(boolean checked) {
        if (currentTab == 0) {
            for (MediaFile mediaFile : videoList) {
                if (mediaFile.flag != 5)
                    mediaFile.selected = checked;
            }
            if (searchMode) {
                ((RemoteVideoFragment) videoFragment).notifyAdapterDataChanged();
            } else {
                ((RemoteVideoFragment) videoFragment).updateEmptyView();
            }
        } else {
            for (MediaFile mediaFile : photoList) {
                if (mediaFile.flag != 5 && mediaFile.path != null)
                    mediaFile.selected = checked;
            }
            if (searchMode) {
                ((RemotePhotoFragment) photoFragment).notifyAdapterDataChanged();
            } else {
                ((RemotePhotoFragment) photoFragment).updateEmptyView();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    //显示申请存储权限的Dialog
    private void showStoragePermissionDialog() {
        // Not cancelable, so the user must pick prohibit or allow; allow asks the system for write
        // permission with requestCodeStorage, prohibit does nothing.
        ConfirmDialog confirmDialog = new ConfirmDialog(this, null, getString(R.string.request_storage_permission),
                getString(R.string.permission_prohibit),
                getString(R.string.permission_allow));
        confirmDialog.setCancelable(false);
        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            //禁止
            @Override
            public void onCancel(DialogInterface dialog) {
            }

            //允许
            @Override
            public void onConfirm(DialogInterface dialog) {
                //动态申请权限
                PermissionUtil.requestPermission(MediaTFActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, requestCodeStorage);
            }
        });
        confirmDialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                cancelAndExit();
                break;
            case R.id.download_btn:
                downloadSelected();
                break;
            case R.id.trash_btn:
                deleteSelected();
                break;
            case R.id.search_btn:
                // The time wheel panel opens only here; ok_btn and cancel_btn close it.
                searchLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.ok_btn:
                searchLayout.setVisibility(View.GONE);
                // The wheel index becomes searchByTimeRange's type and paging is turned off for
                // both lists; the loading dialog is dismissed when the listing reply or a failure
                // arrives.
                int searchTime = timeWheelView.getCurrentItem();
                Logger2.info("item:" + searchTime);
                loadingDialog.setMessage(getString(R.string.processing));
                loadingDialog.show();
                videoHasMore = false;
                photoHasMore = false;
                searchByTimeRange(searchTime);
                break;
            case R.id.cancel_btn:
                searchLayout.setVisibility(View.GONE);
                break;
            case R.id.edit_btn:
                editMode = !editMode;
                // Entering edit mode disables both tab buttons, so currentTab cannot change while
                // rows are selected; the select button appears only if the current list has any
                // row, headers included.
                if (editMode) {
                    checkLayout.setBackgroundResource(R.drawable.bg_layout_segment_unable);
                    editButton.setText(getString(R.string.cancel));
                    backButton.setVisibility(View.GONE);
                    if (currentTab == 0) {
                        photoTabButton.setTextColor(Color.parseColor("#66FFFFFF"));
                        videoTabButton.setTextColor(Color.parseColor("#77000000"));
                        if (videoList.size() > 0) {
                            selectButton.setText(getString(R.string.select_all));
                            selectButton.setVisibility(View.VISIBLE);
                        } else if (selectButton.isShown()) {
                            selectButton.setVisibility(View.GONE);
                        }
                    } else if (currentTab == 1) {
                        videoTabButton.setTextColor(Color.parseColor("#66FFFFFF"));
                        photoTabButton.setTextColor(Color.parseColor("#77000000"));
                        if (photoList.size() > 0) {
                            selectButton.setText(getString(R.string.select_all));
                            selectButton.setVisibility(View.VISIBLE);
                        } else if (selectButton.isShown()) {
                            selectButton.setVisibility(View.GONE);
                        }
                    }
                    searchButton.setVisibility(View.GONE);
                    downloadButton.setVisibility(View.VISIBLE);
                    trashButton.setVisibility(View.VISIBLE);
                    videoTabButton.setEnabled(false);
                    photoTabButton.setEnabled(false);
                } else {
                    // Leaving edit mode clears every selection and allSelected; DownloadHandler
                    // and deleteSelected rely on this by clicking the button.
                    checkLayout.setBackgroundResource(R.drawable.bg_layout_segment);
                    editButton.setText(getString(R.string.edit));
                    selectButton.setVisibility(View.GONE);
                    backButton.setVisibility(View.VISIBLE);
                    searchButton.setVisibility(View.VISIBLE);
                    downloadButton.setVisibility(View.GONE);
                    trashButton.setVisibility(View.GONE);
                    videoTabButton.setEnabled(true);
                    photoTabButton.setEnabled(true);
                    setAllItemsChecked(false);
                    allSelected = false;
                    if (currentTab == 0) {
                        videoTabButton.setTextColor(getResources().getColor(R.color.color_txt_black));
                        photoTabButton.setTextColor(getResources().getColor(R.color.color_txt_white));
                    } else if (currentTab == 1) {
                        videoTabButton.setTextColor(getResources().getColor(android.R.color.white));
                        photoTabButton.setTextColor(getResources().getColor(android.R.color.black));
                    }
                }
                break;
            case R.id.select_btn:
                // Toggles between selecting every eligible row of the current tab and clearing
                // them all.
                allSelected = !allSelected;
                if (allSelected) {
                    selectButton.setText(getString(R.string.deselect_all));
                    setAllItemsChecked(true);
                } else {
                    selectButton.setText(getString(R.string.select_all));
                    setAllItemsChecked(false);
                }
                break;
            case R.id.video_btn:
                // Acts only when switching away from the photo tab; tapping the active tab does
                // nothing.
                if (currentTab == 1) {
                    currentTab = 0;
                    videoTabButton.setBackgroundResource(R.drawable.bg_video_pressed);
                    videoTabButton.setTextColor(getResources().getColor(R.color.color_txt_black));
                    photoTabButton.setBackgroundResource(R.drawable.bg_photo_normal);
                    photoTabButton.setTextColor(getResources().getColor(R.color.color_txt_white));
                    fragmentManager.beginTransaction().hide(photoFragment).show(videoFragment).commit();
                    // Reloads the tab only when not in search mode and fwVersion is 224. The
                    // list is cleared right after sending; the reply appends to it, so the reload
                    // starts from empty.
                    if (!searchMode && fwVersion == 224) {
                        loadingDialog.show();
                        videoHasMore = true;
                        requestVideoList();
                        videoList.clear();
                        ((RemoteVideoFragment) videoFragment).updateEmptyView();
                    }
                }
                break;
            case R.id.photo_btn:
                if (currentTab == 0) {
                    currentTab = 1;
                    videoTabButton.setBackgroundResource(R.drawable.bg_video_normal);
                    videoTabButton.setTextColor(getResources().getColor(android.R.color.white));
                    photoTabButton.setBackgroundResource(R.drawable.bg_photo_pressed);
                    photoTabButton.setTextColor(getResources().getColor(android.R.color.black));
                    fragmentManager.beginTransaction().show(photoFragment).hide(videoFragment).commit();
                    if (!searchMode && fwVersion == 224) {
                        loadingDialog.show();
                        photoHasMore = true;
                        requestPhotoList();
                        photoList.clear();
                        ((RemotePhotoFragment) photoFragment).updateEmptyView();
                    }
                }
                break;
        }
    }

    /**
     * Requests a thumbnail for each file row of photoList still without one, off the UI thread.
     * Each request's what is the row's position in the snapshot, headers included, which
     * photoThumbListener uses as an index into photoList.
     */
    private void loadPhotoThumbnails() {
        // The thread walks a copy taken here on the UI thread, which goes on changing photoList.
        final ArrayList<MediaFile> files = new ArrayList<MediaFile>(photoList);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int i = 0;
                for (MediaFile file : files) {
                    if (file.flag == 5) {

                    } else if (file.thumbnail == null) {
                        // The thumbnail URL is the row's path plus /?custom=1&cmd=4001; cancelSign
                        // on the request lets cancelAndExit stop it.
                        Request request = CCKit.getInstance().createImageRequest(file.path + "/?custom=1&cmd=4001");
                        request.setCacheMode(CacheMode.NONE_CACHE_REQUEST_NETWORK);
                        request.setCancelSign(cancelSign);
                        CCKit.getInstance().addRequest(i, request, photoThumbListener);
                    }
                    i++;
                }
            }
        }).start();
    }

    /**
     * image bitmap request listener.
     */
    private OnResponseListener photoThumbListener = new OnResponseListener<Bitmap>() {

        @Override
        public void onStart(int what) {
        }

        @Override
        public void onSucceed(int what, Response<Bitmap> response) {
            Logger2.info("onBitmapResponseListener position:" + what + ", took time:" + response.getNetworkMillis() + ",  cache:" + response.isFromCache());
            // Replies whose position is past the end of the current list are dropped.
            if (what < photoList.size()) {
                photoList.get(what).thumbnail = response.get();
                ((RemotePhotoFragment) photoFragment).notifyItemChangedAt(what);
            }
        }

        @Override
        public void onFailed(int what, Response<Bitmap> response) {
            Logger2.error("====================onBitmapResponseListener====================\nerror requestCode:" + what);
        }

        @Override
        public void onFinish(int what) {
        }
    };

    /**
     * Video counterpart of loadPhotoThumbnails: positions in the videoList snapshot become the
     * request's what for videoThumbListener.
     */
    private void loadVideoThumbnails() {
        // The thread walks a copy taken here on the UI thread, which goes on changing videoList.
        final ArrayList<MediaFile> files = new ArrayList<MediaFile>(videoList);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int i = 0;
                for (MediaFile file : files) {
                    if (file.flag == 5) {

                    } else if (file.thumbnail == null) {
                        Request request = CCKit.getInstance().createImageRequest(file.path + "/?custom=1&cmd=4001");
                        request.setCacheMode(CacheMode.NONE_CACHE_REQUEST_NETWORK);
                        request.setCancelSign(cancelSign);
                        CCKit.getInstance().addRequest(i, request, videoThumbListener);
                    }
                    i++;
                }
            }
        }).start();
    }

    /**
     * image bitmap request listener.
     */
    private OnResponseListener videoThumbListener = new OnResponseListener<Bitmap>() {

        @Override
        public void onStart(int what) {
        }

        @Override
        public void onSucceed(int what, Response<Bitmap> response) {
            Logger2.info("onVideoBitmapResponseListener position:" + what + ", took time:" + response.getNetworkMillis() + ",  cache:" + response.isFromCache());
            // Same bounds check as the photo listener, against videoList.
            if (what < videoList.size()) {
                videoList.get(what).thumbnail = response.get();
                ((RemoteVideoFragment) videoFragment).notifyItemChangedAt(what);
            }
        }

        @Override
        public void onFailed(int what, Response<Bitmap> response) {
            Logger2.error("====================onBitmapResponseListener====================\nerror requestCode:" + what);
        }

        @Override
        public void onFinish(int what) {
        }
    };

    /**
     * what tags that commandListener dispatches on; CMD_REQUEST_ALL is also the command number it
     * is sent as.
     */
    private final static int CMD_REQUEST_VIDEOS = 11;
    private final static int CMD_REQUEST_PHOTOS = 12;
    private final static int CMD_SWITCH = 1;
    private final static int CMD_SWITCH_BACK = 10;
    private final static int CMD_REQUEST_ALL = 8013;

    /**
     * Sends 3001 with value 1, tagged CMD_SWITCH. commandListener resends a failed switch while
     * retries remain and, on success, sends CMD_SWITCH_BACK, whose success finishes the activity.
     */
    public void requestSwitchMode() {
        if (loadingDialog != null) {
            loadingDialog.setMessage(getString(R.string.switch_mode));
            loadingDialog.show();
        }
        CommandSender.sendValueCommand(CMD_SWITCH, 3001, 1, commandListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases CCKit's download queue as the screen goes away.
        CCKit.getInstance().releaseDownloadQueue();
        // Puts back the heartbeat listener captured at construction, undoing
        // registerTfCardListener.
        HeartbeatClient.setCommandListener(previousCommandListener);
    }

    /**
     * Any progress dialog still showing is replaced and the first progress message is posted
     * (placeholders, file 1 of fileList.size()). A previous download thread from this method is
     * cancelled before the new one starts, so at most one of them runs.
     */
    private void startDownload(ArrayList fileList) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new DownloadProgressDialog(this);
        progressDialog.show();
        progressDialog.setCancelable(false);
        // Cancel stops the thread, then posts code 3 so DownloadHandler dismisses the dialog,
        // leaves edit mode and shows download_cancel.
        progressDialog.setCancelListener(new DownloadProgressDialog.CancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (downloadTask != null) {
                    downloadTask.cancel();
                    downloadTask = null;
                }
                downloadHandler.obtainMessage(3).sendToTarget();
            }
        });
        Bundle data = new Bundle();
        data.putString("hasCompleted", "--");
        data.putString("total", "--");
        data.putInt("percent", 0);
        data.putInt("index", 1);
        data.putInt("all", fileList.size());
        Message msg = downloadHandler.obtainMessage();
        msg.what = 0;
        msg.setData(data);
        msg.sendToTarget();
        if (downloadTask != null) {
            downloadTask.cancel();
            downloadTask = null;
        }
        downloadTask = new MediaDownloadThread(downloadHandler, fileList);

        downloadTask.start();
    }

    /**
     * Order matters: the fragments are built with the two lists and added before any reply can
     * notify them, downloadHandler exists before any download, and todayDate is set before the
     * list requests whose replies groupByDate compares against it. The photo fragment starts
     * hidden, matching currentTab 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote);
        Logger2.info("RemoteActivity onCreate");

        videoTabButton = findViewById(R.id.video_btn);
        videoTabButton.setOnClickListener(this);
        photoTabButton = findViewById(R.id.photo_btn);
        photoTabButton.setOnClickListener(this);

        selectButton = findViewById(R.id.select_btn);
        selectButton.setOnClickListener(this);

        editButton = findViewById(R.id.edit_btn);
        editButton.setOnClickListener(this);
        // Stays invisible until refreshCurrentTab finds a row in either list.
        editButton.setVisibility(View.INVISIBLE);
        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);

        checkLayout = findViewById(R.id.layout_check);
        RelativeLayout layout = findViewById(R.id.bottom_layout);
        layout.setVisibility(View.GONE);

        searchButton = findViewById(R.id.search_btn);

        searchButton.setOnClickListener(this);

        downloadButton = findViewById(R.id.download_btn);
        downloadButton.setOnClickListener(this);
        trashButton = findViewById(R.id.trash_btn);
        trashButton.setOnClickListener(this);

        searchLayout = findViewById(R.id.search_layout);
        cancelButton = findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);
        okButton = findViewById(R.id.ok_btn);
        okButton.setOnClickListener(this);
        timeWheelView = findViewById(R.id.wheelView);
        String[] timeArray = getResources().getStringArray(R.array.array_time_search);
        timeAdapter = new TimeSearchAdapter(this, timeArray);
        timeWheelView.setViewAdapter(timeAdapter);

        videoFragment = new RemoteVideoFragment(videoList);
        photoFragment = new RemotePhotoFragment(photoList);
        fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().add(R.id.container, videoFragment).add(R.id.container, photoFragment).hide(photoFragment).commit();

        downloadHandler = new DownloadHandler(this);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.loading));
        // Dismissed by the first list reply, a 3016 reply or a request failure.
        loadingDialog.show();
        // Uses the default time zone, in the same yyyy/MM/dd form groupByDate compares row dates
        // against.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        todayDate = format.format(new Date());
        Logger2.info("todayFormat:" + todayDate);
        // Both first pages go out together; each reply touches only its own list.
        requestVideoList();
        requestPhotoList();

        registerTfCardListener();
    }

    /**
     * Replaces the heartbeat listener with one that reacts to command 8054 with value 0 by showing
     * the txt_tf_removed dialog, whose dismissal runs cancelAndExit. Other heartbeat commands are
     * ignored while this listener is set.
     */
    private void registerTfCardListener() {
        HeartbeatClient.setCommandListener(new CommandListener() {
            @Override
            public void onCommand(ParseResult parseResult) {
                if (parseResult.cmd.equals("8054") && parseResult.value.equals("0")) {
                    // Posted through uiHandler so the dialog is built on the UI thread, whichever
                    // thread delivers the heartbeat.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            //弹出TF卡已移除的提示，之后退出TF卡界面
                            ConfirmDialog confirmDialog = new ConfirmDialog(MediaTFActivity.this, getString(R.string.txt_tf_removed));
                            confirmDialog.setDismissListener(new ConfirmDialog.DismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    cancelAndExit();
                                }
                            });
                            confirmDialog.show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Created while the activity object is constructed on the main thread, so its posts run on the
     * main looper.
     */
    Handler uiHandler = new Handler();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not reach super, so the key does not finish the activity directly;
        // cancelAndExit leaves only after the switch-back reply.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelAndExit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen gets a fresh retry budget and resends 3016, whose reply
        // dismisses the loading dialog and, on -22 or -256, triggers the setup resend in
        // commandListener.
        connectCount = 0;
        CommandSender.sendCommand(3016, 3016, commandListener);
    }
}
