/*
 * A single-method callback that receives the pushed status as a raw string.
 */
package callback;

/**
 * Receives the status the camera pushes over the heartbeat socket (cmd 3020).
 */
public interface StatusListener {

    void onStatus(String status);
}
