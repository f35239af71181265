// Stands in for the cast SDK's LaunchOptions (play-services-cast is not served): a SafeParcelable whose
// fields no caller sets, so it writes an empty object.
package com.google.android.gms.cast;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class LaunchOptions extends AbstractSafeParcelable {
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes an empty object here; the SDK's LaunchOptions writes its relaunch flag and
        // language.
        SafeParcelWriter.finishObjectHeader(dest, SafeParcelWriter.beginObjectHeader(dest));
    }
}
