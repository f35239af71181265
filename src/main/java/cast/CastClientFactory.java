/*
 * Builds the service client that the Cast Api uses to connect. buildClient forwards the context,
 * looper, settings and both listeners to a new CastServiceClient on each call, and drops the
 * options value because NoOptions carries no data.
 */
package cast;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

public final class CastClientFactory extends Api.AbstractClientBuilder<CastServiceClient, Api.ApiOptions.NoOptions> {

    @Override
    public final CastServiceClient buildClient(
            Context context,
            Looper looper,
            ClientSettings settings,
            Api.ApiOptions.NoOptions options,
            GoogleApiClient.ConnectionCallbacks callbacks,
            GoogleApiClient.OnConnectionFailedListener failedListener) {

        return new CastServiceClient(
                context,
                looper,
                settings,
                callbacks,
                failedListener
        );
    }
}
