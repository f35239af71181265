// Stands in for the cast SDK's internal cast client (play-services-cast is not served): the device,
// listener and message callbacks of one connection, and the statuses the device last reported.
package cast;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.internal.zzab;
import com.google.android.gms.cast.internal.zzz;

import java.util.HashMap;
import java.util.Map;

import castapi.Cast;

public class CastSession {
    private static final CastLogger logger = new CastLogger("CastSession");

    public final CastDevice castDevice;
    public final Cast.Listener listener;
    public final Map<String, Cast.MessageReceivedCallback> messageCallbacks = new HashMap<>();
    public zzz applicationStatus;
    public zzab deviceStatus;

    public CastSession(CastDevice castDevice, Cast.Listener listener) {
        this.castDevice = castDevice;
        this.listener = listener;
    }

    public static void handleApplicationStatus(CastSession session, zzz status) {
        session.applicationStatus = status;
    }

    public static void handleDeviceStatus(CastSession session, zzab status) {
        session.deviceStatus = status;
    }

    public static Cast.Listener getListener(CastSession session) {
        return session.listener;
    }

    public static Map<String, Cast.MessageReceivedCallback> getMessageCallbacks(CastSession session) {
        return session.messageCallbacks;
    }

    public static CastDevice getCastDevice(CastSession session) {
        return session.castDevice;
    }

    public static CastLogger getLogger() {
        return logger;
    }
}
