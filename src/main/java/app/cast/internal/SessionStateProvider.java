/*
 * Provider singleton that reads the session state from the shared cast context's options on each
 * get; a missing context fails with a NullPointerException.
 */
package app.cast.internal;

import com.google.android.gms.common.internal.Preconditions;

import framework.CastContext;

public final class SessionStateProvider implements Provider {
    public static final SessionStateProvider INSTANCE = new SessionStateProvider();

    @Override
    public final Object get() {
        return Preconditions.checkNotNull(CastContext.getSharedInstance()).getOptions().getSessionState();
    }
}
