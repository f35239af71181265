/*
 * Holds the wheel labels in an array and drops the Context argument. getItemsCount treats a null
 * array as empty, and getItemText indexes without a bounds check, so an index past the end throws.
 */
package adapter;

import android.content.Context;

/**
 * The entries of the time-search wheel (WheelView): one label per search period, in the order of
 * the wheel's index.
 */
public class TimeSearchAdapter {

    public String[] items;

    public TimeSearchAdapter(Context context, String[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    public CharSequence getItemText(int index) {
        return items[index];
    }
}
