/*
 * Exposes the Cast service through the GoogleApi framework. The static Api ties a client key to
 * CastClientFactory, which builds the CastServiceClient that remote calls run against.
 */
package cast;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.tasks.Task;

import castapi.CastFeatures;

public final class CastApiClient extends GoogleApi<Api.ApiOptions.NoOptions> {
    public static final Api.ClientKey clientKey = new Api.ClientKey();
    public static final Api.AbstractClientBuilder clientFactory = new CastClientFactory();
    public static final Api<Api.ApiOptions.NoOptions> api
            = new Api("CastApi.API", clientFactory, clientKey);

    public CastApiClient(Context context) {
        super(context, api, Api.ApiOptions.NO_OPTIONS, GoogleApi.Settings.DEFAULT_SETTINGS);
    }

    /**
     * Queues a write call whose remote work is done by NamespacesRemoteCall. The call needs the
     * namespaces feature, does not try to install that feature when it is missing, and is tagged
     * with method key 8425.
     */
    public final Task requestNamespaces(String[] namespaces) {
        return doWrite(TaskApiCall.<CastServiceClient, Bundle>builder()
                .run(new NamespacesRemoteCall(this, namespaces))
                .setFeatures(CastFeatures.namespacesFeature)
                .setAutoResolveMissingFeatures(false)
                .setMethodKey(8425)
                .build());
    }
}
