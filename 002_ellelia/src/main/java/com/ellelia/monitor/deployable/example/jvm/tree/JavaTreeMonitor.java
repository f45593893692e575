/*
 * Builds a deployable monitor whose JVM memory and processor-count channels sit in two group
 * providers, "Memory" and "CPU", under the monitor's root provider. It also reports the values of
 * the channels that are currently selected. The constructor runs init, which creates both groups
 * and fills them through JavaMonitorChannels (four memory channels and one CPU channel). init then
 * registers each group with the root provider. getChannelValues walks the selected ids and
 * resolves each one through the root provider.
 */
package com.ellelia.monitor.deployable.example.jvm.tree;

import com.ellelia.monitor.deployable.api.Channel;
import com.ellelia.monitor.deployable.api.simple.SimpleChannelProvider;
import com.ellelia.monitor.deployable.api.simple.SimpleDeployableMonitor;
import com.ellelia.monitor.deployable.api.simple.SimpleValueChannel;
import com.ellelia.monitor.deployable.example.jvm.JavaMonitorChannels;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Example of simple deployable monitor. Monitor JVM health memory and number of processors. 
 * JVM channels are logically grouped into Memory and CPU ChannelProviders.
 * 
 * 
 */
public class JavaTreeMonitor extends SimpleDeployableMonitor {

  public JavaTreeMonitor() {
    init();
  }

  protected void init() {
    String NL_NAME = "JVM Tree";

    name = NL_NAME;
    state.setStateValue(1);

    JavaMonitorChannels channels = new JavaMonitorChannels();

    String NL_MEMORY = "Memory" ;
    String NL_MEMORY_CHANNELES = "JVM memory channels";
    SimpleChannelProvider memoryChannels = new SimpleChannelProvider(NL_MEMORY, channelProvider, NL_MEMORY_CHANNELES);

    String NL_CPU = "CPU" ;
    String NL_CPU_CHANNELS = "JVM CPU channels";
    SimpleChannelProvider cpuChannels = new SimpleChannelProvider(NL_CPU, channelProvider, NL_CPU_CHANNELS);

    channels.addFreeMemoryChannel(memoryChannels);
    channels.addTotalMemoryChannel(memoryChannels);
    channels.addUsedMemoryChannel(memoryChannels);
    channels.addMaxMemoryChannel(memoryChannels);
    channels.addCpuCountChannel(cpuChannels);

    // The groups are registered as children of the root, so the root now holds providers rather
    // than plain channels; ChannelProviderView uses this to pick its tree layout.
    channelProvider.addChannel(memoryChannels);
    channelProvider.addChannel(cpuChannels);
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
      // The instanceof test is false for a null lookup and for a group provider, so unknown ids
      // and selected groups add nothing to the result.
      if (ch instanceof SimpleValueChannel) {
        channelValues.add(((SimpleValueChannel) ch).getValue());
      }
    }

    return channelValues;
  }
  
}
