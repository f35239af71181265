/*
 * Drives a swipe-menu photo list from MediaFile rows with three layouts chosen by each file's
 * flag: 5 for a date header, 3 for a parking photo, and any other value for a local photo. The
 * adapter maps flag to view type, inflates the layout, builds a PhotoViewHolder that keeps only
 * that layout's views, and binds each row from its file. Thumbnails come only from bitmaps the
 * files already hold, and placeholder images fill in when they are missing. Taps on parking and
 * photo rows go to the listener the holder received at creation.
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

import listener.ItemClickListener;

import com.garvevel.model.MediaFile;
import com.svw.dvr.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.ArrayList;

public class PhotoAdapter extends SwipeMenuAdapter<PhotoAdapter.PhotoViewHolder> {

    public ItemClickListener clickListener;
    /**
     * Raw list kept by reference, and each element is cast to MediaFile when read. A null list
     * counts as zero rows.
     */
    public ArrayList mediaFiles;
    public Fragment fragment;
    /**
     * Created on first use from the parent's context and reused for all rows.
     */
    public LayoutInflater inflater = null;

    public PhotoAdapter(Fragment fragment, ArrayList mediaFiles) {
        this.fragment = fragment;
        this.mediaFiles = mediaFiles;
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        holder.bindData((MediaFile) mediaFiles.get(position));
    }

    @Override
    public PhotoViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        PhotoViewHolder viewHolder = new PhotoViewHolder(fragment, realContentView, viewType);
        // setClickListener affects only holders created after it is called, because each holder
        // keeps its own copy.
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
        return ((MediaFile)mediaFiles.get(position)).flag;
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

        // Any flag other than 5 or 3 falls back to the local photo layout.
        return inflater.inflate(R.layout.item_local_photo, parent, false);
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public Fragment fragment;
        public int viewType;
        public ItemClickListener clickListener;
        public ImageView thumbnail;
        public ImageView selectImage;
        public TextView flagText;
        public TextView nameText;

        public PhotoViewHolder(Fragment fragment, @NonNull View itemView, int viewType) {
            super(itemView);

            this.fragment = fragment;
            this.viewType = viewType;
            // Views not in the chosen layout stay null, so bindData must branch on the same
            // viewType. Only headers are left without a click listener.
            if (viewType == 5) {
                flagText = itemView.findViewById(R.id.txt_flag);
            } else if (viewType == 3) {
                flagText = itemView.findViewById(R.id.txt_flag);
                thumbnail = itemView.findViewById(R.id.img);
                selectImage = itemView.findViewById(R.id.img_select);
                nameText = itemView.findViewById(R.id.name_txt);

                itemView.setOnClickListener(this);
            } else {
                thumbnail = itemView.findViewById(R.id.img);
                selectImage = itemView.findViewById(R.id.img_select);
                nameText = itemView.findViewById(R.id.name_txt);

                itemView.setOnClickListener(this);
            }
        }

        public void bindData(MediaFile file) {
            Logger2.log("photo setData type:" + file.date + ", time:" + file.time + ", " +
                            "type:" + viewType + ", pos:" +
                    getAdapterPosition());

            if (viewType == 5) {
                // A hidden header shows the localized "today" string in place of its date.
                if (file.hidden) {
                    flagText.setText(fragment.getString(R.string.today));
                } else {
                    flagText.setText(file.date);
                }
            } else if (viewType == 3) {
                flagText.setText(file.date);

                // Parking rows, like plain photo rows below, hide the name when time is null.
                if (file.time != null) {
                    nameText.setVisibility(View.VISIBLE);
                    nameText.setText(file.time);
                } else {
                    nameText.setVisibility(View.GONE);
                }

                // A parking bitmap is shown only when the file also has a path. Either one missing
                // shows ic_no_image instead.
                if (file.thumbnail != null && file.path != null) {
                    thumbnail.setImageDrawable(new BitmapDrawable(fragment.getResources(), file.thumbnail));
                } else {
                    thumbnail.setImageDrawable(fragment.getResources().getDrawable(R.mipmap.ic_no_image));
                }
                if (file.selected) {
                    selectImage.setVisibility(View.VISIBLE);
                } else {
                    selectImage.setVisibility(View.GONE);
                }
            } else {
                // A missing time hides the name view so a recycled row does not keep the previous
                // file's time.
                if (file.time != null) {
                    nameText.setVisibility(View.VISIBLE);
                    nameText.setText(file.time);
                } else {
                    nameText.setVisibility(View.GONE);
                }
                // Without a bitmap the placeholder is shown, and nothing is loaded from disk.
                if (file.thumbnail != null) {
                    thumbnail.setImageDrawable(new BitmapDrawable(fragment.getResources(), file.thumbnail));
                } else {
                    thumbnail.setImageDrawable(fragment.getResources().getDrawable(R.mipmap.placeholder_photo));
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
            // The position may be RecyclerView.NO_POSITION (-1) while the row's position is
            // unresolved.
            if (clickListener != null)
                clickListener.onItemClick(getAdapterPosition()); //数据的位置
        }
    }
}
