package core;

/** Receiving side of a channel; channel.ChannelPipe joins it with channel.ChannelSink. */
public interface ChannelSource {}
