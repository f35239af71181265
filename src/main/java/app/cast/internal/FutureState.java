/*
 * Holds three volatile fields. listenersOf and waitersOf read them directly, and the single static
 * AtomicHelper changes them; every FutureState shares that helper.
 */
package app.cast.internal;

// The state of a future that the atomic helper swaps: its value, its listeners and its waiting threads.
public class FutureState {
    /**
     * Built once at class load; AtomicHelper's constructor ignores the null marker.
     */
    private static final AtomicHelper ATOMIC_HELPER = new UnsafeAtomicHelper(null);
    public volatile Object value;
    public volatile ListenerNode listeners;
    public volatile WaitNode waiters;

    public static ListenerNode listenersOf(FutureState state) {
        return state.listeners;
    }

    public static WaitNode waitersOf(FutureState state) {
        return state.waiters;
    }

    public static AtomicHelper atomicHelper() {
        return ATOMIC_HELPER;
    }
}
