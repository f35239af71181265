package app.cast.internal;

/**
 * Builder for SessionDetails messages, starting from the shared default SessionDetails instance.
 */
public final class SessionDetailsBuilder extends ProtoBuilder implements ProtoMessageOrBuilder {
    public SessionDetailsBuilder(BuilderMarker marker) {
        super(SessionDetails.getDefaultInstance());
    }
}
