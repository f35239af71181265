/*
 * Backs a swipe-menu photo list with just two layouts: flag 5 gives a date header and every other
 * flag a local photo row. It has no constructor or listener setter, so mediaFiles, fragment and
 * clickListener must be assigned directly before the list is shown. bindData dereferences fragment
 * for strings and resources. Thumbnails come only from bitmaps the files already hold, with a
 * placeholder otherwise. Taps on non-header rows reach clickListener with the adapter position.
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

public class MenuAdapter extends SwipeMenuAdapter<MenuAdapter.MenuViewHolder> {

    public ItemClickListener clickListener;
    /**
     * Raw list, and each element is cast to MediaFile when read. getItemCount treats null as an
     * empty list.
     */
    public ArrayList mediaFiles;
    public Fragment fragment;
    /**
     * Null until the first content view is created, then inflated from that parent's context and
     * reused.
     */
    public LayoutInflater inflater;

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        holder.bindData((MediaFile) mediaFiles.get(position));
    }

    @Override
    public MenuViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        MenuViewHolder viewHolder = new MenuViewHolder(fragment, realContentView, viewType);
        // The listener in place when a holder is created is the one it keeps. Assigning
        // clickListener later does not reach existing holders.
        viewHolder.clickListener = clickListener;

        return viewHolder;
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

        // Every flag except 5 shares the local photo layout and therefore one holder layout.
        return inflater.inflate(R.layout.item_local_photo, parent, false);
    }

    public static class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public Fragment fragment;
        public int viewType;
        public ItemClickListener clickListener;
        public ImageView thumbnail;
        public ImageView selectImage;
        public TextView flagText;
        public TextView nameText;

        public MenuViewHolder(Fragment fragment, @NonNull View itemView, int viewType) {
            super(itemView);

            this.fragment = fragment;
            this.viewType = viewType;
            // Headers look up only the date text and get no click listener. Every other type gets
            // the photo views and is tappable.
            if (viewType == 5) {
                flagText = itemView.findViewById(R.id.txt_flag);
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
                if (file.hidden) {
                    flagText.setText(fragment.getString(R.string.today));
                } else {
                    flagText.setText(file.date);
                }
            } else {
                // When time is null, the name view is left as it was.
                if (file.time != null) {
                    nameText.setVisibility(View.VISIBLE);
                    nameText.setText(file.time);
                }
            // Without a bitmap the placeholder resource is shown, and nothing is loaded from disk.
            if (file.thumbnail != null) {
                    thumbnail.setImageDrawable(new BitmapDrawable(fragment.getResources(), file.thumbnail));
                } else {
                    thumbnail.setImageDrawable(fragment.getResources().getDrawable(R.mipmap.placeholder_photo));
                }
                // Selection is reset on every bind so recycled rows show the current file's state.
                if (file.selected) {
                    selectImage.setVisibility(View.VISIBLE);
                } else {
                    selectImage.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null)
                clickListener.onItemClick(getAdapterPosition()); //数据的位置
        }
    }
}
