package com.ellelia.monitor.deployable.api;

import com.ellelia.monitor.deployable.api.state.ChannelState;

/**
 * Monitor channel.
 * Channels represent monitor data and are organized in a hierarchical tree like manner.
 *
 * @see ChannelProvider
 */
public interface Channel
{
    /**
     * Get the channel name.
     *
     * @return Channel name.
     */
    public String getName();

    /**
     * Get the channel state.
     *
     * @return Channel state.
     */
    public ChannelState getState();

    /**
     * Get the channel id.
     * The channel id is the path description of the channel in the channel tree, eg.
     * <pre>
     * /ChannelProviderName
     *   /ChannelProviderChannelName
     *     /OtherChannelName
     * </pre>
     *
     * @return Channel id of this channel.
     */
    public String getId();

    /**
     * Get the channel description.
     *
     * @return Channel description
     */
    public String getDescription();

    /**
     * Get the parent channel provider.
     *
     * @return Channel provider.
     *
     * @see ChannelProvider
     */
    public ChannelProvider getParent();
}
