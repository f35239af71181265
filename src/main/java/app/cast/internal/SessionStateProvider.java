package app.cast.internal;

import com.google.android.gms.common.internal.Preconditions;

import cast.CastLogger;
import framework.CastContext;

public final class SessionStateProvider implements Provider {
    public static final SessionStateProvider INSTANCE = new SessionStateProvider();

    @Override
    public final Object get() {
        // Reading the logger makes sure its holder class is initialized.
        CastLogger logger = LoggerHolder.LOGGER;
        return ((CastContext) Preconditions.checkNotNull(CastContext.getSharedInstance())).getOptions().getSessionState();
    }
}
