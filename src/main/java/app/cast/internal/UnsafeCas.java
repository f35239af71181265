/*
 * Compare-and-set on an object field. A failed swap is retried while the field still holds the
 * expected value, and the method returns false once the field differs.
 */
package app.cast.internal;

import sun.misc.Unsafe;

public abstract class UnsafeCas {
    public static boolean compareAndSetObject(Unsafe unsafe, Object target, long offset, Object expected, Object update) {
        while (!unsafe.compareAndSwapObject(target, offset, expected, update)) {
            if (unsafe.getObject(target, offset) != expected) {
                return false;
            }
        }
        return true;
    }
}
