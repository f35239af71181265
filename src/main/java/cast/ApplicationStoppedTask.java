/*
 * A Runnable that keeps a session and a code from its constructor and, each time it runs, passes
 * that code to the listener CastSession.getListener returns for the session.
 */
package cast;

public final class ApplicationStoppedTask implements Runnable {

    public final CastSession owner;
    public final int code;

    public ApplicationStoppedTask(
            ClientCallbackEnvelope envelope,
            CastSession session,
            int code) {
        this.owner = session;
        this.code = code;
    }

    /**
     * Passes code to onApplicationStopped on the session's listener. The envelope argument is not
     * kept.
     */
    @Override
    public final void run() {
        CastSession.getListener(owner)
                .onApplicationStopped(code);
    }
}
