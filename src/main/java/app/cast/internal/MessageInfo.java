/*
 * Made by ProtoMessage.newMessageInfo. The three fields are final and set once, and the objects
 * array is stored as passed, not copied.
 */
package app.cast.internal;

// A message's schema as its class gives it: the default instance, the info string and the field objects.
public final class MessageInfo {
    public final ProtoMessage defaultInstance;
    public final String info;
    public final Object[] objects;

    public MessageInfo(ProtoMessage defaultInstance, String info, Object[] objects) {
        this.defaultInstance = defaultInstance;
        this.info = info;
        this.objects = objects;
    }
}
