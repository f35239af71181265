/*
 * Both calls take the same row position, so the listener tells the two taps apart by method.
 */
package listener;

/**
 * Taps on a camera video row and on its lock icon, by position.
 */
public interface RemoteItemListener {

    void onItemClick(int position);

    void onLockClick(int position);
}
