/*
 * Client side of the Cast service binder interface. Each method writes the callback as a strong
 * binder and then the namespace array, and sends them under its own code: 5 for registerListener,
 * 6 for subscribeNamespaces and 7 for unregisterListener. The receiver must read the two values in
 * that order.
 */
package cast;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import binder.BinderProxy;
import binder.ParcelHelper;

public final class CastServiceProxy extends BinderProxy
        implements IInterface {
    public CastServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.cast.internal.ICastService");
    }

    public final void registerListener(BundleCallback callback, String[] namespaces) {
        final Parcel data = obtainData();
        ParcelHelper.writeStrongBinder(data, callback);
        data.writeStringArray(namespaces);
        sendTransaction(5, data);
    }
    public final void unregisterListener(BundleCallback callback, String[] namespaces) {
        final Parcel data = obtainData();
        ParcelHelper.writeStrongBinder(data, callback);
        data.writeStringArray(namespaces);
        sendTransaction(7, data);
    }

    public final void subscribeNamespaces(BundleCallback callback, String[] namespaces) {
        final Parcel data = obtainData();
        ParcelHelper.writeStrongBinder(data, callback);
        data.writeStringArray(namespaces);
        sendTransaction(6, data);
    }
}
