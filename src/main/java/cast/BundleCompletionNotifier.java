/*
 * Binder callback that completes its TaskCompletionSource with the received Bundle; a second call
 * would make setResult throw, as a task completes only once.
 */
package cast;

import android.os.Bundle;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class BundleCompletionNotifier extends BundleCallbackStub {

    public final TaskCompletionSource completer;

    public BundleCompletionNotifier(CastApiClient client, TaskCompletionSource completer) {
        this.completer = completer;
    }

    @Override
    public final void onResult(Bundle bundle) {
        completer.setResult(bundle);
    }
}
