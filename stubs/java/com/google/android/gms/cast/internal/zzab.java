// Stands in for the cast SDK's device status holder (play-services-cast is not served); built by
// cast.DeviceStatusCreator, its CREATOR.
package com.google.android.gms.cast.internal;

import android.os.Parcelable;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.zzav;

import cast.DeviceStatusCreator;

public final class zzab {
    public static final Parcelable.Creator<zzab> CREATOR = new DeviceStatusCreator();

    public final double volume;
    public final boolean standby;
    public final int input;
    public final ApplicationMetadata metadata;
    public final int wireConnection;
    public final zzav status;
    public final double gain;

    public zzab(double volume, boolean standby, int input, ApplicationMetadata metadata,
            int wireConnection, zzav status, double gain) {
        this.volume = volume;
        this.standby = standby;
        this.input = input;
        this.metadata = metadata;
        this.wireConnection = wireConnection;
        this.status = status;
        this.gain = gain;
    }
}
