// Stand-in for Vitamio's Vitamio (io.vov.vitamio, not served): the stand-in players need no native
// libraries, so they are always initialised.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {
    public static boolean isInitialized(Context context) {
        return true;
    }
}
