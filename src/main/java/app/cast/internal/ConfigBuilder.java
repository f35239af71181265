/*
 * Builder for FeatureFlags, seeded with its shared default instance; the marker is ignored.
 */
package app.cast.internal;

public final class ConfigBuilder extends ProtoBuilder implements ProtoMessageOrBuilder {
   public ConfigBuilder(BuilderMarker marker) {
      super(FeatureFlags.getDefaultInstance());
   }

}
