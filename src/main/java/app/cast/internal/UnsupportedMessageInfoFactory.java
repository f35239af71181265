/*
 * Factory that supports no class; because isSupported is always false, a composite never routes a
 * class to its throwing messageInfoFor.
 */
package app.cast.internal;

public final class UnsupportedMessageInfoFactory implements MessageInfoFactory {
    @Override
    public final MessageInfo messageInfoFor(Class<?> cls) {
        throw new IllegalStateException("This should never be called.");
    }

    @Override
    public final boolean isSupported(Class<?> cls) {
        return false;
    }
}
