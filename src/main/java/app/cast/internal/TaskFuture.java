/*
 * run hands off to a CallableFuture built with this future and the callable. setResult and
 * setFailure complete the future through AbstractFuture, and return false when it is already done.
 */
package app.cast.internal;

import com.google.common.util.concurrent.AbstractFuture;

import java.util.concurrent.Callable;
import java.util.concurrent.RunnableFuture;

// A listenable future that runs its callable when run.
public class TaskFuture<V> extends AbstractFuture<V> implements RunnableFuture<V> {
    private final CallableFuture task;

    public TaskFuture(Callable<V> callable) {
        this.task = new CallableFuture(this, callable);
    }

    @Override
    public void run() {
        this.task.run();
    }

    public final boolean setResult(V value) {
        return set(value);
    }

    public final boolean setFailure(Throwable failure) {
        return setException(failure);
    }

    @Override
    protected String pendingToString() {
        // AbstractFuture's toString shows this while the future is pending.
        return "task=[" + this.task.describeTask() + "]";
    }
}
