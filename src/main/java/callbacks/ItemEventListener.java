package callbacks;

/**
 * The row-event listener type SimpleAdapter's view holder accepts; it calls nothing on it.
 */
public interface ItemEventListener {
}
