/*
 * Checks three parts of the cast session plumbing. A media channel forwards a text message to its
 * sink with the namespace, request id and session id. NamespaceMessageTask delivers a message only
 * to the callback registered for its namespace. The queue's listener wrappers pass every result
 * on, refetch for one error code only, and leave no pending request.
 */
package cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import castapi.Cast;

@RunWith(RobolectricTestRunner.class)
public class CastSessionTasksTest {

    @Test
    public void channelMessageReachesItsSinkWithItsSessionId() {
        List<Object> sent = new ArrayList<>();
        MediaControlChannel channel = new MediaControlChannel("urn:x-cast:com.example.media", "prefix", "name") {
            @Override
            public void onSinkDisconnected() {
            }
        };
        // With no sink set yet, the next request id is 0.
        assertEquals(0L, channel.nextRequestId());
        channel.setSink(new ChannelSink() {
            @Override
            public long generateRequestId() {
                return 41L;
            }

            @Override
            public void sendMessage(String namespace, String message, long requestId, String sessionId) {
                sent.add(namespace + " " + message + " " + requestId + " " + sessionId);
            }
        });
        // nextRequestId is called after the sink is set, so it comes from generateRequestId and is
        // 41.
        channel.sendTextMessage("{\"type\":\"PLAY\"}", channel.nextRequestId(), "session-1");

        // The sink gets the namespace given at construction, the message as passed, id 41 and the
        // session id.
        assertEquals(List.of("urn:x-cast:com.example.media {\"type\":\"PLAY\"} 41 session-1"), sent);
    }

    @Test
    public void namespaceMessageGoesOnlyToItsNamespacesCallback() {
        CastDevice device = new CastDevice();
        CastSession session = new CastSession(device, null);
        List<Object> received = new ArrayList<>();
        // The callback records the message only when it is given the session's device as sender.
        // Otherwise it adds null, which would fail the list comparison.
        CastSession.getMessageCallbacks(session).put("urn:x-cast:a", (from, namespace, message) -> received.add(from == device ? message : null));

        new NamespaceMessageTask(null, session, "urn:x-cast:a", "hello").run();
        // No callback is registered for urn:x-cast:b, so this message is dropped without error.
        new NamespaceMessageTask(null, session, "urn:x-cast:b", "dropped").run();

        assertEquals(List.of("hello"), received);
    }

    @Test
    public void queueListenersRefetchOnlyOnOutOfSyncAndClearThePendingRequest() {
        MediaQueueManager queue = new MediaQueueManager();
        // pendingRequest is set beforehand so that clearing it can be seen.
        queue.pendingRequest = "request";
        List<Integer> codes = new ArrayList<>();
        MediaQueueListener delegate = new MediaQueueListener() {
            @Override
            public void onRequestUpdate(String mediaId, long nodeId, long seqId, long feedId) {
            }

            @Override
            public void onRequestResult(String id, long nodeId, int err, Object extra, long mediaId, long previousId) {
                codes.add(err);
            }
        };
        // Error 2001 makes SequenceRefetchListener ask the controller for one refetch, while error
        // 0 does not. Both results are still passed to the delegate.
        new SequenceRefetchListener(queue, delegate).onRequestResult("q", 1, 2001, null, 0, 0);
        new SequenceRefetchListener(queue, delegate).onRequestResult("q", 1, 0, null, 0, 0);
        new SyncTrackingListener(queue, delegate).onRequestResult("q", 1, 0, null, 0, 0);

        assertEquals(List.of(2001, 0, 0), codes);
        // refetches is 1 because only the 2001 result triggered a refetch.
        assertEquals(1, queue.controller.refetches);
        // After the three calls no pending request is left.
        assertNull(queue.pendingRequest);
    }
}
