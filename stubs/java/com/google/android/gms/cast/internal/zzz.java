// Stands in for the cast SDK's application status holder (play-services-cast is not served);
// built by cast.ApplicationStatusCreator, its CREATOR.
package com.google.android.gms.cast.internal;

import android.os.Parcelable;

import cast.ApplicationStatusCreator;

public final class zzz {
    public static final Parcelable.Creator<zzz> CREATOR = new ApplicationStatusCreator();

    public final int id;
    public final boolean active;
    public final boolean refused;

    public zzz(int id, boolean active, boolean refused) {
        this.id = id;
        this.active = active;
        this.refused = refused;
    }
}
