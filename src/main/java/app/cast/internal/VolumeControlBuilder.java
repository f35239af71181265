/*
 * Fluent builder for VolumeControl that routes each setter to the message's static setter and
 * returns itself for chaining.
 */
package app.cast.internal;

public final class VolumeControlBuilder extends ProtoBuilder implements ProtoMessageOrBuilder {
    public VolumeControlBuilder(BuilderMarker marker) {
        super(VolumeControl.getDefaultInstance());
    }

    public final VolumeControlBuilder setValue(int value) {
        // copyOnWrite runs before each change, so the builder's instance is read only after that
        // call returns.
        copyOnWrite();
        VolumeControl.setValue((VolumeControl) this.instance, value);
        return this;
    }

    public final VolumeControlBuilder setMode(int mode) {
        copyOnWrite();
        VolumeControl.setMode((VolumeControl) this.instance, mode);
        return this;
    }
}
