/*
 * A final InstanceFactory that declares no members and holds no state.
 */
package app.cast.internal;

public final class ServiceFactory implements InstanceFactory {
}
