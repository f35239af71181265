/*
 * Stores the number given at construction and returns it unchanged; getSchema ignores it and
 * returns EmptySchema.INSTANCE.
 */
package app.cast.internal;

// A stream option, an enum value kept by its number.
public final class StreamOption {
    private final int number;

    public StreamOption(int number) {
        this.number = number;
    }

    public static Schema getSchema() {
        return EmptySchema.INSTANCE;
    }

    public int getNumber() {
        return this.number;
    }
}
