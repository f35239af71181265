/*
 * Delivers a text message received on a namespace to the callback registered for that namespace in
 * the owning session.
 */
package cast;

import castapi.Cast;

public final class NamespaceMessageTask implements Runnable {

    public final CastSession owner;
    public final String namespace;
    public final String message;


    public NamespaceMessageTask(
            ClientCallbackEnvelope envelope,
            CastSession session,
            String namespace,
            String message) {
        this.owner = session;
        this.namespace = namespace;
        this.message = message;
    }

    @Override
    public final void run() {
        Cast.MessageReceivedCallback dispatcher;

        // The map is read while holding its own lock, but the callback runs after the lock is
        // released, so the lock is never held while the callback's code runs.
        synchronized (CastSession.getMessageCallbacks(owner)) {
            dispatcher = CastSession.getMessageCallbacks(owner).get(namespace);
        }

        if (dispatcher != null) {
            dispatcher.onMessageReceived(
                    CastSession.getCastDevice(owner),
                    namespace,
                    message
            );
        } else {
            // A message with no registered callback is dropped after a debug log.
            CastSession.getLogger().debug("Discarded message for unknown namespace '%s'", namespace);
        }
    }
}
