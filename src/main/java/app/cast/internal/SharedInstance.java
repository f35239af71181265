/*
 * Instance implementation shared through one INSTANCE constant created at class load.
 */
package app.cast.internal;

public final class SharedInstance implements Instance {
   public static final Instance INSTANCE = new SharedInstance();
}
