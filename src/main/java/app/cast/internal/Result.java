/*
 * A message with no fields of its own. It registers a frozen default instance at class load and
 * answers the initialized flag, new instance, builder and default instance requests.
 */
package app.cast.internal;

public final class Result extends ProtoMessage implements ProtoMessageOrBuilder {
    private static final Result DEFAULT_INSTANCE = new Result();

    static {
        ProtoMessage.registerDefaultInstance(Result.class, DEFAULT_INSTANCE);
    }

    @Override
    public final Object dynamicMethod(int method, Object input, Object extra) {
        switch (method - 1) {
            case 0:
                // Always reports initialized, which holds trivially because Result declares no
                // fields.
                return (byte) 1;
            case 3:
                return new Result();
            case 4:
                return new ResultBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    public static Result getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
