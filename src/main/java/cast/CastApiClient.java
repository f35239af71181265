package cast;

import android.content.Context;

import api.Api;
import api.GoogleApi;
import apiinternal.TaskApiCall;
import castapi.CastFeatures;
import tasks.Task;

public final class CastApiClient extends GoogleApi<Api.ApiOptions.NoOptions> {
    public static final Api.ClientKey clientKey = new Api.ClientKey();
    public static final Api.AbstractClientBuilder clientFactory = new CastClientFactory();
    /**
     * clientFactory and clientKey must stay declared above api. Static fields initialize in text
     * order, so moving them below would pass null here.
     */
    public static final Api<Api.ApiOptions.NoOptions> api
            = new Api("CastApi.API", clientFactory, clientKey);

    public CastApiClient(Context context) {
        super(context, api, Api.ApiOptions.a0, GoogleApi.Settings.c);
    }

    public final Task requestNamespaces(String[] namespaces) {
        return d(TaskApiCall.a()
                .run(new NamespacesRemoteCall(this, namespaces))
                .setFeatures(CastFeatures.namespacesFeature)
                .setAutoResolveMissingFeatures(false)
                .setMethodKey(8425)
                .a());
    }
}
