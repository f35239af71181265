/*
 * Message with a single string name field and presence bits, reached through its registered
 * default instance. dynamicMethod answers the numbered requests and hands out MediaBuilder as its
 * builder.
 */
package app.cast.internal;

public final class NameMessage extends ProtoMessage implements ProtoMessageOrBuilder {
   private int bitField0_;
   private String name_ = "";
   private static final NameMessage DEFAULT_INSTANCE;

   static {
      DEFAULT_INSTANCE = new NameMessage();
      ProtoMessage.registerDefaultInstance(NameMessage.class, DEFAULT_INSTANCE);
   }

   public static NameMessage getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   @Override
   public final Object dynamicMethod(int which, Object arg1, Object arg2) {
      // For which 3 it builds field info with no verifier, unlike the other messages here.
      switch (which - 1) {
         case 0:
            return (byte) 1;
         case 1:
            return null;
         case 2:
            return newMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", ""});
         case 3:
            return new NameMessage();
         case 4:
            return new MediaBuilder(null);
         case 5:
            return DEFAULT_INSTANCE;
         default:
            return null;
      }
   }

}
