/*
 * Overrides the copy so that a frozen IntList copies into another IntList. addInt boxes the value
 * and, like any add, throws once the list is frozen.
 */
package app.cast.internal;

import java.util.ArrayList;

// A repeated int field (an enum's numbers).
public final class IntList extends ProtobufList {

    public IntList(ArrayList elements, boolean modifiable) {
        super(elements, modifiable);
    }

    @Override
    public IntList mutableCopyWithCapacity(int capacity) {
        return new IntList(copy(capacity), true);
    }

    public void addInt(int value) {
        add(value);
    }
}
