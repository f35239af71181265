/*
 * Checks ConfirmDialog's two forms on a DescriptionActivity: the five-argument one with two
 * buttons and the one-message one that hides the cancel button and the title. show() attaches
 * listeners that log cancel, confirm and dismiss into events, so each test can assert which
 * listeners ran and in what order.
 */
package dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.garvevel.dvr.DescriptionActivity;
import com.svw.dvr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

    private final StringBuilder events = new StringBuilder();

    /**
     * Listeners are set before show(), so every click after that is logged.
     */
    private ConfirmDialog show(ConfirmDialog dialog) {
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onCancel(DialogInterface d) {
                events.append("cancel ");
            }

            @Override
            public void onConfirm(DialogInterface d) {
                events.append("confirm ");
            }
        });
        dialog.setDismissListener(new ConfirmDialog.DismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                events.append("dismiss ");
            }
        });
        dialog.show();
        return dialog;
    }

    @Test
    public void buttonsReachTheListenersAndClose() {
        Activity activity = Robolectric.setupActivity(DescriptionActivity.class);
        ConfirmDialog twoButtons = show(new ConfirmDialog(activity, null, "Quit?", "No", "Yes"));
        assertSame(activity, twoButtons.getOwnerActivity());
        twoButtons.findViewById(R.id.dialog_cancel).performClick();
        // Runs any work the click posted before the dialog state and log are checked.
        ShadowLooper.idleMainLooper();
        assertFalse(twoButtons.isShowing());
        // The cancel listener runs before the dismiss listener.
        assertEquals("cancel dismiss ", events.toString());

        // The log is cleared so the one-button dialog's events are checked on their own.
        events.setLength(0);
        ConfirmDialog oneButton = show(new ConfirmDialog(activity, "Lost"));
        assertEquals(View.GONE, oneButton.findViewById(R.id.dialog_cancel).getVisibility());
        assertEquals(View.GONE, oneButton.findViewById(R.id.dialog_title).getVisibility());
        oneButton.findViewById(R.id.dialog_ok).performClick();
        ShadowLooper.idleMainLooper();
        // OK calls the confirm listener, then dismiss.
        assertEquals("confirm dismiss ", events.toString());
    }
}
