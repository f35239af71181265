/*
 * Wraps a queue listener, clearing the queue's pending request on every result before forwarding
 * it; updates are forwarded unchanged.
 */
package cast;

public final class SyncTrackingListener implements MediaQueueListener {

    public final MediaQueueManager queue;
    public final MediaQueueListener delegate;

    public SyncTrackingListener(MediaQueueManager queue, MediaQueueListener delegate) {
        this.queue = queue;
        this.delegate = delegate;
    }


    @Override
    public final void onRequestResult(String id, long nodeId, int err, Object extra, long mediaId, long previousId) {
        // The pending request is cleared even when there is no delegate and whatever the error
        // code, so each result ends the pending state.
        MediaQueueManager.setPendingRequest(queue, null);

        if (delegate != null) {
            delegate.onRequestResult(id, nodeId, err, extra, mediaId, previousId);
        }
    }


    @Override
    public final void onRequestUpdate(String mediaId, long nodeId, long seqId, long feedId) {
        if (delegate != null) {
            delegate.onRequestUpdate(mediaId, nodeId, seqId, feedId);
        }
    }
}
