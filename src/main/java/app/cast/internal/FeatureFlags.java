/*
 * Message with seven value fields plus presence bits, reached here only through its registered
 * default instance. dynamicMethod answers the same numbered requests as the other messages. It
 * builds its field info with two FeatureMode verifiers and hands out ConfigBuilder as its builder.
 */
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
      DEFAULT_INSTANCE = new FeatureFlags();
      // The default is created and registered once, when the class is initialized.
      ProtoMessage.registerDefaultInstance(FeatureFlags.class, DEFAULT_INSTANCE);
   }

   public static FeatureFlags getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   @Override
   public final Object dynamicMethod(int which, Object arg1, Object arg2) {
      switch (which - 1) {
         case 0:
            return (byte) 1;
         case 1:
            return null;
         case 2:
            // Each verifier is fetched separately, and both go into the field-info array.
            Object firstVerifier = FeatureMode.verifier();
            Object secondVerifier = FeatureMode.verifier();
            return newMessageInfo(
                DEFAULT_INSTANCE,
                "",
                new Object[]{"", "", "", "", "", "", firstVerifier, "", secondVerifier, ""}
            );
         case 3:
            return new FeatureFlags();
         case 4:
            return new ConfigBuilder(null);
         case 5:
            return DEFAULT_INSTANCE;
         default:
            return null;
      }
   }

}
