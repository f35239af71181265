/*
 * A lite message with four repeated fields, an ItemInfo and a duration, changed through static
 * setters on a given instance. The repeated fields start as the shared frozen empty list, so the
 * first addAll always replaces it with a modifiable copy. bitField0 records which single fields
 * were set.
 */
package app.cast.internal;

public final class ItemList extends ProtoMessage implements ProtoMessageOrBuilder {
    private static final ItemList DEFAULT_INSTANCE = new ItemList();
    private int bitField0;
    private ProtobufList tracks = ProtoMessage.emptyProtobufList();
    private ProtobufList queue = ProtoMessage.emptyProtobufList();
    private ProtobufList segments = ProtoMessage.emptyProtobufList();
    private ProtobufList filters = ProtoMessage.emptyProtobufList();
    private ItemInfo info;
    private long durationMillis;

    static {
        // Registering freezes DEFAULT_INSTANCE, so builders and copies start from an immutable
        // instance.
        ProtoMessage.registerDefaultInstance(ItemList.class, DEFAULT_INSTANCE);
    }

    @Override
    public final Object dynamicMethod(int method, Object input, Object extra) {
        // Subtracting one maps requests 1, 4, 5 and 6 to cases 0, 3, 4 and 5: the initialized
        // flag, a new instance, a builder and the default instance. Every other request gets null.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 3:
                return new ItemList();
            case 4:
                return new ItemListBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    public static ItemList getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static ProtobufList addAll(ProtobufList list, Iterable values) {
        if (!list.isModifiable()) {
            int size = list.size();
            // A frozen list is never changed in place but copied with spare room: capacity 10 when
            // empty, otherwise double, so 4 elements give capacity 8.
            list = list.mutableCopyWithCapacity(size == 0 ? 10 : size + size);
        }
        for (Object value : values) {
            list.add(value);
        }
        return list;
    }

    public static void addAllTracks(ItemList itemList, Iterable values) {
        itemList.tracks = addAll(itemList.tracks, values);
    }

    public static void addAllQueue(ItemList itemList, Iterable values) {
        itemList.queue = addAll(itemList.queue, values);
    }

    public static void addAllSegments(ItemList itemList, Iterable values) {
        itemList.segments = addAll(itemList.segments, values);
    }

    public static void addAllFilters(ItemList itemList, Iterable values) {
        itemList.filters = addAll(itemList.filters, values);
    }

    public static void setInfo(ItemList itemList, ItemInfo info) {
        // getClass on a null info throws NullPointerException before the field or the bit changes.
        info.getClass();
        itemList.info = info;
        // Bit value 1 marks info as set; setDurationMillis uses bit value 2.
        itemList.bitField0 |= 1;
    }

    public static void setDurationMillis(ItemList itemList, long durationMillis) {
        itemList.bitField0 |= 2;
        itemList.durationMillis = durationMillis;
    }
}
