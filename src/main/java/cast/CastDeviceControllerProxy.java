/*
 * Client side of the device controller binder interface. Each method takes a fresh parcel from
 * obtainData, writes its arguments in a fixed order and hands it to sendTransaction with that
 * method's code, so the receiving end must read the same types in the same order. No method here
 * reads a reply.
 */
package cast;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.zzbu;

import binder.BinderProxy;
import binder.ParcelHelper;

public final class CastDeviceControllerProxy extends BinderProxy
        implements IInterface {
    public CastDeviceControllerProxy(IBinder binder) {
        super(binder, "com.google.android.gms.cast.internal.ICastDeviceController");
    }

    public final void requestStatus() {
        // Code 17 carries no arguments, as do connect with code 1 and removeListener with code 19.
        sendTransaction(17, obtainData());
    }

    public final void sendMessage(String namespace, String message, zzbu payload) {
        final Parcel data = obtainData();
        data.writeString(namespace);
        data.writeString(message);
        ParcelHelper.writeParcelable(data, payload);

        sendTransaction(14, data);
    }

    public final void launchApplication(String applicationId, LaunchOptions options) {
        final Parcel data = obtainData();
        data.writeString(applicationId);
        ParcelHelper.writeParcelable(data, options);

        sendTransaction(13, data);
    }


    public final void addListener(CastDeviceControllerListener listener) {
        Parcel data = obtainData();
        // The listener goes out as a strong binder, which gives the remote side an object it can
        // call back into.
        ParcelHelper.writeStrongBinder(data, listener);
        sendTransaction(18, data);
    }

    public final void leaveSession(String sessionId) {
        Parcel data = obtainData();
        data.writeString(sessionId);
        sendTransaction(11, data);
    }

    public final void sendTextMessage(String namespace, String message, long requestId) {
        Parcel data = obtainData();
        data.writeString(namespace);
        data.writeString(message);
        data.writeLong(requestId);
        sendTransaction(9, data);
    }

    public final void setVolume(boolean muted, double level, boolean canceled) {
        Parcel data = obtainData();
        // Both booleans go out as ints, 1 for true and 0 for false, around the double level;
        // setVolume(false, 0.5, true) writes 0, 0.5, 1.
        data.writeInt(muted ? 1 : 0);
        data.writeDouble(level);
        data.writeInt(canceled ? 1 : 0);
        sendTransaction(8, data);
    }

    public final void stopApplication(String sessionId) {
        Parcel data = obtainData();
        data.writeString(sessionId);
        sendTransaction(5, data);
    }

    public final void removeListener() {
        Parcel data = obtainData();
        sendTransaction(19, data);
    }

    public final void requestApplicationStatus(String sessionId) {
        Parcel data = obtainData();
        data.writeString(sessionId);
        sendTransaction(12, data);
    }

    public final void connect() {
        sendTransaction(1, obtainData());
    }
}
