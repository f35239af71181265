/*
 * Reads the SN from the same preferences file and "sn" key that DeviceInfoStore writes, and only
 * logs it. The SN is null if none was ever saved.
 */
package util;

import android.content.Context;

import app.util.Logger2;

/**
 * Meant to check the stored camera SN with a server once the phone is on another network. The
 * app names no such server, so the check goes no further than reading what DeviceInfoStore kept.
 */
public class ServerSnChecker {

    public static void checkSnWithServer(Context context) {
        String sn = context.getSharedPreferences(DeviceInfoStore.PREFS, Context.MODE_PRIVATE).getString("sn", null);
        Logger2.info("ServerSnChecker", "no SN server to check " + sn + " with");
    }
}
