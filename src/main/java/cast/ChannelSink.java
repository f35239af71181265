/*
 * A two-method interface a media channel uses to send messages and to obtain request ids.
 */
package cast;

/** Where a MediaControlChannel sends its messages and gets its request ids (not channel.ChannelSink). */
public interface ChannelSink {
    long generateRequestId();

    void sendMessage(String namespace, String message, long requestId, String sessionId);
}
