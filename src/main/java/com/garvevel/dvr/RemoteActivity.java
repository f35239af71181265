/*
 * Lists the video and photo files held on a connected device, and lets the user download them,
 * delete them or copy them to the device's card. Requests go out through CommandSender, and their
 * replies come back to mListener, which dispatches on the request code, merges list pages through
 * buildMediaList and starts background thumbnail fetches. onCreate builds the views and two
 * fragments over videoList and photoList, chooses the first list request from the version flags,
 * and installs static heartbeat and download hooks that onDestroy puts back. Download progress
 * reaches the screen as ActivityHandler messages, and card-copy progress arrives through the
 * heartbeat.
 */
package com.garvevel.dvr;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import adapter.TimeSearchAdapter;

import callback.ListStateCallbacks;

import com.garvevel.cckit.CCKit;
import com.garvevel.model.MediaFile;
import com.garvevel.wheelview.WheelView;
import com.svw.dvr.R;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import app.download.HeartbeatClient;
import app.download.MediaDownloadThread;
import app.download.VersionCheck;

import dialog.ConfirmDialog;
import dialog.DownloadProgressDialog;
import dialog.LoadingDialog;

import callback.CommandListener;
import callback.DownloadCallback;

import app.device.media.ParseResult;

import storage.StoragePaths;

import app.util.CommandSender;
import app.util.Logger2;
import app.util.MediaSaver;
import app.util.PermissionUtil;
import app.util.ResponseParser;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 远程模式
 */
public class RemoteActivity extends BaseActivity implements ListStateCallbacks, View.OnClickListener {

    /**
     * Request code for the second step of leaving remote mode; mListener finishes the activity
     * when that reply has status "0". Request codes 1, 3015, 3016, 3035, 8013 and 8051 share the
     * same dispatch in mListener, so a new code must not reuse any of these values.
     */
    public final int switchModeCode = 10;
    /**
     * Request codes that tell paged video and photo list replies apart in mListener; each reply is
     * appended to the matching list rather than replacing it.
     */
    public final int videoRequestCode = 11;
    public final int photoRequestCode = 12;
    /**
     * Built lists shown by the fragments: date labels (flag 5) followed by their files, and for
     * photos an optional parking slot (flag 3) at index 0. Every rebuild clears and refills these
     * same instances, because the fragments were constructed with them.
     */
    public final ArrayList<MediaFile> videoList = new ArrayList<>();
    public final ArrayList<MediaFile> photoList = new ArrayList<>();
    /**
     * 0 while the video tab is shown, 1 for photos; select, delete, download, copy and refreshView
     * all act on the list of the current tab.
     */
    public int mediaType = 0;
    /**
     * 今日日期
     **/
    public String todayDate = null;
    /**
     * Number of recovery attempts mListener has made after error statuses; recovery only runs
     * while this is below 2.
     */
    public int connectCount = 0;

    /**
     * View fields, all set in onCreate and used from onClick; editButton.performClick is also used
     * elsewhere to leave edit mode after a download, copy or delete ends.
     */
    public Button videoButton;
    public Button photoButton;
    public Button selectButton;
    public Button editButton;
    public ImageButton backButton;
    public LinearLayout checkLayout;

    public ImageButton searchButton;
    public ImageButton downloadButton;
    public ImageButton trashButton;
    public ImageButton cardButton;

    public LinearLayout searchLayout;
    public Button okButton;
    public Button cancelButton;
    public WheelView wheelView;
    public TimeSearchAdapter wheelAdapter;

    /**
     * Dialog fields: progressDialog is the single download or copy progress dialog and is nulled
     * whenever it is dismissed, so a null check tells whether one is open; confirmDialog is nulled
     * by its dismiss listener so only one card-copy error dialog shows at a time.
     */
    public FragmentManager fragmentManager;
    public DownloadProgressDialog progressDialog;
    public ConfirmDialog confirmDialog;
    public LoadingDialog loadingDialog;

    public Fragment videoFragment;
    public Fragment photoFragment;


    /**
     * editMode is toggled only by the edit_btn case in onClick; allSelected mirrors the select-all
     * button text.
     */
    public boolean editMode = false;
    public boolean allSelected = false;
    /**
     * Shared tag set on every thumbnail request, so cancelAndExit can cancel all outstanding ones
     * with a single cancelBySign call.
     */
    public Object cancelSign = new Object();
    /**
     * Set to true after a delete is confirmed or a photo is deleted from another screen.
     */
    public boolean refreshRequested = false;
    public boolean deleteRequested = false;
    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    public boolean downloadPending = false;
    /**
     * Becomes true once a search has replaced the paged lists. From then on, refreshView and
     * setItemsSelected redraw the whole adapter instead of only the empty view, and switching tabs
     * no longer reloads pages.
     */
    public boolean searchMode = false;
    /**
     * Lets the pull-to-load hint toast show at most once for this activity.
     */
    public boolean loadMoreHintPending = true;
    /**
     * End-of-list flags read by the fragments through hasMoreVideos and hasMorePhotos.
     * buildMediaList clears them when a reply carries an end marker (flag -1), and searches clear
     * both.
     */
    public boolean videoHasMore = true;
    public boolean photoHasMore = true;
    /**
     * Guards against overlapping page requests: it is set through setLoadingMore and cleared when
     * a page reply arrives or fails.
     */
    public boolean loadingMore = false;
    /**
     * Whether buildMediaList has already placed a parking photo. The flag survives across pages,
     * so only the first parking photo met takes the slot; searchByTime resets it.
     */
    public boolean parkingPhotoFound = false;
    /**
     * Version-derived switches set in onCreate: whether to add an empty parking slot, whether to
     * show the copy-to-card button, and whether to load paged lists whatever fwVersion says.
     */
    public boolean showParkingPlaceholder = false;
    public boolean cardSupported = false;
    public boolean newProtocol = false;

    /**
     * 行车仪固件版本
     */
    public int fwVersion = 0xe1;
    /**
     * Version string from the CCKit config; when it is null, the three version flags above keep
     * their false defaults.
     */
    public String deviceCode = null;
    /**
     * The "parkingPhoto" preference store, which keeps remoteName across launches.
     */
    public SharedPreferences preferences;
    /**
     * 本地保存的停车照片文件名
     **/
    public String remoteName = null;


    /**
     * The single running download thread; every start path cancels any previous thread before
     * starting a new one.
     */
    public MediaDownloadThread downloadTask;
    /**
     * Created in onCreate before any request is sent, since the heartbeat listener, the download
     * thread and the cancel listeners all post to it.
     */
    public ActivityHandler handler;
    /**
     * The static hooks as live view left them; onDestroy puts them back.
     */
    public CommandListener previousCommandListener = HeartbeatClient.commandListener;
    public DownloadCallback previousDownloadCallback = MediaDownloadThread.callback;

    /**
     * Turns download-thread messages into dialog and toast updates on the thread that created it,
     * which is the UI thread in onCreate. It holds the activity only through a WeakReference, so
     * queued messages do not keep a destroyed activity alive.
     */
    public static class ActivityHandler extends Handler {
        public WeakReference<RemoteActivity> activityRef;

