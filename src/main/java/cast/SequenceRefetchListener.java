/*
 * Wraps a queue listener: updates are forwarded unchanged, while a result with error code 2001
 * first logs the local sequence number as a warning and asks the queue's controller to refetch it,
 * then reaches the delegate.
 */
package cast;

public final class SequenceRefetchListener implements MediaQueueListener {

    public final MediaQueueManager queue;
    public final MediaQueueListener delegate;

    public SequenceRefetchListener(MediaQueueManager queue, MediaQueueListener delegate) {
        this.queue = queue;
        this.delegate = delegate;
    }

    @Override
    public final void onRequestUpdate(String mediaId, long nodeId, long seqId, long feedId) {
        if (delegate != null) {
            delegate.onRequestUpdate(mediaId, nodeId, seqId, feedId);
        }
    }

    @Override
    public final void onRequestResult(String id, long nodeId, int err, Object extra, long mediaId, long previousId) {
        // With no delegate the result is ignored entirely, so no refetch happens either.
        if (delegate == null) return;

        if (err == 2001) {
            final long sequenceNumber = MediaQueueManager.getSequenceNumber(queue);
            queue.logger.warn("Possibility of local queue out of sync with receiver queue."
                    + " Refetching sequence number. Current Local Sequence Number = %d", sequenceNumber);

            MediaQueueManager.getController(queue).refetchSequenceNumber();
        }
        delegate.onRequestResult(id, nodeId, err, extra, mediaId, previousId);
    }
}
