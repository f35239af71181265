/*
 * Builder for DeviceInfo, seeded with its shared default instance; the marker is ignored.
 */
package app.cast.internal;

public final class DeviceBuilder extends ProtoBuilder implements ProtoMessageOrBuilder {
   public DeviceBuilder(BuilderMarker marker) {
      super(DeviceInfo.getDefaultInstance());
   }
}
