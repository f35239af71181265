/*
 * Creates one shared Instance of itself into INSTANCE at class load.
 */
package app.cast.internal;

public final class ServiceInstance implements Instance {
    public static final Instance INSTANCE = new ServiceInstance();
}
