/*
 * Lists remote video files in a swipe-menu RecyclerView, with flag 5 giving a date header on a
 * timeline and every other flag a video row. Video rows show a thumbnail, a downloaded label, a
 * lock icon, a selection flag and time, name and size texts. Taps are split into two kinds: the
 * lock icon reports onLockClick and the rest of the row reports onItemClick, both through the
 * RemoteItemListener the holder received at creation. The fragment supplies strings and resources
 * for binding.
 */
package com.garvevel.helper;

import android.app.Fragment;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.Logger2;

import listener.RemoteItemListener;

import com.garvevel.model.MediaFile;
import com.svw.dvr.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.ArrayList;

public class RemoteVideoAdapter extends SwipeMenuAdapter<RemoteVideoAdapter.RemoteVideoViewHolder> {

    public RemoteItemListener clickListener;
    /**
     * Raw list kept by reference, and each element is cast to MediaFile. A null list is treated as
     * empty.
     */
    public ArrayList mediaFiles;
    public Fragment fragment;
    /**
     * Created on first use from the parent's context and reused.
     */
    public LayoutInflater inflater = null;

    public RemoteVideoAdapter(Fragment fragment, ArrayList mediaFiles) {
        this.fragment = fragment;
        this.mediaFiles = mediaFiles;
    }

    @Override
    public void onBindViewHolder(RemoteVideoViewHolder holder, int position) {
        holder.bindData((MediaFile) mediaFiles.get(position));
    }

    @Override
    public RemoteVideoViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        RemoteVideoViewHolder viewHolder = new RemoteVideoViewHolder(fragment, realContentView, viewType);
        // Holders keep the listener present at creation, so call setClickListener before the list
        // is first laid out.
        viewHolder.clickListener = clickListener;

        return viewHolder;
    }

    public void setClickListener(RemoteItemListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return mediaFiles == null ? 0 : mediaFiles.size();
    }

    @Override
    public int getItemViewType(int position) {
        return ((MediaFile)mediaFiles.get(position)).flag;
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        if (viewType == 5) {
            // Date headers use the video-specific header layout, which carries the timeline's top
            // axis.
            return inflater.inflate(R.layout.item_remote_date_video, parent, false);
        }

        return inflater.inflate(R.layout.item_remote_video, parent, false);
    }

    public static class RemoteVideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public Fragment fragment;
        public int viewType;
        public RemoteItemListener clickListener;
        public ImageView thumbnail;
        public ImageView flagImage, lockImage;
        public TextView flagText, downloadedText, timeText, nameText, sizeText;
        public View topAxis;

        public RemoteVideoViewHolder(Fragment fragment, @NonNull View itemView, int viewType) {
            super(itemView);

            this.fragment = fragment;
            this.viewType = viewType;
            // Headers look up only the axis and date views and take no clicks. Every other type
            // gets the full video row.
            if (viewType == 5) {
                topAxis = itemView.findViewById(R.id.top_axis);
                flagText = itemView.findViewById(R.id.txt_flag);
            } else {
                thumbnail = itemView.findViewById(R.id.img);
                flagImage = itemView.findViewById(R.id.img_flag);
                downloadedText = itemView.findViewById(R.id.txt_downloaded);
                lockImage = itemView.findViewById(R.id.img_lock);
                // The lock icon gets its own listener, so a tap on it is routed separately from a
                // tap on the row in onClick.
                lockImage.setOnClickListener(this);
                timeText = itemView.findViewById(R.id.txt_time);
                nameText = itemView.findViewById(R.id.txt_name);
                sizeText = itemView.findViewById(R.id.txt_size);

                itemView.setOnClickListener(this);
            }
        }

        public void bindData(MediaFile file) {
            if (viewType == 5) {
                if (file.hidden) {
                    flagText.setText(fragment.getString(R.string.today));
                } else {
                    flagText.setText(file.date);
                }

                // The first row hides the axis above it, so the timeline does not extend past the
                // top of the list. Every later header shows it.
                if (getAdapterPosition() == 0) {
                    topAxis.setVisibility(View.INVISIBLE);
                } else {
                    topAxis.setVisibility(View.VISIBLE);
                }
            } else {
                // Without a bitmap the placeholder is shown, and nothing is fetched here.
                if (file.thumbnail != null) {
                    thumbnail.setImageDrawable(new BitmapDrawable(fragment.getResources(), file.thumbnail));
                } else {
                    thumbnail.setImageDrawable(fragment.getResources().getDrawable(R.mipmap.placeholder_photo));
                }
                Logger2.log("RemoteVideo downloaded:" + file.checked);
                // checked marks a file as already downloaded and shows the downloaded label.
                if (file.checked) {
                    downloadedText.setVisibility(View.VISIBLE);
                } else {
                    downloadedText.setVisibility(View.GONE);
                }

                if (file.locked) {
                    lockImage.setVisibility(View.VISIBLE);
                } else {
                    lockImage.setVisibility(View.GONE);
                }

                // Selection is drawn as the flag image's background, choosing between the selected
                // and normal resources.
                if (file.selected) {
                    flagImage.setBackgroundResource(R.mipmap.flag_selected);
                } else {
                    flagImage.setBackgroundResource(R.mipmap.flag_normal);
                }
                timeText.setText(file.time);
                nameText.setText(file.name);
                // The title field is what appears in the size text.
                sizeText.setText(file.title);
            }
        }

        @Override
        public void onClick(View v) {
            // The lock icon and the row both send clicks here. The view id decides which listener
            // method gets the position, which may be NO_POSITION (-1) while the row's position is
            // unresolved.
            if (v.getId() == R.id.img_lock) {
                if (clickListener != null)
                    clickListener.onLockClick(getAdapterPosition()); //数据的位置
            } else {
                if (clickListener != null)
                    clickListener.onItemClick(getAdapterPosition()); //数据的位置
            }
        }
    }
}
