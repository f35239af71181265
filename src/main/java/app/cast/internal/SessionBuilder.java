package app.cast.internal;

public final class SessionBuilder extends LiteMessageBuilder implements ReadableMessage {
   public SessionBuilder(BuilderMarker marker) {
      super(SessionMessage.getDefaultInstance());
   }

}
