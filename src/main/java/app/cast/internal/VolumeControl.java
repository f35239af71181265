/*
 * Message with a mode and a value, each with a presence bit in bitField0. Static setters change a
 * given instance and record which fields are set.
 */
package app.cast.internal;

public final class VolumeControl extends ProtoMessage implements ProtoMessageOrBuilder {
    private static final VolumeControl DEFAULT_INSTANCE = new VolumeControl();
    private int bitField0;
    private int mode;
    private int value;

    static {
        ProtoMessage.registerDefaultInstance(VolumeControl.class, DEFAULT_INSTANCE);
    }

    @Override
    public final Object dynamicMethod(int method, Object input, Object extra) {
        // The request number minus one selects the case: 1 gives the byte 1, 5 a
        // VolumeControlBuilder and 6 the default, while unlisted numbers return null.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return ProtoMessage.newMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", VolumeModeSchemaHolder.getSchema(), ""});
            case 3:
                return new VolumeControl();
            case 4:
                return new VolumeControlBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    public static VolumeControlBuilder newBuilder() {
        return (VolumeControlBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static VolumeControl getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static void setValue(VolumeControl volumeControl, int value) {
        // Bit 2 marks value as set, independent of the mode's bit 1.
        volumeControl.bitField0 |= 2;
        volumeControl.value = value;
    }

    public static void setMode(VolumeControl volumeControl, int mode) {
        // The stored mode is one less than the argument, so setMode(3) keeps 2; bit 1 then marks
        // mode as set.
        volumeControl.mode = mode - 1;
        volumeControl.bitField0 |= 1;
    }
}
