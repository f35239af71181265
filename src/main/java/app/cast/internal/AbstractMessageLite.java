/*
 * Base for messages, holding a zero-initialised memoized hash and an abstract size computation
 * against a schema.
 */
package app.cast.internal;

public abstract class AbstractMessageLite implements SerializableMessage {
    protected int memoizedHashCode = 0;

    public abstract int computeSize(MessageSchema schema);
}
