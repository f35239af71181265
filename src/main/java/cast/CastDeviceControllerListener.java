/*
 * Binder interface through which the device controller reports back to the client: connection and
 * disconnection, application launch, stop and status, volume, text and binary messages on a
 * namespace, request completion or replacement, device status, and standby and input changes.
 * CastDeviceControllerListenerStub maps incoming transaction codes onto these methods.
 */
package cast;

import android.os.IInterface;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.internal.zzz;
import com.google.android.gms.cast.internal.zzab;

public interface CastDeviceControllerListener extends IInterface {
    void onStatusChanged(int statusCode);

    void onDisconnected(int statusCode);

    void onApplicationConnected(ApplicationMetadata metadata, String sessionId,
                                String applicationStatus, boolean wasLaunched);

    void onVolumeChanged(String text, double level, boolean flag);

    void onTextMessageReceived(String namespace, String message);

    void onBinaryMessageReceived(String namespace, byte[] payload);

    void onApplicationStopFailed(int statusCode);

    void onApplicationStopped(int statusCode);

    void onApplicationLaunchFailed(int statusCode);

    void onRequestCompleted(String namespace, long requestId, int statusCode);

    void onRequestReplaced(String namespace, long requestId);

    void onApplicationStatusUpdated(zzz status);

    void onDeviceStatusUpdated(zzab status);

    void onStandbyChanged(int state);

    void onInputChanged(int state);
}
