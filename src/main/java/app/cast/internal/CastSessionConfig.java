/*
 * Message holding a track index, width, height and an enabled flag, where each setter also records
 * in bitField0_ that its field was set. The setters are static and write straight into the given
 * instance. newBuilder returns a SessionBuilder made from the shared default instance, and
 * dynamicMethod answers numbered requests from the ProtoMessage base.
 */
package app.cast.internal;

public final class CastSessionConfig extends ProtoMessage implements ProtoMessageOrBuilder {
   /**
    * Presence bits are 1 track index, 2 width, 4 height and 8 enabled, so setting width and then
    * height gives 6.
    */
   private int bitField0_;
   private int height_;
   private boolean enabled_;
   private int trackIndex_;
   private int width_;
   private static final CastSessionConfig DEFAULT_INSTANCE;

   static {
      DEFAULT_INSTANCE = new CastSessionConfig();
      ProtoMessage.registerDefaultInstance(CastSessionConfig.class, DEFAULT_INSTANCE);
   }

   public static void setEnabled(CastSessionConfig config, boolean value) {
      config.bitField0_ |= 8;
      config.enabled_ = value;
   }

   public static void setTrackIndex(CastSessionConfig config, int value) {
      // Stores one less than it is given: setTrackIndex(c, 3) leaves trackIndex_ at 2.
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
      // which starts at 1: 1 returns byte 1, 2 returns null, 3 the field info, 4 a new empty
      // message, 5 a new builder and 6 the default; any other value returns null.
      switch (which - 1) {
         case 0:
            return (byte) 1;
         case 1:
            return null;
         case 2:
            Object verifier = TrackIndexType.verifier();
            return newMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", verifier, "", "", ""});
         case 3:
            return new CastSessionConfig();
         case 4:
            return new SessionBuilder(null);
         case 5:
            return DEFAULT_INSTANCE;
         default:
            return null;
      }
   }

}
