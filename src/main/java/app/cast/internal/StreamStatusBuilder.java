package app.cast.internal;

/**
 * Builder for StreamStatus messages, starting from the shared default StreamStatus instance.
 */
public final class StreamStatusBuilder extends ProtoBuilder implements ProtoMessageOrBuilder {
    public StreamStatusBuilder(BuilderMarker marker) {
        super(StreamStatus.getDefaultInstance());
    }
}
