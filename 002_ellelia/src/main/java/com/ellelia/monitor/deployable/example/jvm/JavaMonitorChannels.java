/*
 * Registers JVM readings as value channels on a given provider: free, total, used and maximum
 * memory in whole megabytes, plus the processor count. Each add method builds an anonymous
 * SimpleValueChannel whose parent is the provider passed in, so its id is that provider's path
 * followed by the channel name, and then adds it to that same provider. Nothing is cached: every
 * getValue call reads Runtime again and wraps the result as a Long in a ChannelValue tagged with
 * the channel's current id.
 */
package com.ellelia.monitor.deployable.example.jvm;

import com.ellelia.monitor.deployable.api.ChannelProvider;
import com.ellelia.monitor.deployable.api.ChannelValue;
import com.ellelia.monitor.deployable.api.simple.SimpleValueChannel;

public class JavaMonitorChannels
{
  /**
   * Bytes per megabyte, 1,048,576. Integer division by this truncates, so 100,000,000 free bytes
   * report as 95.
   */
  final int MB = 1024 * 1024;

  public void addFreeMemoryChannel(ChannelProvider channelProvider)
  {
    final String NL_NAME = "freeMemoryMB"; //$NON-NLS-1$
    final String NL_DESCRIPTION = "JVM free memory in megabytes"; //$NON-NLS-1$

    SimpleValueChannel freeMemory = new SimpleValueChannel(NL_NAME, channelProvider, NL_DESCRIPTION)
    {
      public ChannelValue getValue()
      {
        long mem = Runtime.getRuntime().freeMemory() / MB;
        return new ChannelValue(new Long(mem), this.getId());
      }
    };
    // The boolean result is ignored. If the provider refuses the channel, as SimpleChannelProvider
    // does for an id already present, nothing reports it.
    channelProvider.addChannel(freeMemory);
  }

  public void addTotalMemoryChannel(ChannelProvider channelProvider)
  {
    final String NL_NAME = "totalMemoryMB"; //$NON-NLS-1$
    final String NL_DESCRIPTION = "JVM total memory in megabytes"; //$NON-NLS-1$

    SimpleValueChannel totalMemory = new SimpleValueChannel(NL_NAME, channelProvider, NL_DESCRIPTION)
    {
      public ChannelValue getValue()
      {
        long mem = Runtime.getRuntime().totalMemory() / MB;
        return new ChannelValue(new Long(mem), this.getId());
      }
    };
    channelProvider.addChannel(totalMemory);
  }

  public void addUsedMemoryChannel(ChannelProvider channelProvider)
  {
    final String NL_NAME = "usedMemoryMB"; //$NON-NLS-1$
    final String NL_DESCRIPTION = "JVM used memory in megabytes"; //$NON-NLS-1$

    SimpleValueChannel usedMemory = new SimpleValueChannel(NL_NAME, channelProvider, NL_DESCRIPTION)
    {
      public ChannelValue getValue()
      {
        // Subtracting before dividing truncates only once. With 268,435,456 total and 100,000,000
        // free bytes, this gives 160, where dividing each value first would give 256 - 95 = 161.
        // The two Runtime reads happen at slightly different moments.
        long mem = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / MB;
        return new ChannelValue(new Long(mem), this.getId());
      }
    };
    channelProvider.addChannel(usedMemory);
  }

  public void addMaxMemoryChannel(ChannelProvider channelProvider)
  {
    final String NL_NAME = "maxMemoryMB"; //$NON-NLS-1$
    final String NL_DESCRIPTION = "JVM maximum memory in megabytes"; //$NON-NLS-1$

    SimpleValueChannel maxMemory = new SimpleValueChannel(NL_NAME, channelProvider, NL_DESCRIPTION)
    {
      public ChannelValue getValue()
      {
        long mem = Runtime.getRuntime().maxMemory() / MB;
        return new ChannelValue(new Long(mem), this.getId());
      }
    };
    channelProvider.addChannel(maxMemory);
  }

  public void addCpuCountChannel(ChannelProvider channelProvider)
  {
    final String NL_NAME = "cpuCount"; //$NON-NLS-1$
    final String NL_DESCRIPTION = "Available processors"; //$NON-NLS-1$

    SimpleValueChannel cpuCount = new SimpleValueChannel(NL_NAME, channelProvider, NL_DESCRIPTION)
    {
      public ChannelValue getValue()
      {
        // The processor count is an int and is widened to a Long so that it matches the type of
        // the memory channels.
        return new ChannelValue(new Long(Runtime.getRuntime().availableProcessors()), this.getId());
      }
    };
    channelProvider.addChannel(cpuCount);
  }
}
