/*
 * Presents a prefix of an array as a read-only List. get checks its index against size,
 * copyIntoArray copies the same prefix out, and iteration goes back through get. add, set and
 * remove are not overridden, so AbstractList makes them throw UnsupportedOperationException.
 */
package app.cast.internal;

import com.google.common.base.Preconditions;
import com.google.common.collect.UnmodifiableListIterator;

import java.util.AbstractList;

// An unmodifiable list over the first size elements of an array.
public class BaseImmutableList extends AbstractList {
    /**
     * Kept as passed, not copied; slots from size onward are never read.
     */
    private final transient Object[] array;
    private final transient int size;

    public BaseImmutableList(Object[] array, int size) {
        this.array = array;
        this.size = size;
    }

    public static BaseImmutableList fromArray(Object[] array, int length) {
        return new BaseImmutableList(array, length);
    }

    @Override
    public Object get(int index) {
        // Checks against size, not array.length: with size 3 over a 10-slot array, get(5) throws
        // IndexOutOfBoundsException.
        Preconditions.checkElementIndex(index, this.size);
        return this.array[index];
    }

    @Override
    public int size() {
        return this.size;
    }

    public int copyIntoArray(Object[] dst, int offset) {
        System.arraycopy(this.array, 0, dst, offset, this.size);
        // Size 3 at offset 2 fills dst[2..4] and returns 5; a dst too small makes arraycopy throw.
        return offset + this.size;
    }

    @Override
    public UnmodifiableListIterator listIterator(int index) {
        return new AbstractIndexedIterator(this.size, index) {
            @Override
            public Object elementAt(int i) {
                return get(i);
            }
        };
    }
}
