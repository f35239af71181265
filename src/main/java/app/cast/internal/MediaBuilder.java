package app.cast.internal;

public final class MediaBuilder extends LiteMessageBuilder implements ReadableMessage {
   public MediaBuilder(BuilderMarker marker) {
      super(MediaMessage.getDefaultInstance());
   }
}
