/*
 * Reports whether a message class is supported and gives its MessageInfo.
 */
package app.cast.internal;

public interface MessageInfoFactory {

    MessageInfo messageInfoFor(Class<?> cls);

    boolean isSupported(Class<?> cls);
}
