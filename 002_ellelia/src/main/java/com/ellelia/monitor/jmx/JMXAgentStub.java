package com.ellelia.monitor.jmx;

import com.ellelia.gui.ControlFactory;
import com.ellelia.monitor.Monitor;
import com.ellelia.monitor.MonitorConstants;
import com.ellelia.monitor.jmx.view.JMXAgentStubView;
import com.ellelia.monitor.output.MonitorOutput;
import com.ellelia.monitor.view.MonitorView;
import com.ellelia.util.NamedObject;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;

/**
 * Stub monitor standing in for a JMX agent.
 */
public class JMXAgentStub extends Monitor implements NamedObject, ControlFactory {
  /**
   * Read and written with the short version calls, unlike the int versions used by JMXAgent and
   * JMXAgentConfig.
   */
  private static final short VERSION = 2;

  /// /// locals
  private JMXAgentStubView view;
  private JMXMonitor monitor;
  private String name;

  ///  OBJECTS

  /**
   * Create a stub for the given monitor
   */
  public JMXAgentStub(JMXMonitor monitor) {
    this.monitor = monitor;
  }

  /**
   * Get the monitor for this host
   *
   * @return the monitor
   */
  public JMXMonitor getMonitor() {
    return monitor;
  }

  /**
   * @see com.ellelia.monitor.Monitor#collect()
   */
  public MonitorOutput collect() {
    return null;
  }

  /**
   * Get the view of this host
   * @return the view
   */
  public MonitorView getView() {
    if (view == null) {
      view = new JMXAgentStubView(this);
    }
    return view;
  }

  ///
  ///        ACCESSORS
  ///

  // default name built from the agent type, or a generic one without a config
  protected String getDefaultName() {
    String defaultName = null;
    JMXAgentConfig agentConfig = monitor.getAgentConfig();
    if (agentConfig != null) {
      defaultName = MonitorConstants.get("new.agent.host", new Object[] { agentConfig.getAgentTypeName() });
    }
    else {
      defaultName = NEW_JMX_HOST;
    }
    return defaultName;
  }

  /**
   * Return the host name, falling back to the name if the host is not set.
   *
   * @return The Host name.
   */
  public String getHost() {
    // Protect against it not being set
    if (super.getHost() == null) {
      // Once host is filled in from the name, it stays fixed. Later renames do not change it.
      host = getName();
    }
    return host;
  }

  /**
   * @see #getHost()
   */
  public String toString() {
    return getHost();
  }

  /**
   * @see NamedObject#getName()
   */
  public String getName() {
    // The default is rebuilt on every call and never stored, so it follows the current agent
    // config until a name is set.
    if (name == null) {
      return getDefaultName();
    }
    else {
      return name;
    }
  }

  /**
   * @see NamedObject#setName(String)
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * Create a GUI Control for this item
   * @return the swing component
   * @see ControlFactory
   */
  public Component createControl() {
    return getView();
  }

  /**
   * Update this monitor with a new agent
   * @param agent the agent object to be added
   * @param loader the loader that supplied the agent
   **/
  public void update(JMXAgent agent, JMXAgentLoader loader) {
    // addDependencyJarsToClassLoader reads the config through the wrapper, so the agent, the
    // wrapper and the config are all set before monitor.update() runs.
    monitor.setAgent(agent);                                      // reset the used agent
    agent.setAgentWrapper(monitor);                               // let the agent reach its wrapper
    monitor.setAgentConfig(loader.getAgentConfig());
    monitor.update();
  }

  ///
  ///        SERIALIZATION SUPPORT
  ///
  /**
   * Read the object from the stream
   *
   * @param in the stream
   * @throws IOException            on IO failure
   * @throws ClassNotFoundException on class load failure
   */
  public synchronized void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    // Version 1 stored no name, so name stays null and getName() falls back to the default.
    short version = in.readShortVersion();
    super.readExternal(in);
    switch (version) {
      case VERSION:
        name = in.readUTF("name");
      case 1:
        break;
      default:
        throw new UnsupportedVersion(version);
    }
  }

  /**
   * Write the object to the stream
   *
   * @param out the stream
   * @throws IOException on IO failure
   */
  public synchronized void writeExternal(SerializationOutput out) throws IOException {
    out.writeShortVersion(VERSION);
    super.writeExternal(out);
    out.writeUTF(name, "name");
  }

  /// NL STRINGS

  private static final String NEW_JMX_HOST = MonitorConstants.get("new.jmx.host");
}
