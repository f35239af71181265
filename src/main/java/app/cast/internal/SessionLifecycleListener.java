/*
 * Two callbacks with no arguments and no result; implementers decide what each one does.
 */
package app.cast.internal;

/** Told when the app comes to the front and goes to the back. */
public interface SessionLifecycleListener {
    void onResume();

    void onPause();
}
