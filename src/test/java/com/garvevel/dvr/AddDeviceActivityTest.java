/*
 * Runs AddDeviceActivity and the screens around it under Robolectric against the AppCamera rule,
 * with the phone's Wi-Fi set through AppStart.wifi and CCKit reset to disconnected before each
 * test. Tests follow the flow through what the latest dialog shows (dialogText) and tap its
 * buttons with tap. Work done off the main thread is waited for with await, which alternates
 * main-looper idling with real sleeps. Because AppStatusTracker and CCKit are process-wide
 * singletons, setUp re-registers the tracker with each test's Application and clears its static
 * stack. Tests that call CommandSender directly pass the activity's responseListener, which puts
 * them into the flow past the camera check.
 */
package com.garvevel.dvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.DhcpInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import app.status.AppStatusTracker;
import app.util.CommandSender;
import app.util.NetworkUtil;

import com.garvevel.cckit.CCKit;
import com.svw.dvr.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Adding the camera: permissions, the Wi-Fi the phone is on (set as Android reports it), the
 * refused camera check and the chain behind it, and a lost connection.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceActivityTest {

    /**
     * Short names for the two runtime permissions the screen asks for, location first.
     */
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadowed WifiManager that AppStart.wifi configures; tests read the last enabled network
     * and set DHCP info through it.
     */
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    /**
     * Starts the camera server before each test and stops it afterwards, even when the test fails.
     */
    @Rule
    public final AppCamera camera = new AppCamera();

    @Before
    public void setUp() throws Exception {
        // The tracker is made once per process; each test has a new Application for it to follow.
        app.unregisterActivityLifecycleCallbacks(AppStatusTracker.getInstance());
        // Removing the tracker before adding it keeps it registered at most once.
        app.registerActivityLifecycleCallbacks(AppStatusTracker.getInstance());
        // Activities left over from the previous test would otherwise stay on the static stack.
        AppStatusTracker.activityStack.clear();
        CCKit.getInstance().ensureRequestQueue();
        // Each test starts disconnected; a test that needs a connection sets it itself or reaches
        // it through the check.
        CCKit.getInstance().setConnected(false);
    }

    /**
     * Grants the given permissions (none when empty), puts the phone on ssid ("" for no Wi-Fi),
     * then creates, starts and resumes the screen.
     */
    private AddDeviceActivity open(String ssid, String... granted) {
        shadowOf(app).grantPermissions(granted);
        AppStart.wifi(app, ssid);
        return Robolectric.setupActivity(AddDeviceActivity.class);
    }

    /** Lets the worker thread, replies and timers arrive until done holds (at most 5 s). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Each round idles 50 ms of looper time and sleeps 50 ms of real time for the other
        // threads. After 100 rounds (about 5 s of real time) it returns without failing, leaving
        // the assertion that follows to report the timeout.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown or the latest one is dismissed, so tests can wait for a
        // dialog to appear or assert that it is gone.
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString() : null;
    }

    private static void tap(int id) {
        // Always taps inside the latest dialog, then idles so that work posted by the click has
        // run before the next assertion.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean helpShown(AddDeviceActivity add) {
        return add.findViewById(R.id.help).getVisibility() == View.VISIBLE;
    }

    @Test
    public void asksLocationThenPhoneStateAndEachRefusalLeavesTheHint() throws Exception {
        // No permissions are granted, so the first dialog asks for location.
        AddDeviceActivity add = open("");
        assertEquals(add.getString(R.string.request_location_permission), dialogText());
        tap(R.id.dialog_cancel);
        // Cancel is expected to request nothing, close the dialog and leave the help text showing.
        assertNull(shadowOf(add).getLastRequestedPermission());
        assertNull(dialogText());
        assertTrue(helpShown(add));

        AddDeviceActivity asked = open("");
        tap(R.id.dialog_ok);
        assertEquals(FINE, shadowOf(asked).getLastRequestedPermission().requestedPermissions[0]);
        // The result is delivered by hand with request code 10; a denial is expected to bring up
        // the need-location message.
        asked.onRequestPermissionsResult(10, new String[]{FINE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(asked.getString(R.string.need_location_permission), dialogText());

        // The permission is granted in the shadow as well as reported in the result array,
        // matching what Android would show afterwards.
        shadowOf(app).grantPermissions(FINE);
        asked.onRequestPermissionsResult(10, new String[]{FINE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(asked.getString(R.string.request_telephone_permission), dialogText());
        tap(R.id.dialog_ok);
        assertEquals(PHONE, shadowOf(asked).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(PHONE);
        asked.onRequestPermissionsResult(10, new String[]{PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // With both permissions the screen moves on to Wi-Fi work off the main thread; await holds
        // until the prompt to join the camera's Wi-Fi appears.
        await(() -> asked.getString(R.string.connect_dev_wifi).equals(dialogText()));
        assertEquals(asked.getString(R.string.connect_dev_wifi), dialogText());
    }

    @Test
    public void offTheCameraWifiOffersTheWifiSettings() throws Exception {
        // A resolvable settings activity, so that the ACTION_WIFI_SETTINGS intent started by OK
        // resolves and is recorded.
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "WifiSettings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_WIFI_SETTINGS), settings);
        // All permissions are granted but there is no Wi-Fi, so the flow goes straight to the
        // connect prompt.
        AddDeviceActivity add = open("", FINE, PHONE);
        await(() -> dialogText() != null);
        assertEquals(add.getString(R.string.connect_dev_wifi), dialogText());
        tap(R.id.dialog_ok);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(add).getNextStartedActivity().getAction());
    }

    @Test
    public void aSavedCameraWifiIsRejoinedOrGivenUpAfterEightSeconds() throws Exception {
        // A camera network used before, stored with quotes in the way WifiConfiguration holds
        // SSIDs.
        app.getSharedPreferences("myPref", 0).edit().putString("ssid", "\"CARDV_A1B2\"").commit();
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"CARDV_A1B2\"";
        // The id of the saved configuration; the screen is expected to enable exactly this
        // network.
        int id = wifi.addNetwork(saved);
        shadowOf(app).grantPermissions(FINE, PHONE);
        AppStart.wifi(app, "");
        ActivityController<AddDeviceActivity> screen = Robolectric.buildActivity(AddDeviceActivity.class).setup();
        AddDeviceActivity add = screen.get();
        // timeoutTask appears once the rejoin attempt has started its timer.
        await(() -> add.timeoutTask != null);
        assertEquals(id, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        // The phone then reports the camera's Wi-Fi and the broadcast announces it. The check that
        // follows is refused, so device_verify_fail shows and the Wi-Fi receiver is expected to be
        // gone.
        AppStart.wifi(app, "CARDV_A1B2");
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        await(() -> dialogText() != null);
        assertEquals(add.getString(R.string.device_verify_fail), dialogText());
        assertNull(add.receiver);

        // Off the camera Wi-Fi again, a pause and a resume are expected to start a new attempt
        // whose timer is not cancelled.
        AppStart.wifi(app, "");
        screen.pause().resume();
        await(() -> !add.timeoutTask.cancelled);
        // A short real wait shows that no dialog comes before the timer fires.
        Thread.sleep(100);
        assertNull(dialogText());
        // Eight seconds of looper time fire the timer, which gives up: the connect prompt shows,
        // the receiver is gone and the help text is visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(add.getString(R.string.connect_dev_wifi), dialogText());
        assertNull(add.receiver);
        assertTrue(helpShown(add));
    }

    @Test
    public void theCameraCheckIsRefusedAndTheChainBehindItOpensTheLiveView() throws Exception {
        // On the camera Wi-Fi with all permissions, the check runs at once and is refused; exactly
        // one dialog is shown and CCKit stays disconnected.
        AddDeviceActivity add = open("CARDV_A1B2", FINE, PHONE);
        await(() -> dialogText() != null);
        assertEquals(add.getString(R.string.device_verify_fail), dialogText());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse(CCKit.getInstance().isConnected());
        tap(R.id.dialog_ok);

        // Where the program goes after a verified check (the 8099 listener's "0" branch).
        CommandSender.send(8015, 8015, add.responseListener);
        // The response chain is expected to finish this screen and open LiveView3Activity. CCKit
        // should then be connected, with the camera's version in its config, and the quoted SSID
        // and the serial number saved to prefs.
        await(add::isFinishing);
        assertEquals(LiveView3Activity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        assertTrue(CCKit.getInstance().isConnected());
        assertEquals("1.0.50", CCKit.getInstance().getConfig().getVersion());
        assertEquals("\"CARDV_A1B2\"", add.prefs.getString("ssid", null));
        assertEquals("CDV20250601000000001", add.prefs.getString("responseSN", null));
    }

    @Test
    public void aCameraWhoseSnOrMacIsNotFullLengthIsIllegal() throws Exception {
        AddDeviceActivity add = open("");
        // This serial has 19 characters, against the 20 of the accepted one above; the dialog is
        // expected to start with it and end with error -1.
        camera.setIdentity("CDV2025060100000001", "02:1A:2B:3C:4D:5E");
        CommandSender.send(8015, 8015, add.responseListener);
        await(() -> String.valueOf(dialogText()).endsWith("error -1)."));
        assertTrue(dialogText().startsWith("CDV2025060100000001 "));

        // A full-length serial with a MAC one character short gives error -2; OK then closes the
        // screen and leaves CCKit disconnected.
        camera.setIdentity("CDV20250601000000001", "02:1A:2B:3C:4D:5");
        CommandSender.send(8015, 8015, add.responseListener);
        await(() -> String.valueOf(dialogText()).endsWith("error -2)."));
        assertTrue(dialogText().endsWith("error -2)."));
        tap(R.id.dialog_ok);
        assertTrue(add.isFinishing());
        assertFalse(CCKit.getInstance().isConnected());
    }

    @Test
    public void aDialogPostedAsTheLastScreenGoesIsDropped() throws Exception {
        // Only HelpConnectActivity is open, so it is the last screen.
        ActivityController<HelpConnectActivity> screen = Robolectric.buildActivity(HelpConnectActivity.class).setup();
        // The dialog and the upload are asked for from a background thread and joined, so both
        // requests have been made before the screen is destroyed and the main looper is idled.
        Thread report = new Thread(() -> {
            AppStatusTracker.getInstance().showConnectionLostDialog();
            AppStatusTracker.getInstance().uploadInfo("-1", null, null);
        });
        report.start();
        report.join();
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // With the last screen gone, the tracker is expected to hold no current activity and no
        // dialog is expected to show.
        assertNull(AppStatusTracker.getInstance().currentActivity);
        assertNull(dialogText());
    }

    @Test
    public void theGatewayTellsTheCameraWifi() {
        AppStart.wifi(app, "CARDV_A1B2");
        assertTrue(NetworkUtil.isConnectedToRouter(app));
        DhcpInfo other = new DhcpInfo();
        other.gateway = (10 << 24) | (1 << 16) | (168 << 8) | 192;
        shadowOf(wifi).setDhcpInfo(other);
        assertTrue(NetworkUtil.isConnectedToRouter(app));
        other.gateway = (1 << 24) | (168 << 8) | 192;
        assertFalse(NetworkUtil.isConnectedToRouter(app));
        // Back on the camera SSID but with Wi-Fi switched off, the check is expected to fail.
        AppStart.wifi(app, "CARDV_A1B2");
        wifi.setWifiEnabled(false);
        assertFalse(NetworkUtil.isConnectedToRouter(app));
    }

    @Test
    public void theHelpTextOpensTheConnectHelp() {
        AddDeviceActivity add = open("");
        shadowOf(Looper.getMainLooper()).idle();
        add.findViewById(R.id.help).performClick();
        Intent help = shadowOf(add).getNextStartedActivity();
        assertEquals(HelpConnectActivity.class.getName(), help.getComponent().getClassName());
        HelpConnectActivity screen = Robolectric.buildActivity(HelpConnectActivity.class, help).setup().get();
        screen.findViewById(R.id.left_btn).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aLostConnectionShowsItsDialogAndStopsTheRecIcon() throws Exception {
        AppStart.wifi(app, "CARDV_A1B2");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        CCKit.getInstance().setConnected(true);
        // LiveView3Activity opens on top of MainActivity with CCKit connected, and the recording
        // icon is forced visible.
        LiveView3Activity live = Robolectric.setupActivity(LiveView3Activity.class);
        live.findViewById(R.id.iv_recording).setVisibility(View.VISIBLE);

        // Stopping the camera server, dropping the Wi-Fi and broadcasting the change are expected
        // to bring up the lost-connection dialog and hide the icon.
        camera.stop();
        AppStart.wifi(app, "");
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        await(() -> app.getString(R.string.lost_connection).equals(dialogText()));
        assertEquals(app.getString(R.string.lost_connection), dialogText());
        assertEquals(View.GONE, live.findViewById(R.id.iv_recording).getVisibility());
        // OK is expected to finish only the live view, while MainActivity stays.
        tap(R.id.dialog_ok);
        assertTrue(live.isFinishing());
        assertFalse(main.isFinishing());
    }
}
