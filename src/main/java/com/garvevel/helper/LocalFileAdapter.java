/*
 * Feeds a swipe-menu RecyclerView with MediaFile rows and picks a layout for each row from the
 * file's flag: 5 gives a date header, 3 a parking photo, 1 a local photo, and any other value the
 * local video layout. getItemViewType returns the flag, and onCreateContentView inflates the
 * matching layout. onCompatCreateViewHolder wraps that view in a LocalFileViewHolder, which looks
 * up only the views its type uses, and onBindViewHolder fills them through bindData. Each holder
 * receives the fragment, which supplies strings, resources and the Glide context, along with the
 * current click listener.
 */
package com.garvevel.helper;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.Logger2;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import listener.ItemClickListener;

import com.bumptech.glide.Glide;
import com.garvevel.model.MediaFile;
import com.svw.dvr.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.io.File;
import java.util.ArrayList;

import com.bumptech.glide.request.RequestOptions;

public class LocalFileAdapter extends SwipeMenuAdapter<LocalFileAdapter.LocalFileViewHolder> {

    public ItemClickListener clickListener;
    /**
     * The list passed to the constructor is kept by reference. getItemCount treats null as empty.
     * Binding and view-type lookups only run for positions below that count, so they never read a
     * null list.
     */
    public ArrayList<MediaFile> mediaFiles;
    public Fragment fragment;
    /**
     * Created on first use from the first parent's context and reused for every later row.
     */
    public LayoutInflater inflater = null;

    public LocalFileAdapter(Fragment fragment, ArrayList<MediaFile> mediaFiles) {
        this.fragment = fragment;
        this.mediaFiles = mediaFiles;
    }

    @Override
    public void onBindViewHolder(LocalFileViewHolder holder, int position) {
        holder.bindData(mediaFiles.get(position));
    }

    @Override
    public LocalFileViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        LocalFileViewHolder viewHolder = new LocalFileViewHolder(fragment, realContentView, viewType);
        // The listener is copied into each holder as it is created, so setClickListener reaches
        // only holders created after the call.
        viewHolder.clickListener = clickListener;

        return viewHolder;
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return mediaFiles == null ? 0 : mediaFiles.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The file's flag is the view type, so rows with equal flags share recycled holders and
        // layouts.
        return mediaFiles.get(position).flag;
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        if (viewType == 5) {
            return inflater.inflate(R.layout.item_remote_date_photo, parent, false);
        }

        if (viewType == 3) {
            return inflater.inflate(R.layout.item_parking_photo, parent, false);
        }

        if (viewType == 1) {
            return inflater.inflate(R.layout.item_local_photo, parent, false);
        }

