/*
 * Keeps a per-class registry of frozen default instances, plus the shared frozen empty lists that
 * message fields start from. Freezing works by reflection and cannot be undone. mutableCopy clones
 * a frozen message into a mutable one that still shares its lists; those lists stay frozen until
 * ProtobufList's copy-on-change replaces them.
 */
package app.cast.internal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Base of the lite messages. Each message answers dynamicMethod(which, ...) for which = 1..7: get and
// set the memoized is-initialized flag, its message info, a new mutable instance, a new builder, its
// default instance, its parser.
public abstract class ProtoMessage implements Cloneable {
    /**
     * Concurrent, so classes registering from their static initializers on different threads are
     * fine; a second registration for a class replaces the first.
     */
    private static final Map<Class<?>, ProtoMessage> defaultInstances = new ConcurrentHashMap<>();
    /**
     * Built frozen and shared by every message field, so adding to it directly throws; callers
     * copy it first, as ItemList.addAll does.
     */
    private static final ProtobufList EMPTY_LIST = new ProtobufList(new ArrayList(), false);
    private static final IntList EMPTY_INT_LIST = new IntList(new ArrayList(), false);
    private boolean mutable = true;

    public static void registerDefaultInstance(Class<?> cls, ProtoMessage defaultInstance) {
        // Frozen first, so the instance is already immutable when the map makes it visible.
        defaultInstance.makeImmutable();
        defaultInstances.put(cls, defaultInstance);
    }

    public static Object newMessageInfo(ProtoMessage defaultInstance, String info, Object[] objects) {
        return new MessageInfo(defaultInstance, info, objects);
    }

    public static ProtobufList emptyProtobufList() {
        return EMPTY_LIST;
    }

    public static IntList emptyIntList() {
        return EMPTY_INT_LIST;
    }

    protected abstract Object dynamicMethod(int which, Object arg1, Object arg2);

    public final ProtoBuilder createBuilder() {
        // Request 5 returns the class's builder; a message answering null here makes this return
        // null.
        return (ProtoBuilder) dynamicMethod(5, null, null);
    }

    public final boolean isMutable() {
        return this.mutable;
    }

    // Freezes the message and its repeated fields.
    public final void makeImmutable() {
        this.mutable = false;
        for (Field field : getClass().getDeclaredFields()) {
            // Scans only the concrete class's own non-static fields, not superclass ones. Each
            // ProtobufList field must be non-null, as ItemList's are, starting at the shared empty
            // list.
            if (!Modifier.isStatic(field.getModifiers()) && ProtobufList.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                try {
                    ((ProtobufList) field.get(this)).makeImmutable();
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    // A mutable copy; its repeated fields are the frozen ones, copied again before a change.
    public final ProtoMessage mutableCopy() {
        try {
            ProtoMessage copy = (ProtoMessage) clone();
            // Object.clone copies fields shallowly, including the frozen flag, so the flag is
            // reset here; the source stays frozen.
            copy.mutable = true;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
