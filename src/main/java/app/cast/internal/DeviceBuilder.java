package app.cast.internal;

public final class DeviceBuilder extends LiteMessageBuilder implements ReadableMessage {
   public DeviceBuilder(BuilderMarker marker) {
      super(DeviceMessage.getDefaultInstance());
   }
}
