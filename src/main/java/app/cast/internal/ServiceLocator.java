/*
 * Holds a ServiceFactory as FACTORY; getInstance returns ServiceInstance.INSTANCE.
 */
package app.cast.internal;

public abstract class ServiceLocator {
   public static final InstanceFactory FACTORY = new ServiceFactory();
   public static Instance getInstance() {
      return ServiceInstance.INSTANCE;
   }
}
