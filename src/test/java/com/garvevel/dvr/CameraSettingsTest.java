/*
 * Drives the camera settings screens through Robolectric against the AppCamera rule:
 * EditDeviceActivity and its VideoSettingActivity picker, format and reset, back-save, device
 * info, hotspot setup, VIN and Wi-Fi password. Most tests call open, which builds
 * EditDeviceActivity with a version extra and waits for its reload to finish. They then tap views
 * and poll with await until a toast, dialog or field shows the camera's answer. Sub-screens go
 * through follow, which runs the started activity and hands its result back before resuming and
 * reloading. The controller field keeps the latest EditDevice so follow and reload act on it.
 */
package com.garvevel.dvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garvevel.cckit.CCKit;
import com.svw.dvr.R;
import com.yanzhenjie.nohttp.rest.Response;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Camera settings (EditDevice and its pickers, device info, Wi-Fi, VIN) against the camera stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {

    @Rule
    public final AppCamera camera = new AppCamera();
    /**
     * Set by each open call; follow and reload act on the screen held here.
     */
    private ActivityController<EditDeviceActivity> controller;

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 300 passes of 50 ms looper time plus 10 ms of real sleep, about 3 s real time,
        // then the assert fails the test if the condition never held.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The open dialog's OK, once the dialog is the one that asks this. */
    private static View confirm(int message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test when the newest dialog asks something else, so the wrong dialog's OK is
        // never tapped.
        assertEquals(dialog.getContext().getString(message), text(dialog));
        return dialog.findViewById(R.id.dialog_ok);
    }

    private static String text(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
    }

    /** Taps, then waits for this toast (earlier toasts don't count). */
    private static void tapForToast(View view, int text) throws InterruptedException {
        // Reset first so an earlier toast with the same text cannot satisfy the wait.
        ShadowToast.reset();
        view.performClick();
        await(() -> view.getContext().getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** EditDevice opened and reloaded (3016 … 3031). */
    private EditDeviceActivity open(String version) throws InterruptedException {
        // setup() reaches onResume, which starts the reload that reload() then waits out.
        controller = Robolectric.buildActivity(EditDeviceActivity.class, new Intent().putExtra("version", version)).setup();
        return reload();
    }

    private EditDeviceActivity reload() throws InterruptedException {
        EditDeviceActivity edit = controller.get();
        // Assumes progressDialog already exists after setup; otherwise this throws.
        await(() -> !edit.progressDialog.isShowing());
        return edit;
    }

    /** Opens the screen the activity started, hands its result back and resumes the activity. */
    private <T extends Activity> void follow(Activity from, Class<T> type, Consumer<T> use) throws Exception {
        // Takes the intent EditDevice started and builds that screen from it, so the screen sees
        // the same extras.
        Intent started = shadowOf(from).getNextStartedActivity();
        T screen = Robolectric.buildActivity(type, started).setup().get();
        use.accept(screen);
        await(screen::isFinishing);
        // receiveResult passes the sub-screen's code and intent to the from activity's
        // onActivityResult.
        shadowOf(from).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Pause and resume rerun the resume-time reload, so the returned value is read back from
        // the camera.
        controller.pause().resume();
        reload();
    }

    /**
     * Like java.util.function.Consumer but allowed to throw, so the lambdas can call await and
     * tapForToast.
     */
    interface Consumer<T> {
        void accept(T t) throws Exception;
    }

    @Test
    public void resumeReadsEverySetting() throws Exception {
        EditDeviceActivity edit = open("1.0.50");
        assertEquals("1080P", text(edit, R.id.cur_resolution_tv));
        assertEquals(edit.getString(R.string.recordmode_3min), text(edit, R.id.cur_section_tv));
        assertEquals(edit.getString(R.string.setting_gsensor_medium), text(edit, R.id.cur_volume_control));
        assertTrue(edit.gsensorOn && edit.audioOn && !edit.hdrOn);
        assertEquals("CARDV_A1B2", edit.wifiSsid);
        // The password is kept in the editDevice prefs file, which is separate from edit_device
        // where the counts live.
        assertEquals("12345678", edit.getSharedPreferences("editDevice", 0).getString("password", null));
        // With 1.0.50 the VIN, connection, voice and delay rows are all shown.
        for (int row : new int[]{R.id.vin_layout, R.id.connection_layout, R.id.voice_layout, R.id.delay_shutdown_layout}) {
            assertEquals(View.VISIBLE, edit.findViewById(row).getVisibility());
        }

        // Other firmware: no VIN query, the driving/parking rows instead of the one switch.
        edit = open("1.0.51");
        assertEquals(View.GONE, edit.findViewById(R.id.vin_layout).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.gsensor_layout).getVisibility());
        assertEquals(edit.getString(R.string.setting_gsensor_medium), text(edit, R.id.cur_parking_gsensor_tv));
    }

    @Test
    public void switchesSendAndKeepTheNewState() throws Exception {
        EditDeviceActivity edit = open("1.0.50");
        // The HDR switch sends at once; the G-sensor switch first asks gsensor_not_triggered.
        edit.findViewById(R.id.hdr_btn).performClick();
        await(() -> edit.hdrOn);
        edit.findViewById(R.id.gsensor_btn).performClick();
        confirm(R.string.gsensor_not_triggered).performClick();
        await(() -> !edit.gsensorOn);
        // A fresh reload must read back both new states, so they were sent to the camera and not
        // only changed on screen.
        controller.pause().resume();
        reload();
        assertTrue(edit.hdrOn);
        assertFalse(edit.gsensorOn);
    }

    @Test
    public void pickerSendsTheChoiceAndReturnsIt() throws Exception {
        EditDeviceActivity edit = open("1.0.50");
        edit.findViewById(R.id.movie_section_btn).performClick();
        follow(edit, VideoSettingActivity.class, pick -> {
            // Row 3 of the loop-length picker is recordmode_10min; the success toast means the
            // camera accepted it before the picker leaves.
            tapForToast(pick.sizeAdapter.getView(3, null, pick.listView), R.string.setting_suc);
            pick.onBackPressed();
        });
        assertEquals(edit.getString(R.string.recordmode_10min), text(edit, R.id.cur_section_tv));
        assertEquals(3, edit.cyclicIndex);
    }

    @Test
    public void resolutionPositionsCountTheHiddenVga() throws Exception {
        Bundle extras = new Bundle();
        extras.putStringArrayList("list", new ArrayList<>(Arrays.asList("1440P", "VGA", "720P")));
        extras.putInt("curSize", 2);
        extras.putInt("mode", 1002);
        VideoSettingActivity pick = Robolectric.buildActivity(VideoSettingActivity.class, new Intent().putExtras(extras)).setup().get();
        // The list counts VGA, which the adapter hides, so camera index 2 (720P) shows at row 1.
        assertEquals(1, pick.sizeAdapter.getSelectedPosition());
        tapForToast(pick.sizeAdapter.getView(0, null, pick.listView), R.string.setting_suc);
        pick.onBackPressed();
        // Row 0 (1440P) comes back as camera index 0.
        assertEquals(0, shadowOf(pick).getResultIntent().getIntExtra("curSize", -1));

        pick = Robolectric.buildActivity(VideoSettingActivity.class, new Intent().putExtras(extras)).setup().get();
        // Row 1 (720P) is sent as camera index 2, so a fresh EditDevice reads back 720P.
        tapForToast(pick.sizeAdapter.getView(1, null, pick.listView), R.string.setting_suc);
        assertEquals("720P", text(open("1.0.50"), R.id.cur_resolution_tv));
    }

    /** A picker for the mode, its rows the labels, the current one under key at 0. */
    private static VideoSettingActivity picker(int mode, String key, String... rows) {
        Bundle extras = new Bundle();
        extras.putStringArrayList("list", new ArrayList<>(Arrays.asList(rows)));
        // key names the extra holding the current index; it differs by mode, as in curDelay and
        // curSize.
        extras.putInt(key, 0);
        extras.putInt("mode", mode);
        return Robolectric.buildActivity(VideoSettingActivity.class, new Intent().putExtras(extras)).setup().get();
    }

    @Test
    public void aRefusedChoiceEndsTheSpinnerAndAnAcceptedOneIsReturned() throws Exception {
        // The camera takes 0..1 for the shutdown delay and 0..2 for the resolution: a row past
        // them is refused.
        VideoSettingActivity pick = picker(1007, "curDelay", "3MIN", "6MIN", "9MIN");
        // Row 2 is refused: setting_fail shows and the loading dialog must close.
        tapForToast(pick.sizeAdapter.getView(2, null, pick.listView), R.string.setting_fail);
        assertFalse(pick.loadingDialog.isShowing());
        tapForToast(pick.sizeAdapter.getView(1, null, pick.listView), R.string.setting_suc);
        pick.onBackPressed();
        // The accepted row comes back under curSize, whatever key the picker was opened with.
        assertEquals(1, shadowOf(pick).getResultIntent().getIntExtra("curSize", -1));

        pick = picker(1002, "curSize", "1440P", "1080P", "720P", "4K");
        // Row 3 is past the resolutions the camera takes, so 4K is refused in the same way.
        tapForToast(pick.sizeAdapter.getView(3, null, pick.listView), R.string.setting_fail);
        assertFalse(pick.loadingDialog.isShowing());
    }

    @Test
    public void countsAreKeptInPrefs() throws Exception {
        EditDeviceActivity edit = open("1.0.50");
        // Taps the 15-video and 40-photo count rows; reopening reads both back from the
        // edit_device prefs.
        edit.findViewById(R.id.layout_v15).performClick();
        edit.findViewById(R.id.layout_p40).performClick();
        edit = open("1.0.50");
        assertEquals(15, edit.getSharedPreferences("edit_device", 0).getInt("video_number", 0));
        assertEquals(40, edit.getSharedPreferences("edit_device", 0).getInt("photo_number", 0));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.iv_v15).getVisibility());
        // Only the mark for the chosen count is visible; the others are INVISIBLE, keeping their
        // space.
        assertEquals(View.INVISIBLE, edit.findViewById(R.id.iv_v10).getVisibility());
    }

    @Test
    public void formatAndResetAskFirst() throws Exception {
        EditDeviceActivity edit = open("1.0.50");
        edit.findViewById(R.id.format_btn).performClick();
        // With a card present, the confirmed format succeeds.
        tapForToast(confirm(R.string.format_remove_data_confirm), R.string.format_suc);
        // With card status 0, the same confirm yields sd_card_removed instead.
        camera.setCardStatus(0);
        edit.findViewById(R.id.format_btn).performClick();
        tapForToast(confirm(R.string.format_remove_data_confirm), R.string.sd_card_removed);

        // HDR is turned on first so the reset has something to undo.
        edit.findViewById(R.id.hdr_btn).performClick();
        await(() -> edit.hdrOn);
        edit.findViewById(R.id.reset_btn).performClick();
        tapForToast(confirm(R.string.restore_setting_confirm), R.string.setting_suc);
        // After the reset, HDR reads back off.
        assertFalse(edit.hdrOn);
    }

    @Test
    public void backSavesThenLeavesEvenWhenTheSaveFails() throws Exception {
        EditDeviceActivity edit = open("1.0.50");
        // Back saves the settings and then finishes.
        edit.onBackPressed();
        await(edit::isFinishing);

        EditDeviceActivity again = open("1.0.50");
        // With the camera gone, the save fails.
        camera.stop();
        // A picker left untouched: its 3021 fails too.
        Robolectric.buildActivity(VideoSettingActivity.class, new Intent().putExtra("mode", 1003)).setup().destroy();
        // Even so, back must finish the screen and dismiss its progress dialog.
        again.onBackPressed();
        await(again::isFinishing);
        assertFalse(again.progressDialog.isShowing());
    }

    @Test
    public void optionLabelRules() throws Exception {
        EditDeviceActivity edit = open("1.0.50");
        // Response's constructor is not public; reflection builds a 3031 reply so responseListener
        // can be fed without the camera.
        Constructor<Response> reply = Response.class.getDeclaredConstructor(int.class, Object.class, Exception.class, long.class);
        reply.setAccessible(true);
        // Camera-side indexes are set first; parsing the options must remap them.
        edit.cyclicIndex = 2;
        edit.parkingIndex = 3;
        edit.responseListener.onSucceed(3031, reply.newInstance(200, "<Function><Cmd>3031</Cmd><Status>0</Status>"
                + "<Menu><Cmd>2003</Cmd><Option>OFF</Option><Option>1MIN</Option><Option>3MIN</Option></Menu>"
                + "<Menu><Cmd>8005</Cmd><Option>1</Option><Option>2</Option><Option>3</Option><Option>Off</Option></Menu>"
                + "<Menu><Cmd>8026</Cmd><Option>3MIN</Option><Option>5MIN</Option><Option>6MIN</Option></Menu></Function>", null, 0L));
        // OFF is not offered, and the camera's index counts it.
        assertEquals(Arrays.asList(edit.getString(R.string.recordmode_1min), edit.getString(R.string.recordmode_3min)), edit.cyclicOptions);
        // Camera index 2 (3MIN) becomes list index 1 once OFF is dropped.
        assertEquals(1, edit.cyclicIndex);
        assertEquals(edit.getString(R.string.recordmode_3min), text(edit, R.id.cur_section_tv));
        // Parking levels in numbers read as words; delays other than 3 and 6 minutes are left out.
        assertEquals(Arrays.asList(edit.getString(R.string.setting_gsensor_low), edit.getString(R.string.setting_gsensor_medium),
                edit.getString(R.string.setting_gsensor_high), edit.getString(R.string.setting_gsensor_off)), edit.parkingGsensorOptions);
        // parkingIndex 3 picks the fourth option, Off.
        assertEquals(edit.getString(R.string.setting_gsensor_off), text(edit, R.id.cur_parking_gsensor_tv));
        assertEquals(Arrays.asList(edit.getString(R.string.recordmode_3min), edit.getString(R.string.recordmode_6min)), edit.delayOptions);
    }

    @Test
    public void noVersionAndNoResultData() throws Exception {
        EditDeviceActivity edit = open(null);
        // With no version there is no VIN row, yet the reload still fills the resolution.
        assertEquals(View.GONE, edit.findViewById(R.id.vin_layout).getVisibility());
        assertEquals("1080P", text(edit, R.id.cur_resolution_tv));
        // A cancelled picker returns no intent; the result must be ignored without error.
        edit.onActivityResult(1002, Activity.RESULT_CANCELED, null);
        edit.findViewById(R.id.format_btn).performClick();
        tapForToast(confirm(R.string.format_remove_data_confirm), R.string.format_suc);
    }

    @Test
    public void deviceInfoShowsFirmwareAndSpace() throws Exception {
        DeviceInfoActivity info = Robolectric.setupActivity(DeviceInfoActivity.class);
        // total_space_tv ends in B only after the camera's reply has arrived.
        await(() -> text(info, R.id.total_space_tv).endsWith("B"));
        assertEquals("1.0.50", text(info, R.id.fw_version_tv));
        assertTrue(text(info, R.id.space_tv).matches("[\\d.]+ [KMG]B"));
        // Sizes are divided by 1024 per unit and a whole value prints without decimals: 512 gives
        // 0.5 KB, 1572864 = 1.5 × 1048576 gives 1.5 MB, and 5368709120 = 5 × 1073741824 gives 5
        // GB.
        assertEquals("0.5 KB", info.formatSize("512"));
        assertEquals("1.5 MB", info.formatSize("1572864"));
        assertEquals("5 GB", info.formatSize("5368709120"));
    }

    @Test
    public void hotspotInputChecks() {
        ConnectHotSpotActivity hot = Robolectric.setupActivity(ConnectHotSpotActivity.class);
        TextView name = hot.findViewById(R.id.editText);
        TextView key = hot.findViewById(R.id.keyEditText);
        View sure = hot.findViewById(R.id.sure_btn);
        // An empty name is rejected first.
        sure.performClick();
        confirm(R.string.txt_name_not_null).performClick();
        name.setText("My-Car!");
        // The name field drops the hyphen and the exclamation mark as they are typed.
        assertEquals("MyCar", name.getText().toString());
        sure.performClick();
        confirm(R.string.txt_key_not_null).performClick();
        // abc_123 has 7 characters, one short of 8, so txt_key_long_8 shows.
        key.setText("abc_123");
        sure.performClick();
        confirm(R.string.txt_key_long_8).performClick();
        key.setText("abcdefghijklmnopqrstuvwxyz0123");
        // A 30-character key is cut to 26 characters.
        assertEquals(26, key.getText().length());
    }

    /** The hotspot screen with a name and a key typed, the key field focused. */
    private static ConnectHotSpotActivity hotspot() {
        ConnectHotSpotActivity hot = Robolectric.setupActivity(ConnectHotSpotActivity.class);
        ((TextView) hot.findViewById(R.id.editText)).setText("My Car");
        TextView key = hot.findViewById(R.id.keyEditText);
        key.setText("abcd1234");
        shadowOf(hot).setCurrentFocus(key);
        return hot;
    }

    @Test
    public void hotspotSetRestartsWifiAndGoesHome() throws Exception {
        ConnectHotSpotActivity hot = hotspot();
        hot.findViewById(R.id.sure_btn).performClick();
        // Confirming txt_help_car sends the name and key; the completion dialog follows, and its
        // OK leads to MainActivity.
        confirm(R.string.txt_help_car).performClick();
        await(() -> hot.getString(R.string.txt_set_hot_spot_complete).equals(text(ShadowDialog.getLatestDialog())));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        await(hot::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(hot).getNextStartedActivity().getComponent().getClassName());
        // A fresh EditDevice reads the new SSID back from the camera.
        assertEquals("My Car", open("1.0.50").wifiSsid);
    }

    @Test
    public void hotspotSetWithTheCameraGoneEndsTheSpinner() throws Exception {
        ConnectHotSpotActivity hot = hotspot();
        camera.stop();
        hot.findViewById(R.id.sure_btn).performClick();
        // With the camera stopped, the send ends in a setting_fail toast.
        tapForToast(confirm(R.string.txt_help_car), R.string.setting_fail);
        // The spinner dialog is dismissed and the screen stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(hot.isFinishing());
    }

    @Test
    public void passwordAndVinScreens() throws Exception {
        EditDeviceActivity edit = open("1.0.50");
        edit.findViewById(R.id.vin_btn).performClick();
        // The VIN typed on ModifyVinActivity is shown in cur_vin after follow's reload.
        follow(edit, ModifyVinActivity.class, vin -> {
            vin.vinEdit.setText("LSVAB1234C5678901");
            vin.findViewById(R.id.sure_btn).performClick();
        });
        assertEquals("LSVAB1234C5678901", text(edit, R.id.cur_vin));
        edit.findViewById(R.id.wifi_btn).performClick();
        follow(edit, ModifyPasswordActivity.class, password -> {
            // The password screen opens with the current key filled in.
            assertEquals("12345678", password.keyEdit.getText().toString());
            password.keyEdit.setText("newpass99");
            password.findViewById(R.id.sure_btn).performClick();
        });
        // The new key comes back to EditDevice after the reload.
        assertEquals("newpass99", edit.wifiPassword);
    }
}
