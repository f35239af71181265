/*
 * Immutable set holding exactly one non-null element; membership, hashing, iteration and printing
 * all defer to that element.
 */
package app.cast.internal;

import com.google.common.collect.Iterators;

import java.util.Iterator;

public final class SingletonImmutableSet extends BaseImmutableSet {
    public final transient Object element;

    public SingletonImmutableSet(Object element) {
        // Dereferencing the element makes a null argument throw a NullPointerException here.
        element.getClass();
        this.element = element;
    }

    @Override
    public final boolean contains(Object obj) {
        return this.element.equals(obj);
    }

    @Override
    public final int copyIntoArray(Object[] target, int offset) {
        // Writes at the given offset and returns the next free slot, so offset 3 writes target[3]
        // and returns 4.
        target[offset] = this.element;
        return offset + 1;
    }

    @Override
    public final int hashCode() {
        // This equals the sum of element hashes for a one-element set.
        return this.element.hashCode();
    }

    @Override
    public final Iterator iterator() {
        return Iterators.singletonIterator(this.element);
    }

    @Override
    public final int size() {
        return 1;
    }

    @Override
    public final BaseImmutableList asList() {
        Object[] elements = {this.element};
        ArrayElementChecks.checkElementsNotNull(elements, 1);
        return BaseImmutableList.fromArray(elements, 1);
    }

    @Override
    public final String toString() {
        return "[" + this.element.toString() + "]";
    }
}
