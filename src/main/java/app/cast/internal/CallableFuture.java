/*
 * Background task that runs a Callable and reports its value or failure to the owning TaskFuture.
 * The task counts as finished once that future is done. The callable must be non-null when the
 * task is built, while owner is not checked.
 */
package app.cast.internal;

import java.util.Objects;
import java.util.concurrent.Callable;

public final class CallableFuture extends BackgroundTask {
   public final TaskFuture owner;
   public final Callable callable;

   public CallableFuture(TaskFuture owner, Callable callable) {
      this.owner = owner;
      this.callable = Objects.requireNonNull(callable);
   }
   @Override
   public final String describeTask() {
      return this.callable.toString();
   }
   @Override
   public final void onFailure(Throwable th) {
      this.owner.setFailure(th);
   }
   @Override
   public final void onSuccess(Object v) {
      this.owner.setResult(v);
   }
   @Override
   public final Object runTask() throws Exception {
      return this.callable.call();
   }
   @Override
   public final boolean isFinished() {
      return this.owner.isDone();
   }
}
