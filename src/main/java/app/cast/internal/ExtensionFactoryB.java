/*
 * Another final InstanceFactory with an empty body and no state.
 */
package app.cast.internal;

public final class ExtensionFactoryB implements InstanceFactory {
}
