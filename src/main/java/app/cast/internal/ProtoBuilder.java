/*
 * build freezes its instance and returns that same object. A later setter must call copyOnWrite
 * first, so it works on a fresh copy instead of the built message.
 */
package app.cast.internal;

// Base of the lite builders: changes a mutable instance of its message, copied first if already built.
public abstract class ProtoBuilder {
    protected ProtoMessage instance;

    protected ProtoBuilder(ProtoMessage defaultInstance) {
        // Request 4 of dynamicMethod gives a new mutable instance, not the default itself.
        this.instance = (ProtoMessage) defaultInstance.dynamicMethod(4, null, null);
    }

    protected final void copyOnWrite() {
        if (!this.instance.isMutable()) {
            this.instance = this.instance.mutableCopy();
        }
    }

    public ProtoMessage build() {
        this.instance.makeImmutable();
        return this.instance;
    }
}
