// Stands in for the cast SDK's ApplicationMetadata (play-services-cast is not served): a SafeParcelable whose
// fields no caller reads, so its CREATOR passes over them.
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ApplicationMetadata extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ApplicationMetadata> CREATOR = new Parcelable.Creator<ApplicationMetadata>() {
        @Override
        public ApplicationMetadata createFromParcel(Parcel source) {
            // This stub jumps past every field to the object's end; the SDK's creator reads the
            // application's id, name and namespaces.
            source.setDataPosition(SafeParcelReader.validateObjectHeader(source));
            return new ApplicationMetadata();
        }

        @Override
        public ApplicationMetadata[] newArray(int size) {
            return new ApplicationMetadata[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        SafeParcelWriter.finishObjectHeader(dest, SafeParcelWriter.beginObjectHeader(dest));
    }
}
