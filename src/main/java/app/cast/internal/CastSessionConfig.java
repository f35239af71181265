package app.cast.internal;

public final class CastSessionConfig extends ProtoMessage implements ProtoMessageOrBuilder {
   private int bitField0_;
   private int height_;
   private boolean enabled_;
   private int trackIndex_;
   private int width_;
   private static final CastSessionConfig DEFAULT_INSTANCE;

   static {
      CastSessionConfig defaultInstance = new CastSessionConfig();
      DEFAULT_INSTANCE = defaultInstance;
      ProtoMessage.registerDefaultInstance(CastSessionConfig.class, defaultInstance);
   }

   public static void setEnabled(CastSessionConfig config, boolean value) {
      config.bitField0_ |= 8;
      config.enabled_ = value;
   }

   public static void setTrackIndex(CastSessionConfig config, int value) {
      config.trackIndex_ = value - 1;
      config.bitField0_ |= 1;
   }

   public static SessionBuilder newBuilder() {
      return (SessionBuilder)DEFAULT_INSTANCE.createBuilder();
   }

   public static CastSessionConfig getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static void setWidth(CastSessionConfig config, int value) {
      config.bitField0_ |= 2;
      config.width_ = value;
   }

   public static void setHeight(CastSessionConfig config, int value) {
      config.bitField0_ |= 4;
      config.height_ = value;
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
            Object verifier = TrackIndexType.verifier();
            Object messageInfo = newMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", verifier, "", "", ""});
            return messageInfo;
         case 3:
            Object instance = new CastSessionConfig();
            return instance;
         case 4:
            Object builder = new SessionBuilder(null);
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
