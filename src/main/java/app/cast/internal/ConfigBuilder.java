package app.cast.internal;

public final class ConfigBuilder extends LiteMessageBuilder implements ReadableMessage {
   public ConfigBuilder(BuilderMarker marker) {
      super(FeatureFlags.getDefaultInstance());
   }

}
