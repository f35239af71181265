/*
 * Drives the Me screen, the general settings screen and the language picker. It covers cache sizes
 * shown and cleared through a confirm dialog, rows that open other screens and bottom-tab result
 * codes. It also checks that a chosen language is saved, restarts the app and changes every
 * screen's locale. Files of known length are written into the cache folders so that the sizes
 * shown can be predicted. Tests that change the default Locale restore it in finally.
 */
package com.garvevel.dvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.svw.dvr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Locale;

import app.util.LanguageUtils;

@RunWith(RobolectricTestRunner.class)
public class MeSettingsTest {

    /**
     * Returns the started activity's class name from its last dot on, for example .HelpActivity;
     * throws if nothing was started.
     */
    static String next(Activity activity) {
        String name = shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
        return name.substring(name.lastIndexOf('.'));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Creates the folder if needed and a file of exactly the given length; setLength extends the
     * file without writing data.
     */
    private static void fill(File dir, String name, long bytes) throws Exception {
        dir.mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(new File(dir, name), "rw")) {
            file.setLength(bytes);
        }
    }

    /**
     * Idles after the tap so the dialog's posted work, such as clearing, runs before the checks.
     */
    private static void tapDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View row(LanguageActivity language, int position) {
        // Runs queued and delayed UI tasks so the list has laid out and a holder exists at the
        // position.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        return language.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void meRowsOpenTheirScreensAndTabsAnswerMain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // 3072 bytes in cache/img show as 3.00KB.
        fill(new File(app.getCacheDir(), "img"), "a", 3072);
        MeActivity me = Robolectric.setupActivity(MeActivity.class);
        assertEquals("3.00KB", text(me, R.id.tv_cache_size));
        me.findViewById(R.id.layout_common_setting).performClick();
        assertEquals(".CommonSettingActivity", next(me));
        me.findViewById(R.id.layout_help).performClick();
        assertEquals(".HelpActivity", next(me));
        me.findViewById(R.id.layout_about).performClick();
        assertEquals(".AboutActivity", next(me));

        // Cancel only closes the dialog.
        me.findViewById(R.id.layout_clear_cache).performClick();
        tapDialog(R.id.dialog_cancel);
        // Cancel neither moves the task to the back nor changes the size.
        assertFalse(shadowOf(me).isTaskMovedToBack());
        assertEquals("3.00KB", text(me, R.id.tv_cache_size));
        me.findViewById(R.id.layout_clear_cache).performClick();
        tapDialog(R.id.dialog_ok);
        // After OK this screen shows 0MB, unlike general settings' 0.00KB below, and the img
        // folder is removed.
        assertEquals("0MB", text(me, R.id.tv_cache_size));
        assertFalse(new File(app.getCacheDir(), "img").exists());

        me.findViewById(R.id.txt_album).performClick();
        // Tabs answer MainActivity with result codes and finish: album gives 2 and dash cam gives
        // 1. A new Me is built because the first has finished.
        assertEquals(2, shadowOf(me).getResultCode());
        assertTrue(me.isFinishing());
        me = Robolectric.setupActivity(MeActivity.class);
        me.findViewById(R.id.txt_dash_cam).performClick();
        assertEquals(1, shadowOf(me).getResultCode());
    }

    @Test
    public void generalSettingsShowAndClearTheCache() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // 1 MiB in the internal cache plus 512 KiB in the external glide folder make 1.5 MiB,
        // shown as 1.50MB.
        fill(app.getCacheDir(), "a", 1024 * 1024);
        fill(new File(app.getExternalCacheDir(), "glide"), "b", 512 * 1024);
        CommonSettingActivity settings = Robolectric.setupActivity(CommonSettingActivity.class);
        assertEquals(settings.getString(R.string.general_setting), text(settings, R.id.toolbar_title));
        assertEquals("1.50MB", text(settings, R.id.tv_cache_size));

        // Cancel leaves everything as it was.
        settings.findViewById(R.id.layout_clear_cache).performClick();
        tapDialog(R.id.dialog_cancel);
        assertFalse(settings.isFinishing());
        assertFalse(shadowOf(settings).isTaskMovedToBack());
        assertTrue(new File(app.getCacheDir(), "a").exists());

