/*
 * Shows a vertical list of remote videos and turns taps into playback, selection or an unlock
 * request. In edit mode both the row tap and the lock tap toggle selection through the host
 * activity. Outside edit mode a row tap starts the player; its result comes back to
 * onActivityResult, which marks the item locked and stores the paths the player returned. A lock
 * tap asks for confirmation, sends an unlock command, and on a zero status rewrites the item's
 * device path and HTTP path. The playing and busy flags together keep a second tap from launching
 * a second player.
 */
package com.garvevel.dvr;

import callback.ListStateCallbacks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.device.media.ParseResult;
import app.status.ResponseListenerAdapter;
import app.util.CommandSender;
import app.util.Logger2;
import app.util.ResponseParser;

import listener.RemoteItemListener;

import com.garvevel.cckit.CCKit;
import com.garvevel.helper.RemoteVideoAdapter;
import com.garvevel.model.MediaFile;
import com.svw.dvr.R;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import storage.StoragePaths;
import dialog.ConfirmDialog;
import dialog.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * List of remote videos; a tap plays a video, the lock button offers to unlock it.
 */
@SuppressLint("ValidFragment")
public class RemoteVideoFragment extends Fragment {
    /**
     * The same list reference goes to the adapter, so callers who change it must call a notify
     * method. It is null only after system re-creation through the no-argument constructor.
     */
    public ArrayList mediaFiles = null;

    public SwipeMenuRecyclerView recyclerView;
    public RelativeLayout noneLayout;
    /**
     * Dismissed in responseListener.onFinish when it is set and showing.
     */
    public LoadingDialog progressDialog;

    public LinearLayoutManager layoutManager;
    public RemoteVideoAdapter adapter;

    public int lastVisibleItem = 0;
    /**
     * playing is set when the player starts and cleared in onActivityResult. busy is set by a row
     * tap and cleared by launchPlayer and by the responseListener branches.
     */
    public boolean playing = false, busy = false;

    public RemoteVideoFragment() {
    }

    public RemoteVideoFragment(ArrayList mediaFiles) {
        this.mediaFiles = mediaFiles;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true); // make fragment survive rotation
        // One the system builds anew (after the process was restored) has no list; the screen
        // adds its own list fragments again, so this one goes.
        if (mediaFiles == null) {
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.e("RemoteVideoFragment onActivityResult");

        // playing is cleared for every result code, so another video can be launched after the
        // player returns, even when it was cancelled.
        playing = false;
        if (resultCode == Activity.RESULT_OK) {
            // Any result other than RESULT_OK leaves the item unchanged. pos falls back to 0 when
            // missing, so a missing extra updates the first item.
            int pos = data.getIntExtra("pos", 0);
            String fPath = data.getStringExtra("fPath");
            String path = data.getStringExtra("path");
            Logger2.e("RemoteVideoFragment onActivityResult pos:" + pos);

            MediaFile file = (MediaFile) mediaFiles.get(pos);
            file.locked = true;
            file.filePath = fPath;
            file.path = path;
            notifyItemChangedAt(pos);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_remote, container, false);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        noneLayout = rootView.findViewById(R.id.layout_none);

        TextView textView = rootView.findViewById(R.id.txt_none);
        textView.setText(getString(R.string.none_video));
        ImageView imageView = rootView.findViewById(R.id.img_none);
        imageView.setImageResource(R.mipmap.ic_no_video);

        // A vertical, non-reversed list, so findLastVisibleItemPosition follows the scroll
        // direction.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new RemoteVideoAdapter(this, mediaFiles);
        adapter.setClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(scrollListener);

        return rootView;
    }

    public void notifyAdapterDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void notifyItemChangedAt(int position) {
        if (adapter != null) {
            adapter.notifyItemChanged(position);
        }
    }

    public void notifyItemRemovedAt(int position) {
        if (adapter != null) {
            adapter.notifyItemRemoved(position);
        }
    }

