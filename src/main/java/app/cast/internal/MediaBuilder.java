package app.cast.internal;

public final class MediaBuilder extends ProtoBuilder implements ProtoMessageOrBuilder {
   public MediaBuilder(BuilderMarker marker) {
      super(NameMessage.getDefaultInstance());
   }
}
