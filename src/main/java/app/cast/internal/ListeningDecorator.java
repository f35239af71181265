/*
 * AbstractExecutorService builds submit and invokeAll from newTaskFor and execute. Overriding
 * newTaskFor therefore makes every submitted task a TaskFuture. execute and the shutdown and
 * termination calls pass straight through, so shutting down the decorator shuts down the delegate
 * itself.
 */
package app.cast.internal;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;

// Runs its tasks on the delegate, each wrapped in a TaskFuture.
public class ListeningDecorator extends AbstractExecutorService implements ListeningExecutor {
    private final ExecutorService delegate;

    public ListeningDecorator(ExecutorService delegate) {
        this.delegate = delegate;
    }

    @Override
    protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
        return new TaskFuture<T>(callable);
    }

    @Override
    protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
        // A Runnable with a result becomes a Callable that returns that value, so both forms share
        // one TaskFuture path.
        return new TaskFuture<T>(Executors.callable(runnable, value));
    }

    @Override
    public void execute(Runnable command) {
        // A plain execute reaches the delegate unwrapped; only submitted tasks get a TaskFuture.
        this.delegate.execute(command);
    }

    @Override
    public void shutdown() {
        this.delegate.shutdown();
    }

    @Override
    public List<Runnable> shutdownNow() {
        return this.delegate.shutdownNow();
    }

    @Override
    public boolean isShutdown() {
        return this.delegate.isShutdown();
    }

    @Override
    public boolean isTerminated() {
        return this.delegate.isTerminated();
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        return this.delegate.awaitTermination(timeout, unit);
    }
}
