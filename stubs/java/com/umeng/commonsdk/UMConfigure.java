// Stand-in for Umeng's com.umeng.commonsdk.UMConfigure (not served by a registry): analytics that
// records nothing and reaches out nowhere.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    /**
     * Ignores every argument here; Umeng's init starts the SDK with the app key and channel.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }

    public static void setProcessEvent(boolean enabled) {
    }
}
