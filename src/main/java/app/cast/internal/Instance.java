/*
 * An interface with no methods, implemented by ExtensionInstance and ServiceInstance.
 */
package app.cast.internal;

public interface Instance {
}
