/*
 * Channel that can report its own value. Subclasses supply getValue, and the name, parent and
 * description are passed straight to SimpleChannel.
 */
package com.ellelia.monitor.deployable.api.simple;

import com.ellelia.monitor.deployable.api.ChannelProvider;
import com.ellelia.monitor.deployable.api.ChannelValue;

public abstract class SimpleValueChannel extends SimpleChannel
{
  public SimpleValueChannel(String channelName, ChannelProvider parentChannelProvider, String channelDescription)
  {
    super(channelName, parentChannelProvider, channelDescription);
  }

  public abstract ChannelValue getValue();
}
