/*
 * Defines three value channels that expose the thread pool of the simulator's local agent runner:
 * busy threads, total pool threads and waiting VU count. init registers all three on the provider
 * it is given. Each channel is an anonymous SimpleValueChannel whose getValue looks up the runner
 * again through getRunner on every read. When no runner is found, the channel reports 0.
 */
package com.ellelia.monitor.deployable.internal;

import com.ellelia.monitor.deployable.api.ChannelProvider;
import com.ellelia.monitor.deployable.api.ChannelValue;
import com.ellelia.monitor.deployable.api.simple.SimpleValueChannel;
import com.ellelia.simulator.AgentRunner;
import com.ellelia.simulator.FlexThreadsAgentRunner;
import com.ellelia.simulator.Instance;
import com.ellelia.simulator.LocalInstance;
import com.ellelia.simulator.Simulator;

import java.util.Enumeration;

public class EngineInternalsChannels {

  public void init(ChannelProvider channelProvider) {
    addWorkingThreadCount(channelProvider);
    addTotalThreadCount(channelProvider);
    addQueueSize(channelProvider);
  }

  public void addWorkingThreadCount(ChannelProvider channelProvider) {
    String NL_NAME = "Working Threads";
    String NL_DESCRIPTION = "Threads that are busy working.";

    SimpleValueChannel workingThreads = new SimpleValueChannel(
      NL_NAME, channelProvider, NL_DESCRIPTION) {
      public ChannelValue getValue() {
        FlexThreadsAgentRunner runner = getRunner();
        int threadCount = 0;
        // A missing runner yields 0 instead of an exception, so the channel can still be read
        // before or without a running simulation.
        if (null!=runner) {
          threadCount = runner.getWorkingThreadCount();
        }
        // The value is tagged with this channel's own id, so callers can match each value in a
        // collected list back to its channel.
        return new ChannelValue(new Integer(threadCount),getId());
      }
    };
    
    channelProvider.addChannel(workingThreads);
  }

  public void addTotalThreadCount(ChannelProvider channelProvider) {
    String NL_NAME = "Total Threads";
    String NL_DESCRIPTION = "Number of threads in the pool.";

    SimpleValueChannel totalThreads = new SimpleValueChannel(
      NL_NAME, channelProvider, NL_DESCRIPTION) {
      public ChannelValue getValue() {
        FlexThreadsAgentRunner runner = getRunner();
        int threadCount = 0;
        if (null!=runner) {
          threadCount = runner.getTotalThreadCount();
        }
        return new ChannelValue(new Integer(threadCount),getId());
      }      
    };
    
    channelProvider.addChannel(totalThreads);
  }

  public void addQueueSize(ChannelProvider channelProvider) {
    String NL_NAME = "VU queue size";
    String NL_DESCRIPTION = "Waiting VU count.";

    SimpleValueChannel queueSize = new SimpleValueChannel(
      NL_NAME, channelProvider, NL_DESCRIPTION) {
      public ChannelValue getValue() {
        FlexThreadsAgentRunner runner = getRunner();
        int vuCount = 0;
        if (null!=runner) {
          vuCount = runner.getQueueSize();
        }
        return new ChannelValue(new Integer(vuCount),getId());
      }      
    };
    
    channelProvider.addChannel(queueSize);
  }
  
  /**
   * Returns null when there is no simulator, no configuration or no instance enumeration. The loop
   * does not break, so if several local instances carry a FlexThreadsAgentRunner, the last one
   * enumerated is returned.
   */
  protected FlexThreadsAgentRunner getRunner() {
    FlexThreadsAgentRunner far = null;
    
    Simulator sim = Simulator.instance();
    if( null != sim && null != sim.getConfiguration() && null != sim.getInstances()) {
        for(Enumeration<Instance> instances = sim.getInstances(); instances.hasMoreElements();) {
          Instance i = instances.nextElement();
          if( i instanceof LocalInstance) {
            LocalInstance li = (LocalInstance)i;
            AgentRunner ar = li.getRunner();
            if (ar instanceof FlexThreadsAgentRunner)
              far = (FlexThreadsAgentRunner)ar;
          }
        }
    }
    
    return far;
  }

}
