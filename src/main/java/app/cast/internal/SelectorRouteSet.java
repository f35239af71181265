/*
 * Pairs a route selector with an insertion-ordered set that starts empty. The set ignores
 * duplicates and keeps the order of first insertion.
 */
package app.cast.internal;

import androidx.mediarouter.media.MediaRouteSelector;

import java.util.LinkedHashSet;

public final class SelectorRouteSet {
    public final MediaRouteSelector selector;
    public final LinkedHashSet entries;

    public SelectorRouteSet(MediaRouteSelector selector) {
        this.selector = selector;
        this.entries = new LinkedHashSet<>();
    }
}
