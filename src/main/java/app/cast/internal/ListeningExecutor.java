package app.cast.internal;

import java.util.concurrent.ExecutorService;

// An executor service whose submitted tasks come back as listenable futures (TaskFuture).
public interface ListeningExecutor extends ExecutorService {
}
