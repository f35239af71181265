// Stands in for the cast SDK's remote display client (play-services-cast is not served): its
// logger, and whether its display has ended.
package app.cast.internal;

import cast.CastLogger;

public class RemoteDisplayController {
    private static final CastLogger logger = new CastLogger("CastRemoteDisplay");

    public boolean displayEnded;

    public static CastLogger logger() {
        return logger;
    }

    public static void handleDisplayEnded(RemoteDisplayController controller) {
        controller.displayEnded = true;
    }
}
