package channel;

import core.ChannelSource;

/**
 * Combines [ChannelSink] and [ChannelSource] interfaces.
 */
public interface ChannelPipe extends ChannelSource, ChannelSink {}
