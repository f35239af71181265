/*
 * Message type with a repeated item list, an integer list and two optional sub-messages,
 * registered under its class with a shared default at load. Static helpers change a given
 * instance: setSettings fills one sub-message and marks its presence bit, and addAllItems appends
 * option numbers to the integer list.
 */
package app.cast.internal;

public final class StreamSettings extends ProtoMessage implements ProtoMessageOrBuilder {
    private static final StreamSettings DEFAULT_INSTANCE = new StreamSettings();
    private static final ValueConverter messageInfoFactory = new StreamSettingsConverter();
    private int bitField0;
    private ProtobufList items = ProtoMessage.emptyProtobufList();
    private IntList intList = ProtoMessage.emptyIntList();
    private StreamMetadata metadata;
    private StreamConfig settings;

    static {
        ProtoMessage.registerDefaultInstance(StreamSettings.class, DEFAULT_INSTANCE);
    }

    @Override
    public final Object dynamicMethod(int method, Object input, Object extra) {
        // The request number minus one picks the case, and 5 gives a ProducerBuilder, the type
        // that newBuilder casts to.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2:
                Schema schema = StreamOption.getSchema();
                return ProtoMessage.newMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", StreamItem.class, "", schema});
            case 3:
                return new StreamSettings();
            case 4:
                return new ProducerBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    public static ProducerBuilder newBuilder() {
        return (ProducerBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static StreamSettings getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static void setSettings(StreamSettings streamSettings, StreamConfig config) {
        config.getClass();
        streamSettings.settings = config;
        // Bit 1 records that settings is set.
        streamSettings.bitField0 |= 1;
    }

    public static void addAllItems(StreamSettings streamSettings, Iterable iterable) {
        IntList list = streamSettings.intList;
        // An unmodifiable list is swapped for a mutable copy first, with capacity 10 when empty
        // and double the size otherwise, so 4 elements get room for 8.
        if (!list.isModifiable()) {
            int size = list.size();
            streamSettings.intList = list.mutableCopyWithCapacity(size == 0 ? 10 : size + size);
        }
        for (StreamOption option : (Iterable<StreamOption>) iterable) {
            // Each option's number is stored, not the option itself.
            streamSettings.intList.addInt(option.getNumber());
        }
    }
}
