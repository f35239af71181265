/*
 * Wraps a remote IBinder and its descriptor so every call follows one order. obtainData returns a
 * parcel already headed by the interface token, the caller writes the arguments, and then
 * sendTransaction or transactAndRead sends it. Both senders recycle the data parcel themselves, so
 * callers must not touch it after the call.
 */
package binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Sending side of a binder interface: each call goes out as a parcel that starts with the interface token. */
public class BinderProxy implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    public BinderProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    public final Parcel obtainData() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /** One-way call: returns without waiting for the other side. */
    public final void sendTransaction(int code, Parcel data) {
        try {
            remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            // This turns the checked RemoteException into an unchecked one, since sendTransaction
            // declares none.
            throw e.rethrowAsRuntimeException();
        } finally {
            data.recycle();
        }
    }

    /** Two-way call: returns the reply, past its exception header; the caller recycles it. */
    public final Parcel transactAndRead(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
        } catch (RemoteException | RuntimeException e) {
            // The reply is recycled before the rethrow, so the caller owns it only when the call
            // succeeds.
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        return reply;
    }
}
