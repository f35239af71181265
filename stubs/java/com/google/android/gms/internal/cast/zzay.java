// Stands in for the cast SDK's zzay (play-services-cast is not served): told when the app comes to
// the front (b) and goes to the back (d).
package com.google.android.gms.internal.cast;

public interface zzay {
    void b();

    void d();
}
