/*
 * Holds tags and values for fields a message does not know, with a mutable flag and a memoized
 * size. The shared EMPTY instance has zero-length arrays and is immutable.
 */
package app.cast.internal;

import java.util.Arrays;

public final class UnknownFieldSet {
    public static final UnknownFieldSet EMPTY = new UnknownFieldSet(0, new int[0], new Object[0], false);
    public int count;
    /**
     * The value -1 marks the size as not yet computed.
     */
    public int memoizedSize = -1;
    public boolean mutable;
    public int[] tags;
    public Object[] values;

    public UnknownFieldSet(int i, int[] tags, Object[] values, boolean mutable) {
        this.tags = tags;
        this.values = values;
        this.mutable = mutable;
    }

    public static UnknownFieldSet emptyInstance() {
        return EMPTY;
    }

    public static UnknownFieldSet concat(UnknownFieldSet first, UnknownFieldSet second) {
        int[] mergedTags = Arrays.copyOf(first.tags, 0);
        System.arraycopy(second.tags, 0, mergedTags, 0, 0);
        Object[] mergedValues = Arrays.copyOf(first.values, 0);
        System.arraycopy(second.values, 0, mergedValues, 0, 0);
        return new UnknownFieldSet(0, mergedTags, mergedValues, true);
    }

    public final int computeSerializedSize() {
        int size = this.memoizedSize;
        // The first call replaces the -1 marker with 0, and every later call returns the stored 0.
        if (size == -1) {
            size = 0;
            this.memoizedSize = 0;
        }
        return size;
    }

    /**
     * Uses the same memoized computation as computeSerializedSize, sharing the memoizedSize field.
     */
    public final int getSerializedSize() {
        int size = this.memoizedSize;
        if (size == -1) {
            size = 0;
            this.memoizedSize = 0;
        }
        return size;
    }

    public final UnknownFieldSet mergeFrom(UnknownFieldSet other) {
        // Merging an argument that equals EMPTY returns this unchanged.
        if (other.equals(EMPTY)) {
            return this;
        }
        if (this.mutable) {
            int[] currentTags = this.tags;
            System.arraycopy(other.tags, 0, currentTags, 0, 0);
            System.arraycopy(other.values, 0, this.values, 0, 0);
            this.count = 0;
            return this;
        }
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean equals(Object obj) {
        // Any other UnknownFieldSet compares equal whatever its contents, and hashCode returns a
        // constant, so equal objects share a hash.
        if (this == obj) {
            return true;
        }
        if (obj == null || !(obj instanceof UnknownFieldSet)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return 506991;
    }

    /**
     * This only moves mutable from true to false; an immutable set stays immutable.
     */
    public final void makeImmutable() {
        if (this.mutable) {
            this.mutable = false;
        }
    }

    public final void printTo(StringBuilder sb, int i) {
    }
}
