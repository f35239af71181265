/*
 * Wraps an ArrayList with a one-way modifiable flag. Reads always pass through, while add, set and
 * remove throw UnsupportedOperationException once the list is frozen. To change a frozen list,
 * take mutableCopyWithCapacity and replace the field with it.
 */
package app.cast.internal;

import java.util.AbstractList;
import java.util.ArrayList;

// A message's repeated field: changeable until its message is frozen, then copied before a change.
public class ProtobufList extends AbstractList {
    private final ArrayList elements;
    private boolean modifiable;

    public ProtobufList(ArrayList elements, boolean modifiable) {
        this.elements = elements;
        this.modifiable = modifiable;
    }

    public final boolean isModifiable() {
        return this.modifiable;
    }

    public final void makeImmutable() {
        this.modifiable = false;
    }

    public ProtobufList mutableCopyWithCapacity(int capacity) {
        return new ProtobufList(copy(capacity), true);
    }

    protected final ArrayList copy(int capacity) {
        // Capacity is at least the current size, so asking for 2 with 5 elements gives 5. The
        // elements are copied, leaving the frozen original untouched.
        ArrayList copy = new ArrayList(Math.max(capacity, this.elements.size()));
        copy.addAll(this.elements);
        return copy;
    }

    private void ensureIsMutable() {
        if (!this.modifiable) {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public final Object get(int index) {
        return this.elements.get(index);
    }

    @Override
    public final int size() {
        return this.elements.size();
    }

    @Override
    public final void add(int index, Object element) {
        ensureIsMutable();
        this.elements.add(index, element);
        // add and remove bump modCount as structural changes, which makes AbstractList's iterators
        // fail fast. set does not, since the size stays the same.
        this.modCount++;
    }

    @Override
    public final Object set(int index, Object element) {
        ensureIsMutable();
        return this.elements.set(index, element);
    }

    @Override
    public final Object remove(int index) {
        ensureIsMutable();
        this.modCount++;
        return this.elements.remove(index);
    }
}