    /**
     * Redraws every row, then shows the placeholder only for an empty list. noneLayout must
     * already exist, so onCreateView must have run first.
     */
    public void updateEmptyView() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (mediaFiles.size() == 0) {
            noneLayout.setVisibility(View.VISIBLE);
        } else {
            noneLayout.setVisibility(View.GONE);
        }
    }

    /**
     * One listener serves two callbacks: a tap on the row and a tap on its lock button.
     */
    public class VideoItemListener implements RemoteItemListener {
        public VideoItemListener() {
        }

        @Override
        public void onItemClick(int position) {
            Logger2.e("mOnItemClickListener onItemClick position:" + position);

            // A position of -1 cannot index the list, so the tap is dropped before any lookup.
            if (position == -1) {
                return;
            }

            ListStateCallbacks activity = (ListStateCallbacks) getActivity();
            MediaFile file = (MediaFile) mediaFiles.get(position);

            if (activity.isEditMode()) {
                file.selected = !file.selected;
                notifyItemChangedAt(position);

                activity.updateSelectAllButton();
            } else {
                // busy is set here, but launchPlayer clears it at its start. After this call
                // returns, busy is false again, and playing is what holds off a second launch
                // until the player returns.
                if (!busy && activity.isRemoteEnabled()) {
                    busy = true;
                    launchPlayer(file, position);
                }
            }
        }

        /**
         * Keeps the item and row position from the moment of the tap, so the later response
         * updates that exact item and row.
         */
        public class UnlockDialogListener implements ConfirmDialog.ConfirmListener {
            private final MediaFile file;
            private final int position;

            public UnlockDialogListener(MediaFile file, int position) {
                this.file = file;
                this.position = position;
            }

            @Override
            public void onCancel(DialogInterface dialog) {
            }

            @Override
            public void onConfirm(DialogInterface dialog) {
                // Sends command 8011 with the item's device path, and uses the same number as the
                // what value handed back to the listener.
                CommandSender.send(8011, file.filePath, 8011, new UnlockResponseListener());
            }

            public class UnlockResponseListener implements OnResponseListener {
                @Override
                public void onStart(int what) {
                }

                @Override
                public void onFinish(int what) {
                }

                @Override
                public void onSucceed(int what, Response response) {
                    int code = response.getHeaders().getResponseCode();
                    // Builds a log header from the HTTP status code and the network time in
                    // milliseconds. It is used for logging only.
                    String headResult = String.format(Locale.getDefault(), "{响应码:%1$d, 耗时:%2$d毫秒}", code, response.getNetworkMillis());
                    String result = (String) response.get();
                    Logger2.e("onSucceed what:" + what + ", responseCode:" + code + ", headResult:" + headResult + ", result:\n" + result);

                    // The parsed value becomes the file's new device path; with no value the old
                    // path stays. A refused unlock (a non-zero status) is told as a failure.
                    ParseResult parsedResult = ResponseParser.parse(result);
                    if (!"0".equals(parsedResult.status)) {
                        onFailed(what, response);
                        return;
                    }
                    if (parsedResult.getValue() != null) {
                        file.filePath = parsedResult.getValue();
                    }
                    file.locked = false;
                    if (file.filePath != null) {
                        // Converts the device path to a URL. The "A:" (SD) or "B:" (TF) prefix
                        // becomes the device HTTP base and backslashes become slashes, so
                        // A:\DIR\F.MOV ends as <base>/DIR/F.MOV.
                        file.path = file.filePath.replace("A:", CCKit.HOST).replace("B:", CCKit.HOST).replace("\\", "/");
                    }
                    Logger2.e("onSucceed fPath:" + file.filePath);

                    // Redraws the changed row so its lock state and path show the new values.
                    RemoteVideoFragment.this.notifyItemChangedAt(position);

                    if (!RemoteVideoFragment.this.getActivity().isFinishing()) {
                        Toast.makeText(RemoteVideoFragment.this.getActivity(), RemoteVideoFragment.this.getString(R.string.unlock_suc),Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailed(int what, Response response) {
                    // onSucceed also calls this for a non-zero status, so a network failure and a
                    // refused unlock show the same toast.
                    if (!RemoteVideoFragment.this.getActivity().isFinishing()) {
                        Toast.makeText(RemoteVideoFragment.this.getActivity(), RemoteVideoFragment.this.getString(R.string.unlock_fail),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        @Override
        public void onLockClick(int position) {
            Logger2.e("mOnItemClickListener onLockClick position:" + position);

            ListStateCallbacks activity = (ListStateCallbacks) getActivity();
            MediaFile file = (MediaFile) mediaFiles.get(position);

            // In edit mode the lock button behaves like a row tap and only toggles selection.
            if (activity.isEditMode()) {
                file.selected = !file.selected;
                notifyItemChangedAt(position);

                activity.updateSelectAllButton();
            } else {
                Logger2.e("mOnItemClickListener onLockClick name:" + file.filePath + ":" + file.folder);
                // Paths containing "PARK" get no unlock dialog, and neither does anything while
                // the activity is finishing. filePath must be non-null here, or contains throws.
                if (file.filePath.contains("PARK") || getActivity().isFinishing()) {
                    return;
                }
                
                ConfirmDialog dialog = new ConfirmDialog(getActivity(), null, getString(R.string.unlock_confirm), getString(R.string.cancel), getString(R.string.ok));
                dialog.setConfirmListener(new UnlockDialogListener(file, position));
                dialog.show();
            }
        }
    }

    public RemoteItemListener itemClickListener = new VideoItemListener();

    /**
     * Clears busy first, then leaves if a player is already open. Otherwise it marks playing and
     * builds the extras for the player.
     */
    public final void launchPlayer(MediaFile file, int pos) {
        busy = false;

        if (playing) {
            return;
        }
        playing = true;

        String filePath = file.path;
        // Only the playback path is changed, and fPath is sent unchanged. For example,
        // .../F_HI.MOV plays as .../F_LO.MOV.
        if (filePath.contains("HI.MOV")) {
            filePath = file.path.replace("HI.MOV", "LO.MOV");
        }

        Bundle bundle = new Bundle();
        bundle.putString("fPath", file.filePath);
        bundle.putString("path", filePath);
        // Date and time are joined with two spaces, and the size extra carries the item's title.
        bundle.putString("videoTime", file.date + "  " + file.time);
        bundle.putString("size", file.title);
        bundle.putBoolean("lock", file.locked);
        bundle.putInt("pos", pos);
        bundle.putInt("mode", 0);
        Logger2.e("Remote Video path:" + file.path);

        Intent intent = new Intent(getActivity(), IjkPlaybackActivity.class);
        intent.putExtras(bundle);
        // Started from the fragment with request code 0, so the result returns to this fragment's
        // onActivityResult.
        startActivityForResult(intent, 0);
        getActivity().overridePendingTransition(R.anim.trans_in_right, R.anim.trans_out_left);
    }

    /**
     * Handles a response whose what value is a position in the list. If the body contains "1440",
     * it offers a download instead of playing. Otherwise it starts the player for that item.
     */
    public ResponseListenerAdapter responseListener = new ResponseListenerAdapter() {
        @Override
        public void onSucceed(int what, Response response) {
            int code = response.getHeaders().getResponseCode();
            String headResult = String.format(Locale.getDefault(), "{响应码:%1$d, 耗时:%2$d毫秒}", code, response.getNetworkMillis());
            String result = (String) response.get();
            Logger2.e("Remote onSucceed what:" + what + ", responseCode:" + code + ", headResult:" + headResult + ", result:\n" + result);

            MediaFile file = null;
            // A what value past the end of the list leaves file null. No dialog then opens and no
            // player starts.
            if (what < mediaFiles.size()) {
                file = (MediaFile) mediaFiles.get(what);
            }

            if (result != null && result.contains("1440") && file != null) {
                File local = new File(StoragePaths.videoDir, file.name);
                // Without a copy in videoDir the user is asked to download. With a copy, only a
                // notice is shown and busy is cleared at once.
                if (!local.exists()) {
                    ConfirmDialog dialog = new ConfirmDialog(getActivity(), null, getString(R.string.video_too_big_not_support_1440p), 
                        getActivity().getString(R.string.cancel),
                        getActivity().getString(R.string.ok));
                    final MediaFile mediaFile = file;
                    dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            busy = false;
                        }

                        // The download runs through a cast to RemoteActivity, so here the host
                        // must be that activity and not just any ListStateCallbacks.
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            busy = false;
                            ((RemoteActivity) getActivity()).downloadFile(mediaFile);
                        }
                    });
                    dialog.show();
                } else {
                    ConfirmDialog dialog = new ConfirmDialog(getActivity(), getString(R.string.video_already_download_1440p));
                    dialog.show();

                    busy = false;
                }
            } else {
                if (file != null) {
                    launchPlayer(file, what);
                }
            }
        }

        @Override
        public void onFailed(int what, Response response) {
            // A failed request only clears busy so the next tap can try again; no message is
            // shown.
            busy = false;
        }

        @Override
        public void onFinish(int what) {
            // Runs after success and after failure, closing the progress dialog unless the
            // activity is finishing.
            if (!getActivity().isFinishing()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    };

    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Recorded on each scroll so the idle check can compare against the final index.
            lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            Logger2.e("===Video onScrolled lastVisibleItem:" + lastVisibleItem + ", dx:" + dx + ", dy:" + dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            Logger2.e("===Video onScrollStateChanged newState:" + newState);

            ListStateCallbacks activity = (ListStateCallbacks) getActivity();
            // A stop event is ignored while the host reports a load in progress.
            // setLoadingMore(true) comes before loadVideos, so a stop during that load does
            // nothing.
            if (!activity.isLoadingMore()) {
                Logger2.e("===Video onScrollStateChanged lastVisibleItem:" + lastVisibleItem + ", size:" + mediaFiles.size());
                // Loads more only at idle when the last visible position is -1 or the final index.
                // With 12 videos, position 11 triggers a load; with an empty list, -1 matches size
                // - 1.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem == -1 || lastVisibleItem == mediaFiles.size() - 1)) {
                    if (activity.hasMoreVideos()) {
                        activity.setLoadingMore(true);
                        Logger2.e("Video onScrollStateChanged load more");
                        Toast.makeText(getActivity(), getString(R.string.load_more),Toast.LENGTH_SHORT).show();
                        activity.loadVideos();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.load_complete),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };
}
