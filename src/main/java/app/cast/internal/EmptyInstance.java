/*
 * Instance implementation shared through one INSTANCE constant created at class load.
 */
package app.cast.internal;

public final class EmptyInstance implements Instance {
   public static final Instance INSTANCE = new EmptyInstance();
}
