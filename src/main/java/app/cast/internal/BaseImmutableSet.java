/*
 * toArray sizes a fresh array by size() and fills it through copyIntoArray, so each subclass must
 * write exactly size() elements starting at the offset.
 */
package app.cast.internal;

import java.util.AbstractSet;

// An unmodifiable set; subclasses copy their elements out and show them as a list.
public abstract class BaseImmutableSet extends AbstractSet {

    // Copies the elements into dst from offset on; returns the index after the last one.
    public abstract int copyIntoArray(Object[] dst, int offset);

    public abstract BaseImmutableList asList();

    @Override
    public Object[] toArray() {
        Object[] result = new Object[size()];
        copyIntoArray(result, 0);
        return result;
    }
}