        public ActivityHandler(RemoteActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        public RemoteActivity getActivity() {
            return activityRef.get();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A download can outlive the screen; once the activity is collected its messages are
            // dropped.
            if (getActivity() == null) {
                return;
            }

            // Every branch first checks isFinishing and progressDialog, so a message that arrives
            // after the dialog was already closed and nulled does nothing.
            int what = msg.what;
            // 20: progress update, 0: progress update with total size
            if (what == 20) {
                Bundle bundle = msg.getData();
                if (getActivity().isFinishing() || getActivity().progressDialog == null) {
                    return;
                }
                getActivity().progressDialog.updateProgress(bundle.getString("hasCompleted"), bundle.getInt("percent"), bundle.getInt("index"), bundle.getInt("all"));
            } else if (what == 0) {
                Bundle bundle = msg.getData();
                if (getActivity().isFinishing() || getActivity().progressDialog == null) {
                    return;
                }
                getActivity().progressDialog.updateProgress(bundle.getString("hasCompleted"), bundle.getString("total"), bundle.getInt("percent"), bundle.getInt("index"), bundle.getInt("all"));
            } else if (what == 1) {
                // Codes 1 and 2 end a download with the same steps: leave edit mode, where the
                // edit_btn click also clears every selection, close and null the dialog, then show
                // the completion toast.
                if (getActivity().isFinishing() || getActivity().progressDialog == null) {
                    return;
                }
                if (getActivity().editMode) {
                    getActivity().editButton.performClick();
                }
                getActivity().progressDialog.dismiss();
                getActivity().progressDialog = null;
                Toast.makeText(getActivity(), getActivity().getString(R.string.download_complete), Toast.LENGTH_SHORT).show();
            } else if (what == 2) {
                if (getActivity().isFinishing() || getActivity().progressDialog == null) {
                    return;
                }
                if (getActivity().editMode) {
                    getActivity().editButton.performClick();
                }
                getActivity().progressDialog.dismiss();
                getActivity().progressDialog = null;
                Toast.makeText(getActivity(), getActivity().getString(R.string.download_complete), Toast.LENGTH_SHORT).show();
            } else if (what == 3) {
                // Code 3 is posted by the cancel listeners of startDownload and downloadFile after
                // they stop the thread, and it takes the same closing path with the cancel toast.
                Logger2.debug("HANDLE_CODE_CANCEL");
                if (getActivity().isFinishing() || getActivity().progressDialog == null) {
                    return;
                }
                if (getActivity().editMode) {
                    Logger2.debug("HANDLE_CODE_CANCEL performClick");
                    getActivity().editButton.performClick();
                }
                getActivity().progressDialog.dismiss();
                getActivity().progressDialog = null;
                Toast.makeText(getActivity(), getActivity().getString(R.string.download_cancel), Toast.LENGTH_SHORT).show();
            } else if (what == 4) {
                if (getActivity().isFinishing() || getActivity().progressDialog == null) {
                    return;
                }
                if (getActivity().editMode) {
                    getActivity().editButton.performClick();
                }
                getActivity().progressDialog.dismiss();
                getActivity().progressDialog = null;
                Toast.makeText(getActivity(), getActivity().getString(R.string.download_fail), Toast.LENGTH_SHORT).show();
            } else if (what == 5) {
                // Code 5 closes the dialog but keeps edit mode and the selection, and it shows a
                // blocking dialog instead of a toast.
                if (getActivity().isFinishing() || getActivity().progressDialog == null) {
                    return;
                }
                getActivity().progressDialog.dismiss();
                getActivity().progressDialog = null;
                new ConfirmDialog(getActivity(), getActivity().getString(R.string.memory_not_enough)).show();
            }

        }
    }


    /**
     * Full-list request used for firmware that has no paging. Both hasMore flags are turned off
     * because the reply, handled under 3015 in mListener, replaces both lists whole.
     */
    public void loadPhotoSearch() {
        searchMode = true;
        photoHasMore = false;
        videoHasMore = false;
        CommandSender.sendCommand(3015, 3015, mListener);
    }

    /**
     * Searches everything from epoch 0 to now, in seconds. For example, now = 1700000000123 ms
     * gives the range "0-1700000000". The 8013 reply goes through the same replace-both-lists
     * branch as 3015.
     */
    public void searchRecent() {
        searchMode = true;
        videoHasMore = false;
        photoHasMore = false;
        long start = 0;
        long end = System.currentTimeMillis();
        String range = String.valueOf(start / 1000) +
                "-" +
                end / 1000;
        CommandSender.sendCommandWithString(8013, 8013, range, mListener);
    }

    /**
     * period is the wheel index from the ok_btn click. 0 starts at a fixed parsed instant, or five
     * years back if parsing fails; 1 to 5 start 2 h, 90, 60, 30 or 10 minutes before now; any
     * other value leaves start equal to end. For example, period 4 with end at 1000000 s sends
     * "998200-1000000".
     */
    public void searchByTime(int period) {
        searchMode = true;
        parkingPhotoFound = false;
        Calendar start = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
        Calendar end = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
        if (period == 0) {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = null;
            try {
                date = df.parse("2016-09-01 00:00:00");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date != null) {
                start.setTime(date);
            } else {
                start.add(Calendar.YEAR, -5);
            }
        } else if (period == 1) {
            start.add(Calendar.HOUR, -2);
        } else if (period == 2) {
            start.add(Calendar.MINUTE, -90);
        } else if (period == 3) {
            start.add(Calendar.MINUTE, -60);
        } else if (period == 4) {
            start.add(Calendar.MINUTE, -30);
        } else if (period == 5) {
            start.add(Calendar.MINUTE, -10);
        }
        // Both ends are sent as whole epoch seconds, joined as "start-end".
        long startTime = start.getTimeInMillis() / 1000;
        long endTime = end.getTimeInMillis() / 1000;
        String range = String.valueOf(startTime) +
                "-" +
                endTime;
        CommandSender.sendCommandWithString(8013, 8013, range, mListener);
    }


    /**
     * Replaces the static download hook. For each downloaded file it asks the media scanner to
     * index the file and then has MediaSaver add it to the gallery, with the mime type looked up
     * for the "jpg" extension. A null path is only logged.
     */
    public final void registerDownloadCallback() {
        MediaDownloadThread.setCallback(new DownloadCallback() {
            @Override
            public void onDownloaded(String filePath) {
                Logger2.debug("下载成功 : " + filePath);
                if (filePath != null) {
                    File file = new File(filePath);
                    // 添加到媒体索引
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(file);
                    mediaScanIntent.setData(contentUri);
                    RemoteActivity.this.sendBroadcast(mediaScanIntent);

                    // 同步到相册
                    MediaSaver mediaSaver = new MediaSaver(RemoteActivity.this);
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg");
                    mediaSaver.setCallback(new MediaSaver.SaveCallback() {
                        @Override
                        public void onSuccess() {
                            Logger2.debug("同步成功");
                        }

                        @Override
                        public void onFailed() {
                            Logger2.debug("同步失败");
                        }
                    });
                    mediaSaver.saveToGallery(RemoteActivity.this, file.getAbsolutePath(), mimeType);
                }
            }
        });
    }

