package com.ellelia.monitor.deployable.api;

import java.util.Collection;

/**
 * Monitor channel provider.
 * Channel providers are used to organize and group channels.
 * Providers may have child channels and sub channel providers.
 */
public interface ChannelProvider extends Channel
{
    /**
     * Add a channel to this channel provider.
     * Channels with the same name or id will not be added.
     *
     * @param channel New channel to add.
     *
     * @return True is added; false otherwise.
     */
    public boolean addChannel(Channel channel);

    /**
     * Remove a channel with a specific id from this channel provider.
     *
     * @param id Channel id of the channel to be removed.
     *
     * @return True if removed; false otherwise.
     */
    public boolean removeChannel(String id);

    /**
     * Get a child channel with a specific id from this channel provider.
     *
     * @param id Channel id of the channel to retrieve.
     *
     * @return Channel with id if available; null otherwise.
     */
    public Channel getChannel(String id);

    /**
     * Gets a collection of {@link Channel} objects that represent
     * the children of this channel provider.
     *
     * <p>
     * Returns a collection of Channel objects that represent
     * all the channels in this channel provider.  If there
     * are no channels associated with this channel provider,
     * this returns an empty collection.
     * </p>
     *
     * @return
     *        a collection of all Channels objects in this channel provider.
     */
    public Collection getChannels();
}
