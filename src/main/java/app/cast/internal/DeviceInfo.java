/*
 * Message type with a count and a name. It is registered under its class with a shared default
 * instance at class load, and dynamicMethod answers the runtime's numbered requests.
 */
package app.cast.internal;

public final class DeviceInfo extends ProtoMessage implements ProtoMessageOrBuilder {
    private static final DeviceInfo DEFAULT_INSTANCE = new DeviceInfo();
    private int bitField0;
    private int count;
    private String name = "";

    static {
        ProtoMessage.registerDefaultInstance(DeviceInfo.class, DEFAULT_INSTANCE);
    }

    @Override
    public final Object dynamicMethod(int method, Object input, Object extra) {
        // The request number is shifted down by one: method 1 yields the byte 1, 4 a fresh
        // instance, 5 a new builder and 6 the default, while 2 and unknown numbers give null.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return ProtoMessage.newMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", ""});
            case 3:
                return new DeviceInfo();
            case 4:
                return new DeviceBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    public static DeviceInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
