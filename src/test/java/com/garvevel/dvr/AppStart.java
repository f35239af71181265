package com.garvevel.dvr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import camera.CameraStandIn;

import com.garvevel.cckit.CCKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.URI;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start under Robolectric (not a test; run it as README says): launches the manifest's
 * launcher activity, or the screen named by -Dactivity with the extras in -Dextras
 * ("name=value;name=int:1;name=bool:true"), with the camera stand-in running and, with
 * -Dconnected=true, CCKit marked connected as after the camera check; then taps the views named in -Dclicks (resource ids, in an open dialog
 * first; "back" presses Back), following the screens they open. After each step it prints the
 * text that shows; at the end it writes a screenshot to -Dscreenshot (default target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private final List<Activity> stack = new ArrayList<>();

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String name = System.getProperty("activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        } else {
            intent = new Intent().setClassName(context, name.contains(".") ? name : "com.garvevel.dvr." + name);
        }
        for (String extra : System.getProperty("extras", "").split(";")) {
            if (extra.isEmpty()) continue;
            String key = extra.substring(0, extra.indexOf('='));
            String value = extra.substring(extra.indexOf('=') + 1);
            if (value.startsWith("int:")) intent.putExtra(key, Integer.parseInt(value.substring(4)));
            else if (value.startsWith("bool:")) intent.putExtra(key, Boolean.parseBoolean(value.substring(5)));
            else intent.putExtra(key, value);
        }
        startCamera();
        // The phone's storage: mounted, 4 GB free (Robolectric reports none, which stops downloads).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        // The app ends itself with System.exit; that is reported instead of ending this JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("System.exit(" + status + ")");
            }

            @Override
            public void checkPermission(java.security.Permission permission) {
            }
        });
        if (Boolean.getBoolean("connected")) {
            CCKit.getInstance().setConnected(true);
        }
        try {
            run(context, intent);
        } finally {
            System.setSecurityManager(null);
        }
    }

    private void run(Context context, Intent intent) throws Exception {
        launch(intent);
        show("start");
        for (String step : System.getProperty("clicks", "").split(",")) {
            if (step.isEmpty()) continue;
            Activity activity = current();
            Dialog dialog = ShadowDialog.getLatestDialog();
            int id = context.getResources().getIdentifier(step, "id", context.getPackageName());
            try {
                if (step.equals("back")) {
                    activity.onBackPressed();
                } else if (dialog != null && dialog.isShowing() && dialog.findViewById(id) != null) {
                    dialog.findViewById(id).performClick();
                } else {
                    activity.findViewById(id).performClick();
                }
            } catch (SecurityException e) {
                System.out.println("== " + step + ": the app ended (" + e.getMessage() + ")");
                return;
            }
            show(step);
        }
        screenshot(current());
    }

    /**
     * The camera stand-in at the app's camera address, with the sample cards, listing card
     * -Dcard (A, or B for the TF screen); one already running there is used as it is.
     */
    private static void startCamera() throws Exception {
        URI camera = URI.create(CCKit.HOST);
        try {
            CameraStandIn stand = new CameraStandIn(Paths.get("stubs/camera/samples"), camera.getPort(), CCKit.HEARTBEAT_PORT);
            stand.start();
            stand.showCard(System.getProperty("card", "A").charAt(0));
        } catch (BindException e) {
            System.out.println("== camera: using the one already at " + camera);
        }
    }

    private void launch(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.add(Robolectric.buildActivity(type, intent).setup().get());
    }

    private Activity current() {
        return stack.get(stack.size() - 1);
    }

    /**
     * Lets replies and timers arrive for -Dwait seconds (default 2), follows a screen the current
     * one started or went back to, and prints what shows.
     */
    private void show(String step) throws Exception {
        long end = System.currentTimeMillis() + (long) (Double.parseDouble(System.getProperty("wait", "2")) * 1000);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            Intent next = shadowOf(current()).getNextStartedActivity();
            if (next != null) {
                launch(next);
            }
            while (stack.size() > 1 && current().isFinishing()) {
                stack.remove(stack.size() - 1);
            }
        }
        System.out.println("== " + step + ": " + current().getClass().getName() + (current().isFinishing() ? " (finishing)" : ""));
        printText(current().getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            printText(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void screenshot(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View decor = dialog.getWindow().getDecorView();
            canvas.translate((root.getWidth() - decor.getWidth()) / 2f, (root.getHeight() - decor.getHeight()) / 2f);
            decor.draw(canvas);
        }
        String file = System.getProperty("screenshot", "target/screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file);
    }

    private static void printText(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printText(group.getChildAt(i));
        }
    }
}
