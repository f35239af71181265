/*
 * Checks the listening executor decorator and the atomic helper behind FutureState. A submitted
 * callable's return value or thrown exception must reach the returned future. The helper must
 * compare-and-set the value field and swap or set the listener, waiter and next-link fields of the
 * given objects.
 */
package app.cast.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class FuturesTest {

    @Test
    public void decoratedExecutorCompletesTheFutureWithTheResultOrTheFailure() throws Exception {
        // A scheduled pool is used so the test can check that the decorator keeps the
        // ScheduledExecutorService type.
        ExecutorService pool = Executors.newSingleThreadScheduledExecutor();
        try {
            ListeningExecutor executor = ListeningExecutors.listeningDecorator(pool);
            assertTrue(executor instanceof ScheduledExecutorService);
            Future<String> done = executor.submit(() -> "done");
            assertEquals("done", done.get(5, TimeUnit.SECONDS));
            // The callable throws a checked IOException, and get must surface it as the cause of
            // an ExecutionException rather than directly.
            Future<String> failed = executor.submit(() -> {
                throw new IOException("no");
            });
            try {
                failed.get(5, TimeUnit.SECONDS);
                fail();
            } catch (ExecutionException e) {
                assertTrue(e.getCause() instanceof IOException);
            }
        } finally {
            // Shutting down in finally lets the single worker thread end even when an assertion
            // fails.
            pool.shutdown();
        }
    }

    @Test
    public void atomicHelperSwapsTheNamedFields() {
        FutureState state = new FutureState();
        AtomicHelper helper = FutureState.atomicHelper();
        // casValue succeeds only when the current value equals the expected one. The first call
        // moves null to v; the second still expects null, sees v and fails, leaving v.
        assertTrue(helper.casValue(state, null, "v"));
        assertFalse(helper.casValue(state, null, "w"));
        assertEquals("v", state.value);
        ListenerNode listener = new ListenerNode();
        // swapListeners and swapWaiters install the new head and return the previous one, which is
        // null on a fresh state.
        assertNull(helper.swapListeners(state, listener));
        assertSame(listener, state.listeners);
        WaitNode node = new WaitNode();
        // A new WaitNode records the thread that created it.
        assertSame(Thread.currentThread(), node.thread);
        assertNull(helper.swapWaiters(state, node));
        assertSame(node, state.waiters);
        // putNext writes the node's next link directly, here to the shared UNLINKED_NODE marker.
        helper.putNext(node, WaitNode.UNLINKED_NODE);
        assertSame(WaitNode.UNLINKED_NODE, node.next);
    }
}
