/*
 * Atomic operations for the future machinery, built on sun.misc.Unsafe. They are compare-and-set
 * on a FutureState's value, waiters and listeners fields, atomic swaps of the waiters and
 * listeners heads, and plain stores into a WaitNode's thread and next. The static block obtains
 * Unsafe and computes all five field offsets once. Every instance method depends on those offsets,
 * so a failure in the static block makes the class unusable.
 */
package app.cast.internal;

import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import sun.misc.Unsafe;

public final class UnsafeAtomicHelper extends AtomicHelper {
   public static final Unsafe UNSAFE;
   public static final long STATE_OFFSET;
   public static final long WAITERS_OFFSET;
   public static final long NEXT_OFFSET;
   public static final long THREAD_OFFSET;
   public static final long HEAD_OFFSET;

   static {
      // If neither lookup yields an instance, the static block throws, so UNSAFE is never left
      // null.
      Unsafe unsafe = null;
      try {
         unsafe = Unsafe.getUnsafe();
      }
      catch (SecurityException e) {
         // Direct access was refused, so look the instance up among Unsafe's own static fields.
         PrivilegedExceptionAction<Object> action = new PrivilegedExceptionAction<Object>() {
            @Override
            public Object run() throws IllegalAccessException {
               // Takes the first declared field of Unsafe that holds an Unsafe instance;
               // f.get(null) reads a static field.
               for (final Field f : Unsafe.class.getDeclaredFields()) {
                  f.setAccessible(true);
                  Object x = f.get(null);
                  if (Unsafe.class.isInstance(x)) {
                     return Unsafe.class.cast(x);
                  }
               }
               throw new NoSuchFieldError("the Unsafe");
            }
         };
         try {
            unsafe = (Unsafe) AccessController.doPrivileged(action);
         } catch (final PrivilegedActionException e2) {
             // Only checked exceptions from run arrive wrapped here, and their cause, such as
             // IllegalAccessException, is what gets reported.
             throw new RuntimeException("Could not initialize intrinsics", e2.getCause());
         }
      }
      try {
         // HEAD_OFFSET points at the listeners field and STATE_OFFSET at value, so the constant
         // names differ from the fields they address.
         WAITERS_OFFSET = unsafe.objectFieldOffset(FutureState.class.getDeclaredField("waiters"));
         HEAD_OFFSET = unsafe.objectFieldOffset(FutureState.class.getDeclaredField("listeners"));
         STATE_OFFSET = unsafe.objectFieldOffset(FutureState.class.getDeclaredField("value"));
         THREAD_OFFSET = unsafe.objectFieldOffset(WaitNode.class.getDeclaredField("thread"));
         NEXT_OFFSET = unsafe.objectFieldOffset(WaitNode.class.getDeclaredField("next"));
      } catch (final NoSuchFieldException exception) {
         throw new RuntimeException(exception);
      }
      UNSAFE = unsafe;
   }

   public UnsafeAtomicHelper(HelperMarker marker) {
      // The marker is ignored and null is passed up.
      super(null);
   }

   @Override
   public final boolean casValue(final FutureState owner, final Object expect, final Object update) {
      return UnsafeCas.compareAndSetObject(UNSAFE, owner, STATE_OFFSET, expect, update);
   }

   @Override
   public final boolean casWaiters(final FutureState owner, final WaitNode expect, final WaitNode update) {
      return UnsafeCas.compareAndSetObject(UNSAFE, owner, WAITERS_OFFSET, expect, update);
   }

   @Override
   public final boolean casListeners(final FutureState owner, final ListenerNode expect, final ListenerNode update) {
      return UnsafeCas.compareAndSetObject(UNSAFE, owner, HEAD_OFFSET, expect, update);
   }

   @Override
   public final ListenerNode swapListeners(final FutureState owner, final ListenerNode update) {
      // Retries until the head already equals update or the CAS succeeds, then returns the head it
      // replaced. If the head is A and update is null, A is returned and the head becomes null.
      ListenerNode current;
      do {
         current = FutureState.listenersOf(owner);
      } while (current != update && !this.casListeners(owner, current, update));
      return current;
   }

   @Override
   public final WaitNode swapWaiters(final FutureState owner, final WaitNode update) {
      // Same loop for the waiters stack; when current already equals update, nothing is written.
      WaitNode current;
      do {
         current = FutureState.waitersOf(owner);
      } while (current != update && !this.casWaiters(owner, current, update));
      return current;
   }

   @Override
   public final void putNext(final WaitNode node, final WaitNode update) {
      // Ordinary store through the offset, without the ordering guarantees of a volatile write.
      UNSAFE.putObject(node, NEXT_OFFSET, update);
   }

   @Override
   public final void putThread(final WaitNode node, final Thread thread) {
      UNSAFE.putObject(node, THREAD_OFFSET, thread);
   }
}
