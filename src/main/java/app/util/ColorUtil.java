/*
 * Delegates to ContextCompat.getColor, which works on every API level.
 */
package app.util;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class ColorUtil {

    /**
     * The colour a colour resource holds, as ARGB.
     */
    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
