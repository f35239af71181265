/*
 * A single-method callback; implementers get each pushed block already held in a ParseResult.
 */
package callback;

import app.device.media.ParseResult;

/**
 * Receives a command block the camera pushes over the heartbeat socket.
 */
public interface CommandListener {

    void onCommand(ParseResult result);
}
