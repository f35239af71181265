/*
 * Carries a session and a zzz status so they can be handed to CastSession.handleApplicationStatus
 * later, when this Runnable is run by whatever executes it.
 */
package cast;

import com.google.android.gms.cast.internal.zzz;

public final class ApplicationStatusTask implements Runnable {

    public final CastSession owner;
    public final zzz status;


    public ApplicationStatusTask(
            ClientCallbackEnvelope envelope,
            CastSession session,
            zzz status) {
        this.owner = session;
        this.status = status;
    }

    @Override
    public final void run() {
        CastSession.handleApplicationStatus(owner, status);
    }
}
