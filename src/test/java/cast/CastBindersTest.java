package cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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

    /** The other side of a proxy: records each call's code and hands its data to decode. */
    static class Service extends BinderStub {
        final List<Integer> codes = new ArrayList<>();
        Decoder decoder;

        Service(String descriptor) {
            super(descriptor);
        }

        @Override
        public boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            codes.add(code);
            if (decoder != null) {
                decoder.decode(data);
            }
            return true;
        }
    }

    interface Decoder {
        void decode(Parcel data) throws RemoteException;
    }

    static class Listener extends CastDeviceControllerListenerStub {
        final List<Object> calls = new ArrayList<>();

        public void onStatusChanged(int statusCode) { calls.add("status " + statusCode); }
        public void onDisconnected(int statusCode) { calls.add("disconnected " + statusCode); }
        public void onApplicationConnected(ApplicationMetadata metadata, String sessionId, String applicationStatus, boolean wasLaunched) {
            calls.add("connected " + sessionId + " " + applicationStatus + " " + wasLaunched);
        }
        public void onVolumeChanged(String text, double level, boolean flag) { }
        public void onTextMessageReceived(String namespace, String message) { }
        public void onBinaryMessageReceived(String namespace, byte[] payload) { }
        public void onApplicationStopFailed(int statusCode) { }
        public void onApplicationStopped(int statusCode) { }
        public void onApplicationLaunchFailed(int statusCode) { }
        public void onRequestCompleted(String namespace, long requestId, int statusCode) {
            calls.add("completed " + namespace + " " + requestId + " " + statusCode);
        }
        public void onRequestReplaced(String namespace, long requestId) { }
        public void onApplicationStatusUpdated(zzz status) { calls.add(status); }
        public void onDeviceStatusUpdated(zzab status) { }
        public void onStandbyChanged(int state) { }
        public void onInputChanged(int state) { }
    }

    @Test
    public void controllerCallsReachTheServiceInOrderWithTheirArguments() {
        Service service = new Service("com.google.android.gms.cast.internal.ICastDeviceController");
        CastDeviceControllerProxy controller = new CastDeviceControllerProxy(service);
        List<Object> seen = new ArrayList<>();
        service.decoder = data -> {
            seen.add(ParcelHelper.readBoolean(data));
            seen.add(data.readDouble());
            seen.add(ParcelHelper.readBoolean(data));
            ParcelHelper.checkDataConsumed(data);
        };
        controller.setVolume(true, 0.5, false);
        Listener listener = new Listener();
        service.decoder = data -> seen.add(data.readStrongBinder());
        controller.addListener(listener);
        service.decoder = null;
        controller.requestStatus();

        assertEquals(List.of(8, 18, 17), service.codes);
        assertEquals(List.of(true, 0.5, false, listener), seen);
    }

    @Test
    public void listenerStubDecodesEachCodeIntoItsCallback() throws RemoteException {
        Listener listener = new Listener();
        Parcel data = token("com.google.android.gms.cast.internal.ICastDeviceControllerListener");
        ParcelHelper.writeParcelable(data, new ApplicationMetadata());
        data.writeString("session");
        data.writeString("running");
        data.writeInt(1);
        assertTrue(listener.transact(2, data, null, IBinder.FLAG_ONEWAY));

        data = token("com.google.android.gms.cast.internal.ICastDeviceControllerListener");
        data.writeString("urn:x-cast:ns");
        data.writeLong(7);
        data.writeInt(2100);
        listener.transact(10, data, null, IBinder.FLAG_ONEWAY);

        data = token("com.google.android.gms.cast.internal.ICastDeviceControllerListener");
        data.writeInt(1);
        int start = SafeParcelWriter.beginObjectHeader(data);
        SafeParcelWriter.writeInt(data, 2, 4);
        SafeParcelWriter.writeBoolean(data, 3, true);
        SafeParcelWriter.finishObjectHeader(data, start);
        listener.transact(12, data, null, IBinder.FLAG_ONEWAY);

        assertFalse(listener.transact(16, token("com.google.android.gms.cast.internal.ICastDeviceControllerListener"), null, 0));
        assertEquals("connected session running true", listener.calls.get(0));
        assertEquals("completed urn:x-cast:ns 7 2100", listener.calls.get(1));
        zzz status = (zzz) listener.calls.get(2);
        assertEquals(4, status.id);
        assertTrue(status.active);
        assertEquals(3, listener.calls.size());
    }

    @Test
    public void registeredCallbackCompletesTheTaskWithTheServicesBundle() {
        Service service = new Service("com.google.android.gms.cast.internal.ICastService");
        String[] namespaces = new String[1];
        service.decoder = data -> {
            IBinder callback = data.readStrongBinder();
            data.readStringArray(namespaces);
            Bundle answer = new Bundle();
            answer.putString("ns", namespaces[0]);
            Parcel out = token("com.google.android.gms.cast.internal.IBundleCallback");
            ParcelHelper.writeParcelable(out, answer);
            callback.transact(1, out, null, IBinder.FLAG_ONEWAY);
        };
        TaskCompletionSource<Bundle> completer = new TaskCompletionSource<>();
        new CastServiceProxy(service).registerListener(new BundleCompletionNotifier(null, completer), new String[] {"urn:x-cast:a"});

        assertEquals(List.of(5), service.codes);
        assertEquals("urn:x-cast:a", completer.getTask().getResult().getString("ns"));
    }

    static Parcel token(String descriptor) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }
}
