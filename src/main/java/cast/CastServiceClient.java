package cast;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.Feature;

import api.GoogleApiClient;
import apiinternal.ConnectionCallbacks;
import apiinternal.OnConnectionFailedListener;
import castapi.CastFeatures;
import internal.ClientSettings;
import internal.GmsClient;

public final class CastServiceClient extends GmsClient {
    public CastServiceClient(
            Context context,
            Looper looper,
            ClientSettings settings,
            GoogleApiClient.ConnectionCallbacks callbacks,
            GoogleApiClient.OnConnectionFailedListener failedListener) {
        super(context, looper, 161, settings,
                (ConnectionCallbacks) callbacks, (OnConnectionFailedListener) failedListener);
    }

    @Override
    public final String C() {
        // Must equal the descriptor queried in createServiceInterface and the one used by
        // CastServiceProxy.
        return "com.google.android.gms.cast.internal.ICastService";
    }

    @Override
    public final String D() {
        return "com.google.android.gms.cast.service.BIND_CAST_DEVICE_CONTROLLER_SERVICE";
    }

    @Override
    public final boolean P() {
        return true;
    }

    @Override
    public final int i() {
        return 12451000;
    }

    @Override
    public final IInterface createServiceInterface(final IBinder binder) {
        // A null binder yields a null interface instead of a proxy.
        if (binder == null) {
            return null;
        }


        // Within the same process, queryLocalInterface returns the local object, which is reused
        // when it already is a CastServiceProxy. Otherwise the binder is wrapped in a new proxy.
        final IInterface existing =
                binder.queryLocalInterface("com.google.android.gms.cast.internal.ICastService");
        if (existing instanceof CastServiceProxy) {
            return (CastServiceProxy) existing;
        }

        return new CastServiceProxy(binder);
    }

    @Override
    public final Feature[] s() {
        return CastFeatures.allFeatures;
    }


}
