// Stands in for androidx.mediarouter's MediaRouteSelector (not served); kept, never read.
package androidx.mediarouter.media;

public final class MediaRouteSelector {
}
