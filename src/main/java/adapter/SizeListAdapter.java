/*
 * Backs a ListView of single-choice rows. getView binds each element's text and checks the row
 * whose index equals selectedPosition. A tap on a row moves selectedPosition, redraws the list and
 * then calls the listener. The public fields are the adapter's whole state, so the owner can read
 * or replace them directly.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import listener.ItemClickListener;

import java.util.ArrayList;

/**
 * A single-choice list of option labels: one row is marked as selected, and a tap marks the
 * tapped row and reports its position to the listener.
 */
public class SizeListAdapter extends BaseAdapter {

    public Context context;
    public ArrayList list;
    /**
     * Index of the checked row; a value outside 0..getCount()-1 leaves every row unchecked.
     */
    public int selectedPosition;
    public ItemClickListener listener;

    public SizeListAdapter(Context context, ArrayList list, int selectedPosition, ItemClickListener listener) {
        this.context = context;
        this.list = list;
        this.selectedPosition = selectedPosition;
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView asks for no rows and getItem is never
        // reached.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }
        // The cast holds because the root view of simple_list_item_single_choice is a
        // CheckedTextView; another layout would throw ClassCastException here.
        CheckedTextView textView = (CheckedTextView) convertView;
        textView.setText(String.valueOf(list.get(position)));
        textView.setChecked(position == selectedPosition);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set again on every bind because recycled rows change position.
                // The order matters: selectedPosition changes first, so notifyDataSetChanged
                // redraws the old row unchecked and the new one checked, and only then is the
                // non-null listener called.
                selectedPosition = position;
                notifyDataSetChanged();
                listener.onItemClick(position);
            }
        });
        return convertView;
    }
}
