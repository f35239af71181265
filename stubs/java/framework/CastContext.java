// Stands in for the cast framework's CastContext (play-services-cast-framework is not served): the
// one shared context, its options and its session manager.
package framework;

import android.content.Context;

import com.google.android.gms.cast.framework.media.CastMediaOptions;

public class CastContext {
    private static CastContext sharedInstance;

    private final Options options = new Options();
    private final SessionManager sessionManager = new SessionManager();

    /** The shared context, or null before forContext made it. */
    public static synchronized CastContext getSharedInstance() {
        return sharedInstance;
    }

    public static synchronized CastContext forContext(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new CastContext();
        }
        return sharedInstance;
    }

    public Options getOptions() {
        return options;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public static class Options {
        public Object sessionState;
        public CastMediaOptions mediaOptions;

        public Object getSessionState() {
            return sessionState;
        }

        public CastMediaOptions mediaOptions() {
            return mediaOptions;
        }
    }

    public static class SessionManager {
        public CastSession currentSession;

        public CastSession getCurrentSession() {
            return currentSession;
        }
    }
}
