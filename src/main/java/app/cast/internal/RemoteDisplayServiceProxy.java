/*
 * Client side of a binder interface: it wraps a remote binder under a fixed interface descriptor
 * and sends one transaction carrying a callbacks object.
 */
package app.cast.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import binder.BinderProxy;
import binder.ParcelHelper;

public final class RemoteDisplayServiceProxy extends BinderProxy implements IInterface {
    public RemoteDisplayServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.cast.remote_display.ICastRemoteDisplayService");
    }

    public final void sendDisplayRequest(RemoteDisplayCallbacks callbacks) {
        Parcel parcel = obtainData();
        ParcelHelper.writeStrongBinder(parcel, callbacks);
        // The code 6 is the transaction number the remote side dispatches on for this call.
        sendTransaction(6, parcel);
    }
}
