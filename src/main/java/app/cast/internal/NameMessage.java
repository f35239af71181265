package app.cast.internal;

public final class NameMessage extends ProtoMessage implements ProtoMessageOrBuilder {
   private int bitField0_;
   private String name_ = "";
   private static final NameMessage DEFAULT_INSTANCE;

   static {
      NameMessage defaultInstance = new NameMessage();
      DEFAULT_INSTANCE = defaultInstance;
      ProtoMessage.registerDefaultInstance(NameMessage.class, defaultInstance);
   }

   public static NameMessage getDefaultInstance() {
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
            Object messageInfo = newMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", ""});
            return messageInfo;
         case 3:
            Object instance = new NameMessage();
            return instance;
         case 4:
            Object builder = new MediaBuilder(null);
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
