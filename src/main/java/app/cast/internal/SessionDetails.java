/*
 * Message type with three integer fields and two repeated lists. It is registered under its class
 * with a shared default instance at load, and dynamicMethod answers the runtime's numbered
 * requests.
 */
package app.cast.internal;

public final class SessionDetails extends ProtoMessage implements ProtoMessageOrBuilder {
    private static final SessionDetails DEFAULT_INSTANCE = new SessionDetails();
    private int bitField0;
    private int flagsA;
    private int flagsB;
    private int flagsC;
    private ProtobufList listA = ProtoMessage.emptyProtobufList();
    private ProtobufList listB = ProtoMessage.emptyProtobufList();

    static {
        ProtoMessage.registerDefaultInstance(SessionDetails.class, DEFAULT_INSTANCE);
    }

    @Override
    public final Object dynamicMethod(int method, Object input, Object extra) {
        // The request number minus one selects the case: 1 gives the byte 1, 3 builds the message
        // info, 4 a new instance, 5 a builder and 6 the default; any other number returns null.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2:
                Schema listSchema = SchemaHolderV2.getSchema();
                Schema flagsSchema = FlagsSchemaHolder.getSchema();
                Schema extraFlagsSchema = ExtraFlagsSchemaHolder.getSchema();
                // The info array holds the three schema-holder results and the SessionEntry class
                // twice, each placed between empty-string entries.
                return ProtoMessage.newMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", listSchema, "", flagsSchema, "", SessionEntry.class, "", SessionEntry.class, "", extraFlagsSchema});
            case 3:
                return new SessionDetails();
            case 4:
                return new SessionDetailsBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    public static SessionDetails getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
