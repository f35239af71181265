/*
 * start() reads the system properties and prepares the camera and firmware servers, storage, the
 * media store, the album, exit blocking, permissions and Wi-Fi, then hands off to run. run
 * launches the screens and replays each click step. stack and starts are parallel lists: the
 * ActivityController at each index is paired with the IntentForResult that opened it, which lets
 * show pop finishing screens and hand their results back. show runs after every step: it waits,
 * opens newly started screens and answers network callbacks. wifi is also used by
 * AddDeviceActivityTest.
 */
package com.garvevel.dvr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import camera.CameraStandIn;
import firmware.FirmwareServer;

import com.garvevel.cckit.CCKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import storage.StoragePaths;

/**
 * The app's start under Robolectric (not a test; run it as README says): launches the manifest's
 * launcher activity, or the screen named by -Dactivity with the extras in -Dextras
 * ("name=value;name=int:1;name=bool:true"), with the camera stand-in running and, with
 * -Dconnected=true, CCKit marked connected as after the camera check and the phone on the camera's
 * Wi-Fi, the permissions in -Dgrant (ACCESS_FINE_LOCATION,...) granted and the phone on the Wi-Fi
 * -Dwifi names (see wifi); a network the app requests is reported available as Android does; then
 * taps the views named in -Dclicks (resource ids, in an open dialog first; "text:LABEL" the view
 * showing LABEL, such as a list row; "id:n" the n-th shown view with that id; "ID=TEXT" types TEXT
 * into a field; "back" presses Back),
 * following the screens they open; "wifi:SSID" puts the phone on that Wi-Fi (none when empty) and
 * tells the app, "camera:off" stops the camera stand-in. After each step it prints the text that
 * shows; at the end it writes a screenshot to -Dscreenshot (default target/screen.png).
 * -Dalbum=stubs/album first copies a folder laid out as the app's album (Photo, ParkingPhoto,
 * Video) into the app's album folders.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * The open screens from bottom to top; the last entry is current().
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** What started each screen on the stack (null for the first), to hand its result back. */
    private final List<IntentForResult> starts = new ArrayList<>();
    /**
     * Network callbacks already given onAvailable, so each registered callback is answered once
     * across all calls to show.
     */
    private final Set<ConnectivityManager.NetworkCallback> answered = new HashSet<>();

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Screens named before the last ("MainActivity,LiveView3Activity") open first, beneath it.
        String[] names = System.getProperty("activity", "").split(",");
        // The last name is the screen the steps run on; an empty -Dactivity splits into one empty
        // name, which means the launcher activity.
        String name = names[names.length - 1];
        Intent intent;
        if (name.isEmpty()) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        } else {
            // A name without a dot is taken as a class in com.garvevel.dvr, such as
            // "LiveView3Activity".
            intent = new Intent().setClassName(context, name.contains(".") ? name : "com.garvevel.dvr." + name);
        }
        for (String extra : System.getProperty("extras", "").split(";")) {
            if (extra.isEmpty()) continue;
            // For example, "count=int:3" puts the Integer 3 under "count", "flag=bool:true" a
            // boolean, and anything else a String.
            String key = extra.substring(0, extra.indexOf('='));
            String value = extra.substring(extra.indexOf('=') + 1);
            if (value.startsWith("int:")) intent.putExtra(key, Integer.parseInt(value.substring(4)));
            else if (value.startsWith("bool:")) intent.putExtra(key, Boolean.parseBoolean(value.substring(5)));
            else intent.putExtra(key, value);
        }
        startCamera();
        // The phone's storage: mounted, 4 GB free (Robolectric reports none, which stops downloads).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // These are the total, free and available block counts, each 1 << 20; at Robolectric's
        // 4096-byte block size that makes the 4 GB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        MediaStoreHost.install(context);
        if (!System.getProperty("album", "").isEmpty()) {
            copyAlbum(context, Paths.get(System.getProperty("album")));
        }
        // Set before any screen is launched; the finally below removes it again, even when run
        // throws.
        blockExit();
        for (String permission : System.getProperty("grant", "").split(",")) {
            // Names are given without the android.permission. prefix, for example
            // ACCESS_FINE_LOCATION.
            if (!permission.isEmpty()) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission." + permission);
        }
        // -Dwifi wins; otherwise -Dconnected=true puts the phone on CARDV_A1B2, and by default
        // there is no Wi-Fi.
        wifi(context, System.getProperty("wifi", Boolean.getBoolean("connected") ? "CARDV_A1B2" : ""));
        try {
            run(context, names, intent);
        } finally {
            System.setSecurityManager(null);
        }
    }

    private void run(Context context, String[] names, Intent intent) throws Exception {
        for (int i = 0; i < names.length - 1; i++) {
            // Screens beneath were not started for a result, so their starts entry is null and no
            // result is ever handed to them.
            starts.add(null);
            launch(new Intent().setClassName(context, "com.garvevel.dvr." + names[i]));
        }
        // Set after the screens beneath are created but before the named one, so the named screen
        // starts with CCKit connected.
        if (Boolean.getBoolean("connected")) {
            CCKit.getInstance().setConnected(true);
        }
        starts.add(null);
        launch(intent);
        show("start");
        for (String step : System.getProperty("clicks", "").split(",")) {
            if (step.isEmpty()) continue;
            Activity activity = current();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The resource id of the part before any ':'; getIdentifier gives 0 when no id
            // matches, as for "back".
            int id = context.getResources().getIdentifier(step.split(":")[0], "id", context.getPackageName());
            try {
                if (step.equals("back")) {
                    // Down then up, as one key press, so that activities acting on either event
                    // see Back.
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                } else if (step.startsWith("wifi:")) {
                    wifi(context, step.substring(5));
                    // wifi() only changes what WifiManager reports; the broadcast lets the app's
                    // receivers notice the change.
                    context.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
                } else if (step.equals("camera:off")) {
                    camera.stop();
                } else if (step.startsWith("text:")) {
                    // Text is searched in a showing dialog, otherwise in the screen.
                    View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
                    tap(findText(root, step.substring(5)));
                } else if (step.contains(":")) {
                    // id:n taps the n-th shown view with that id.
                    tap(shown(activity.getWindow().getDecorView(), id, new ArrayList<View>()).get(Integer.parseInt(step.split(":")[1])));
                } else if (step.contains("=")) {
                    int field = context.getResources().getIdentifier(step.substring(0, step.indexOf('=')), "id", context.getPackageName());
                    // Robolectric keeps the activity's focus apart from the view tree; a tap into the field sets both.
                    activity.findViewById(field).requestFocus();
                    shadowOf(activity).setCurrentFocus(activity.findViewById(field));
                    ((TextView) activity.findViewById(field)).setText(step.substring(step.indexOf('=') + 1));
                } else if (dialog != null && dialog.isShowing() && dialog.findViewById(id) != null) {
                    tap(dialog.findViewById(id));
                } else {
                    tap(activity.findViewById(id));
                }
            } catch (SecurityException e) {
                // blockExit turns the app's System.exit into this SecurityException, whose message
                // carries the exit status.
                System.out.println("== " + step + ": the app ended (" + e.getMessage() + ")");
                // An app that starts itself anew (a new task) as it ends goes on in that screen.
                Intent restart = shadowOf(activity).getNextStartedActivity();
                // With no restart, or a restart in the same task, the run ends here: the remaining
                // steps and the screenshot are skipped.
                if (restart == null || (restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
                    return;
                }
                // The old screens are dropped and the restarted screen becomes the only one, with
                // no result owed.
                stack.clear();
                starts.clear();
                starts.add(null);
                launch(restart);
            }
            // Every step, including one that restarted the app, waits and then prints what shows.
            show(step);
        }
        // Only reached when no step ended the app.
        screenshot(current());
    }

    /**
     * Static so that run's camera:off step reaches the server that startCamera made.
     */
    private static CameraStandIn camera;

    /**
     * The camera stand-in at the app's camera address, with the sample cards, listing card -Dcard
     * (A, or B for the TF screen), and the firmware server stand-in at the app's firmware server
     * address; one already running there is used as it is.
     */
    private static void startCamera() throws Exception {
        // A BindException means the port is taken, and the server there is used as it is; in that
        // case showCard is not called.
        try {
            camera = new AppCamera();
            camera.start();
            // Only the first character of -Dcard counts, defaulting to 'A'.
            camera.showCard(System.getProperty("card", "A").charAt(0));
        } catch (BindException e) {
            System.out.println("== camera: using the one already at " + CCKit.HOST);
        }
        try {
            // The port is parsed from UpgradeActivity.OTA_HOST; this server is started but never
            // stopped here.
            new FirmwareServer(Paths.get("stubs/firmware/samples"), URI.create(UpgradeActivity.OTA_HOST).getPort()).start();
        } catch (BindException e) {
            System.out.println("== firmware server: using the one already at " + UpgradeActivity.OTA_HOST);
        }
    }

    /**
     * The Wi-Fi the phone is on, as Android reports it: -Dwifi=SSID is the camera's network (the
     * DHCP gateway, a fake value here, is the camera's address NetworkUtil checks); none by default.
     */
    static void wifi(Context context, String ssid) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // "<unknown ssid>" is what Android reports when no SSID is known.
        shadowOf(info).setSSID(ssid.isEmpty() ? "<unknown ssid>" : ssid);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = ssid.isEmpty() ? 0 : (254 << 24) | (1 << 16) | (168 << 8) | 192;
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    /**
     * The app ends itself with System.exit; until System.setSecurityManager(null) an exit throws
     * SecurityException("System.exit(N)") instead of ending this JVM.
     */
    static void blockExit() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                // Thrown on the thread that called exit; run catches it around each step.
                throw new SecurityException("System.exit(" + status + ")");
            }

            // Allowing every other check keeps the app running and lets start's finally set the
            // security manager back to null.
            @Override
            public void checkPermission(java.security.Permission permission) {
            }
        });
    }

    /**
     * Copies the sample album into the folders StorageUtils.init made. Robolectric's
     * MediaMetadataRetriever and MediaExtractor can't read the sample clips, so every file gets the
     * metadata the player stand-in reports (60 s), at 1920x1080, and every clip one video track of
     * that length whose samples are the file's bytes (so a cut can run).
     */
    static void copyAlbum(Context context, Path samples) throws Exception {
        // The album root is the parent of the video folder, so a sample such as Video/x.MOV lands
        // in the video folder.
        Path root = Paths.get(StoragePaths.videoDir).getParent();
        try (Stream<Path> files = Files.walk(samples)) {
            // Files.walk descends into the sub-folders; only regular files are copied, and the
            // target folders are not created here.
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                Path target = root.resolve(samples.relativize(file).toString());
                Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                DataSource source = DataSource.toDataSource(context, Uri.fromFile(target.toFile()));
                // Duration is in milliseconds: 60000 is 60 s.
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
                // Only .MOV files, in any letter case, get a track for MediaExtractor.
                if (target.toString().toUpperCase().endsWith(".MOV")) {
                    MediaFormat format = MediaFormat.createVideoFormat("video/avc", 1920, 1080);
                    // KEY_DURATION is in microseconds: 60000000 is the same 60 s.
                    format.setLong(MediaFormat.KEY_DURATION, 60000000L);
                    // The extractor's data source is keyed by the path string, while the
                    // retriever's above is keyed by the file Uri.
                    ShadowMediaExtractor.addTrack(DataSource.toDataSource(target.toString()), format, Files.readAllBytes(target));
                }
            }
        }
    }

    private void launch(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.add(Robolectric.buildActivity(type, intent).setup());
    }

    private Activity current() {
        return stack.get(stack.size() - 1).get();
    }

    /**
     * Lets replies and timers arrive for -Dwait seconds (default 2), follows a screen the current
     * one started (pausing it) or went back to (handing the result back and resuming it), and
     * prints what shows.
     */
    private void show(String step) throws Exception {
        // -Dwait may be fractional: 0.5 gives 500 ms.
        long end = System.currentTimeMillis() + (long) (Double.parseDouble(System.getProperty("wait", "2")) * 1000);
        while (System.currentTimeMillis() < end) {
            // Each round idles 100 ms of looper time but sleeps only 50 ms, so timers run ahead of
            // real time while other threads still get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            ConnectivityManager cm = current().getSystemService(ConnectivityManager.class);
            for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
                // add returns false for a callback already answered, so each callback gets
                // onAvailable once, with the active network.
                if (answered.add(callback)) {
                    callback.onAvailable(cm.getActiveNetwork());
                }
            }
            IntentForResult next = shadowOf(current()).getNextStartedActivityForResult();
            // A started intent without a component, such as a settings action, is printed and not
            // launched.
            if (next != null && next.intent.getComponent() == null) {
                System.out.println("== started outside the app: " + next.intent + " " + next.intent.getExtras());
            } else if (next != null) {
                // The screen underneath is paused as on a device, and the new screen's start is
                // kept so its result can be handed back.
                stack.get(stack.size() - 1).pause();
                starts.add(next);
                launch(next.intent);
            }
            // Pops finishing screens but never the bottom one. A requestCode of 0 or more marks a
            // start for a result, so the caller receives the finished screen's result code and
            // intent, and the screen underneath is then resumed.
            while (stack.size() > 1 && current().isFinishing()) {
                Activity done = current();
                stack.remove(stack.size() - 1);
                IntentForResult start = starts.remove(starts.size() - 1);
                if (start != null && start.requestCode >= 0) {
                    shadowOf(current()).receiveResult(start.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                }
                stack.get(stack.size() - 1).resume();
            }
        }
        System.out.println("== " + step + ": " + current().getClass().getName() + (current().isFinishing() ? " (finishing)" : ""));
        printText(current().getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            printText(dialog.getWindow().getDecorView());
        }
        // The latest toast is never reset here, so the same toast can print again after later
        // steps.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void screenshot(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view; drawing it needs the native graphics mode
        // set on the class.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View decor = dialog.getWindow().getDecorView();
            // The dialog's own window is drawn over the screen at its centre, offset by half the
            // difference in size.
            canvas.translate((root.getWidth() - decor.getWidth()) / 2f, (root.getHeight() - decor.getHeight()) / 2f);
            decor.draw(canvas);
        }
        String file = System.getProperty("screenshot", "target/screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // The quality value is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file);
    }

    /**
     * Taps like a finger: a view that takes no taps passes it to the clickable view around it (a
     * list row), and a disabled one does nothing.
     */
    private static void tap(View view) {
        while (!view.isClickable()) view = (View) view.getParent();
        // The loop above has already moved up to the first clickable ancestor; a disabled view is
        // left untapped.
        if (view.isEnabled()) view.performClick();
    }

    /**
     * Depth-first search returning the first TextView whose whole text equals text, or null;
     * hidden views are searched too.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static void printText(View view) {
        // A hidden view stops the walk, so no text under a gone parent is printed.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printText(group.getChildAt(i));
        }
    }

    /**
     * Collects the visible views with that id in tree order; "id:n" counts n from 0 in this order.
     */
    private static List<View> shown(View view, int id, List<View> found) {
        if (!view.isShown()) return found;
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) shown(group.getChildAt(i), id, found);
        }
        return found;
    }
}
