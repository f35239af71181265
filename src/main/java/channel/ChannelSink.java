/*
 * Declares a sink that accepts sent elements and registers callbacks.
 */
package channel;

import callback.Callback;

public interface ChannelSink {
  Object send(Object element);
  void subscribe(Callback callback);
}
