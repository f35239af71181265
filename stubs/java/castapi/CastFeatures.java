// Stands in for the cast SDK's feature constants (play-services-cast is not served).
package castapi;

import com.google.android.gms.common.Feature;

public final class CastFeatures {
    public static final Feature namespacesFeature = new Feature("cast_namespaces", 1L);
    public static final Feature[] allFeatures = {namespacesFeature};

    private CastFeatures() {
    }
}
