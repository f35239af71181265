/*
 * The position is the tapped row's index in its adapter.
 */
package listener;

/**
 * A tap on a list row, by position.
 */
public interface ItemClickListener {

    void onItemClick(int position);
}
