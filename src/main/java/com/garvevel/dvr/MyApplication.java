/*
 * Initialises the shared kit once per process, passing only the application and null for every
 * other argument. Analytics and crash reporting are set up after it.
 */
package com.garvevel.dvr;

import android.app.Application;

import com.garvevel.cckit.CCKit;

import app.download.AnalyticsInitializer;
import app.download.CrashReportHelper;

/**
 * The app's start-up: CCKit (NoHttp, the storage folders, the activity tracker, the local album),
 * then analytics and crash reports.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CCKit.init(this, null, null, null, null, null, null);
        new AnalyticsInitializer().initAnalytics(this);
        CrashReportHelper.initCrashReport(this);
    }
}
