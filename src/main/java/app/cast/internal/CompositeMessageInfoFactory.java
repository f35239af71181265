/*
 * Asks a fixed array of factories in order and hands each message class to the first one that
 * reports support for it.
 */
package app.cast.internal;

public final class CompositeMessageInfoFactory implements MessageInfoFactory {
    public final MessageInfoFactory[] factories;

    public CompositeMessageInfoFactory(MessageInfoFactory... factories) {
        this.factories = factories;
    }

    @Override
    public final MessageInfo messageInfoFor(Class<?> cls) {
        // The first match wins, so the order of the constructor arguments decides which factory
        // answers when several support a class. An empty array leaves every class unsupported, and
        // the loop ends in the throw below.
        for (int i = 0; i < this.factories.length; i++) {
            MessageInfoFactory factory = this.factories[i];
            if (factory.isSupported(cls)) {
                return factory.messageInfoFor(cls);
            }
        }
        throw new UnsupportedOperationException("No factory is available for message type: ".concat(cls.getName()));
    }

    @Override
    public final boolean isSupported(Class<?> cls) {
        for (int i = 0; i < this.factories.length; i++) {
            if (this.factories[i].isSupported(cls)) {
                return true;
            }
        }
        return false;
    }
}
