// Stands in for the cast SDK's media queue (play-services-cast is not served): its sequence number,
// pending request and the controller asked to refetch the number.
package cast;

public class MediaQueueManager {
    public final CastLogger logger = new CastLogger("MediaQueueManager");
    public final Controller controller = new Controller();
    public long sequenceNumber;
    public Object pendingRequest;

    public static long getSequenceNumber(MediaQueueManager queue) {
        return queue.sequenceNumber;
    }

    public static Controller getController(MediaQueueManager queue) {
        return queue.controller;
    }

    public static void setPendingRequest(MediaQueueManager queue, Object request) {
        queue.pendingRequest = request;
    }

    public static class Controller {
        public int refetches;

        public void refetchSequenceNumber() {
            refetches++;
        }
    }
}
