/*
 * Drives the cast binder proxies and stubs within one process. service builds a BinderStub whose
 * dispatchTransaction hands each code and data parcel to a Decoder, so a proxy's calls arrive
 * there and can be checked. token starts a parcel with an interface token, so the listener stub
 * can be driven through transact with hand-written parcels. Listener records a text form of the
 * two callbacks the tests decode.
 */
package cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.internal.zzab;
import com.google.android.gms.cast.internal.zzz;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import binder.BinderStub;
import binder.ParcelHelper;

@RunWith(RobolectricTestRunner.class)
public class CastBindersTest {
    /**
     * Receives only the code and the data. The reply parcel is never touched, and the decoder may
     * throw RemoteException.
     */
    interface Decoder {
        void decode(int code, Parcel data) throws RemoteException;
    }

    static BinderStub service(String descriptor, Decoder decoder) {
        return new BinderStub(descriptor) {
            @Override
            public boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                decoder.decode(code, data);
                // Always reports the transaction as handled.
                return true;
            }
        };
    }

    static Parcel token(String descriptor) {
        Parcel data = Parcel.obtain();
        // Each hand-built parcel starts with the descriptor token, which the stub side reads
        // before any arguments.
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /**
     * Only onApplicationConnected and onApplicationStatusUpdated add to calls; the other callbacks
     * do nothing.
     */
    static class Listener extends CastDeviceControllerListenerStub {
        final List<Object> calls = new ArrayList<>();

        public void onApplicationConnected(ApplicationMetadata metadata, String sessionId, String applicationStatus, boolean wasLaunched) {
            calls.add(sessionId + " " + applicationStatus + " " + wasLaunched);
        }
        public void onApplicationStatusUpdated(zzz status) { calls.add(status.id + " " + status.active); }
        public void onStatusChanged(int statusCode) { }
        public void onDisconnected(int statusCode) { }
        public void onVolumeChanged(String text, double level, boolean flag) { }
        public void onTextMessageReceived(String namespace, String message) { }
        public void onBinaryMessageReceived(String namespace, byte[] payload) { }
        public void onApplicationStopFailed(int statusCode) { }
        public void onApplicationStopped(int statusCode) { }
        public void onApplicationLaunchFailed(int statusCode) { }
        public void onRequestCompleted(String namespace, long requestId, int statusCode) { }
        public void onRequestReplaced(String namespace, long requestId) { }
        public void onDeviceStatusUpdated(zzab status) { }
        public void onStandbyChanged(int state) { }
        public void onInputChanged(int state) { }
    }

    @Test
    public void controllerCallsReachTheServiceWithTheirCodesAndArguments() {
        List<Object> seen = new ArrayList<>();
        CastDeviceControllerProxy controller = new CastDeviceControllerProxy(service(
                "com.google.android.gms.cast.internal.ICastDeviceController", (code, data) -> {
                    seen.add(code);
                    // Arguments are read in the order the proxy writes them. Code 8 carries a
                    // boolean, a double and a boolean, code 18 carries a binder, and code 17
                    // carries nothing else.
                    if (code == 8) {
                        seen.add(ParcelHelper.readBoolean(data) + " " + data.readDouble() + " " + ParcelHelper.readBoolean(data));
                    } else if (code == 18) {
                        seen.add(data.readStrongBinder());
                    }
                    // checkDataConsumed fails when the proxy wrote more than the decoder read, so
                    // an extra or reordered argument shows up.
                    ParcelHelper.checkDataConsumed(data);
                }));
        Listener listener = new Listener();
        controller.setVolume(true, 0.5, false);
        controller.addListener(listener);
        controller.requestStatus();

        // The expected order is code 8 with its three values, then code 18 with the listener
        // object itself returned by readStrongBinder, then 17.
        assertEquals(List.of(8, "true 0.5 false", 18, listener, 17), seen);
    }

    @Test
    public void listenerStubDecodesEachCodeIntoItsCallback() throws RemoteException {
        String descriptor = "com.google.android.gms.cast.internal.ICastDeviceControllerListener";
        Listener listener = new Listener();
        Parcel data = token(descriptor);
        // Code 2 takes the metadata parcelable, the session id, the application status, and an int
        // that arrives as wasLaunched, with 1 meaning true.
        ParcelHelper.writeParcelable(data, new ApplicationMetadata());
        data.writeString("session");
        data.writeString("running");
        data.writeInt(1);
        // The reply parcel is null, so this code is handled without writing a reply.
        listener.transact(2, data, null, IBinder.FLAG_ONEWAY);
        data = token(descriptor);
        // The leading 1 precedes the safe-parcel object. Its fields 2 and 3 arrive as id 4 and
        // active true.
        data.writeInt(1);
        int start = SafeParcelWriter.beginObjectHeader(data);
        SafeParcelWriter.writeInt(data, 2, 4);
        SafeParcelWriter.writeBoolean(data, 3, true);
        SafeParcelWriter.finishObjectHeader(data, start);
        listener.transact(12, data, null, IBinder.FLAG_ONEWAY);

        // transact returns false for code 16, and no callback is recorded for it.
        assertFalse(listener.transact(16, token(descriptor), null, 0));
        // Only codes 2 and 12 reached callbacks, in the order they were sent.
        assertEquals(List.of("session running true", "4 true"), listener.calls);
    }

    @Test
    public void registeredCallbackCompletesTheTaskWithTheServicesBundle() {
        IBinder service = service("com.google.android.gms.cast.internal.ICastService", (code, data) -> {
            // The service reads the callback binder first and then the namespace array.
            IBinder callback = data.readStrongBinder();
            Bundle answer = new Bundle();
            answer.putString("ns", code + " " + data.createStringArray()[0]);
            Parcel out = token("com.google.android.gms.cast.internal.IBundleCallback");
            ParcelHelper.writeParcelable(out, answer);
            // The callback is called on the same thread, so the task is already complete when
            // registerListener returns. getResult on a task that is not complete would throw.
            callback.transact(1, out, null, IBinder.FLAG_ONEWAY);
        });
        TaskCompletionSource<Bundle> completer = new TaskCompletionSource<>();
        new CastServiceProxy(service).registerListener(new BundleCompletionNotifier(null, completer), new String[] {"urn:x-cast:a"});

        // The expected text is the call code 5 followed by the first namespace.
        assertEquals("5 urn:x-cast:a", completer.getTask().getResult().getString("ns"));
    }
}
