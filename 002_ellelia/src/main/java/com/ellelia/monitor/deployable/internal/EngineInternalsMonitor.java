/*
 * Deployable monitor named "Engine Internals" that places the engine's thread-pool channels from
 * EngineInternalsChannels in a single "Thread Pool" group under its root provider. On request, it
 * returns the current values of whichever channels are selected.
 */
package com.ellelia.monitor.deployable.internal;

import com.ellelia.monitor.deployable.api.Channel;
import com.ellelia.monitor.deployable.api.simple.SimpleChannelProvider;
import com.ellelia.monitor.deployable.api.simple.SimpleDeployableMonitor;
import com.ellelia.monitor.deployable.api.simple.SimpleValueChannel;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class EngineInternalsMonitor extends SimpleDeployableMonitor {

  private static final String NL_ENGINE_INTERNALS = "Engine Internals";
  private static final String NL_THREAD_POOL = "Thread Pool";
  private static final String NL_THREAD_POOL_CHANNELS = "Thread Pool Channels";

  public EngineInternalsMonitor() {
    init();
  }

  protected void init() {
    name = NL_ENGINE_INTERNALS;
    state.setStateValue(1);
    
    EngineInternalsChannels channels = new EngineInternalsChannels();
    
    SimpleChannelProvider threadPoolChannels = new SimpleChannelProvider(NL_THREAD_POOL, channelProvider, NL_THREAD_POOL_CHANNELS);
    // The group is filled with its three channels before it is attached to the root provider.
    channels.init(threadPoolChannels);
    
    channelProvider.addChannel(threadPoolChannels);
  }

  /**
   * Get values of channels.
   * @return list of ChannelValue's
   */
  public Collection getChannelValues() {
    Vector channelValues = new Vector();
    for (Iterator i = channelSelection.getSelectedChannelds(); i.hasNext();) {
      String channelId = (String) i.next();
      Channel ch = channelProvider.getChannel(channelId);
      // Ids that resolve to null, or to the "Thread Pool" provider itself, are skipped because
      // neither is a SimpleValueChannel with a value.
      if (ch instanceof SimpleValueChannel) {
        channelValues.add(((SimpleValueChannel) ch).getValue());
      }
    }

    return channelValues;
  }
}
