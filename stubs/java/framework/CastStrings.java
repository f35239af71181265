// Stands in for the cast framework's string resources (play-services-cast-framework is not served);
// the strings are in src/main/res/values/strings_cast.xml.
package framework;

import com.svw.dvr.R;

public final class CastStrings {
    public static final int cast_mute = R.string.cast_mute;
    public static final int cast_unmute = R.string.cast_unmute;

    private CastStrings() {
    }
}
