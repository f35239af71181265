/*
 * Holds an ExtensionFactoryB as FACTORY; getInstance returns SharedInstance.INSTANCE.
 */
package app.cast.internal;

public abstract class ExtensionLocatorB {
   public static final InstanceFactory FACTORY = new ExtensionFactoryB();
   public static Instance getInstance() {
      return SharedInstance.INSTANCE;
   }
}
