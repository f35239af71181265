/*
 * Defers device status delivery: run passes the stored session and zzab status to
 * CastSession.handleDeviceStatus on whichever thread executes this Runnable.
 */
package cast;

import com.google.android.gms.cast.internal.zzab;

public final class DeviceStatusTask implements Runnable {

    public final CastSession owner;
    public final zzab status;

    public DeviceStatusTask(
            ClientCallbackEnvelope envelope,
            CastSession session,
            zzab status) {
        this.owner = session;
        this.status = status;
    }


    @Override
    public final void run() {
        CastSession.handleDeviceStatus(owner, status);
    }
}
