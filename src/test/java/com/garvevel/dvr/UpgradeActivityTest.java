/*
 * Drives UpgradeActivity through checking, downloading, uploading and installing firmware, with a
 * FirmwareServer serving the temporary folder on the port taken from UpgradeActivity.OTA_HOST.
 * Each test first lays out version folders with firmware(), then opens the screen with check(),
 * and reads each outcome from the ConfirmDialog that answer() waits for. The CCKit singleton, the
 * Wi-Fi connection and the ConnectivityManager are set in start() before every test. The expected
 * text always comes from the activity's own string resources, so the assertions follow the app's
 * wording.
 */
package com.garvevel.dvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import firmware.FirmwareServer;

import com.garvevel.cckit.CCKit;
import com.svw.dvr.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import storage.StoragePaths;

/**
 * The firmware upgrade against the camera and firmware server stand-ins: the phone is on the
 * camera's Wi-Fi, and the cellular network it requests is reported available as Android does.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public final AppCamera camera = new AppCamera();
    /**
     * Started before and stopped after every test, so each test gets a fresh server over a fresh
     * folder.
     */
    private FirmwareServer server;
    private ConnectivityManager cm;

    @Before
    public void start() throws Exception {
        server = new FirmwareServer(folder.getRoot().toPath(), URI.create(UpgradeActivity.OTA_HOST).getPort());
        server.start();
        // CCKit is a process-wide singleton; this state is set before each test and nothing here
        // resets it afterwards.
        CCKit.getInstance().setConnected(true);
        CCKit.getInstance().getConfig().setSdStatus(1);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("CARDV_A1B2");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    }

    @After
    public void stop() {
        server.stop();
    }

    private void firmware(String path, String version) throws Exception {
        // Builds root/path/version/FW96658A.bin with 20000 zero bytes; with an empty path the
        // version folder sits directly under the root, as the 1.0.99 case below uses.
        Path dir = folder.getRoot().toPath().resolve(path).resolve(version);
        Files.createDirectories(dir);
        Files.write(dir.resolve("FW96658A.bin"), new byte[20000]);
    }

    /** Opens the screen for the version, taps upgrade and OK, and lets the cellular network come up. */
    private UpgradeActivity check(String version) {
        // setup() runs the activity through create, start and resume, so its views exist before
        // the clicks.
        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class,
                new Intent().putExtra("version", version)).setup().get();
        upgrade.findViewById(R.id.layout_upgrade).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        // Robolectric's ConnectivityManager records the requested callbacks without calling them,
        // so each one is told here that the active network is available, which lets the check go
        // ahead.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(cm.getActiveNetwork());
        }
        return upgrade;
    }

    /** Waits for a dialog with a message and returns the message. */
    private static String answer() throws InterruptedException {
        // Polls up to 300 rounds, each advancing the main looper by 100 ms and sleeping 20 ms of
        // real time so background work can progress, which is about 6 s of real time at most.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a ConfirmDialog that is still showing counts, so a dismissed earlier dialog is
            // not read again.
            if (dialog instanceof dialog.ConfirmDialog && dialog.isShowing()) {
                return ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
            }
            Thread.sleep(20);
        }
        // On a timeout null comes back, and the caller's assertEquals then fails against the
        // expected message.
        return null;
    }

    @Test
    public void downloadsUploadsAndUpgrades() throws Exception {
        firmware("alt_line/b0202g", "1.0.50.2");
        UpgradeActivity upgrade = check("1.0.50.1");
        assertEquals(upgrade.getString(R.string.firmware_latest, "1.0.50.2"), answer());
        // OK on the "latest firmware" dialog starts the download and then the upload to the
        // camera.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();

        assertEquals(upgrade.getString(R.string.upgrade_suc), answer());
        // Back on the camera's Wi-Fi: the process is no longer bound to the cellular network.
        assertNull(cm.getBoundNetworkForProcess());
        // After a successful upgrade the downloaded file is no longer in StoragePaths.binDir.
        assertFalse(new File(StoragePaths.binDir, "FW96658A.bin").exists());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        // Runs the posted work so the start of MainActivity is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(upgrade).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void versionPrefixPicksTheUpdatePath() throws Exception {
        firmware("line_672/ota", "1.0.31.9");
        firmware("line/ota", "1.0.30.299");
        firmware("line_658/ota", "1.0.30.399");
        firmware("", "1.0.99");
        String[][] cases = {{"1.0.31.2", "1.0.31.9"}, {"1.0.30.250", "1.0.30.299"}, {"1.0.30.300", "1.0.30.399"},
                {"1.0.30.199", "1.0.99"}, {"1.0.7", "1.0.99"}};
        for (String[] c : cases) {
            UpgradeActivity upgrade = check(c[0]);
            // The camera's version is the assertion message, so a failure names the case.
            assertEquals(c[0], upgrade.getString(R.string.firmware_latest, c[1]), answer());
            // Cancel closes the dialog so the next round's answer() finds the new one.
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        }
        // The same version is the latest; a line the server lacks has no update.
        UpgradeActivity upgrade = check("1.0.30.299");
        assertEquals(upgrade.getString(R.string.firmware_latest_already), answer());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        check("1.0.54.1");
        // The first activity is only used for its string resources here.
        assertEquals(upgrade.getString(R.string.firmware_no_updated), answer());
    }

    @Test
    public void aRefusedUploadIsAFailedUpgrade() throws Exception {
        // Port 0 lets the system pick a free port; the handler reads the whole upload and then
        // answers 500 with no body.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        refusing.start();
        try {
            UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class,
                    new Intent().putExtra("version", "1.0.50.1")).setup().get();
            // The check and download are skipped here: the handler, the file name and the file in
            // binDir are set up by hand before uploadFirmware is called directly.
            upgrade.handler = new UpgradeActivity.UpgradeHandler(upgrade);
            upgrade.fileName = "FW96658A.bin";
            Files.write(new File(StoragePaths.binDir, upgrade.fileName).toPath(), new byte[20000]);
            upgrade.uploadFirmware("http://127.0.0.1:" + refusing.getAddress().getPort() + "/FW96658A.bin");
            assertEquals(upgrade.getString(R.string.upgrade_fail), answer());
        } finally {
            // Stopped with no delay, even when the assertion fails.
            refusing.stop(0);
        }
    }

    @Test
    public void failedDownloadIsNotUploaded() throws Exception {
        firmware("alt_line/b0202g", "1.0.50.2");
        UpgradeActivity upgrade = check("1.0.50.1");
        // Waits for the "latest firmware" dialog; its text was asserted in the first test.
        answer();
        // The file goes before the download starts.
        Files.delete(folder.getRoot().toPath().resolve("alt_line/b0202g/1.0.50.2/FW96658A.bin"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertEquals(upgrade.getString(R.string.upgrade_fail), answer());
        // A failed download also leaves the process unbound from the cellular network.
        assertNull(cm.getBoundNetworkForProcess());

        // A permission request that ends with nothing granted.
        upgrade.onRequestPermissionsResult(10, new String[0], new int[0]);
    }
}
