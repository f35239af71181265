/*
 * Shows local photos as a grid with full-width date headers and keeps the grid, the shared list
 * and the empty placeholder in step when photos are selected or deleted. The list handed to the
 * constructor is read by both the adapter and the span lookup, so every change to it must be
 * followed by an adapter notification at the same index. A tap either toggles selection while the
 * host LocalActivity is in edit mode or opens ImageDetailActivity. A delete reported back from
 * there arrives in onActivityResult, which edits the list and then calls removeItemView or
 * refreshItem.
 */
package com.garvevel.dvr;

import android.annotation.SuppressLint;
import android.app.Activity;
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

/**
 * The argument constructor lets a caller hand in the list directly; the no-argument constructor
 * leaves files null until it is set.
 */
@SuppressLint("ValidFragment")
public class LocalPhotoFragment extends Fragment {
    public SwipeMenuRecyclerView recyclerView;
    public LocalFileAdapter adapter;
    public RelativeLayout emptyLayout;

    public final int initialPos = 0;
    /**
     * Columns per row, used both for the layout manager and as the span of header rows.
     */
    public final int spanCount = 3;
    /**
     * The same list object is given to the adapter, so removing from it here changes the item
     * count the adapter reports.
     */
    public ArrayList<MediaFile> files = null;

    /**
     * item click listener;
     */
    public ItemClickListener itemClickListener  = new ItemClickListener() {
        @Override
        public void onItemClick(int pos) {

            // pos is the adapter position, which equals the index in files because the adapter is
            // built on this same list.
            MediaFile item = files.get(pos);

            // The host must be LocalActivity, whose editMode and updateSelectAllText are used
            // below.
            LocalActivity activityHost = (LocalActivity)getActivity();

            // Entries with no path, such as those blanked by onActivityResult, do nothing when
            // tapped.
            if(item.path != null) {

                if(activityHost.editMode) {

                    //Update current selected state;
                    item.selected = !item.selected;

                    refreshItem(pos);

                    // Lets the host update its select-all label now that the selection changed.
                    activityHost.updateSelectAllText();

                } else {
                    //Go to ImageDetailActivity;
                    Intent intent=new Intent(LocalPhotoFragment.this.getActivity(),ImageDetailActivity.class);

                    Bundle bundle=new Bundle();
                    bundle.putBoolean("isLocal",true);
                    // Only the position is passed; request code 0 brings the viewer's result back
                    // to onActivityResult.
                    bundle.putInt("curPos", pos);
                    intent.putExtras(bundle);

                    startActivityForResult(intent, 0);
                }
            }
        }
    };

    public LocalPhotoFragment() {
        super();
    }

    public LocalPhotoFragment(ArrayList<MediaFile> input) {
        super();
        files = input;
    }

    /**
     * Full redraw after the list changed wholesale, plus the empty-placeholder toggle; emptyLayout
     * is only set in onCreateView, so that must have run first.
     */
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

    /**
     * Call after the entry is already gone from files: the adapter then sees a count that matches
     * the removal, and the empty check uses the new size.
     */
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

        Logger2.log("LocalPhotoFragment onActivityResult");

        if (resultCode == Activity.RESULT_OK) {
            // The deleted photo is found by comparing each path with deleteItem.
            String delItem = data.getStringExtra("deleteItem");
            int delPos = data.getIntExtra("pos", -1);
            for(int i=0;i<files.size();i++) {
                String path = files.get(i).path;
                Logger2.debug("path : "+path+" , " + delItem);
                if(path != null && path.equals(delItem)) {
                    // Entries with flag 3 keep their slot: path, time and date are blanked and the
                    // cell redrawn, so the grid does not shift. Any other flag removes the entry
                    // and stops the loop.
                    if(files.get(i).flag != 3) {
                        files.remove(i);
                        removeItemView(i);
                        //Also drop the preceding header (flag 5) when no item is left under it;
                        if(i-1==files.size()-1 && files.get(i - 1).flag == 5) {
                            // Example: with a header at 4 and a photo at 5 as the last entry,
                            // deleting the photo leaves size 5, so i-1 = 4 = size-1 and the
                            // trailing header is removed too.
                            files.remove(i-1);
                            removeItemView(i-1);
                        }else if(files.get(i-1).flag == 5 && files.get(i).flag == 5) {
                            // Example: with headers at 2 and 4 and a photo at 3, deleting the
                            // photo moves the second header to index 3, so indexes 2 and 3 are
                            // both headers and index 2 goes.
                            files.remove(i-1);
                            removeItemView(i-1);
                        }
                        break;
                    }else {
                        // No break in this branch, so every flag-3 entry with the same path is
                        // blanked.
                        files.get(i).path = null;
                        files.get(i).time = null;
                        files.get(i).date = "";
                        refreshItem(i);
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local, container, false);

        recyclerView=(SwipeMenuRecyclerView)view.findViewById(R.id.recyclerView);
        // The RecyclerView's own size does not depend on its items, so adapter updates do not
        // force it to re-measure itself.
        recyclerView.setHasFixedSize(true);
        emptyLayout = view.findViewById(R.id.layout_none);
        TextView txtView=(TextView)view.findViewById(R.id.txt_none);
        txtView.setText(getString(R.string.none_photo));
        ImageView imgView=(ImageView)view.findViewById(R.id.img_none);
        imgView.setImageResource(R.mipmap.ic_no_image);

        // The span lookup reads files by position, so files must be non-null before the grid lays
        // out.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(),spanCount);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if(files.get(position).flag == 5) {
                    // A header spans all columns and so fills its own row.
                    return spanCount;
                }else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(mLayoutManager);

        // The adapter receives the fragment and the shared list, and taps reach itemClickListener
        // through it.
        adapter = new LocalFileAdapter(this,files);
        //set recyclerview adapter
        adapter.setClickListener(itemClickListener);
        recyclerView.setAdapter(adapter );
        return view;
    }
}
