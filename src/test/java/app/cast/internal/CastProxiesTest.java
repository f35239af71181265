/*
 * Tests three cast pieces against BinderStub doubles under Robolectric. The first checks that the
 * remote display proxy sends a listener the service can call back on. The second checks that
 * MediaRouterCallbackProxy writes route events into parcels and reads the client version from a
 * reply. The third checks that MuteToggleButton follows the current session's mute state.
 */
package app.cast.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.cast.media.MediaClient;
import binder.BinderStub;
import com.google.android.gms.cast.MediaInfo;
import framework.CastSession;
import framework.CastContext;

@RunWith(RobolectricTestRunner.class)
public class CastProxiesTest {

    @Test
    public void displayServiceCallsBackTheListenerItWasSent() {
        BinderStub service = new BinderStub("com.google.android.gms.cast.remote_display.ICastRemoteDisplayService") {
            @Override
            public boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // The stub reads the listener binder from the request and calls it back with
                // transaction 1, one-way, carrying the request's code.
                IBinder callbacks = data.readStrongBinder();
                Parcel out = Parcel.obtain();
                out.writeInterfaceToken("com.google.android.gms.cast.remote_display.ICastRemoteDisplayCallbacks");
                out.writeInt(code);
                return callbacks.transact(1, out, null, IBinder.FLAG_ONEWAY);
            }
        };
        RemoteDisplayController controller = new RemoteDisplayController();
        new RemoteDisplayServiceProxy(service).sendDisplayRequest(new RemoteDisplayListener(controller));

        // Passes only if transaction 1 on the listener reached the controller.
        assertTrue(controller.displayEnded);
    }

    @Test
    public void routerCallbackSendsRouteEventsAndReadsTheVersionFromTheReply() throws RemoteException {
        List<String> seen = new ArrayList<>();
        BinderStub router = new BinderStub("com.google.android.gms.cast.framework.internal.IMediaRouterCallback") {
            @Override
            public boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
                // Code 7 is answered as a call with a result: no exception, then version 3. Every
                // other code is parsed as a route event.
                if (code == 7) {
                    reply.writeNoException();
                    reply.writeInt(3);
                } else {
                    String route = data.readString();
                    // Fixes the layout the proxy must write: the route string, a presence flag,
                    // the Bundle, then the int argument.
                    Bundle extras = data.readInt() == 0 ? null : Bundle.CREATOR.createFromParcel(data);
                    seen.add(code + " " + route + " " + extras.getString("k") + " " + data.readInt());
                }
                return true;
            }
        };
        MediaRouterCallbackProxy proxy = new MediaRouterCallbackProxy(router);
        Bundle extras = new Bundle();
        extras.putString("k", "v");
        proxy.onRouteUnselected("route", extras, 2);

        // Pins onRouteUnselected to code 6, carrying the route, the extra "k" and the int 2.
        assertEquals(List.of("6 route v 2"), seen);
        assertEquals(3, proxy.getClientVersion());
    }

    @Test
    public void muteButtonFollowsTheCurrentSession() {
        Context context = RuntimeEnvironment.getApplication();
        CastSession session = new CastSession();
        session.connected = true;
        session.mute = true;
        session.mediaClient = new MediaClient();
        session.mediaClient.mediaInfo = new MediaInfo();
        // The session is installed in the shared CastContext before the button is built.
        CastContext.forContext(context).getSessionManager().currentSession = session;
        ImageView view = new ImageView(context);
        MuteToggleButton button = new MuteToggleButton(view, context);

        button.onSessionAttached(session);
        assertTrue(view.isEnabled());
        // The selected state mirrors the session's mute flag, and the description names what a tap
        // would do.
        assertTrue(view.isSelected());
        assertEquals("Unmute", view.getContentDescription());
        // Attaching must add exactly one session listener; detaching must remove it and disable
        // the view.
        assertEquals(1, session.listeners.size());

        button.onDetached();
        assertFalse(view.isEnabled());
        assertTrue(session.listeners.isEmpty());
    }
}
