/*
 * Adds the four ScheduledExecutorService methods to ListeningDecorator by passing them to the same
 * delegate. Scheduled tasks come back as the delegate's own ScheduledFuture, not a TaskFuture,
 * while submitted tasks are still wrapped.
 */
package app.cast.internal;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

// A ListeningDecorator that also schedules, on the delegate.
public class ScheduledListeningDecorator extends ListeningDecorator implements ScheduledExecutorService {
    private final ScheduledExecutorService delegate;

    public ScheduledListeningDecorator(ScheduledExecutorService delegate) {
        super(delegate);
        // Kept again with the scheduled type because the superclass field is private and typed as
        // a plain ExecutorService.
        this.delegate = delegate;
    }

    @Override
    public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
        // Delay and unit go to the delegate unchanged; the delegate alone decides the timing.
        return this.delegate.schedule(command, delay, unit);
    }

    @Override
    public <V> ScheduledFuture<V> schedule(Callable<V> callable, long delay, TimeUnit unit) {
        return this.delegate.schedule(callable, delay, unit);
    }

    @Override
    public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
        return this.delegate.scheduleAtFixedRate(command, initialDelay, period, unit);
    }

    @Override
    public ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit) {
        return this.delegate.scheduleWithFixedDelay(command, initialDelay, delay, unit);
    }
}
