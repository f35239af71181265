/*
 * Connects to the Cast service through GmsClient. It supplies the service descriptor and bind
 * action that the base class uses, turns the bound IBinder into a CastServiceProxy, and reports
 * CastFeatures.allFeatures from getApiFeatures.
 */
package cast;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

import castapi.CastFeatures;

public final class CastServiceClient extends GmsClient {
    public CastServiceClient(
            Context context,
            Looper looper,
            ClientSettings settings,
            GoogleApiClient.ConnectionCallbacks callbacks,
            GoogleApiClient.OnConnectionFailedListener failedListener) {
        // The listeners are cast to the internal ConnectionCallbacks and
        // OnConnectionFailedListener types, so callers must pass objects that also implement those
        // types or this cast throws ClassCastException.
        super(context, looper, 161, settings,
                (ConnectionCallbacks) callbacks, (OnConnectionFailedListener) failedListener);
    }

    @Override
    public final String getServiceDescriptor() {
        return "com.google.android.gms.cast.internal.ICastService";
    }

    @Override
    public final String getStartServiceAction() {
        return "com.google.android.gms.cast.service.BIND_CAST_DEVICE_CONTROLLER_SERVICE";
    }

    @Override
    public final boolean getUseDynamicLookup() {
        return true;
    }

    @Override
    public final int getMinApkVersion() {
        return 12451000;
    }

    @Override
    public final IInterface createServiceInterface(final IBinder binder) {
        if (binder == null) {
            return null;
        }


        // A binder in the same process can return its local interface, which is reused only when
        // it is already a CastServiceProxy; any other binder is wrapped in a new proxy.
        final IInterface existing =
                binder.queryLocalInterface("com.google.android.gms.cast.internal.ICastService");
        if (existing instanceof CastServiceProxy) {
            return existing;
        }

        return new CastServiceProxy(binder);
    }

    @Override
    public final Feature[] getApiFeatures() {
        return CastFeatures.allFeatures;
    }


}
