/*
 * Pairs an update callback with a result callback; the result carries an int error code and an
 * untyped extra value.
 */
package cast;

/** Hears the progress and the result of a media queue request. */
public interface MediaQueueListener {
    void onRequestUpdate(String mediaId, long nodeId, long seqId, long feedId);

    void onRequestResult(String id, long nodeId, int err, Object extra, long mediaId, long previousId);
}
