/*
 * Read-only list iterator over positions 0 to size-1. It keeps a cursor that sits between
 * elements, and next and previous move that cursor and ask the subclass's elementAt for the
 * element they cross. Subclasses only supply elementAt.
 */
package app.cast.internal;

import com.google.common.base.Preconditions;
import com.google.common.collect.UnmodifiableListIterator;

import java.util.NoSuchElementException;

public abstract class AbstractIndexedIterator extends UnmodifiableListIterator {
    public final int size;
    public int index;

    /**
     * The index may equal size, which puts the cursor after the last element; any value outside
     * 0..size fails the check.
     */
    public AbstractIndexedIterator(int size, int index) {
        Preconditions.checkPositionIndex(index, size, "index");
        this.size = size;
        this.index = index;
    }

    @Override
    public final boolean hasNext() {
        return this.index < this.size;
    }

    @Override
    public final boolean hasPrevious() {
        return this.index > 0;
    }

    @Override
    public final Object next() {
        if (hasNext()) {
            int i = this.index;
            this.index = i + 1;
            // The old index is read before the increment, so with size 3 and index 0 the first
            // call returns elementAt(0) and leaves index at 1.
            return elementAt(i);
        }
        throw new NoSuchElementException();
    }

    @Override
    public final int nextIndex() {
        return this.index;
    }

    @Override
    public final Object previous() {
        if (hasPrevious()) {
            // The index is decremented first, so from index 3 previous returns elementAt(2) and
            // leaves the cursor at 2.
            int i = this.index - 1;
            this.index = i;
            return elementAt(i);
        }
        throw new NoSuchElementException();
    }

    @Override
    public final int previousIndex() {
        return this.index - 1;
    }

    public abstract Object elementAt(int i);
}