        settings.findViewById(R.id.layout_clear_cache).performClick();
        tapDialog(R.id.dialog_ok);
        // Clearing shows a loading dialog that is already dismissed once the looper has idled.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof dialog.LoadingDialog);
        assertFalse(loading.isShowing());
        assertEquals("0.00KB", text(settings, R.id.tv_cache_size));
        // Both cache roots end up empty, not only the folders filled above.
        assertEquals(0, app.getCacheDir().listFiles().length);
        assertEquals(0, app.getExternalCacheDir().listFiles().length);

        settings.findViewById(R.id.layout_language).performClick();
        assertEquals(".LanguageActivity", next(settings));
        settings.findViewById(R.id.left_btn).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void chosenLanguageRestartsTheAppAndEveryScreenUsesIt() {
        LanguageActivity language = Robolectric.setupActivity(LanguageActivity.class);
        View sure = language.findViewById(R.id.btn_sure);
        // Nothing saved and an English system: English is marked, confirming it is not offered.
        assertEquals(1, language.languageIndex);
        assertEquals(View.VISIBLE, row(language, 1).findViewById(R.id.img_flag).getVisibility());
        // Row 3 enables confirm and going back to the marked row 1 disables it again, so only a
        // change can be confirmed.
        row(language, 3).performClick();
        assertTrue(sure.isEnabled());
        row(language, 1).performClick();
        assertFalse(sure.isEnabled());
        row(language, 3).performClick();

        // Confirming ends in System.exit(0), which blockExit turns into this SecurityException;
        // the manager is removed afterwards.
        AppStart.blockExit();
        try {
            sure.performClick();
        } catch (SecurityException e) {
            assertEquals("System.exit(0)", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // Row 3 is saved, and the locale checks below show that it is German.
        assertEquals(3, LanguageUtils.getSavedLanguage(language));
        Intent restart = shadowOf(language).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restart clears the old task so that every screen is created again under the new
        // language.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertTrue(language.isFinishing());

        for (Class<? extends Activity> screen : new Class[] {MainActivity.class, AboutActivity.class, LanguageActivity.class}) {
            Activity activity = Robolectric.setupActivity(screen);
            assertEquals(Locale.GERMAN, activity.getResources().getConfiguration().getLocales().get(0));
        }
        // values-de: the home screen's bottom bar shows the German text.
        assertEquals("Profil", ((TextView) Robolectric.setupActivity(MainActivity.class).findViewById(R.id.txt_me)).getText().toString());
    }

    @Test
    public void languageRules() {
        Context app = RuntimeEnvironment.getApplication();
        // Nothing saved: -1, unsupported, so screens keep the system locale.
        assertEquals(-1, LanguageUtils.getSavedLanguage(app));
        assertFalse(LanguageUtils.isSupportedLanguage(-1));
        assertEquals(Locale.US, Robolectric.setupActivity(AboutActivity.class).getResources().getConfiguration().getLocales().get(0));
        // Indices 0 to 11 are supported, one for each entry of array_language; 12 is out of range,
        // and getLocale(12) gives the system locale.
        assertTrue(LanguageUtils.isSupportedLanguage(11));
        assertFalse(LanguageUtils.isSupportedLanguage(12));
        assertEquals(12, app.getResources().getStringArray(R.array.array_language).length);
        assertEquals(LanguageUtils.getSystemLocale(), LanguageUtils.getLocale(12));

        // With nothing saved the system language picks the row; a saved one wins.
        Locale system = Locale.getDefault();
        try {
            // With nothing saved, French picks row 2 and Brazilian Portuguese lands on row 1, as
            // English does.
            Locale.setDefault(Locale.FRANCE);
            assertEquals(2, Robolectric.setupActivity(LanguageActivity.class).languageIndex);
            Locale.setDefault(new Locale("pt", "BR"));
            assertEquals(1, Robolectric.setupActivity(LanguageActivity.class).languageIndex);
            // A saved 7 wins over the system language.
            LanguageUtils.saveLanguage(app, 7);
            assertEquals(7, Robolectric.setupActivity(LanguageActivity.class).languageIndex);
        } finally {
            // Restored so that the changed default doesn't reach other tests.
            Locale.setDefault(system);
        }
    }
}
