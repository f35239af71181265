/*
 * Base RecyclerView adapter that inflates one shared row layout for every item and leaves filling
 * each row to subclasses through bindItem. Row taps go from each holder to the adapter's
 * ItemClickListener as an adapter position.
 */
package com.garvevel.helper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import listener.ItemClickListener;

import com.svw.dvr.R;

import java.util.ArrayList;

public abstract class SimpleAdapter<T> extends RecyclerView.Adapter<SimpleAdapter.DefaultViewHolder> {
    public LayoutInflater inflater;
    public ArrayList<T> items;
    public ItemClickListener itemClickListener;

    /**
     * Called for each position being displayed; i indexes items, and the holder's textView and
     * imageView are the views to fill.
     */
    public abstract void bindItem(DefaultViewHolder viewHolder, int i);

    @Override
    public void onBindViewHolder(DefaultViewHolder viewHolder, int position) {
        bindItem(viewHolder, position);
    }

    @Override
    public DefaultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is built once from the first parent's context and reused for every later
        // row.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        DefaultViewHolder holder = new DefaultViewHolder(this.inflater.inflate(R.layout.item_simple, parent, false));
        // The listener is copied when the holder is created, so assigning itemClickListener
        // afterwards leaves existing holders on the old listener.
        holder.listener = this.itemClickListener;
        return holder;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound before items is set.
        return this.items == null ? 0 : this.items.size();
    }

    public static class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imageView;
        public ItemClickListener listener;
        public TextView textView;

        public DefaultViewHolder(View itemView) {
            super(itemView);
            this.textView = itemView.findViewById(R.id.textView);
            this.imageView = itemView.findViewById(R.id.imageView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (this.listener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) if the row was removed
                // while its tap was pending, so the listener may receive -1.
                this.listener.onItemClick(getAdapterPosition());
            }
        }
    }
}
