/*
 * Final InstanceFactory implementation that declares no members of its own.
 */
package app.cast.internal;

public final class DefaultFactoryC implements InstanceFactory {
}
