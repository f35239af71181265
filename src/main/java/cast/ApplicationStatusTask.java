package cast;

import com.google.android.gms.cast.internal.zza;

public final class ApplicationStatusTask implements Runnable {

    public final CastSession owner;
    public final zza status;


    public ApplicationStatusTask(
            ClientCallbackEnvelope dispatcher,
            CastSession session,
            zza status) {
        this.owner = session;
        this.status = status;
    }

    /**
     * Hands the status captured at construction to CastSession.handleApplicationStatus.
     */
    @Override
    public final void run() {
        CastSession.handleApplicationStatus(owner, status);
    }
}
