/*
 * Declares seven remote calls. The route calls carry a route id and a Bundle; onRouteUnselected
 * adds an int, onRouteSelectedForSession adds a session id, and getClientVersion returns an int.
 * Each declares RemoteException, which a binder call reports when it fails.
 */
package app.cast.internal;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/** The media router's route events, as MediaRouterCallbackProxy sends them. */
public interface MediaRouterCallback extends IInterface {
    void onRouteAdded(String routeId, Bundle bundle) throws RemoteException;

    void onRouteChanged(String routeId, Bundle bundle) throws RemoteException;

    void onRouteRemoved(String routeId, Bundle bundle) throws RemoteException;

    void onRouteSelected(String routeId, Bundle bundle) throws RemoteException;

    void onRouteUnselected(String routeId, Bundle bundle, int stackIndex) throws RemoteException;

    void onRouteSelectedForSession(String routeId, String sessionId, Bundle bundle) throws RemoteException;

    int getClientVersion() throws RemoteException;
}
