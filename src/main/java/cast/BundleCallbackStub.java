/*
 * Receiving side of the BundleCallback binder interface, which unpacks an incoming transaction and
 * passes its Bundle to the subclass's onResult.
 */
package cast;

import android.os.Bundle;
import android.os.Parcel;

import binder.BinderStub;
import binder.ParcelHelper;

public abstract class BundleCallbackStub extends BinderStub
        implements BundleCallback {

    public BundleCallbackStub() {
        super("com.google.android.gms.cast.internal.IBundleCallback");
    }

    @Override
    public final boolean dispatchTransaction(
            int code, Parcel data,
            Parcel reply, int flags) {
        // Only transaction code 1 is handled, and any other code returns false to report it as not
        // understood.
        if (code != 1) {
            return false;
        }

        Bundle results = ParcelHelper.createParcelable(data, Bundle.CREATOR);
        ParcelHelper.checkDataConsumed(data);

        onResult(results);
        return true;
    }
}
