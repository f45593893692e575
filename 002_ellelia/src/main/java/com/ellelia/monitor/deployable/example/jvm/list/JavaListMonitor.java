package com.ellelia.monitor.deployable.example.jvm.list;

import com.ellelia.monitor.deployable.api.simple.SimpleDeployableMonitor;
import com.ellelia.monitor.deployable.api.simple.SimpleValueChannel;
import com.ellelia.monitor.deployable.example.jvm.JavaMonitorChannels;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Example of simple deployable monitor. Monitor JVM health memory and number of processors. 
 * JVM channels are not logically grouped, they form list.
 * 
 */
public class JavaListMonitor extends SimpleDeployableMonitor {

  public JavaListMonitor() {
    init();
  }

  protected void init() {
    String NL_TITLE = "JVM List";

    name = NL_TITLE;
    state.setStateValue(1);

    // Channels go straight into the root provider with no group, so the configuration view shows
    // them as a flat table.
    JavaMonitorChannels channels = new JavaMonitorChannels();
    channels.addFreeMemoryChannel(channelProvider);
    channels.addTotalMemoryChannel(channelProvider);
    channels.addUsedMemoryChannel(channelProvider);
    channels.addMaxMemoryChannel(channelProvider);
    channels.addCpuCountChannel(channelProvider);
  }

  /**
   * Get values of channels.
   * @return list of ChannelValue's
   */
  public Collection getChannelValues() {
    Vector channelValues = new Vector();
    for (Iterator i = channelSelection.getSelectedChannelds(); i.hasNext();) {
      String channelId = (String) i.next();
      // The cast assumes every channel in this flat provider is a SimpleValueChannel. Selected ids
      // that are no longer registered return null and are skipped.
      SimpleValueChannel ch = (SimpleValueChannel) channelProvider.getChannel(channelId);
      if (ch != null)
        channelValues.add(ch.getValue());
    }

    return channelValues;
  }
  
}
