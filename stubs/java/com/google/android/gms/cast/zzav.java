// Stands in for the cast SDK's zzav (play-services-cast is not served): a SafeParcelable whose
// fields no caller reads, so its CREATOR passes over them.
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class zzav extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzav> CREATOR = new Parcelable.Creator<zzav>() {
        @Override
        public zzav createFromParcel(Parcel source) {
            source.setDataPosition(SafeParcelReader.validateObjectHeader(source));
            return new zzav();
        }

        @Override
        public zzav[] newArray(int size) {
            return new zzav[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        SafeParcelWriter.finishObjectHeader(dest, SafeParcelWriter.beginObjectHeader(dest));
    }
}
