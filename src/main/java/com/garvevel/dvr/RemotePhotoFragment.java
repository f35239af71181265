/*
 * Shows a list of remote photos in a three-column grid and handles taps and scrolling on it. The
 * list passed to the constructor is the same one the adapter and the span lookup read, so anyone
 * who changes it must call one of the notify methods or updateEmptyView afterwards. In edit mode a
 * tap toggles the photo's selection. Otherwise the tap opens a copy of the photo already stored on
 * the device, or asks the user to confirm a download through the host activity. When scrolling
 * stops at the last item, the fragment asks the host to load more photos.
 */
package com.garvevel.dvr;

import callback.ListStateCallbacks;

import android.annotation.SuppressLint;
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.Logger2;

import listener.ItemClickListener;

import com.garvevel.helper.PhotoAdapter;
import com.garvevel.model.MediaFile;
import com.svw.dvr.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import storage.StoragePaths;
import dialog.ConfirmDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of remote photos; a tap opens a downloaded photo or offers to download it.
 */
@SuppressLint("ValidFragment")
public class RemotePhotoFragment extends Fragment {
    /**
     * Raw list of MediaFile items. It is null only when the no-argument constructor built the
     * fragment, and onCreate then removes that fragment.
     */
    public ArrayList mediaFiles = null;

    public SwipeMenuRecyclerView recyclerView;
    public RelativeLayout noneLayout;

    public GridLayoutManager layoutManager;
    public PhotoAdapter adapter;
    public boolean loading = false;
    /**
     * Set on every scroll event and read when the scroll state changes, so the idle check sees the
     * last position reached. It is -1 when no item is visible.
     */
    public int lastVisibleItem = 0;

    /**
     * The system uses this constructor when it re-creates the fragment. It leaves mediaFiles null,
     * which onCreate treats as the signal to remove the fragment.
     */
    public RemotePhotoFragment() {
    }

    public RemotePhotoFragment(ArrayList mediaFiles) {
        this.mediaFiles = mediaFiles;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One the system builds anew (after a rotation or a restore) has no list; the screen adds
        // its own list fragments again, so this one goes.
        if (mediaFiles == null) {
            // The commit is scheduled rather than applied at once, so the rest of creation still
            // runs for this fragment.
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.e("RemotePhotoFragment onActivityResult");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_remote_photo, container, false);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        noneLayout = rootView.findViewById(R.id.layout_none);

        TextView textView = rootView.findViewById(R.id.txt_none);
        textView.setText(getString(R.string.none_photo));
        ImageView imageView = rootView.findViewById(R.id.img_none);
        imageView.setImageResource(R.mipmap.ic_no_image);

        // Three columns, so each ordinary photo takes one third of a row.
        layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items whose flag is 5 take all three spans and fill a row on their own. For
                // example, a flag-5 item followed by four photos lays out as one row with one
                // item, then a row of three photos, then a row of one photo.
                if (((MediaFile) mediaFiles.get(position)).flag == 5) {
                    return 3;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        adapter = new PhotoAdapter(this, mediaFiles);
        adapter.setClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(scrollListener);

        loading = false;

        return rootView;
    }

    /**
     * Each notify method checks for an adapter because the adapter exists only after onCreateView
     * has run.
     */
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
     * Redraws every row, then shows the empty placeholder only when the list has no items.
     * noneLayout is used without a null check, so onCreateView must have run before this is
     * called.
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

    public ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(final int position) {
            Logger2.e("mOnItemClickListener position:" + position);

            final MediaFile file = (MediaFile) mediaFiles.get(position);
            // Items with no path are ignored entirely, even in edit mode.
            if (file.path == null) {
                return;
            }

            // The host activity must implement ListStateCallbacks; otherwise this cast throws
            // ClassCastException.
            ListStateCallbacks activity = (ListStateCallbacks) getActivity();

            // In edit mode the tap only toggles the item's selection, redraws that one row, and
            // lets the host refresh its select-all button.
            if (activity.isEditMode()) {
                file.selected = !file.selected;
                notifyItemChangedAt(position);

                activity.updateSelectAllButton();
            } else {
                // Outside edit mode, a tap does nothing unless the host reports that the remote
                // device is available.
                if (activity.isRemoteEnabled()) {
                    // Looks for a stored copy with the same file name in two local folders. A copy
                    // in either folder is enough to open the photo.
                    File localFile = new File(StoragePaths.photoDir, file.name);
                    File localHiFile = new File(StoragePaths.hiPhotoDir, file.name);
                    if (localFile.exists() || localHiFile.exists()) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isLocal", false);
                        bundle.putInt("pos", position);
                        bundle.putString("date", file.date);
                        bundle.putString("time", file.time);
                        // When both copies exist, the one in photoDir wins. The hiPhotoDir copy is
                        // used only when photoDir has no copy.
                        if (!localFile.exists()) {
                            bundle.putString("path", localHiFile.getAbsolutePath());
                        } else {
                            bundle.putString("path", localFile.getAbsolutePath());
                        }

                        Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
                        intent.putExtras(bundle);
                        // The detail screen is started from the activity, so its result goes to
                        // the activity's onActivityResult and not to this fragment's.
                        getActivity().startActivityForResult(intent, 1);
                    } else {
                        // No dialog is shown while the activity is finishing.
                        if (!getActivity().isFinishing()) {
                            ConfirmDialog dialog = new ConfirmDialog(getActivity(), null,
                                getString(R.string.download_photo_confirm),
                                getString(R.string.cancel),
                                getString(R.string.ok));
                            dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                }

                                // Confirming passes this same MediaFile to the host's
                                // downloadFile. Cancelling does nothing.
                                @Override
                                public void onConfirm(DialogInterface dialog) {
                                    ((ListStateCallbacks) getActivity()).downloadFile(file);
                                }
                            });
                            dialog.show();
                        }
                    }
                }
            }
        }
    };

    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            Logger2.e("===Photo onScrolled lastVisibleItem:" + lastVisibleItem + ", dx:" + dx + ", dy:" + dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            Logger2.e("===Photo onScrollStateChanged newState:" + newState);

            ListStateCallbacks activity = (ListStateCallbacks) getActivity();
            // While the host reports a load in progress, stop events are ignored. The flag is set
            // to true just before loadPhotos, so a second stop during that load asks for nothing.
            if (!activity.isLoadingMore()) {
                Logger2.e("===Photo onScrollStateChanged lastVisibleItem:" + lastVisibleItem + ", size:" + mediaFiles.size());
                // More is requested only at idle when the last visible position is -1 or the final
                // index. With 30 items, position 29 triggers a load and 28 does not; with an empty
                // list, size - 1 is -1, so -1 also matches.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem == -1 || lastVisibleItem == mediaFiles.size() - 1)) {
                    if (activity.hasMorePhotos()) {
                        activity.setLoadingMore(true);
                        Logger2.e("Photo onScrollStateChanged load more");
                        Toast.makeText(getActivity(), getString(R.string.load_more),Toast.LENGTH_SHORT).show();
                        activity.loadPhotos();
                    } else {
                        // When the host has nothing more to load, each stop at the end shows the
                        // load-complete toast again.
                        Toast.makeText(getActivity(), getString(R.string.load_complete),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };
}
