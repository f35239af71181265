/*
 * Shows local videos in a two-column grid with full-width date headers, keeping the shared list,
 * the adapter and the empty placeholder in step. The files list feeds both the adapter and the
 * span lookup. A tap toggles selection while the host is in edit mode, or starts
 * IjkPlaybackActivity with the video's details and its position. When the player answers with
 * result code 2, onActivityResult removes the entry at the returned position and any header left
 * without items, notifying the adapter after each list change.
 */
package com.garvevel.dvr;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import listener.ItemClickListener;

import app.util.Logger2;
import com.garvevel.helper.LocalFileAdapter;
import com.garvevel.model.MediaFile;
import com.svw.dvr.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class LocalVideoFragment extends Fragment {
    public SwipeMenuRecyclerView recyclerView;
    public LocalFileAdapter adapter;
    public RelativeLayout emptyLayout;

    public final int initialPos = 0;
    /**
     * Header rows span all these columns (getSpanSize).
     */
    public final int spanCount = 2;//gridView column

    /**
     * Shared by reference with the adapter; every removal here must be followed by removeItemView
     * at the same index.
     */
    public ArrayList<MediaFile> files = null;

    /**
     * item click listener;
     */
    public ItemClickListener itemClickListener = new ItemClickListener() {

        @Override
        public void onItemClick(int pos) {
            // The host must be LocalActivity; its editMode decides between selection and playback.
            LocalActivity activityHost = (LocalActivity)getActivity();

            if(activityHost.editMode) {
                MediaFile file = files.get(pos);

                //Update current selected state;
                file.selected = !file.selected;

                refreshItem(pos);

                activityHost.updateSelectAllText();

            } else {
                MediaFile file = files.get(pos);

                // The title field is what gets passed on under the size key.
                Logger2.debug("file resolution = "+file.resolution+"--file size = "+file.title);
                Bundle videoInfo = new Bundle();
                videoInfo.putString("path", file.path);
                videoInfo.putString("name", file.name);
                videoInfo.putString("resolution",file.resolution);
                videoInfo.putString("size",file.title);
                // Date and time are joined with two spaces into one display string.
                videoInfo.putString("videoTime",file.date+"  "+file.time);
                videoInfo.putInt("mode", 1);
                // pos comes back in the player's result so the deleted entry can be removed by
                // index.
                videoInfo.putInt("pos", pos);

                Logger2.log("Local Video path:"+file.path);
                Logger2.log("Local Video=====:"+file.toString());

                Intent intent = new Intent(getActivity(), IjkPlaybackActivity.class);
                intent.putExtras(videoInfo);
                // Request code 0 matches the check in onActivityResult.
                startActivityForResult(intent,0);
            }
        }
    };


    public LocalVideoFragment() {
        super();
    }

    public LocalVideoFragment(ArrayList<MediaFile> input) {
        super();
        files = input;
    }

    public void refreshView() {

        if(adapter != null)
            adapter.notifyDataSetChanged();

        if(files.size() == 0){
            emptyLayout.setVisibility(View.VISIBLE);
        } else{
            emptyLayout.setVisibility(View.GONE);
        }
    }

    public void refreshItem(int pos) {
        if(adapter != null)
            adapter.notifyItemChanged(pos);
    }

    public void removeItemView(int pos) {

        if(adapter != null)
            adapter.notifyItemRemoved(pos);

        if(files.size() == 0){
            emptyLayout.setVisibility(View.VISIBLE);
        } else{
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 2 means the player deleted this video; any other result is only logged.
        if (requestCode==0 && resultCode == 2) {

            Logger2.log("there is one video file have been deleted, now refresh view!");
            // Defaults to 0 when the extra is missing. The entry is removed by this index rather
            // than by matching its path as the photo list does.
            int pos = data.getIntExtra("pos",0);

            files.remove(pos);
            removeItemView(pos);
            //Also drop the preceding header (flag 5) when no item is left under it;
            if(pos-1==files.size()-1 && files.get(pos-1).flag == 5) {
                // Example: with a header at 6 and a video at 7 as the last entry, deleting the
                // video leaves size 7, so pos-1 = 6 = size-1 and the header goes.
                files.remove(pos-1);
                removeItemView(pos-1);
            }else if(files.get(pos-1).flag == 5 && files.get(pos).flag == 5) {
                // Example: with headers at 0 and 2 and a video at 1, deleting the video moves the
                // second header to index 1, so indexes 0 and 1 are both headers and index 0 is
                // dropped.
                files.remove(pos-1);
                removeItemView(pos-1);
            }
        }

        Logger2.log("LocalVideoFragment onActivityResult requestcode == "+requestCode+"--resultcode =="+resultCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local, container, false);

        recyclerView=(SwipeMenuRecyclerView)view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        emptyLayout = view.findViewById(R.id.layout_none);
        TextView txtView=(TextView)view.findViewById(R.id.txt_none);
        // Same layout as the photo list; only the empty-state text and icon differ.
        txtView.setText(getString(R.string.none_video));
        ImageView imgView=(ImageView)view.findViewById(R.id.img_none);
        imgView.setImageResource(R.mipmap.ic_no_video);

        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(),spanCount);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headers take both columns so each date group starts on its own row.
                if(files.get(position).flag == 5) {
                    return spanCount;
                }else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new LocalFileAdapter(this,files);
        adapter.setClickListener(itemClickListener);
        recyclerView.setAdapter(adapter );
        return view;
    }
}
