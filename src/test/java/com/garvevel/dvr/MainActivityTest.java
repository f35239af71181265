/*
 * Checks that the home screen's bottom tabs, and the result codes sent back by Me and the album,
 * start the right screens. Also checks that back first turns a landscape screen upright and only
 * then offers to quit. Each click's started intent is read back from the activity's shadow.
 */
package com.garvevel.dvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.TextView;

import com.svw.dvr.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Takes the next started intent; with nothing queued this throws, so each call must follow a
     * click or result that starts a screen.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Before
    public void agreed() {
        // Runs before each test and stores isAgreement as false in myPref.
        RuntimeEnvironment.getApplication().getSharedPreferences("myPref", 0).edit().putBoolean("isAgreement", false).commit();
    }

    @Test
    public void tabsAndResultsOpenTheirScreens() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(main.getString(R.string.liveview_title), ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        main.findViewById(R.id.txt_dash_cam).performClick();
        assertEquals("com.garvevel.dvr.AddDeviceActivity", next(main));
        main.findViewById(R.id.txt_album).performClick();
        Intent album = shadowOf(main).getNextStartedActivity();
        assertEquals("com.garvevel.dvr.LocalActivity", album.getComponent().getShortClassName());
        // The album is opened with from set to 4, the same value LocalActivityTest's open()
        // passes.
        assertEquals(4, album.getIntExtra("from", 0));
        main.findViewById(R.id.txt_me).performClick();
        assertEquals("com.garvevel.dvr.MeActivity", next(main));

        // Me's results: 1 add device, 2 album; the album's: 3 me, 1 add device.
        main.onActivityResult(3, 1, null);
        assertEquals("com.garvevel.dvr.AddDeviceActivity", next(main));
        main.onActivityResult(3, 2, null);
        assertEquals("com.garvevel.dvr.LocalActivity", next(main));
        main.onActivityResult(2, 3, null);
        assertEquals("com.garvevel.dvr.MeActivity", next(main));
        main.onActivityResult(2, 1, null);
        assertEquals("com.garvevel.dvr.AddDeviceActivity", next(main));
    }

    @Test
    public void backTurnsUprightThenAsksToQuit() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // In landscape, back requests sensor portrait instead of quitting.
        RuntimeEnvironment.setQualifiers("+land");
        main.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, main.getRequestedOrientation());

        RuntimeEnvironment.setQualifiers("+port");
        main.onBackPressed();
        dialog.ConfirmDialog quit = (dialog.ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.quit_confirm), ((TextView) quit.findViewById(R.id.dialog_message)).getText().toString());
        // The confirm button is expected to end in System.exit(0), which blockExit turns into a
        // SecurityException with that message.
        AppStart.blockExit();
        try {
            quit.findViewById(R.id.dialog_ok).performClick();
        } catch (SecurityException e) {
            assertEquals("System.exit(0)", e.getMessage());
        } finally {
            // Removing the security manager keeps the block from reaching later tests.
            System.setSecurityManager(null);
        }
        // Idling runs what the confirm posted, before checking that home is finishing.
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
    }
}
