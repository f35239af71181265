/*
 * Turns the one-shot Bundle callback into a task result by passing the Bundle straight to
 * setResult on the held TaskCompletionSource.
 */
package cast;

import android.os.Bundle;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class BundleTaskNotifier extends BundleCallbackStub {

    public final TaskCompletionSource completer;

    public BundleTaskNotifier(CastApiClient client, TaskCompletionSource completer) {
        this.completer = completer;
    }

    @Override
    public final void onResult(Bundle bundle) {
        completer.setResult(bundle);
    }
}
