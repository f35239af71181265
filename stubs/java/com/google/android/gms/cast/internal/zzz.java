// Stands in for the cast SDK's application status holder (play-services-cast is not served);
// built by cast.ApplicationStatusCreator.
package com.google.android.gms.cast.internal;

public final class zzz {
    public final int id;
    public final boolean active;
    public final boolean refused;

    public zzz(int id, boolean active, boolean refused) {
        this.id = id;
        this.active = active;
        this.refused = refused;
    }
}
