// Stands in for play-services-base's BitmapTeleporter: its (versionCode, descriptor, type)
// constructor, which parcel.BitmapTeleporterCreator calls, is not public there.
package com.google.android.gms.common.data;

import android.os.ParcelFileDescriptor;

public final class BitmapTeleporter {
    public final int versionCode;
    public final ParcelFileDescriptor parcelFileDescriptor;
    public final int type;

    public BitmapTeleporter(int versionCode, ParcelFileDescriptor parcelFileDescriptor, int type) {
        this.versionCode = versionCode;
        this.parcelFileDescriptor = parcelFileDescriptor;
        this.type = type;
    }
}
