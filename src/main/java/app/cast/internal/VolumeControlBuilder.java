package app.cast.internal;

public final class VolumeControlBuilder extends ProtoBuilder implements ProtoMessageOrBuilder {
    public VolumeControlBuilder(BuilderMarker marker) {
        super(VolumeControl.getDefaultInstance());
    }

    public final VolumeControlBuilder setValue(int i) {
        copyOnWrite();
        VolumeControl.setValue((VolumeControl) this.instance, i);
        return this;
    }

    public final VolumeControlBuilder setMode(int i) {
        copyOnWrite();
        VolumeControl.setMode((VolumeControl) this.instance, i);
        return this;
    }
}