    /**
     * Replaces the static heartbeat hook, and it reacts only to "8050" card-copy reports. progress
     * has the form "index/total", for example "3/5". Value "0" closes the dialog only when the two
     * halves match and percent is "100"; values "-1" to "-4" close it and show one card-copy
     * dialog; "-5" and "-6" close it only when flag is "1"; "2" posts a code 20 progress message.
     * Each UI change is posted to handler rather than run here.
     */
    private void registerHeartbeat() {
        HeartbeatClient.setCommandListener(new CommandListener() {
            @Override
            public void onCommand(final ParseResult result) {
                Logger2.debug("Heartbeat cmd!" + result.status);
                if (result.cmd.equals("8050")) {
                    // Split before the switch; the "0" and "2" branches read both halves, so they
                    // rely on the "index/total" shape.
                    final String[] parts = result.progress.split("/");
                    switch (result.value) {
                        case "0":
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (parts[0].equals(parts[1]) && result.percent.equals("100")) {
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                            progressDialog = null;
                                        }
                                        if (editMode) {
                                            Logger2.debug("HANDLE_CODE_CANCEL performClick");
                                            editButton.performClick();
                                        }
                                    }
                                }
                            });
                            break;
                        case "-1":
                        case "-2":
                        case "-3":
                        case "-4":
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                        progressDialog = null;
                                    }
                                    if (editMode) {
                                        Logger2.debug("HANDLE_CODE_CANCEL performClick");
                                        editButton.performClick();
                                    }
                                    // The confirmDialog null check, together with the dismiss
                                    // listener that clears it, keeps repeated error reports from
                                    // stacking dialogs; mListener's 8051 branch uses the same
                                    // guard.
                                    if (confirmDialog == null) {
                                        confirmDialog = new ConfirmDialog(RemoteActivity.this, getString(R.string.txt_info_tf_copy));
                                        confirmDialog.setDismissListener(new ConfirmDialog.DismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                confirmDialog = null;
                                            }
                                        });
                                        confirmDialog.show();
                                    }
                                }
                            });
                            break;
                        case "-5":
                        case "-6":
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (result.flag.equals("1")) {
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                            progressDialog = null;
                                        }
                                        if (editMode) {
                                            Logger2.debug("HANDLE_CODE_CANCEL performClick");
                                            editButton.performClick();
                                        }
                                    }
                                }
                            });
                            break;
                        case "2": {
                            // The byte counts are shown as "--" because the heartbeat carries only
                            // the percent and the index/total count; Integer.valueOf throws on any
                            // non-numeric part.
                            Bundle bundle = new Bundle();
                            bundle.putString("hasCompleted", "--");
                            bundle.putString("total", "--");
                            bundle.putInt("percent", Integer.valueOf(result.percent));
                            bundle.putInt("index", Integer.valueOf(parts[0]));
                            bundle.putInt("all", Integer.valueOf(parts[1]));

                            Message msg = handler.obtainMessage();
                            msg.what = 20;
                            msg.setData(bundle);
                            msg.sendToTarget();
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Cancels every thumbnail request tagged with cancelSign, then starts the mode switch; the
     * activity finishes later, only after mListener sees both switch replies succeed.
     */
    private void cancelAndExit() {
        CCKit.getInstance().cancelBySign(cancelSign);
        switchMode();
    }

    /**
     * Explains the need before asking. The system request uses code 10 and is forwarded through
     * onRequestPermissionsResult to PermissionUtil. The download that triggered this is not
     * resumed, so the user has to tap again.
     */
    private void requestStoragePermission() {
        ConfirmDialog dialog = new ConfirmDialog(this, null, getString(R.string.request_storage_permission),
                getString(R.string.permission_prohibit), getString(R.string.permission_allow));
        dialog.setCancelable(false);
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }

            @Override
            public void onConfirm(DialogInterface dialog) {
                PermissionUtil.requestPermission(RemoteActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 10);
            }
        });
        dialog.show();
    }

    /**
     * Clears the flag before showing, so later pages never repeat the hint.
     */
    private void showLoadMoreToast() {
        if (loadMoreHintPending) {
            loadMoreHintPending = false;
            Toast.makeText(this, getString(R.string.load_more_pull), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces any open progress dialog with a non-cancelable one, primes it with message 0
     * showing item 1 of files.size(), then cancels any earlier thread and starts
     * MediaDownloadThread with handler so its messages reach ActivityHandler. The dialog's own
     * cancel button stops the thread and posts code 3.
     */
    private void startDownload(final ArrayList<MediaFile> files) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        progressDialog = new DownloadProgressDialog(this);
        progressDialog.show();
        progressDialog.setCancelable(false);
        progressDialog.setCancelListener(new DownloadProgressDialog.CancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (downloadTask != null) {
                    downloadTask.cancel();
                    downloadTask = null;
                }
                handler.obtainMessage(3).sendToTarget();
            }
        });

        Bundle bundle = new Bundle();
        bundle.putString("hasCompleted", "--");
        bundle.putString("total", "--");
        bundle.putInt("percent", 0);
        bundle.putInt("index", 1);
        bundle.putInt("all", files.size());

        Message msg = handler.obtainMessage();
        msg.what = 0;
        msg.setData(bundle);
        msg.sendToTarget();

        if (downloadTask != null) {
            downloadTask.cancel();
            downloadTask = null;
        }
        downloadTask = new MediaDownloadThread(handler, files);
        downloadTask.start();
    }

    /**
     * Fetches photo thumbnails off the UI thread. The request code i is the item's index in the
     * snapshot, date labels included, and onBitmapResponseListener uses it as a photoList
     * position. Labels and items that already have a thumbnail are skipped but still advance i, so
     * for [label, a, b] the codes are 1 and 2.
     */
    private void loadPhotoThumbnails() {
        // The thread walks a copy taken here on the UI thread, which goes on changing photoList.
        final ArrayList<MediaFile> array = new ArrayList<>(photoList);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int i = 0;
                for (MediaFile mediaFile : array) {
                    if (mediaFile.flag != 5 && mediaFile.thumbnail == null) {
                        // Each thumbnail URL is the item's HTTP path with "/?custom=1&cmd=4001"
                        // appended, and the cache mode forces a network fetch.
                        Request<Bitmap> request = CCKit.getInstance().createImageRequest(mediaFile.path + "/?custom=1&cmd=4001");
                        request.setCacheMode(CacheMode.NONE_CACHE_REQUEST_NETWORK);
                        request.setCancelSign(cancelSign);
                        CCKit.getInstance().addRequest(i, request, onBitmapResponseListener);
                    }
                    i++;
                }
            }
        }).start();
    }

    /**
     * Same scheme as loadPhotoThumbnails, using videoList positions and
     * onVideoBitmapResponseListener.
     */
    private void loadVideoThumbnails() {
        // The thread walks a copy taken here on the UI thread, which goes on changing videoList.
        final ArrayList<MediaFile> array = new ArrayList<>(videoList);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int i = 0;
                for (MediaFile mediaFile : array) {
                    if (mediaFile.flag != 5 && mediaFile.thumbnail == null) {
                        Request<Bitmap> request = CCKit.getInstance().createImageRequest(mediaFile.path + "/?custom=1&cmd=4001");
                        request.setCacheMode(CacheMode.NONE_CACHE_REQUEST_NETWORK);
                        request.setCancelSign(cancelSign);
                        CCKit.getInstance().addRequest(i, request, onVideoBitmapResponseListener);
                    }
                    i++;
                }
            }
        }).start();
    }

    /**
     * Date labels are never selected, and in the photo list an emptied parking slot (null path) is
     * skipped too. Search results redraw the whole adapter, while paged lists only refresh the
     * empty view.
     */
    private void setItemsSelected(boolean select) {
        if (mediaType == 0) {
            for (MediaFile mediaFile : videoList) {
                if (mediaFile.flag != 5) {
                    mediaFile.selected = select;
                }
            }
            if (searchMode) {
                ((RemoteVideoFragment) videoFragment).notifyAdapterDataChanged();
            } else {
                ((RemoteVideoFragment) videoFragment).updateEmptyView();
            }
        } else {
            for (MediaFile mediaFile : photoList) {
                if (mediaFile.flag != 5 && mediaFile.path != null) {
                    mediaFile.selected = select;
                }
            }
            if (searchMode) {
                ((RemotePhotoFragment) photoFragment).notifyAdapterDataChanged();
            } else {
                ((RemotePhotoFragment) photoFragment).updateEmptyView();
            }
        }
    }


    /**
     * Works only in edit mode. It collects the selected items of the current tab, shows a hint
     * when none are selected, and asks for confirmation before startCopy. Unlike deleteSelected,
     * locked videos are included.
     */
    public void copyToCard() {
        if (editMode && mediaType == 0) {
            final ArrayList<MediaFile> copyList = new ArrayList<>();
            boolean hasSelected = false;
            for (MediaFile mediaFile : videoList) {
                if (mediaFile.selected) {
                    copyList.add(mediaFile);
                    hasSelected = true;
                }
            }
            if (!hasSelected) {
                ConfirmDialog confirmDialog = new ConfirmDialog(this, getString(R.string.want_copy_file));
                confirmDialog.show();
                return;
            }
            ConfirmDialog dialog = new ConfirmDialog(this, null, getString(R.string.want_copy_file_to_tf),
                    getString(R.string.cancel), getString(R.string.ok));
            dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }

                @Override
                public void onConfirm(DialogInterface dialog) {
                    startCopy(copyList);
                }
            });
            dialog.show();
        } else if (editMode && mediaType == 1) {
            final ArrayList<MediaFile> copyList = new ArrayList<>();
            boolean hasSelected = false;
            for (MediaFile mediaFile : photoList) {
                if (mediaFile.selected) {
                    copyList.add(mediaFile);
                    hasSelected = true;
                }
            }
            if (!hasSelected) {
                ConfirmDialog confirmDialog = new ConfirmDialog(this, "请选择想要拷贝的图片");
                confirmDialog.show();
                return;
            }
            ConfirmDialog dialog = new ConfirmDialog(this, null, "是否拷贝所选图片至TF卡？",
                    getString(R.string.cancel), getString(R.string.ok));
            dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }

                @Override
                public void onConfirm(DialogInterface dialog) {
                    startCopy(copyList);
                }
            });
            dialog.show();
        }
    }

    /**
     * Sends one 8050 command per file with its device path, then 8051 with value 0. The progress
     * dialog is primed with code 20 showing item 1 of fileList.size(). Later progress and the
     * outcome arrive as heartbeat "8050" reports, and the dialog's cancel sends 8051 with value 1.
     * Nothing here waits between commands.
     */
    public void startCopy(final ArrayList<MediaFile> fileList) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        progressDialog = new DownloadProgressDialog(this);
        progressDialog.show();
        progressDialog.setCancelable(false);

        progressDialog.setCancelListener(new DownloadProgressDialog.CancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                CommandSender.sendCommandWithValue(8051, 8051, 1, mListener);
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("hasCompleted", "--");
        bundle.putString("total", "--");
        bundle.putInt("percent", 0);
        bundle.putInt("index", 1);
        bundle.putInt("all", fileList.size());
        Message msg = handler.obtainMessage();
        msg.what = 20;
        msg.setData(bundle);
        msg.sendToTarget();
        for (MediaFile mediaFile : fileList) {
            CommandSender.sendCommandWithString(8050, 8050, mediaFile.filePath, mListener);
        }
        CommandSender.sendCommandWithValue(8051, 8051, 0, mListener);
    }

    /**
     * Videos marked locked (their filePath holds "RO" or "PARK") are never deleted, so at least
     * one unlocked selected video is needed. Photos have no lock check.
     */
    public void deleteSelected() {
        if (editMode && mediaType == 0) {
            boolean hasSelected = false;
            for (MediaFile mediaFile : videoList) {
                if (!mediaFile.locked && mediaFile.selected) {
                    hasSelected = true;
                    break;
                }
            }
            if (!hasSelected) {
                ConfirmDialog confirmDialog = new ConfirmDialog(this, getString(R.string.select_no_lock));
                confirmDialog.show();
                return;
            }
            ConfirmDialog dialog = new ConfirmDialog(this, null, getString(R.string.del_video_confirm),
                    getString(R.string.cancel), getString(R.string.ok));
            dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }

                @Override
                public void onConfirm(DialogInterface dialog) {

                    // After removing the item at i, index points at the item before it. If that
                    // item is a label that is now last, or a label now followed by another label,
                    // it has no files left and is removed. Example: [L1, a, L2, b] with a deleted
                    // becomes [L1, L2, b], L1 goes, and i becomes -1, so scanning restarts at 0.
                    // Otherwise i = index, so after i++ the loop rechecks the item that slid into
                    // the freed position.
                    for (int i = 0; i < videoList.size(); i++) {
                        MediaFile mediaFile = videoList.get(i);
                        if (!mediaFile.locked && mediaFile.selected) {
                            // One delete request per file is sent, without waiting for replies,
                            // and the entry is removed locally at once.
                            CommandSender.sendFileCommand(4003, mediaFile.filePath, 4003, mListener);
                            videoList.remove(i);
                            ((RemoteVideoFragment) videoFragment).notifyItemRemovedAt(i);
                            int index = i - 1;
                            // drop a date label that no longer has any items under it
                            if (videoList.size() - 1 == index && videoList.get(index).flag == 5) {
                                videoList.remove(index);
                                ((RemoteVideoFragment) videoFragment).notifyItemRemovedAt(index);
                                i = index - 1;
                            } else if (videoList.get(index).flag == 5 && videoList.get(i).flag == 5) {
                                videoList.remove(index);
                                ((RemoteVideoFragment) videoFragment).notifyItemRemovedAt(index);
                                i = index - 1;
                            } else {
                                i = index;
                            }
                        }
                    }
                    ((RemoteVideoFragment) videoFragment).notifyAdapterDataChanged();
                    // Leaves edit mode through editButton, which clears the remaining selections,
                    // and refreshView hides the edit button when both lists are now empty.
                    deleteRequested = true;
                    refreshRequested = true;
                    editButton.performClick();
                    refreshView();
                }
            });
            dialog.show();
        } else if (editMode && mediaType == 1) {
            boolean hasSelected = false;
            for (MediaFile mediaFile : photoList) {
                if (mediaFile.selected) {
                    hasSelected = true;
                    break;
                }
            }
            if (!hasSelected) {
                ConfirmDialog confirmDialog = new ConfirmDialog(this, getString(R.string.want_del_photo));
                confirmDialog.show();
                return;
            }
            ConfirmDialog dialog = new ConfirmDialog(this, null, getString(R.string.del_photo_confirm),
                    getString(R.string.cancel), getString(R.string.ok));
            dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }

                @Override
                public void onConfirm(DialogInterface dialog) {
                    deleteRequested = true;
                    for (int i = 0; i < photoList.size(); i++) {
                        MediaFile mediaFile = photoList.get(i);
                        if (mediaFile.selected) {
                            CommandSender.sendFileCommand(4003, mediaFile.filePath, 4003, mListener);
                            // The parking slot is emptied rather than removed, so it stays at
                            // index 0. Its name is stored in remoteName and in preferences, and
                            // buildMediaList compares that name with later parking photos to
                            // decide whether they take the slot.
                            if (mediaFile.flag == 3) {
                                mediaFile.path = null;
                                mediaFile.time = null;
                                mediaFile.date = "";
                                mediaFile.selected = false;
                                ((RemotePhotoFragment) photoFragment).notifyItemChangedAt(i);
                                remoteName = mediaFile.name;
                                SharedPreferences.Editor editor= preferences.edit();
                                editor.putString("remoteName", mediaFile.name).commit();
                            } else {
                                photoList.remove(i);
                                ((RemotePhotoFragment) photoFragment).notifyItemRemovedAt(i);
                                int index = i - 1;
                                // drop a date label that no longer has any items under it
                                if (photoList.size() - 1 == index && photoList.get(index).flag == 5) {
                                    photoList.remove(index);
                                    ((RemotePhotoFragment) photoFragment).notifyItemRemovedAt(index);
                                    i = index - 1;
                                } else if (photoList.get(index).flag == 5 && photoList.get(i).flag == 5) {
                                    photoList.remove(index);
                                    ((RemotePhotoFragment) photoFragment).notifyItemRemovedAt(index);
                                    i = index - 1;
                                } else {
                                    i = index;
                                }
                            }
                        }
                    }
                    ((RemotePhotoFragment) photoFragment).notifyAdapterDataChanged();
                    refreshRequested = true;
                    editButton.performClick();
                    refreshView();
                }
            });
            dialog.show();
        }
    }


    /**
     * Single-file download: the same steps as startDownload, except that the primed progress shows
     * the file's size as the total. The storage permission is only checked on API levels 23 to 28.
     */
    public void downloadFile(final MediaFile file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (!PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestStoragePermission();
                return;
            }
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new DownloadProgressDialog(this);
        progressDialog.show();
        progressDialog.setCancelable(false);
        progressDialog.setCancelListener(new DownloadProgressDialog.CancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (downloadTask != null) {
                    downloadTask.cancel();
                    downloadTask = null;
                }
                handler.obtainMessage(3).sendToTarget();
            }
        });
        ArrayList<MediaFile> downloadList = new ArrayList<>();
        downloadList.add(file);
        Bundle bundle = new Bundle();
        bundle.putString("hasCompleted", "--");
        bundle.putString("total", String.valueOf(downloadList.get(0).size));
        bundle.putInt("percent", 0);
        bundle.putInt("index", 1);
        bundle.putInt("all", downloadList.size());
        Message msg = handler.obtainMessage();

        msg.what = 0;
        msg.setData(bundle);
        msg.sendToTarget();

        if (downloadTask != null) {
            downloadTask.cancel();
            downloadTask = null;
        }
        downloadTask = new MediaDownloadThread(handler, downloadList);
        downloadTask.start();
    }


    /**
     * Queues only files not found locally, and it reports separately when nothing is selected and
     * when every selected file already exists.
     */
    public void downloadSelected() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (!PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestStoragePermission();
                return;
            }
        }

        if (editMode && mediaType == 0) {
            boolean hasSelected = false;
            final ArrayList<MediaFile> downloadList = new ArrayList<>();
            for (MediaFile mediaFile : videoList) {
                if (mediaFile.selected) {
                    // Videos already present under videoDir are skipped, by the name the download
                    // gives them (_RO or _PARK before the extension for locked and parking clips).
                    // Photos are checked by name in both the photo and parking folders.
                    final File file = new File(StoragePaths.videoDir, mediaFile.filePath.contains("RO") ? mediaFile.folder.replace(".", "_RO.")
                            : mediaFile.filePath.contains("PARK") ? mediaFile.folder.replace(".", "_PARK.") : mediaFile.folder);
                    // Example: folder "clip.mp4" with "RO" in its filePath is checked as
                    // videoDir/clip_RO.mp4. Every selected item counts toward hasSelected, even
                    // one that is skipped because it already exists.
                    if (!file.exists()) {
                        downloadList.add(mediaFile);
                    }
                    hasSelected = true;
                }
            }
            if (!hasSelected) {
                ConfirmDialog confirmDialog = new ConfirmDialog(this, getString(R.string.want_download_video));
                confirmDialog.show();
                return;
            }
            if (downloadList.size() < 1) {
                ConfirmDialog confirmDialog = new ConfirmDialog(this, getString(R.string.file_exist));
                confirmDialog.show();
                return;
            }
            ConfirmDialog dialog = new ConfirmDialog(this, null, getString(R.string.download_video_confirm),
                    getString(R.string.cancel), getString(R.string.ok));
            dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }

                @Override
                public void onConfirm(DialogInterface dialog) {
                    startDownload(downloadList);
                }
            });
            dialog.show();
        } else if (editMode && mediaType == 1) {
            boolean hasSelected = false;
            final ArrayList<MediaFile> downloadList = new ArrayList<>();

            for (MediaFile mediaFile : photoList) {
                if (mediaFile.selected) {
                    // A photo counts as already downloaded when a file with its name exists in
                    // either photoDir or parkingDir.
                    File file = new File(StoragePaths.photoDir, mediaFile.name);
                    File parkingFile = new File(StoragePaths.parkingDir, mediaFile.name);
                    if (!file.exists() && !parkingFile.exists()) {
                        downloadList.add(mediaFile);
                    }
                    hasSelected = true;
                }
            }
            if (!hasSelected) {
                ConfirmDialog confirmDialog = new ConfirmDialog(this, getString(R.string.want_download_photo));
                confirmDialog.show();
                return;
            }
            if (downloadList.size() < 1) {
                ConfirmDialog confirmDialog = new ConfirmDialog(this, getString(R.string.file_exist));
                confirmDialog.show();
                return;
            }
            ConfirmDialog dialog = new ConfirmDialog(this, null, getString(R.string.download_photo_confirm),
                    getString(R.string.cancel), getString(R.string.ok));
            dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }

                @Override
                public void onConfirm(DialogInterface dialog) {
                    startDownload(downloadList);
                }
            });
            dialog.show();
        }
    }


    /**
     * First step of leaving remote mode. The reply to request code 1 sends the second command with
     * switchModeCode, and the activity finishes only when that reply succeeds too. A failed first
     * step may call this again from mListener.
     */
    public void switchMode() {
        if (loadingDialog != null) {
            loadingDialog.setMessage(getString(R.string.switch_mode));
            loadingDialog.show();
        }
        CommandSender.sendCommandWithValue(1, 3001, 1, mListener);
    }


    /**
     * The position is the snapshot index from loadPhotoThumbnails. The bounds check covers a list
     * that shrank before the reply arrived; the bitmap is stored on whatever item is now at that
     * position.
     */
    public OnResponseListener onBitmapResponseListener = new OnResponseListener() {
        @Override
        public void onSucceed(int position, Response response) {
            Logger2.debug("onBitmapResponseListener position:" + position +
                    ", took time:" + response.getNetworkMillis() + ",  cache:" + response.isFromCache());
            if (position < photoList.size()) {
                photoList.get(position).thumbnail = (Bitmap)response.get();
                ((RemotePhotoFragment)photoFragment).notifyItemChangedAt(position);
            }
        }

        @Override
        public void onStart(int position) {
        }

        @Override
        public void onFailed(int position, Response response) {
            Logger2.error("====================onBitmapResponseListener====================\nerror requestCode:" + position);
        }

        @Override
        public void onFinish(int position) {
        }
    };

    /**
     * Same handling as onBitmapResponseListener, for videoList and the video fragment.
     */
    public OnResponseListener onVideoBitmapResponseListener = new OnResponseListener() {
        @Override
        public void onSucceed(int position, Response response) {
            Logger2.debug("onVideoBitmapResponseListener position:" + position +
                    ", took time:" + response.getNetworkMillis() + ",  cache:" + response.isFromCache());
            if (position < videoList.size()) {
                videoList.get(position).thumbnail = (Bitmap)response.get();
                ((RemoteVideoFragment)videoFragment).notifyItemChangedAt(position);
            }
        }

        @Override
        public void onStart(int position) {
        }

        @Override
        public void onFailed(int position, Response response) {
            Logger2.error("====================onBitmapResponseListener====================\nerror requestCode:" + position);
        }

        @Override
        public void onFinish(int position) {
        }
    };

    /**
     * Groups the files under date labels (flag 5); videos get flag 0, photos flag 1,
     * and the parking photo slot flag 3.
     */
    public ArrayList buildMediaList(int type, ArrayList list) {
        // The input is either a fresh reply or the previous built list followed by a new page. Old
        // labels (flag 5) are dropped and rebuilt, and a new label is added whenever the date
        // changes, so items with the same date must be adjacent. Example: dates d1, d1, d2 give [L
        // d1, f, f, L d2, f].
        ArrayList<MediaFile> mediaList = new ArrayList<>();
        Logger2.debug("remote original len:" + list.size());
        if (type == 0) {
            MediaFile mediaFile = null;
            for (int i = 0; i < list.size(); i++) {
                MediaFile file = (MediaFile) list.get(i);
                // The end marker (flag -1) only clears the hasMore flag and is never kept in the
                // result.
                if (file.flag == -1) {
                    videoHasMore = false;
                } else if (file.flag != 5) {
                    if (mediaFile == null) {
                        mediaFile = new MediaFile();
                        mediaFile.date = file.date;
                        // Only the first date label can read "today" (hidden), and only when its
                        // date equals todayDate, so both must use the same "yyyy/MM/dd" form.
                        if (file.date.equals(todayDate)) {
                            mediaFile.hidden = true;
                        }
                        mediaFile.flag = 5;
                        Logger2.debug("1 Remote Video: add date:" + mediaFile.date);
                        mediaList.add(mediaFile);
                    } else if (!mediaFile.date.equals(file.date)) {
                        mediaFile = new MediaFile();
                        mediaFile.date = file.date;
                        mediaFile.flag = 5;
                        Logger2.debug("2 Remote Video: add date:" + mediaFile.date);
                        mediaList.add(mediaFile);
                    }
                    Logger2.debug("Remote Video fPath:" + file.filePath + " : " + file.name);
                    if (file.filePath != null && (file.filePath.contains("RO") || file.filePath.contains("PARK"))) {
                        // Any filePath with "RO" or "PARK" anywhere in it is marked locked, and
                        // deleteSelected skips locked videos.
                        file.locked = true;
                    }
                    if (file.filePath != null) {
                        // Converts the device path to a URL: "A:" becomes CCKit.HOST and
                        // backslashes become slashes, so "A:\DCIM\x.MP4" turns into HOST followed
                        // by "/DCIM/x.MP4". Video entries with a null filePath are dropped.
                        file.path = file.filePath.replace("A:", CCKit.HOST).replace("\\", "/");
                        file.flag = 0;

                        // Drops the seconds from a time string. "12:34:56" (8 characters) becomes
                        // "12:34", and a time of 7 characters or fewer is kept. An item already
                        // trimmed on an earlier page, such as "12:34", is left alone.
                        if (file.time.length() > 7) {
                            file.time = file.time.substring(0, file.time.length() - 3);
                        }
                        mediaList.add(file);
                    }
                }
            }
        } else if (type == 1) {
            MediaFile mediaFile = null;
            for (int i = 0; i < list.size(); i++) {
                MediaFile file = (MediaFile) list.get(i);
                // A parking slot (flag 3) carried over from the previous build stays at the front
                // when pages are merged; an empty placeholder is added again below instead.
                if (file.flag == 3) {
                    // An empty slot (null path) survives a rebuild only after a parking photo has
                    // been found; otherwise it is dropped, and the placeholder at the end may add
                    // it again.
                    if (file.path != null || parkingPhotoFound) {
                        mediaList.add(0, file);
                    }
                } else if (file.flag == -1) {
                    photoHasMore = false;
                } else if (file.flag != 5) {
                    if (mediaFile == null) {
                        mediaFile = new MediaFile();
                        mediaFile.date = file.date;
                        if (file.date.equals(todayDate)) {
                            mediaFile.hidden = true;
                        }
                        mediaFile.flag = 5;
                        Logger2.debug("1 Remote Photo: add date:" + mediaFile.date);
                        // The first label is skipped only when the first file is a parking photo
                        // and the input holds just that one entry.
                        if (!file.filePath.contains("PARKING_PHOTO") || list.size() > 1) {
                            mediaList.add(mediaFile);
                        }
                    } else if (!mediaFile.date.equals(file.date)) {
                        mediaFile = new MediaFile();
                        mediaFile.date = file.date;
                        mediaFile.flag = 5;
                        Logger2.debug("2 Remote Photo: add date:" + mediaFile.date);
                        mediaList.add(mediaFile);
                    }
                    file.path = file.filePath.replace("A:", CCKit.HOST).replace("\\", "/");
                    file.flag = 1;
                    Logger2.error("isParkingPhoto : " + parkingPhotoFound);
                    // Only the first parking photo gets slot handling. It takes the slot (flag 3,
                    // index 0) when remoteName is unset, equals its name, or sorts before it.
                    // Example: remoteName "P2" with file "P3" takes the slot; with file "P1", the
                    // photo stays in its date group and an empty slot goes to the front.
                    if (file.path.contains("PARKING_PHOTO") && (!parkingPhotoFound)) {
                        Logger2.debug("PARKING_PHOTO : " + file.name + " , " + remoteName);
                        parkingPhotoFound = true;
                        if (remoteName == null || file.name.equals(remoteName)) {
                            file.flag = 3;
                            mediaList.add(0, file);
                        } else {
                            if (remoteName.compareTo(file.name) < 0) {
                                file.flag = 3;
                                mediaList.add(0, file);
                            } else {
                                mediaList.add(file);
                                MediaFile emptySlot = new MediaFile();
                                emptySlot.flag = 3;
                                emptySlot.date = "";
                                mediaList.add(0, emptySlot);
                            }
                        }
                    } else {
                        mediaList.add(file);
                    }
                }
            }
            // When no parking photo exists and the device version allows it, an empty slot still
            // heads the photo list.
            if (!parkingPhotoFound && showParkingPlaceholder) {
                MediaFile emptySlot = new MediaFile();
                emptySlot.flag = 3;
                emptySlot.date = "";
                mediaList.add(0, emptySlot);
            }
        }

        Logger2.debug("remote new len:" + mediaList.size());
        return mediaList;
    }


    /**
     * Single reply handler for every request this screen sends. It first runs error recovery, then
     * dispatches on the request code: mode-switch steps, paged lists, full search lists, and the
     * card-copy result.
     */
    public OnResponseListener mListener = new OnResponseListener() {
        @Override
        public void onSucceed(int requestCode, Response response) {
            String headResult = String.format(
                    Locale.getDefault(),
                    "{响应码:%1$d, 耗时:%2$d毫秒}",
                    response.getHeaders().getResponseCode(),
                    response.getNetworkMillis());
            String result = (String) response.get();

            Logger2.debug("Remote onSucceed what:" + requestCode + ", responseCode:" + response.getHeaders().getResponseCode() +
                    ", headResult:" + headResult + ", result:\n" + result);

            ParseResult parseResult = ResponseParser.parse(result);
            String status = null;
            if (parseResult != null) {
                status = parseResult.status;
            }

            Logger2.info("status:" + status + "; connectCount:" + connectCount);
            // A non-zero status gets recovery while connectCount is under 2. -22 and -256, and any
            // failed mode switch, raise the count; it is reset by a successful 3035 reply and in
            // onResume.
            if (status != null && (!status.equals("0")) && connectCount < 2) {
                if (status.equals("-22") || status.equals("-256")) {
                    connectCount++;
                    if (requestCode == 3016) {
                        CommandSender.sendCommand(3035, 3035, mListener);
                        CommandSender.sendCommandWithValue(2001, 2001, 0, mListener);
                        CCKit.getInstance().getConfig().setMode(1);
                        CommandSender.sendCommandWithValue(3001, 3001, 2, mListener);
                        CommandSender.sendCommand(3016, 3016, mListener);
                        return;
                    }
                } else if (requestCode == 1) {
                    connectCount++;
                }
                // 1: mode switch request sent by switchMode()
                if (requestCode == 1) {
                    switchMode();
                    return;
                }
            }

            if (requestCode == 3035) {
                if (status != null && status.equals("0")) {
                    connectCount = 0;
                }
            }

            // 3016 is sent from onResume; its reply closes the loading dialog shown in onCreate.
            if (requestCode == 3016 && !isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            if (requestCode == 1) {
                if (status != null && status.equals("0")) {
                    CCKit.getInstance().getConfig().setMode(1);
                    CommandSender.sendCommandWithValue(switchModeCode, 2001, 1, mListener);
                } else {
                    new ConfirmDialog(RemoteActivity.this, getString(R.string.switch_mode_fail)).show();
                }
            } else if (requestCode == switchModeCode) {
                if (status != null && status.equals("0")) {
                    // The finish happens 500 ms after the successful reply, from a background
                    // thread that posts back to the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                                            loadingDialog.dismiss();
                                        }
                                        RemoteActivity.this.finish();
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
                    new ConfirmDialog(RemoteActivity.this, getString(R.string.switch_mode_fail)).show();
                }
            } else if (requestCode == videoRequestCode) {
                // A "-256" video page reply switches to a full search, which clears both hasMore
                // flags; the same status on a photo page just returns.
                if (status != null && status.equals("-256")) {
                    searchRecent();
                    return;
                }
                if (!isFinishing()) {
                    ParseResult listResult = ResponseParser.parseList(result);
                    if (listResult != null && listResult.getList() != null) {
                        // Pages are merged by rebuilding from the current list plus the new items,
                        // so labels stay correct across page boundaries.
                        ArrayList list = new ArrayList<>();
                        list.addAll(videoList);
                        list.addAll(listResult.getList());
                        ArrayList items = buildMediaList(0, list);
                        videoList.clear();
                        videoList.addAll(items);
                        ((RemoteVideoFragment) videoFragment).notifyAdapterDataChanged();
                        if (loadMoreHintPending) {
                            if (videoList.size() > 0) {
                                showLoadMoreToast();
                            }
                        }
                        loadVideoThumbnails();
                    }
                    if (!isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    refreshView();
                }
                // loadingMore is cleared even when the activity is finishing or the reply held no
                // list, so the fragment may request again.
                loadingMore = false;
            } else if (requestCode == photoRequestCode) {
                if (status != null && status.equals("-256")) {
                    return;
                }
                if (!isFinishing()) {
                    ParseResult listResult = ResponseParser.parseList(result);
                    if (listResult != null && listResult.getList2() != null) {
                        ArrayList list = new ArrayList<>();
                        list.addAll(photoList);
                        list.addAll(listResult.getList2());
                        ArrayList items = buildMediaList(1, list);
                        photoList.clear();
                        photoList.addAll(items);

                        ((RemotePhotoFragment) photoFragment).notifyAdapterDataChanged();
                        if (loadMoreHintPending) {
                            if (photoList.size() > 0) {
                                showLoadMoreToast();
                            }
                        }
                        loadPhotoThumbnails();
                    }
                    if (!isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    refreshView();
                }
                loadingMore = false;
            } else if (requestCode == 3015 || requestCode == 8013) {
                if (status != null && status.equals("-256")) {
                    CommandSender.sendCommand(3035, 3035, mListener);
                    return;
                }
                if (!isFinishing()) {
                    ParseResult listResult = ResponseParser.parseList(result);
                    ArrayList list = new ArrayList<>();

                    if (listResult != null && listResult.getList() != null) {
                        Collections.sort(listResult.getList(), new Comparator<MediaFile>() {
                            @Override
                            public int compare(MediaFile o1, MediaFile o2) {
                                return o2.name.compareTo(o1.name);
                            }
                        });
                        list = buildMediaList(0, listResult.getList());
                    }
                    videoList.clear();
                    videoList.addAll(list);
                    ((RemoteVideoFragment) videoFragment).notifyAdapterDataChanged();

                    loadVideoThumbnails();

                    if (listResult != null && listResult.getList2() != null) {
                        Collections.sort(listResult.getList2(), new Comparator<MediaFile>() {
                            @Override
                            public int compare(MediaFile o1, MediaFile o2) {
                                return o2.name.compareTo(o1.name);
                            }
                        });
                        list = buildMediaList(1, listResult.getList2());
                    } else {
                        list.clear();
                    }
                    photoList.clear();
                    photoList.addAll(list);
                    ((RemotePhotoFragment) photoFragment).notifyAdapterDataChanged();
                    if (!isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    loadPhotoThumbnails();

                    refreshView();

                }
            } else if (requestCode == 8051) {
                ParseResult pr = ResponseParser.parse(result);
                // A reply with status "0" and value "1" is ignored. Any other reply closes the
                // progress dialog if one is open and shows the card-copy dialog once.
                if (pr.status.equals("0") && pr.value.equals("1")) {
                    return;
                }
                // The heartbeat may have closed and cleared the dialog already.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (confirmDialog == null) {
                    confirmDialog = new ConfirmDialog(RemoteActivity.this, getString(R.string.txt_info_tf_copy));
                    confirmDialog.setDismissListener(new ConfirmDialog.DismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            confirmDialog = null;
                        }
                    });
                    confirmDialog.show();
                }
            }
        }

        @Override
        public void onStart(int requestCode) {
            Logger2.debug("onStart what:" + requestCode);
        }

        // Failed page requests release loadingMore. A failed 3016 or 3035 resends 3016 unless the
        // error message mentions "Failed", "failed" or "not available"; in those cases it is only
        // logged. The resend repeats for as long as the same kind of error keeps coming back.
        @Override
        public void onFailed(int requestCode, Response response) {
            if (!isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            // A failed page request is no longer loading, so the fragment can ask for it again.
            if (requestCode == videoRequestCode || requestCode == photoRequestCode) {
                loadingMore = false;
            }

            Exception exception = response.getException();
            Logger2.error("Error:" + exception.getMessage());
            Logger2.error("onResponseListener Error:" + exception.getMessage());

            if ((requestCode == 3016 || requestCode == 3035) && (exception.getMessage().contains(
                    "Failed") || exception.getMessage().contains("failed")
                    || exception.getMessage().contains("not available"))) {
                Logger2.error("onResponseListener Error dialogToWiFiSetting");
            } else {
                if (requestCode == 3016 || requestCode == 3035) {
                    CommandSender.sendCommand(3016, 3016, mListener);
                }
            }
        }

        @Override
        public void onFinish(int requestCode) {
            Logger2.debug("onFinish what:" + requestCode);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A request code 1 result carrying "pos" (default 0) deletes that photo. It follows
        // deleteSelected's photo steps for that one position: it empties a parking slot, or it
        // removes the item and any date label left with no items.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            int pos = data.getIntExtra("pos", 0);
            MediaFile file = photoList.get(pos);
            refreshRequested = true;
            CommandSender.sendFileCommand(4003, file.filePath, 4003, mListener);
            if (file.flag == 3) {
                file.path = null;
                file.time = null;
                file.date = "";
                file.selected = false;
                ((RemotePhotoFragment) photoFragment).notifyItemChangedAt(pos);
                remoteName = file.name;
                preferences.edit().putString("remoteName", file.name).commit();
            } else {
                photoList.remove(pos);
                ((RemotePhotoFragment) photoFragment).notifyItemRemovedAt(pos);
                int index = pos - 1;
                if (photoList.size() - 1 == index && photoList.get(index).flag == 5) {
                    photoList.remove(index);
                    ((RemotePhotoFragment) photoFragment).notifyItemRemovedAt(index);
                } else if (photoList.get(index).flag == 5
                        && photoList.get(pos).flag == 5) {
                    photoList.remove(index);
                    ((RemotePhotoFragment) photoFragment).notifyItemRemovedAt(index);
                }
            }

        }
    }


    // ====================================== callback ==================================================
    @Override
    public void loadPhotos() {
        // The page size comes from the "edit_device" preferences, 20 by default here and 10 for
        // videos; this local variable hides the preferences field. Each call asks for a page with
        // arguments 0 and the current time, and the reply is appended in mListener.
        SharedPreferences preferences = getSharedPreferences("edit_device", MODE_PRIVATE);
        int photoNumber = preferences.getInt("photo_number", 20);
        CommandSender.requestPhotoList(0, System.currentTimeMillis(), photoNumber, photoRequestCode, mListener);
    }

    @Override
    public void loadVideos() {
        SharedPreferences preferences = getSharedPreferences("edit_device", MODE_PRIVATE);
        int videoNumber = preferences.getInt("video_number", 10);
        CommandSender.requestVideoList(0, System.currentTimeMillis(), videoNumber, videoRequestCode, mListener);
    }

    @Override
    public void updateSelectAllButton() {
        // Only real files count (flag 0 for videos, 1 for photos), so labels and the parking slot
        // are ignored. A list with no files gives done = true and the "deselect all" text.
        boolean done = true;
        if (mediaType == 0) {
            for (MediaFile file : videoList) {
                if (file.flag == 0 && !file.selected) {
                    done = false;
                    break;
                }
            }
            allSelected = done;
        } else {
            for (MediaFile file : photoList) {
                if (file.flag == 1 && !file.selected) {
                    done = false;
                    break;
                }
            }
            allSelected = done;
        }
        if (done) {
            selectButton.setText(getString(R.string.deselect_all));
        } else {
            selectButton.setText(getString(R.string.select_all));
        }
    }

    /**
     * Hides the edit button only when both lists are empty, then refreshes the current tab in the
     * same way as setItemsSelected.
     */
    public void refreshView() {
        if (videoList.size() == 0 && photoList.size() == 0) {
            editButton.setVisibility(View.INVISIBLE);
        } else {
            editButton.setVisibility(View.VISIBLE);
        }
        if (mediaType == 0) {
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

    @Override
    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public boolean isLoadingMore() {
        return loadingMore;
    }

    @Override
    public void setLoadingMore(boolean loading) {
        loadingMore = loading;
    }

    @Override
    public boolean hasMorePhotos() {
        return photoHasMore;
    }

    @Override
    public boolean hasMoreVideos() {
        return videoHasMore;
    }

    /**
     * Always true on this screen.
     */
    @Override
    public boolean isRemoteEnabled() {
        return true;
    }

    // ======================================   override ==================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote);
        Logger2.debug("RemoteActivity onCreate");

        // remoteName is restored before any list request, so buildMediaList can rank parking
        // photos on the first reply.
        preferences = getSharedPreferences("parkingPhoto", MODE_PRIVATE);
        remoteName = preferences.getString("remoteName", null);

        videoButton = findViewById(R.id.video_btn);
        videoButton.setOnClickListener(this);

        photoButton = findViewById(R.id.photo_btn);
        photoButton.setOnClickListener(this);

        selectButton = findViewById(R.id.select_btn);
        selectButton.setOnClickListener(this);

        editButton = findViewById(R.id.edit_btn);
        editButton.setOnClickListener(this);

        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);

        checkLayout = findViewById(R.id.layout_check);

        searchButton = findViewById(R.id.search_btn);
        searchButton.setOnClickListener(this);

        downloadButton = findViewById(R.id.download_btn);
        downloadButton.setOnClickListener(this);

        trashButton = findViewById(R.id.trash_btn);
        trashButton.setOnClickListener(this);

        cardButton = findViewById(R.id.card_btn);
        cardButton.setOnClickListener(this);

        searchLayout = findViewById(R.id.search_layout);
        cancelButton = findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);
        okButton = findViewById(R.id.ok_btn);
        okButton.setOnClickListener(this);

        wheelView = findViewById(R.id.wheelView);
        String[] wheelArray = getResources().getStringArray(R.array.array_time_search);
        wheelAdapter = new TimeSearchAdapter(this, wheelArray);
        wheelView.setViewAdapter(wheelAdapter);

        // Both fragments are added at once and the photo one is hidden, so tab switches only
        // toggle visibility.
        videoFragment = new RemoteVideoFragment(videoList);
        photoFragment = new RemotePhotoFragment(photoList);

        fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.container, videoFragment).add(R.id.container, photoFragment).hide(photoFragment).commit();

        handler = new ActivityHandler(this);
        // This loading dialog is closed by the first list reply, by the 3016 reply from onResume,
        // or by any failed request.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.loading));
        loadingDialog.show();

        // todayDate uses the "yyyy/MM/dd" form, so it only matches device dates in that same form
        // when buildMediaList marks today's label hidden.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        todayDate = format.format(new Date());
        Logger2.debug("todayFormat:" + todayDate);

        fwVersion = getIntent().getIntExtra("fw_version", 0xe1);
        Logger2.debug("fw_code:" + fwVersion);

        deviceCode = CCKit.getInstance().getConfig().getVersion();
        if (deviceCode != null) {
            showParkingPlaceholder = VersionCheck.isCompatibleVersion(deviceCode);
            cardSupported = VersionCheck.isVersion1_0_50(deviceCode);
            newProtocol = VersionCheck.isSupportedVersion(deviceCode);
        }

        // newProtocol loads both paged lists. Otherwise fwVersion decides: 0xe0 loads only videos,
        // and photos load when their tab opens; above 0xe0 loads both; 0xd9 runs searchRecent; any
        // other value runs loadPhotoSearch.
        if (newProtocol) {
            loadVideos();
            loadPhotos();
        } else if (fwVersion == 0xe0) {
            loadVideos();
        } else if (fwVersion > 0xe0) {
            loadVideos();
            loadPhotos();
        } else if (fwVersion == 0xd9) {
            searchRecent();
        } else {
            loadPhotoSearch();
        }

        // These are registered last, and both are static hooks that point at this activity until
        // onDestroy.
        registerDownloadCallback();
        registerHeartbeat();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the download queue, then puts back the static hooks captured at construction,
        // so heartbeat and download events stop reaching this activity.
        CCKit.getInstance().releaseDownloadQueue();
        HeartbeatClient.setCommandListener(previousCommandListener);
        MediaDownloadThread.setCallback(previousDownloadCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume resets the recovery count and sends 3016 again.
        connectCount = 0;
        CommandSender.sendCommand(3016, 3016, mListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through cancelAndExit, like the back button, and the key event is not passed
        // to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelAndExit();

            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_btn:
                if (mediaType == 1) {
                    mediaType = 0;
                    videoButton.setBackgroundResource(R.drawable.bg_video_pressed);
                    videoButton.setTextColor(getResources().getColor(R.color.color_txt_black));
                    photoButton.setBackgroundResource(R.drawable.bg_photo_normal);
                    photoButton.setTextColor(getResources().getColor(R.color.color_txt_white));
                    fragmentManager.beginTransaction().hide(photoFragment).show(videoFragment).commit();

                    // With fwVersion 0xe0 outside search mode, opening the video tab reloads from
                    // scratch: paging is re-enabled, the first page is requested and the list is
                    // emptied.
                    if (!searchMode && fwVersion == 0xe0) {
                        loadingDialog.show();
                        videoHasMore = true;
                        loadVideos();
                        videoList.clear();
                        ((RemoteVideoFragment) videoFragment).updateEmptyView();
                    }
                }
                break;
            case R.id.photo_btn:
                if (mediaType == 0) {
                    mediaType = 1;
                    videoButton.setBackgroundResource(R.drawable.bg_video_normal);
                    videoButton.setTextColor(getResources().getColor(android.R.color.white));
                    photoButton.setBackgroundResource(R.drawable.bg_photo_pressed);
                    photoButton.setTextColor(getResources().getColor(android.R.color.black));
                    fragmentManager.beginTransaction().show(photoFragment).hide(videoFragment).commit();

                    // Same reload as the video tab, for photos.
                    if (!searchMode && fwVersion == 0xe0) {
                        loadingDialog.show();
                        photoHasMore = true;
                        loadPhotos();
                        photoList.clear();
                        ((RemotePhotoFragment) photoFragment).updateEmptyView();
                    }
                }
                break;
            case R.id.select_btn:
                // 全选
                allSelected = !allSelected;
                if (allSelected) {
                    selectButton.setText(getString(R.string.deselect_all));
                    setItemsSelected(true);
                } else {
                    selectButton.setText(getString(R.string.select_all));
                    setItemsSelected(false);
                }
                break;
            case R.id.edit_btn:
                // Entering edit mode disables both tab buttons, so mediaType cannot change while
                // items are selected. Leaving it clears all selections, and the download, delete
                // and copy flows rely on this after they finish.
                editMode = !editMode;
                if (editMode) {
                    checkLayout.setBackgroundResource(R.drawable.bg_layout_segment_unable);
                    editButton.setText(getString(R.string.cancel));
                    backButton.setVisibility(View.GONE);

                    if (mediaType == 0) {
                        // These text colours dim both tab labels while editing; the exit branch
                        // restores the normal colours.
                        photoButton.setTextColor(Color.parseColor("#66FFFFFF"));
                        videoButton.setTextColor(Color.parseColor("#77000000"));
                        if (videoList.size() > 0) {
                            selectButton.setText(getString(R.string.select_all));
                            selectButton.setVisibility(View.VISIBLE);
                        } else if (selectButton.isShown()) {
                            selectButton.setVisibility(View.GONE);
                        }
                    } else if (mediaType == 1) {
                        videoButton.setTextColor(Color.parseColor("#66FFFFFF"));
                        photoButton.setTextColor(Color.parseColor("#77000000"));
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
                    if (cardSupported) {
                        cardButton.setVisibility(View.VISIBLE);
                    } else {
                        cardButton.setVisibility(View.GONE);
                    }
                    videoButton.setEnabled(false);
                    photoButton.setEnabled(false);
                } else {
                    checkLayout.setBackgroundResource(R.drawable.bg_layout_segment);
                    editButton.setText(getString(R.string.edit));
                    selectButton.setVisibility(View.GONE);
                    backButton.setVisibility(View.VISIBLE);

                    searchButton.setVisibility(View.VISIBLE);
                    downloadButton.setVisibility(View.GONE);
                    trashButton.setVisibility(View.GONE);
                    cardButton.setVisibility(View.GONE);
                    videoButton.setEnabled(true);
                    photoButton.setEnabled(true);

                    setItemsSelected(false);
                    allSelected = false;

                    if (mediaType == 0) {
                        videoButton.setTextColor(getResources().getColor(R.color.color_txt_black));
                        photoButton.setTextColor(getResources().getColor(R.color.color_txt_white));
                    } else if (mediaType == 1) {
                        videoButton.setTextColor(getResources().getColor(android.R.color.white));
                        photoButton.setTextColor(getResources().getColor(android.R.color.black));
                    }
                }
                break;
            case R.id.back_btn:
                cancelAndExit();
                break;
            case R.id.search_btn:
                searchLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.download_btn:
                downloadSelected();
                break;
            case R.id.card_btn:
                copyToCard();
                break;
            case R.id.trash_btn:
                deleteSelected();
                break;
            // The wheel's current index is passed on as the searchByTime period, and paging is
            // turned off because the reply replaces both lists.
            case R.id.ok_btn:
                searchLayout.setVisibility(View.GONE);
                Logger2.debug("item:" + wheelView.getCurrentItem());
                loadingDialog.setMessage(getString(R.string.processing));
                loadingDialog.show();
                videoHasMore = false;
                photoHasMore = false;
                searchByTime(wheelView.getCurrentItem());
                break;
            case R.id.cancel_btn:
                searchLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
