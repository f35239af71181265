/*
 * Binder interface with one callback that delivers a result Bundle.
 */
package cast;

import android.os.Bundle;
import android.os.IInterface;

public interface BundleCallback extends IInterface {
    void onResult(Bundle bundle);
}
