/*
 * run is final, so every subclass gets the same order: the finished check, then runTask, then
 * exactly one report. A task already finished skips runTask entirely.
 */
package app.cast.internal;

// A task run once: unless its future is already finished, runs runTask and reports the result or the failure.
public abstract class BackgroundTask implements Runnable {

    @Override
    public final void run() {
        if (isFinished()) {
            return;
        }
        Object result;
        try {
            result = runTask();
        } catch (Throwable th) {
            onFailure(th);
            return;
        }
        // onSuccess sits outside the try, so an exception it throws leaves run instead of reaching
        // onFailure.
        onSuccess(result);
    }

    public abstract String describeTask();

    public abstract void onFailure(Throwable th);

    public abstract void onSuccess(Object v);

    public abstract Object runTask() throws Exception;

    public abstract boolean isFinished();
}
