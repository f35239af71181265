package app.cast.internal;

import java.util.AbstractMap;

// An unmodifiable map (put and remove throw); MapKeyView shows its keys.
public abstract class BaseImmutableMap extends AbstractMap {
}
