/*
 * Receiving end of the device controller listener binder interface. dispatchTransaction picks a
 * listener method from the transaction code, reads that method's arguments from the data parcel in
 * a fixed order, runs the parcel check, and only then calls the subclass's implementation. Codes 1
 * to 15 each map to one method and return true, and any other code returns false. No case writes
 * to the reply parcel.
 */
package cast;

import android.os.Parcel;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.internal.zzz;
import com.google.android.gms.cast.internal.zzab;

import binder.BinderStub;
import binder.ParcelHelper;

public abstract class CastDeviceControllerListenerStub extends BinderStub
        implements CastDeviceControllerListener {

    public CastDeviceControllerListenerStub() {
        super("com.google.android.gms.cast.internal.ICastDeviceControllerListener");
    }

    @Override
    public final boolean dispatchTransaction(
            int code, Parcel data,
            Parcel reply, int flags) {
        // The codes do not follow the interface's declaration order: code 2 is
        // onApplicationConnected and code 3 is onDisconnected, so a mapping may change only
        // together with the sending side.
        switch (code) {
            case 1: {
                int value = data.readInt();
                // Each case runs the parcel check after its reads and before the callback, so the
                // listener method is reached only after every argument has been read.
                ParcelHelper.checkDataConsumed(data);
                onStatusChanged(value);
                break;
            }
            case 2: {
                // Arguments must be read in exactly the order the sender wrote them: metadata,
                // session id, application status, then the launched flag. Swapping the two string
                // reads would silently exchange their values.
                ApplicationMetadata metadata = ParcelHelper.createParcelable(data, ApplicationMetadata.CREATOR);
                String sessionId = data.readString();
                String applicationStatus = data.readString();
                boolean wasLaunched = ParcelHelper.readBoolean(data);
                ParcelHelper.checkDataConsumed(data);
                onApplicationConnected(metadata, sessionId, applicationStatus, wasLaunched);
                break;
            }
            case 3: {
                int value = data.readInt();
                ParcelHelper.checkDataConsumed(data);
                onDisconnected(value);
                break;
            }
            case 4: {
                String text = data.readString();
                double level = data.readDouble();
                boolean flag = ParcelHelper.readBoolean(data);
                ParcelHelper.checkDataConsumed(data);
                onVolumeChanged(text, level, flag);
                break;
            }
            case 5: {
                String namespace = data.readString();
                String message = data.readString();
                ParcelHelper.checkDataConsumed(data);
                onTextMessageReceived(namespace, message);
                break;
            }
            case 6: {
                String namespace = data.readString();
                // createByteArray returns a new array, or null when a null array was written.
                byte[] payload = data.createByteArray();
                ParcelHelper.checkDataConsumed(data);
                onBinaryMessageReceived(namespace, payload);
                break;
            }
            case 7: {
                int value = data.readInt();
                ParcelHelper.checkDataConsumed(data);
                onApplicationStopFailed(value);
                break;
            }
            case 8: {
                int value = data.readInt();
                ParcelHelper.checkDataConsumed(data);
                onApplicationStopped(value);
                break;
            }
            case 9: {
                int value = data.readInt();
                ParcelHelper.checkDataConsumed(data);
                onApplicationLaunchFailed(value);
                break;
            }
            case 10: {
                String namespace = data.readString();
                // Request events carry the namespace and a long request id, read before the status
                // code; code 11 has no status code.
                long requestId = data.readLong();
                int statusCode = data.readInt();
                ParcelHelper.checkDataConsumed(data);
                onRequestCompleted(namespace, requestId, statusCode);
                break;
            }
            case 11: {
                String namespace = data.readString();
                long requestId = data.readLong();
                ParcelHelper.checkDataConsumed(data);
                onRequestReplaced(namespace, requestId);
                break;
            }
            case 12: {
                zzz status = ParcelHelper.createParcelable(data, zzz.CREATOR);
                ParcelHelper.checkDataConsumed(data);
                onApplicationStatusUpdated(status);
                break;
            }
            case 13: {
                zzab status = ParcelHelper.createParcelable(data, zzab.CREATOR);
                ParcelHelper.checkDataConsumed(data);
                onDeviceStatusUpdated(status);
                break;
            }
            case 14: {
                int value = data.readInt();
                ParcelHelper.checkDataConsumed(data);
                onStandbyChanged(value);
                break;
            }
            case 15: {
                int value = data.readInt();
                ParcelHelper.checkDataConsumed(data);
                onInputChanged(value);
                break;
            }
            default:
                return false;
        }

        return true;
    }
}
