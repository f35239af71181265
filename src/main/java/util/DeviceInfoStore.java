/*
 * Writes the SN and MAC into the private deviceInfo preferences using apply, which saves in the
 * background. Each call overwrites the previous pair.
 */
package util;

import android.content.Context;

/**
 * The SN and MAC of the last camera that passed its identity check (cmd 8015).
 */
public class DeviceInfoStore {

    public static final String PREFS = "deviceInfo";

    public static void save(Context context, String sn, String mac) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("sn", sn)
                .putString("mac", mac)
                .apply();
    }
}
