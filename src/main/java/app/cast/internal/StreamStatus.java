/*
 * Message type with one flags field, registered with a shared default instance at load.
 * dynamicMethod maps request numbers to the byte 1, message info, a new instance, a
 * StreamStatusBuilder or the default.
 */
package app.cast.internal;

public final class StreamStatus extends ProtoMessage implements ProtoMessageOrBuilder {
    private static final StreamStatus DEFAULT_INSTANCE = new StreamStatus();
    private int bitField0;
    private int flags;

    static {
        ProtoMessage.registerDefaultInstance(StreamStatus.class, DEFAULT_INSTANCE);
    }

    @Override
    public final Object dynamicMethod(int method, Object input, Object extra) {
        // For example, method 4 reaches case 3 and returns a fresh StreamStatus, while method 2
        // falls to default and returns null.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return ProtoMessage.newMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", StatusFlagsSchemaHolder.getSchema()});
            case 3:
                return new StreamStatus();
            case 4:
                return new StreamStatusBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    public static StreamStatus getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
