/*
 * Initializes the Umeng analytics SDK for the given context, turns off its uncaught-exception
 * capture, enables event collection in subprocesses and switches page tracking to automatic mode.
 */
package app.download;

import android.content.Context;

import com.garvevel.dvr.MyApplication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class AnalyticsInitializer {
    public final static String appClassName = MyApplication.class.getName();
    public void initAnalytics(Context context) {
        UMConfigure.init(context, "YOUR_UMENG_APP_KEY", "android", 1, "");
        MobclickAgent.setCatchUncaughtExceptions(false);
        UMConfigure.setProcessEvent(true);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

}
