package com.ellelia.monitor.jmx;

import com.ellelia.gui.ControlFactory;
import com.ellelia.monitor.Counter;
import com.ellelia.monitor.Monitor;
import com.ellelia.monitor.MonitorException;
import com.ellelia.monitor.jmx.view.JMXMonitorView;
import com.ellelia.monitor.output.MonitorOutput;
import com.ellelia.monitor.view.MonitorView;
import com.ellelia.util.NamedObject;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;
import java.util.Iterator;

/**
 * A JMX monitor of an application server: it wraps the agent that talks to
 * the server (a {@link JMXAgent} loaded from the server's jars, or a
 * {@link JMXAgentStub} until one is loaded) together with the server type's
 * configuration, and hands the monitor calls on to the agent.
 */
public class JMXMonitor extends Monitor implements NamedObject, ControlFactory {

  private static final int VERSION = 1;

  private Monitor agent;
  private JMXAgentConfig agentConfig;
  private transient JMXMonitorView view;

  public JMXMonitor() {
  }

  /**
   * Creates a monitor of the given server type, with a stub agent until a real one is loaded.
   */
  public JMXMonitor(JMXAgentConfig agentConfig) {
    this.agentConfig = agentConfig;
    this.agent = new JMXAgentStub(this);
  }

  public Monitor getAgent() {
    return agent;
  }

  public void setAgent(Monitor agent) {
    this.agent = agent;
    if (agent != null) {
      agent.setParentBranch(this);
    }
  }

  public JMXAgentConfig getAgentConfig() {
    return agentConfig;
  }

  public void setAgentConfig(JMXAgentConfig agentConfig) {
    this.agentConfig = agentConfig;
  }

  /**
   * Tells the view and the observers that the agent has changed.
   */
  public void update() {
    if (view != null) {
      view.update(this);
    }
    setChanged();
    notifyObservers();
  }

  /**
   * Connects the agent to its server.
   */
  public void init() throws MonitorException {
    if (agent instanceof JMXAgent) {
      ((JMXAgent) agent).init();
    }
  }

  public String getName() {
    if (agent instanceof NamedObject) {
      return ((NamedObject) agent).getName();
    }
    return getHost();
  }

  public void setName(String name) {
    if (agent instanceof NamedObject) {
      ((NamedObject) agent).setName(name);
    }
  }

  public String getHost() {
    return agent != null ? agent.getHost() : super.getHost();
  }

  public void setHost(String host) {
    if (agent != null) {
      agent.setHost(host);
    } else {
      super.setHost(host);
    }
  }

  public Iterator<Counter> getCounters() {
    return agent != null ? agent.getCounters() : super.getCounters();
  }

  public int getState() {
    return agent != null ? agent.getState() : super.getState();
  }

  public String getStateDetails() {
    return agent != null ? agent.getStateDetails() : super.getStateDetails();
  }

  public String getStateAsString() {
    return agent != null ? agent.getStateAsString() : super.getStateAsString();
  }

  public MonitorOutput collect() {
    return agent != null ? agent.collect() : getEmptyOutput();
  }

  public MonitorView getView() {
    return agent != null ? agent.getView() : null;
  }

  public Component createControl() {
    if (view == null) {
      view = new JMXMonitorView(this);
    }
    return view;
  }

  public String toString() {
    return agent != null ? agent.toString() : String.valueOf(getHost());
  }

  /**
   * Writes the server type's configuration and the agent. A loaded agent is
   * written with its install root, so it can be loaded again from the
   * server's jars.
   */
  public synchronized void writeExternal(SerializationOutput out) throws IOException {
    out.writeIntVersion(VERSION);
    super.writeExternal(out);
    out.writeBoolean(agentConfig != null, "hasAgentConfig");
    if (agentConfig != null) {
      out.writeUTF(agentConfig.getClass().getName(), "agentConfigClass");
      agentConfig.writeExternal(out);
    }
    boolean loaded = agent instanceof JMXAgent;
    out.writeBoolean(loaded, "agentLoaded");
    if (loaded) {
      String root = ((JMXAgent) agent).getInstallRoot();
      out.writeUTF(root == null ? "" : root, "installRoot");
      agent.writeExternal(out);
    } else {
      out.writeBoolean(agent != null, "hasAgent");
      if (agent != null) {
        agent.writeExternal(out);
      }
    }
  }

  public synchronized void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    int version = in.readIntVersion();
    if (version != VERSION) {
      throw new UnsupportedVersion(version);
    }
    super.readExternal(in);
    agentConfig = null;
    if (in.readBoolean("hasAgentConfig")) {
      String className = in.readUTF("agentConfigClass");
      try {
        agentConfig = (JMXAgentConfig) Class.forName(className).getDeclaredConstructor().newInstance();
      } catch (Exception e) {
        throw new IOException(e.getMessage());
      }
      agentConfig.readExternal(in);
    }
    if (in.readBoolean("agentLoaded")) {
      String root = in.readUTF("installRoot");
      JMXAgentLoader loader = new JMXAgentLoader(agentConfig, root);
      JMXAgent loadedAgent;
      try {
        loadedAgent = loader.getAgent(false);
      } catch (IllegalAccessException e) {
        throw new IOException(e.getMessage());
      } catch (InstantiationException e) {
        throw new IOException(e.getMessage());
      }
      if (loadedAgent == null) {
        throw new IOException(className(agentConfig));
      }
      loadedAgent.readExternal(in);
      loadedAgent.setAgentWrapper(this);
      setAgent(loadedAgent);
    } else if (in.readBoolean("hasAgent")) {
      JMXAgentStub stub = new JMXAgentStub(this);
      stub.readExternal(in);
      setAgent(stub);
    } else {
      agent = null;
    }
  }

  private static String className(Object o) {
    return o == null ? null : o.getClass().getName();
  }
}
