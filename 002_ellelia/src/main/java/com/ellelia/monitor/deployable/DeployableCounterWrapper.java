/*
 * Makes a Counter whose state comes from a Channel supplied by a deployable monitor's channel
 * provider. The channel is given at construction or later through setChannel, and getState reads
 * the channel's current state on each call. Only a version number and the base counter fields are
 * serialized, so after reading, the channel stays null until something calls setChannel again.
 */
package com.ellelia.monitor.deployable;

import com.ellelia.monitor.Counter;
import com.ellelia.monitor.deployable.api.Channel;
import com.ellelia.monitor.deployable.api.state.ChannelState;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.io.IOException;

/**
 * Wrapper class for a counter that has a channel in a specific channel provider.
 */
public class DeployableCounterWrapper extends Counter {

  /**
   * Format number written first by writeExternal; readExternal accepts only this value.
   */
  private static final int VERSION = 1;
	
  protected Channel channel;
  
  public DeployableCounterWrapper() {
    super();
  }
  
  public DeployableCounterWrapper(Channel channel) {
    super();
    setChannel(channel);
  }
    
  public void setChannel(Channel channel) {
    this.channel = channel;
    Logger.getLogger().debug("Counter " + id + " (" + hashCode() + "): Channel set to " + Util.debug(channel));
  }
  
  public Channel getChannel() {
    return this.channel;
  }
  
  @Override
  public int getState() {
    // A null channel and a null channel state are both logged and reported as state value 1
    // instead of throwing.
    if (channel == null) {
      Logger.getLogger().error("Channel is null in DeployableCounterWrapper id " + id + " (" + hashCode() + ")");
      return 1;
    } else {
      ChannelState state = channel.getState();
      if (state == null) {
        Logger.getLogger().error("State is null in DeployableCounterWrapper id " + id + " (" + hashCode() + ")");
        return 1;
      } else {
        return state.getStateValue();
      }
    }
  }
  
  @Override
  public synchronized void readExternal( SerializationInput in ) throws IOException, ClassNotFoundException {
    // The version is read before the base fields, matching writeExternal. Any other version is
    // rejected only after the base fields have already been consumed.
    int version = in.readIntVersion();
    super.readExternal(in);
    switch (version) {
      case VERSION:
        return;
      default:
        throw new UnsupportedVersion(version);
    }
  }

  @Override
  public synchronized void writeExternal( SerializationOutput out ) throws IOException {
    out.writeIntVersion(VERSION);
    super.writeExternal(out);
  }

}
