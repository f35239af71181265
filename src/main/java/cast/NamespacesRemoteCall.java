/*
 * A RemoteCall whose accept casts the service held by CastServiceClient to CastServiceProxy. It
 * then registers a BundleCompletionNotifier, built from the stored client and the given completion
 * source, for the stored namespaces.
 */
package cast;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

/** Registers the namespaces with the cast service; the service's answer completes the task. */
public final class NamespacesRemoteCall implements RemoteCall<CastServiceClient, TaskCompletionSource<Bundle>> {
    public final CastApiClient client;
    public final String[] namespaces;

    public NamespacesRemoteCall(CastApiClient client, String[] namespaces) {
        this.client = client;
        this.namespaces = namespaces;
    }

    /**
     * A RemoteException from registerListener propagates out of accept, and the array is passed on
     * exactly as it was stored.
     */
    @Override
    public void accept(CastServiceClient service, TaskCompletionSource<Bundle> completer) throws RemoteException {
        ((CastServiceProxy) service.getService()).registerListener(new BundleCompletionNotifier(client, completer), namespaces);
    }
}
