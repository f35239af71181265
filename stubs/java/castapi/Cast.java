// Stands in for the cast SDK's Cast (play-services-cast is not served): the result and callback
// types the island's cast code implements or calls, members as they call them.
package castapi;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.common.api.Status;

public final class Cast {
    private Cast() {
    }

    public interface ApplicationConnectionResult {
        Status getStatus();

        ApplicationMetadata getApplicationMetadata();

        String getApplicationStatus();

        boolean getWasLaunched();

        String getSessionId();
    }

    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice device, String namespace, String message);
    }

    public abstract static class Listener {
        public void onApplicationStopped(int statusCode) {
        }

        public void onVolumeChanged() {
        }
    }
}
