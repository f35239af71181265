/*
 * A memberless interface implemented by ExtensionFactory, ExtensionFactoryB and ServiceFactory.
 */
package app.cast.internal;

public interface InstanceFactory {
}