        // Flags 0 and 2, and any flag not tested above, use the video layout.
        return inflater.inflate(R.layout.item_local_video, parent, false);
    }

    public static class LocalFileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public Fragment fragment;
        public int viewType;
        public ItemClickListener clickListener;
        /**
         * Shared by this holder's Glide loads. DiskCacheStrategy.RESOURCE keeps the decoded,
         * transformed image on disk, and centerCrop fills the thumbnail view.
         */
        public RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .centerCrop();
        public ImageView thumbnail;
        public ImageView lockImage;
        public ImageView selectImage;
        public RelativeLayout durationLayout;
        public TextView flagText;
        public TextView nameText;
        public TextView resolutionText;
        public TextView durationText;
        public TextView sizeText;

        public LocalFileViewHolder(Fragment fragment, @NonNull View itemView, int viewType) {
            super(itemView);

            this.fragment = fragment;
            this.viewType = viewType;

            // Only the views in the chosen layout are looked up and the others stay null, so
            // bindData must branch on the same viewType. Date headers (5) get no click listener
            // and cannot be tapped.
            if (viewType == 5) {
                flagText = itemView.findViewById(R.id.txt_flag);
            } else if (viewType == 0 || viewType == 2) {
                thumbnail = itemView.findViewById(R.id.img);
                lockImage = itemView.findViewById(R.id.img_lock);
                selectImage = itemView.findViewById(R.id.img_select);
                durationLayout = itemView.findViewById(R.id.duration_layout);
                nameText = itemView.findViewById(R.id.name_txt);
                resolutionText = itemView.findViewById(R.id.resolution_txt);
                durationText = itemView.findViewById(R.id.duration_txt);
                sizeText = itemView.findViewById(R.id.size_txt);

                itemView.setOnClickListener(this);
            } else if (viewType == 1) {
                thumbnail = itemView.findViewById(R.id.img);
                selectImage = itemView.findViewById(R.id.img_select);
                nameText = itemView.findViewById(R.id.name_txt);

                itemView.setOnClickListener(this);
            } else if (viewType == 3){
                flagText = itemView.findViewById(R.id.txt_flag);
                thumbnail = itemView.findViewById(R.id.img);
                selectImage = itemView.findViewById(R.id.img_select);
                nameText = itemView.findViewById(R.id.name_txt);

                itemView.setOnClickListener(this);
            }
        }

        @SuppressLint("CheckResult")
        public void bindData(MediaFile file) {
            Logger2.logTagged("LocalFile", "viewType:" + viewType + " ,img_lock:" + (lockImage != null));
            if (viewType == 5) {
                // A hidden header shows the localized "today" string instead of the file's date.
                if (file.hidden) {
                    flagText.setText(fragment.getString(R.string.today));
                } else {
                    flagText.setText(file.date);
                }
            } else if (viewType == 0 || viewType == 2) {
                // A bitmap already held by the file is used directly. Otherwise Glide loads the
                // file at path and shows placeholder_photo until the image arrives.
                if (file.thumbnail != null) {
                    thumbnail.setImageDrawable(new BitmapDrawable(fragment.getResources(), file.thumbnail));
                } else {
                    File localFile = new File(file.path);
                    Glide.with(fragment.getActivity()).load(Uri.fromFile(localFile)).apply(requestOptions
                            .placeholder(R.mipmap.placeholder_photo))
                            .into(thumbnail);
                }

                nameText.setText(file.time);
                Logger2.logTagged("LocalFile", "file.resolution:" + file.resolution);

                // Maps the raw resolution to a label by substring, testing in order. For example,
                // "3840x2160" gives 2160P and "2560x1440" gives 1440P. "720x480" gives 720P,
                // because "720" is tested before "480". The field is written only while the
                // duration layout is not showing.
                if (file.resolution != null && !durationLayout.isShown()) {
                    // Used when no known height appears in the string.
                    String res = "1080P";
                    if (file.resolution.contains("2160")) {
                        res = "2160P";
                    } else if (file.resolution.contains("1440")) {
                        res = "1440P";
                    } else if (file.resolution.contains("1080")) {
                        res = "1080P";
                    } else if (file.resolution.contains("720")) {
                        res = "720P";
                    } else if (file.resolution.contains("480")) {
                        res = "480P";
                    } else if (file.resolution.contains("486")) {
                        res = "486P";
                    }
                    resolutionText.setText(res);
                }

                // The title goes into the size field. As with resolution, it is written only while
                // the duration layout is not showing.
                if (file.title != null && !durationLayout.isShown()) {
                    sizeText.setText(file.title);
                }

                Logger2.logTagged("LocalFile", "file.duration:" + file.duration);

                // The duration layout is made visible only when a duration arrives. It is hidden
                // whenever the new file has no duration, shown or not (a recycled row is bound
                // while detached).
                if (file.duration != null && !durationLayout.isShown()) {
                    durationText.setText(file.duration);
                    durationLayout.setVisibility(View.VISIBLE);
                } else if (file.duration == null){
                    durationLayout.setVisibility(View.GONE);
                }

                // Selection is redrawn on every bind, so a recycled row never keeps the previous
                // file's mark.
                if (file.selected) {
                    selectImage.setVisibility(View.VISIBLE);
                } else {
                    selectImage.setVisibility(View.GONE);
                }

                Logger2.logTagged("LocalFile", "file.lock:" + file.locked);
                // lockImage is null whenever the inflated layout has no img_lock, so it is touched
                // only when it was found.
                if (lockImage != null) {
                    if (file.locked) {
                        lockImage.setVisibility(View.VISIBLE);
                    } else {
                        lockImage.setVisibility(View.GONE);
                    }
                }
            } else if (viewType != 3) {
                if (file.thumbnail != null) {
                    thumbnail.setImageDrawable(new BitmapDrawable(fragment.getResources(), file.thumbnail));
                } else {
                    File localFile = new File(file.path);
                    Glide.with(fragment.getActivity()).load(Uri.fromFile(localFile)).apply(requestOptions
                            .placeholder(R.mipmap.placeholder_photo))
                            .into(thumbnail);
                }

                if (file.time != null) {
                    nameText.setVisibility(View.VISIBLE);
                    nameText.setText(file.time);
                }

                if (file.selected) {
                    selectImage.setVisibility(View.VISIBLE);
                } else {
                    selectImage.setVisibility(View.GONE);
                }
            } else if (viewType == 3) {
                // Parking rows always show the file's date in the flag text.
                flagText.setText(file.date);

                // The bitmap is used only when a path is also set. With no path the row shows
                // ic_no_image, and with a path but no bitmap Glide loads the file from disk.
                if (file.thumbnail != null && file.path != null) {
                    thumbnail.setImageDrawable(new BitmapDrawable(fragment.getResources(), file.thumbnail));
                } else if (file.path == null){
                    thumbnail.setImageResource(R.mipmap.ic_no_image);
                } else {
                    File localFile = new File(file.path);
                    Glide.with(fragment.getActivity()).load(Uri.fromFile(localFile)).apply(requestOptions
                            .placeholder(R.mipmap.placeholder_photo))
                            .into(thumbnail);
                }

                // Unlike local photo rows, a missing time hides the name view instead of leaving
                // it as it was.
                if (file.time != null) {
                    nameText.setVisibility(View.VISIBLE);
                    nameText.setText(file.time);
                } else {
                    nameText.setVisibility(View.GONE);
                }

                if (file.selected) {
                    selectImage.setVisibility(View.VISIBLE);
                } else {
                    selectImage.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is RecyclerView.NO_POSITION (-1) while the row's position is
            // unresolved, and that value is passed on unchanged.
            if (clickListener != null)
                clickListener.onItemClick(getAdapterPosition()); //数据的位置
        }
    }
}
