package app.cast.internal;

import cast.CastLogger;

public final class LoggerHolder {
    public static final CastLogger LOGGER = new CastLogger("SessionStateProvider");

    private LoggerHolder() {
    }
}
