/*
 * Node of a waiting-thread stack. The no-arg constructor records the current thread, while the
 * boolean one leaves it null.
 */
package app.cast.internal;

public final class WaitNode {
   public static final WaitNode UNLINKED_NODE = new WaitNode(false);
   public volatile Thread thread;
   public volatile WaitNode next;

   public WaitNode(boolean placeholder) {}

   public WaitNode() {
      FutureState.atomicHelper().putThread(this, Thread.currentThread());
   }
}
