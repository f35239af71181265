/*
 * Declares findAdapter, which maps a raw Class to an Adapter.
 */
package app.cast.internal;

public interface AdapterRegistry {

    Adapter findAdapter(Class clazz);
}
