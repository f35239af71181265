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
        final MediaQueueListener listener = delegate;
        // With no delegate the method returns before the 2001 check, so no refetch is requested.
        if (listener == null) return;

        int code = err;
        // For 2001 the current local sequence number is logged and a refetch is requested before
        // the result is forwarded. The code reaches the delegate as 2001.
        if (err == 2001) {
            final long feedId = MediaQueueManager.getSequenceNumber(queue);
            final Object[] params = {feedId};
            queue.logger.warn("Possibility of local queue out of sync with receiver queue."
                    + " Refetching sequence number. Current Local Sequence Number = %d", params);

            MediaQueueManager.getController(queue).refetchSequenceNumber();
            code = 2001;
        }
        delegate.onRequestResult(id, nodeId, code, extra, mediaId, previousId);
    }
}
