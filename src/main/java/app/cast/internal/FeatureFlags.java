package app.cast.internal;

public final class FeatureFlags extends ProtoMessage implements ProtoMessageOrBuilder {
   private int bitField0_;
   private boolean autoJoin_;
   private boolean retryEnabled_;
   private int maxRetries_;
   private int timeoutSeconds_;
   private boolean discoverable_;
   private boolean muted_;
   private boolean verbose_;
   private static final FeatureFlags DEFAULT_INSTANCE;

   static {
      FeatureFlags defaultInstance = new FeatureFlags();
      DEFAULT_INSTANCE = defaultInstance;
      ProtoMessage.registerDefaultInstance(FeatureFlags.class, defaultInstance);
   }

   public static FeatureFlags getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   @Override
   public final Object dynamicMethod(int which, Object arg1, Object arg2) {
      switch (which - 1) {
         case 0:
            Object initialized = Byte.valueOf((byte) 1);
            return initialized;
         case 1:
            Object none = null;
            return none;
         case 2:
            Object firstVerifier = FeatureMode.verifier();
            Object secondVerifier = FeatureMode.verifier();
            Object messageInfo = newMessageInfo(
                DEFAULT_INSTANCE,
                "",
                new Object[]{"", "", "", "", "", "", firstVerifier, "", secondVerifier, ""}
            );
            return messageInfo;
         case 3:
            Object instance = new FeatureFlags();
            return instance;
         case 4:
            Object builder = new ConfigBuilder((BuilderMarker)null);
            return builder;
         case 5:
            Object defaultInstance = DEFAULT_INSTANCE;
            return defaultInstance;
         default:
            Object unsupported = null;
            return unsupported;
      }
   }

}
