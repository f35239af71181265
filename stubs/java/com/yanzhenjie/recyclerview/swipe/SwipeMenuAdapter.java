// Stand-in for SwipeRecyclerView 1.0.x's com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter: the
// only served version (1.1.4, used for SwipeMenuRecyclerView) no longer has it. No swipe menu is
// used, so the content view is the row itself.
package com.yanzhenjie.recyclerview.swipe;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SwipeMenuAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract View onCreateContentView(ViewGroup parent, int viewType);

    public abstract VH onCompatCreateViewHolder(View realContentView, int viewType);

    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCompatCreateViewHolder(onCreateContentView(parent, viewType), viewType);
    }
}
