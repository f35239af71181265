/*
 * Adapts session lifecycle callbacks to a held delegate: resume forwards to its b method and pause
 * to its d method, with no other state.
 */
package app.cast.internal;

import com.google.android.gms.internal.cast.zzay;

public final class CastSessionListener implements SessionLifecycleListener {
    public final zzay delegate;

    public CastSessionListener(zzay delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onResume() {
        this.delegate.b();
    }

    @Override
    public final void onPause() {
        this.delegate.d();
    }
}
