/*
 * Wraps a channel as a tree-node object whose checked state lives in the monitor's
 * ChannelSelection, not in the node. isSelected and select therefore read and write that shared
 * selection by channel id, and changes take effect before any apply. toString supplies the channel
 * name as the label shown in the tree.
 */
package com.ellelia.monitor.deployable.view;

import com.ellelia.monitor.deployable.api.Channel;
import com.ellelia.monitor.deployable.api.DeployableMonitor;

class ChannelTreeNode {

  protected DeployableMonitor monitor;
  protected Channel channel;
  
  ChannelTreeNode(Channel channel, DeployableMonitor monitor) {
    this.channel = channel;
    this.monitor = monitor;
  }

  public Channel getChannel() {
    return channel;
  }

  public boolean isSelected() {
    return monitor.getChannelSelection().isChannelSelected(getChannel().getId());
  }
  
  public void select(boolean selected) {
    
    if (selected) {
      monitor.getChannelSelection().selectChannel(channel.getId());
    } else {
      monitor.getChannelSelection().unselectChannel(channel.getId());
    }
  }
  
  public DeployableMonitor getMonitor() {
    return monitor;
  }
  
  public String toString() {
    return getChannel().getName();
  }

}
