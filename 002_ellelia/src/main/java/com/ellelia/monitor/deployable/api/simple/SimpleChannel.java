/*
 * Basic Channel that keeps its name, description, parent provider and ChannelState in fields, and
 * works out its id from the chain of parents instead of storing it. The no-argument constructor
 * leaves the name and description empty and the parent null, which makes the channel a root.
 */
package com.ellelia.monitor.deployable.api.simple;

import com.ellelia.monitor.deployable.api.Channel;
import com.ellelia.monitor.deployable.api.ChannelProvider;
import com.ellelia.monitor.deployable.api.state.ChannelState;

public class SimpleChannel implements Channel
{
  protected static final String PATH_SEPARATOR = "/";
  protected String name = ""; //$NON-NLS-1$
  protected ChannelState state = new ChannelState();
  protected ChannelProvider parent;
  protected String description = ""; //$NON-NLS-1$

  public SimpleChannel()
  {
  }

  public SimpleChannel(String channelName, ChannelProvider parentChannelProvider, String channelDescription)
  {
    this.name = channelName;
    this.parent = parentChannelProvider;
    this.description = channelDescription;
  }

  public String getName()
  {
    return name;
  }

  public ChannelState getState()
  {
    return state;
  }

  public ChannelProvider getParent()
  {
    return parent;
  }

  public String getDescription()
  {
    return description;
  }

  /**
   * Return path id of this channel.
   */
  public String getId()
  {
    // The id is rebuilt on every call, so renaming or re-parenting any channel above this one
    // changes it. For a provider "jvm" with no parent and a child "cpuCount", the id is
    // "/jvm/cpuCount".
    StringBuffer path = new StringBuffer();
    buildPath(this, path);
    return path.toString();
  }

  protected void buildPath(Channel channel, StringBuffer buffer)
  {
    // Recursing to the root before appending puts the names in root-to-leaf order, each with the
    // separator in front.
    if (channel.getParent() != null)
    {
      buildPath(channel.getParent(), buffer);
    }

    buffer.append(PATH_SEPARATOR + channel.getName());
  }

}
