/*
 * One callback carrying an int reason; it returns nothing and declares no RemoteException.
 */
package app.cast.internal;

import android.os.IInterface;

/** What the remote display service calls back; sent with RemoteDisplayServiceProxy.sendDisplayRequest. */
public interface RemoteDisplayCallbacks extends IInterface {
    void onRemoteDisplayEnded(int reason);
}
