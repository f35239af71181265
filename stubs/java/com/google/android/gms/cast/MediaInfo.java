// Stands in for the cast SDK's MediaInfo (play-services-cast is not served): the artwork images
// of a media item.
package com.google.android.gms.cast;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public final class MediaInfo {
    public final List<Uri> images = new ArrayList<>();

    /** Called for its side effect only; the stand-in has none. */
    public void z() {
    }
}
