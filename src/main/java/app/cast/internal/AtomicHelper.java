/*
 * Declares the atomic operations on a FutureState's value, listeners and waiters and on a
 * WaitNode's next and thread links; each takes the object to change first. The constructor ignores
 * its HelperMarker, and FutureState keeps one UnsafeAtomicHelper for every state.
 */
package app.cast.internal;

// Atomic updates of a FutureState's fields and of a WaitNode's links.
public abstract class AtomicHelper {

    public AtomicHelper(HelperMarker marker) {
    }

    public abstract boolean casValue(FutureState owner, Object expect, Object update);

    public abstract boolean casWaiters(FutureState owner, WaitNode expect, WaitNode update);

    public abstract boolean casListeners(FutureState owner, ListenerNode expect, ListenerNode update);

    public abstract ListenerNode swapListeners(FutureState owner, ListenerNode update);

    public abstract WaitNode swapWaiters(FutureState owner, WaitNode update);

    public abstract void putNext(WaitNode node, WaitNode update);

    public abstract void putThread(WaitNode node, Thread thread);
}
