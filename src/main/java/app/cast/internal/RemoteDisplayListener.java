/*
 * Receives remote display callbacks. When the display ends, it logs the event and passes its owner
 * to RemoteDisplayController.handleDisplayEnded.
 */
package app.cast.internal;

public final class RemoteDisplayListener extends RemoteDisplayCallbackStub {

    public final RemoteDisplayController owner;

    public RemoteDisplayListener(final RemoteDisplayController owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onRemoteDisplayEnded(int reason) {
        RemoteDisplayController.logger().debug("onRemoteDisplayEnded");
        RemoteDisplayController.handleDisplayEnded(owner);
    }
}
