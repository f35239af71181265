/*
 * Holds an ExtensionFactory as FACTORY; getInstance returns ExtensionInstance.INSTANCE.
 */
package app.cast.internal;

public abstract class ExtensionLocator {
   public static final InstanceFactory FACTORY = new ExtensionFactory();
   public static Instance getInstance() {
      return ExtensionInstance.INSTANCE;
   }
}
