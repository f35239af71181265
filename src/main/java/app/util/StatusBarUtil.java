/*
 * Sets the window's status bar colour, resolved through ColorUtil, and then sets or clears the
 * light-status-bar bit on the decor view's system UI flags.
 */
package app.util;

import android.view.View;
import android.view.Window;

public class StatusBarUtil {

    /**
     * Paints the status bar with a colour resource; lightMode switches its icons to dark ones so
     * they stay readable on a light colour.
     */
    public static void setStatusBarColor(Window window, int colorRes, boolean lightMode) {
        window.setStatusBarColor(ColorUtil.getColor(window.getContext(), colorRes));
        View decor = window.getDecorView();
        // The current flags are read first and only the light bit changes, so other system UI
        // flags already set are kept.
        int flags = decor.getSystemUiVisibility();
        if (lightMode) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
