/*
 * Tracks the app's activities through lifecycle callbacks, keeping a static stack of created
 * activities, the last resumed one and a count of started ones. When that count falls to zero the
 * app counts as backgrounded, and depending on the public flags it either schedules a delayed cmd
 * 3036 request or runs handleBackground at once. handleBackground sends 3036, disables the saved
 * Wi-Fi network and finishes activities from the top of the stack down to MainActivity. The
 * lost-connection and illegal-device dialogs open on currentActivity's UI thread and finish
 * stacked activities when dismissed. initialize must run once before getInstance returns anything
 * but null.
 */
package app.status;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;

import com.garvevel.cckit.CCKit;
import com.yanzhenjie.nohttp.Priority;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import com.svw.dvr.R;
import app.util.Logger2;
import dialog.ConfirmDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class AppStatusTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Stays null until initialize runs, so getInstance returns null before that.
     */
    private static AppStatusTracker instance = null;
    private Subscription timeoutSubscription;
    /**
     * While in the foreground this holds the start timestamp; once backgrounded it holds the
     * session length in ms, e.g. started at 1000 and stopped at 6000 gives 5000.
     */
    public long foregroundTime;

    /**
     * Activities in creation order, with the last element as the top screen. Entries are removed
     * on destroy, or earlier by the loops that finish activities.
     */
    public static final ArrayList activityStack = new ArrayList();
    /**
     * Set on any resume and cleared only when the started count reaches zero; the delayed
     * disconnect timer reads it.
     */
    private boolean resumed = false;
    /**
     * Number of activities that are started but not yet stopped; zero means no screen is visible.
     */
    private int startedActivityCount;

    public boolean disconnectWifiOnBackground = false; // disconnect wifi after background
    public boolean checkWifiOnBackground = false; // check wifi after background
    /**
     * Chooses how dismissDialog decides it is allowed to dismiss.
     */
    public boolean checkOwnerActivity = false;

    /**
     * Last resumed activity, cleared when it is destroyed; the dialogs use it as their window.
     */
    public Activity currentActivity = null;
    /**
     * Only one dialog is tracked; each show dismisses the previous one first.
     */
    private ConfirmDialog dialog = null;

    /**
     * Registers for callbacks at construction, so the stack fills from the first activity created
     * afterwards.
     */
    public  AppStatusTracker(Application app) {
        app.registerActivityLifecycleCallbacks(this);
    }

    public static AppStatusTracker getInstance() {
        return instance;
    }

    /**
     * Only the first call creates the tracker; later calls are ignored even with another
     * Application.
     */
    public static void initialize(Application app) {
        if (instance == null) {
            instance = new AppStatusTracker(app);
        }
    }

    /**
     * Pops from the top, finishing each activity until the top's local class name contains "Main",
     * which stays open; if no name matches, the stack is emptied. Removing before finish stops the
     * loop from seeing the same activity again, because the destroy callback comes later.
     */
    public void finishNonMainActivities() {
        while (AppStatusTracker.activityStack.size() > 0) {
            Activity activity = (Activity)AppStatusTracker.activityStack.get(AppStatusTracker.activityStack.size() - 1);
            if (activity.getLocalClassName().contains("Main"))
                break;

            AppStatusTracker.activityStack.remove(activity);
            activity.finish();
        }
    }

    public void showConnectionLostDialog() {
        final Activity activity = currentActivity;
        if (activity != null) {
            // The dismiss, the release and the show all run on the captured activity's UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                    CCKit.getInstance().getConfig().release();
                    // Once the current screen is destroyed (the one captured above, as a rule), no
                    // window is left to show the dialog on.
                    if (currentActivity == null) {
                        return;
                    }
                    // Uses currentActivity as it is when the runnable runs, which may differ from
                    // the activity captured above.
                    dialog = new ConfirmDialog(currentActivity, null, currentActivity.getString(R.string.lost_connection),currentActivity.getString(R.string.ok));
                    dialog.setCancelable(false);
                    dialog.setDismissListener(new ConfirmDialog.DismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog1) {
                            // Confirming the loss returns the user to the main screen.
                            finishNonMainActivities();
                            dialog = null;
                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    /**
     * Looks up the SSID saved under "ssid" in "myPref" and disables the first configured network
     * that matches it, either as stored or wrapped in quotes. For example, a saved value of "Cam"
     * with quotes matches a config SSID of "Cam" with quotes through the first test, or a bare Cam
     * through the second.
     */
    private void disableSavedWifi(Context context) {
        SharedPreferences setting = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        String ssid = setting.getString("ssid", "");

        WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // getConfiguredNetworks can return null, so a null list just skips the loop.
        List<WifiConfiguration> netList = wifiManager.getConfiguredNetworks();
        if (netList != null) {
            for( WifiConfiguration config : netList) {
                if(ssid.equals(config.SSID) || ssid.equals("\""+config.SSID+"\"") ) {
                    Logger2.info("AppStatusTracker", "disableNetwork");
                    wifiManager.disableNetwork(config.networkId);

                    // Above API 23 the current connection is also dropped; on API 23 and below the
                    // network is only disabled.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                        wifiManager.disconnect();
                    break;
                }
            }
        }
    }

    /**
     * With checkOwnerActivity set, the dialog is dismissed only if its owner activity is neither
     * destroyed nor finishing. Otherwise it only needs a non-null currentActivity.
     */
    private void dismissDialog() {
        if (checkOwnerActivity) {
            if (dialog != null) {
                Activity activity = dialog.getOwnerActivity();
                if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            }
        } else {
            if (currentActivity != null && dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Acts only if the stack is non-empty, Wi-Fi is on, connection info exists, CCKit is not
     * enabled, the connected SSID equals the saved one and the top screen is one of the listed
     * activities. It then cancels pending CCKit requests and sends cmd 3036. The response cleanup
     * disables Wi-Fi and unwinds to MainActivity.
     */
    public void handleBackground() {
        Logger2.info("AppStatusTracker", "handleBackground");
        if (AppStatusTracker.activityStack.size() > 0) {
            final Activity activity = (Activity)AppStatusTracker.activityStack.get(AppStatusTracker.activityStack.size() - 1);
            WifiManager wifiManager = (WifiManager)activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.isWifiEnabled()) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    if (!CCKit.getInstance().isEnabled()) {
                        SharedPreferences setting = activity.getSharedPreferences("myPref", Context.MODE_PRIVATE);
                        String ssid = setting.getString("ssid", "");
                        String defSsid = wifiInfo.getSSID();
                        // The comparison is exact, so the saved value must have the same form that
                        // WifiInfo.getSSID returns, quotes included.
                        if (defSsid != null && defSsid.equals(ssid)) {
                            // only when one of these screens is on top
                            Logger2.debug("AppStatusTracker", "1Current:" + activity.getLocalClassName());
                            if (activity.getLocalClassName().contains("EditDeviceActivity") ||
                                    activity.getLocalClassName().contains("ModifyPasswordActivity") ||
                                    activity.getLocalClassName().contains("VideoSettingActivity") ||
                                    activity.getLocalClassName().contains("DeviceInfoActivity") ||
                                    activity.getLocalClassName().contains("UpgradeActivity") ||
                                    activity.getLocalClassName().contains("RemoteActivity") ||
                                    activity.getLocalClassName().contains("IjkPlaybackActivity") ||
                                    activity.getLocalClassName().contains("Playback4Activity") ||
                                    activity.getLocalClassName().contains("ImageDetailActivity")) {

                                CCKit.getInstance().cancelAll();
                                Request req = CCKit.getInstance().createRequest(CCKit.HOST + "/?", RequestMethod.GET);
                                // 20 s to connect and 10 s to read bound the wait before onFinish
                                // runs the cleanup.
                                req.setConnectTimeout(20 * 1000);
                                req.setReadTimeout(10 * 1000);
                                req.setPriority(Priority.HIGHEST);
                                // Bypasses the cache so the command actually reaches the device.
                                req.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
                                req.add("custom", "1").add("cmd", 3036);
                                CCKit.getInstance().addRequest(3036, req, new OnResponseListener() {
                                    @Override
                                    public void onStart(int what) {
                                    }

                                    @Override
                                    public void onSucceed(int what, Response response) {
                                    }

                                    @Override
                                    public void onFailed(int what, Response response) {
                                    }

                                    @Override
                                    public void onFinish(int what) {
                                        // onFinish follows both success and failure, so the
                                        // cleanup runs whatever the outcome of 3036.
                                        Logger2.debug("AppStatusTracker", "onFinish:3036");
                                        disableSavedWifi(activity);

                                        Logger2.debug("AppStatusTracker", "1Remove:" + activity.getLocalClassName());
                                        // The captured top activity is one of the listed screens,
                                        // never MainActivity, so it is finished before the loop
                                        // below starts.
                                        AppStatusTracker.activityStack.remove(activity);
                                        activity.finish();

                                        if (dialog != null && dialog.isShowing())
                                            dialog.dismiss();

                                        // Finishes the remaining activities from the top until one
                                        // whose name contains "MainActivity" is found; if none is
                                        // found, all are finished.
                                        while (AppStatusTracker.activityStack.size() > 0) {
                                            final Activity activity = (Activity) AppStatusTracker.activityStack.get(AppStatusTracker.activityStack.size() - 1);
                                            Logger2.debug("AppStatusTracker", "2Current:" + activity.getLocalClassName());
                                            if (activity.getLocalClassName().contains("MainActivity"))
                                                break;

                                            Logger2.debug("AppStatusTracker", "2Remove:" + activity.getLocalClassName());
                                            AppStatusTracker.activityStack.remove(activity);
                                            activity.finish();
                                        }

                                        // The connected flag is cleared only after the activities
                                        // have been unwound.
                                        CCKit.getInstance().setConnected(false);
                                    }
                                });

                                // Checked right after the request is queued, not after its
                                // response: if CCKit already counts as disconnected, the stack is
                                // unwound now and the lost-connection dialog is shown.
                                if (!CCKit.getInstance().isConnected()) {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                        dialog = null;
                                    }

                                    while (AppStatusTracker.activityStack.size() > 0) {
                                        Activity currentActivity = (Activity) AppStatusTracker.activityStack.get(AppStatusTracker.activityStack.size() - 1);
                                        Logger2.debug("AppStatusTracker", "has disconnected currentActivity:"+currentActivity.getLocalClassName());
                                        if (currentActivity.getLocalClassName().contains("MainActivity")) {
                                            // The dialog opens on currentActivity, the last
                                            // resumed screen, not necessarily the MainActivity
                                            // found here.
                                            showConnectionLostDialog();
                                            break;
                                        }

                                        AppStatusTracker.activityStack.remove(currentActivity);
                                        currentActivity.finish();
                                    }

                                    dialog = null;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The camera failed its identity check (AddDeviceActivity: -1 bad SN, -2 bad MAC, -255 no
     * identity reply): the user is told which device failed, when and why, and the app closes.
     */
    public void uploadInfo(String errCode, String sn, String mac) {
        // Local time at second precision, formatted with the device's default locale.
        String when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        // The serial number fills the dialog's device-name slot.
        showIllegalDeviceDialog(sn, when, errCode);
    }

    /**
     * Leaves the camera's Wi-Fi: no background disconnect stays pending and the saved camera
     * network is disabled.
     */
    public void disconnect() {
        // A pending background-disconnect timer is unsubscribed before the network is disabled.
        cancelTimeout();
        if (currentActivity != null) {
            disableSavedWifi(currentActivity);
        }
    }

    /**
     * Formats name, when and errCode, in that order, into R.string.illegal_device_err_code. The
     * dialog cannot be cancelled, and dismissing it finishes every stacked activity, MainActivity
     * included.
     */
    public void showIllegalDeviceDialog(final String name, final String when, final String errCode) {
        final Activity activity = currentActivity;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                    // currentActivity becomes null once that activity is destroyed, and then no
                    // window is left to attach the dialog to.
                    if (currentActivity == null) {
                        return;
                    }
                    String msg = String.format(currentActivity.getString(R.string.illegal_device_err_code), name, when, errCode);
                    dialog = new ConfirmDialog(currentActivity, msg);
                    dialog.setCancelable(false);
                    dialog.setDismissListener(new ConfirmDialog.DismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog1) {
                            while (AppStatusTracker.activityStack.size() > 0) {
                                Activity activity = (Activity) AppStatusTracker.activityStack.get(AppStatusTracker.activityStack.size() - 1);
                                AppStatusTracker.activityStack.remove(activity);
                                activity.finish();
                            }
                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Appending on create keeps the list in creation order, so the last element is the newest
        // screen.
        AppStatusTracker.activityStack.add(activity);
        Logger2.info("AppStatusTracker", "onActivityCreated activity:"+activity+", size:"+AppStatusTracker.activityStack.size());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger2.info("AppStatusTracker", "onActivityDestroyed activity:"+activity);
        // Clearing the reference lets the dialog runnables and the delayed timer see that no
        // usable window is left.
        if (currentActivity == activity)
            currentActivity = null;
        AppStatusTracker.activityStack.remove(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger2.info("AppStatusTracker", "onActivityPaused activity:"+activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger2.info("AppStatusTracker", "onActivityResumed activity:"+activity);
        resumed = true;
        currentActivity = activity;

        Bundle extras = activity.getIntent().getExtras();
        if (extras != null) {
            // The result code is only logged; nothing else reads it.
            int resultCode = extras.getInt("resultCode", 0);
            Logger2.info("AppStatusTracker", "##############onActivityResumed resultCode:"+resultCode);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Logger2.info("AppStatusTracker", "onActivitySaveInstanceState activity:"+activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger2.info("AppStatusTracker", "onActivityStarted activity:"+activity);
        // Only the first start after a fully stopped state records the timestamp, so moving
        // between screens does not reset it.
        if (startedActivityCount == 0) {
            foregroundTime = System.currentTimeMillis();
        }

        startedActivityCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger2.info("AppStatusTracker", "onActivityStopped activity:"+activity);
        startedActivityCount--;
        // Reaching zero means no activity is visible, and the app is handled as backgrounded.
        if (startedActivityCount == 0) {
            Logger2.info("AppStatusTracker", "Running in background");
            resumed = false;
            // Turns the stored start time into the session duration.
            foregroundTime = System.currentTimeMillis() - foregroundTime;

            // The two flags are checked separately, so with both set, handleBackground runs at
            // once and the timer is also armed.
            if (disconnectWifiOnBackground) {
                scheduleWifiDisconnect();
            }

            if (checkWifiOnBackground) {
                handleBackground();
            }
        }
    }

    /**
     * Unsubscribing stops a pending timer. The field is not cleared, but unsubscribing a finished
     * subscription again does nothing.
     */
    private void cancelTimeout() {
        if (timeoutSubscription != null)
            timeoutSubscription.unsubscribe();
    }

    /**
     * Any earlier timer is cancelled first, so only the latest backgrounding counts.
     */
    private void scheduleWifiDisconnect() {
        // start disconnect timeout
        cancelTimeout();

        Logger2.warn("AppStatusTracker", "subscribe before");
        // Fires once after 120 s, on RxJava's computation scheduler by default. If the app is
        // still not resumed, cmd 3036 is sent with no listener. For example, backgrounded at 0 s
        // and resumed at 90 s means resumed is true at 120 s, so nothing is sent.
        timeoutSubscription = rx.Observable.timer(120, TimeUnit.SECONDS)
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long tick) {
                        Logger2.warn("AppStatusTracker", "subscribe on thread:" + Thread.currentThread().getName());
                        // if not active, disconnect
                        if (!resumed) {
                            // A null currentActivity means the last resumed screen is destroyed,
                            // and the request is skipped.
                            if (currentActivity != null) {
                                Logger2.warn("AppStatusTracker", "disconnectWiFi");
                                Request request = CCKit.getInstance().createGetRequest(CCKit.HOST + "/?");
                                request.setPriority(Priority.HIGH);
                                request.add("custom", "1").add("cmd", 3036);
                                CCKit.getInstance().addRequest(3036, request, null);
                            }
                        }
                    }
                });
    }

    /**
     * Sends cmd 2001 with par 1. When it finishes, after success or failure, activities are popped
     * until one whose name contains "LiveView3Activity" is on top; if none matches, the whole
     * stack is finished.
     */
    public void finishToLiveView() {
        Request req = CCKit.getInstance().createGetRequest(CCKit.HOST + "/?");
        int cmd = 2001;
        req.add("custom", "1").add("cmd", cmd).add("par", 1);
        req.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        req.setPriority(Priority.HIGH);
        CCKit.getInstance().addRequest(cmd, req, new OnResponseListener() {
            @Override
            public void onStart(int what) {
            }
            @Override
            public void onSucceed(int what, Response response) {
            }
            @Override
            public void onFailed(int what, Response response) {
            }
            @Override
            public void onFinish(int what) {
                while (AppStatusTracker.activityStack.size() > 0) {
                    final Activity activity = (Activity) AppStatusTracker.activityStack.get(AppStatusTracker.activityStack.size() - 1);
                    Logger2.debug("AppStatusTracker", "1 Activity:"+activity.getLocalClassName());
                    if (activity.getLocalClassName().contains("LiveView3Activity"))
                        break;

                    Logger2.debug("AppStatusTracker", "2 Activity:"+activity.getLocalClassName());
                    AppStatusTracker.activityStack.remove(activity);
                    activity.finish();
                }
            }
        });
    }
}
