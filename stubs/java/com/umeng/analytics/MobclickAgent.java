// Stand-in for Umeng's com.umeng.analytics.MobclickAgent (not served by a registry): analytics that
// records nothing and reaches out nowhere.
package com.umeng.analytics;

public class MobclickAgent {

    public enum PageMode {
        AUTO
    }

    /**
     * Does nothing here; in Umeng's SDK it turns capture of uncaught exceptions on or off.
     */
    public static void setCatchUncaughtExceptions(boolean enabled) {
    }

    public static void setPageCollectionMode(PageMode mode) {
    }
}
