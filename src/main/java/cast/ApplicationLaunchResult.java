/*
 * Holds the outcome of an application launch or join as an immutable value that implements
 * Cast.ApplicationConnectionResult. The constructor sets the five public final fields once, and
 * each getter returns its field unchanged, so a null passed in comes back out as null.
 */
package cast;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.common.api.Status;

import castapi.Cast;

public final class ApplicationLaunchResult
        implements Cast.ApplicationConnectionResult {

    public final Status status;
    public final ApplicationMetadata applicationMetadata;
    public final String sessionId;
    public final String applicationStatus;
    public final boolean wasLaunched;

    /**
     * Arguments are stored in the order given and none is checked, so the caller keeps sharing the
     * metadata object it passed.
     */
    public ApplicationLaunchResult(Status status, ApplicationMetadata applicationMetadata,
                                   String sessionId, String applicationStatus, boolean wasLaunched) {
        this.status = status;
        this.applicationMetadata = applicationMetadata;
        this.sessionId = sessionId;
        this.applicationStatus = applicationStatus;
        this.wasLaunched = wasLaunched;
    }

    @Override
    public final Status getStatus() {
        return status;
    }

    @Override
    public final ApplicationMetadata getApplicationMetadata() {
        return applicationMetadata;
    }

    @Override
    public final String getApplicationStatus() {
        return applicationStatus;
    }

    @Override
    public final boolean getWasLaunched() {
        return wasLaunched;
    }

    @Override
    public final String getSessionId() {
        return sessionId;
    }
}
