/*
 * Adapts an ExecutorService to ListeningExecutor without wrapping it twice.
 */
package app.cast.internal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

public abstract class ListeningExecutors {
   /**
    * Checks run in order. A service that is already listening is returned as it is. A scheduled
    * service goes to ScheduledListeningDecorator, so it keeps its scheduling. Anything else gets
    * ListeningDecorator.
    */
   public static ListeningExecutor listeningDecorator(final ExecutorService delegate) {
      if (delegate instanceof ListeningExecutor) {
        return (ListeningExecutor) delegate;
      } else if (delegate instanceof ScheduledExecutorService) {
        return new ScheduledListeningDecorator((ScheduledExecutorService) delegate);
      } else {
         return new ListeningDecorator(delegate);
      }
   }
}
