/*
 * Accepts only transaction code 1. It reads the int reason, then calls
 * ParcelHelper.checkDataConsumed on the parcel, and only then calls onRemoteDisplayEnded. Any
 * other code returns false without reading the parcel.
 */
package app.cast.internal;

import android.os.Parcel;

import binder.BinderStub;
import binder.ParcelHelper;

/** Unpacks the remote display service's call (code 1, the reason) into onRemoteDisplayEnded. */
public abstract class RemoteDisplayCallbackStub extends BinderStub implements RemoteDisplayCallbacks {

    public RemoteDisplayCallbackStub() {
        // The interface descriptor string is handed to BinderStub.
        super("com.google.android.gms.cast.remote_display.ICastRemoteDisplayCallbacks");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1) {
            return false;
        }
        int reason = data.readInt();
        ParcelHelper.checkDataConsumed(data);
        onRemoteDisplayEnded(reason);
        return true;
    }
}
