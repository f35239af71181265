/*
 * Builder for StreamSettings messages, starting from the shared default StreamSettings instance.
 */
package app.cast.internal;

public final class ProducerBuilder extends ProtoBuilder implements ProtoMessageOrBuilder {
    public ProducerBuilder(BuilderMarker marker) {
        super(StreamSettings.getDefaultInstance());
    }
}
