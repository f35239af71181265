package cast;

public abstract class MediaControlChannel {

    public final CastLogger logger;

    public ChannelSink sink;

    public MediaControlChannel(String namespace, String prefix, String name) {
        CastUtils.checkNamespace(namespace);
        this.namespace = namespace;
        logger = new CastLogger("MediaControlChannel");
    }

    public abstract void onSinkDisconnected();

    /**
     * Without a sink this logs an error and returns 0, so callers get 0 instead of a generated id.
     */
    public final long nextRequestId() {
        // if there is a channelSink, we delegate this operation to it
        if (sink != null) {
            return sink.generateRequestId();
        }

        logger.error("Attempt to generate requestId without a sink");

        return 0L;
    }

    public final String getNamespace() {
        return namespace;
    }

    public final String namespace;

    public final void sendTextMessage(String message, long requestId, String sessionId) {
        // if there is a channelSink, we delegate this operation to it
        if (sink != null) {
            sink.sendMessage(namespace, message, requestId, sessionId);
            return;
        }

        // Without a sink the message is dropped after logging.
        logger.error("Attempt to send text message without a sink");
    }

    // sets a sink for this channel
    public final void setSink(ChannelSink sink) {
        this.sink = sink;
        // Only clearing the sink triggers onSinkDisconnected; setting a non-null sink does not.
        if (sink == null) onSinkDisconnected();
    }

}
