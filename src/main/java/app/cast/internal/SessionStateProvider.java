package app.cast.internal;

import cast.CastLogger;
import common.Preconditions;
import framework.LogUtils;

public final class SessionStateProvider implements ValueProvider {
    public static final SessionStateProvider INSTANCE = new SessionStateProvider();

    @Override
    public final Object get() {
        // Reading the logger makes sure its holder class is initialized.
        CastLogger logger = LoggerHolder.LOGGER;
        return ((LogUtils) Preconditions.checkNotNull(LogUtils.getSharedInstance())).getOptions().getSessionState();
    }
}
