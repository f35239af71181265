package callback;

/** Handler a channel.ChannelSink is given to subscribe. */
public interface Callback {}
