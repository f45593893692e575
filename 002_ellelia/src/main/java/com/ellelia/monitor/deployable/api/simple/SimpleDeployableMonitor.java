/*
 * Abstract base for monitors that supplies default fields and no-op lifecycle methods. Subclasses
 * must implement getChannelValues and set a name, which stays null otherwise. The root
 * channelProvider is a SimpleChannelProvider with an empty name and no parent, so channels added
 * under it get ids starting from that root. The channelSelection starts empty until entries are
 * selected.
 */
package com.ellelia.monitor.deployable.api.simple;

import com.ellelia.monitor.deployable.api.ChannelProvider;
import com.ellelia.monitor.deployable.api.ChannelSelection;
import com.ellelia.monitor.deployable.api.DeployableMonitor;
import com.ellelia.monitor.deployable.api.DeployableMonitorException;
import com.ellelia.monitor.deployable.api.MonitorLogger;
import com.ellelia.monitor.deployable.api.state.MonitorState;

import java.util.Collection;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;

public abstract class SimpleDeployableMonitor implements DeployableMonitor
{
  protected String name;
  protected MonitorState state = new MonitorState();
  protected ChannelProvider channelProvider = new SimpleChannelProvider();
  protected Map<String, String> properties = new Hashtable<String, String>();
  protected ChannelSelection channelSelection = new ChannelSelection();

  protected MonitorLogger logger;

  public void init(MonitorLogger logger, Map<String, String> settings) throws DeployableMonitorException
  {
    // Only the logger is kept; the settings map is not read or stored here, so subclasses that
    // need connection details must read them in their own override.
    this.logger = logger;
  }

  public void connect() throws DeployableMonitorException
  {
    // connection to the resource should be initialized here
  }

  public void disconnect() throws DeployableMonitorException
  {
    // connection to the resource should be closed here
  }

  public String getName()
  {
    return this.name;
  }

  public MonitorState getState()
  {
    return this.state;
  }

  public ChannelProvider getChannelProvider()
  {
    return this.channelProvider;
  }

  public Collection<String> getPropertyNames()
  {
    // Returns a new empty list on every call, so the monitor exposes no properties unless a
    // subclass overrides this.
    Collection<String> props = new LinkedList<String>();
    return props;
  }

  public ChannelSelection getChannelSelection()
  {
    return channelSelection;
  }
}
