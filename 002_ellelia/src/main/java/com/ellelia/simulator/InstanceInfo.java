package com.ellelia.simulator;

import com.ellelia.gui.ControlFactory;
import com.ellelia.simulator.api.ExecutionMode;
import com.ellelia.simulator.ip.InstanceNetworkConfig;
import com.ellelia.simulator.view.InstanceInfoView;
import com.ellelia.util.NamedObject;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;
import java.util.Observable;

/**
 * InstanceInfo is a object connoting information about an 
 * instance server.
 */
public class InstanceInfo 
  extends     Observable
  implements  ParasoftExternalizable, NamedObject, ControlFactory
{
  private static final int version = 3;
  private static final String NL_LOCALHOST =  "localhost";

  protected String host = "";
  protected int port = 0;
  protected ExecutionMode execMode = new ExecutionMode();
  protected InstanceNetworkConfig inConfig = new InstanceNetworkConfig();
  
  /** If this instance is disabled, it will not start with this scenario */
  private transient boolean enabled = true;
  
  /**
   * The configuration and the enabled flag are not written by writeExternal. After readFrom they
   * are null and true, so the configuration must be set again.
   */
  protected transient SimulatorConfiguration config;
  
  /**
   * Construction.
   */
  public InstanceInfo()
  {
  }

  /**
   * Copy constructor - execution mode and enable-status is copied,
   * the instance network config is not.
   */
  public InstanceInfo(InstanceInfo copy)
  {
    this(copy.getHost(), copy.getPort());
    // The execution mode is rebuilt from its value, so the copy does not share the mode object
    // with the source.
    execMode = new ExecutionMode(copy.getExecMode().getValue());
    enabled = copy.isEnabled();
  }

  /**
   * Construction with known host and port pair.
   */
  public InstanceInfo(String host, int port)
  {
    this.host = host;
    this.port = port;
  }
  
  /**
   * Sets the configuration to the instance information.
   * @param config the simulator configuration
   */
  public void setConfiguration(SimulatorConfiguration config) {
    this.config = config;
  }

  public SimulatorConfiguration getConfiguration() {
    return config;
  }
  
  public String getID()
  {
    return toString();
  }

  /**
   * Get the host name.
   */
  public synchronized String getHost()
  {
    return host;
  }

  /**
   * Get the host port number.
   */
  public synchronized int getPort()
  {
    return port;
  }

  /**
   * Set the host port number.
   */
  public void setPort(int port)
  {
    this.port = port;
  }

  public void setExecMode(ExecutionMode mode)
  {
    // The mode is stored as a copy; later changes to the argument do not reach this object.
    this.execMode = new ExecutionMode(mode.getValue());
  }

  public ExecutionMode getExecMode()
  {
    return execMode;
  }

  public InstanceNetworkConfig getInstanceNetworkConfig()
  {
    return inConfig;
  }

  public void setInstanceNetworkConfig(InstanceNetworkConfig inConfig)
  {
    this.inConfig = inConfig;
  }

  /**
   * Sets the host and the port. This method is intended for the view.
   * @param host the host name
   * @param port the port number
   */
  public synchronized void set(String host, int port)
  {
    // Observers are told only here; setQuietly, setPort and setName change the same fields
    // silently.
    this.host = host;
    this.port = port;
    setChanged();
    notifyObservers();
  }

  /**
   * Sets the host and the port without notifying observers.
   * This method is intended for the Config Server.
   * @param host the host name
   * @param port the port number
   */
  public void setQuietly(String host, int port)
  {
    this.host = host;
    this.port = port;
  }

  /**
   * Equality goes by toString, so only host and port count; execution mode, network config and
   * enabled are ignored.
   */
  public boolean equals(Object other)
  {
    if (other instanceof InstanceInfo)
      return (toString().equals(other.toString()));

    return false;
  }

  public int hashCode()
  {
    return toString().hashCode();
  }

  /**
   * True if the instance managed by this config server.
   */
  public synchronized boolean isMasterInstance()
  {
    // Only localhost with port 0 counts as the master instance, which is what createMasterInstance
    // builds.
    if (host.equals(NL_LOCALHOST) && (port == 0))
      return true;
    else
      return false;
  }

  public synchronized void readExternal(SerializationInput in)
    throws IOException, ClassNotFoundException
  {
    int version = in.readIntVersion();

    switch(version)
    {
      case 1 : break; // not storing execution modes

      // Version 3 reads the network config and then falls through to read the execution mode, like
      // version 2. Version 1 leaves both at their defaults.
      case 3 : inConfig = InstanceNetworkConfig.readFrom(in); // falls through
      case 2 : execMode = new ExecutionMode(in.readInt("execMode"));
               break;

      // Any other version aborts reading before host and port are consumed.
      default : throw new UnsupportedVersion(version);
    }

    host = in.readUTF("host");
    port = in.readInt("port");
  }

  public synchronized void writeExternal(SerializationOutput out)
    throws IOException
  {
    out.writeIntVersion(version);

    // The write order must match the version 3 read path: network config, execution mode, host,
    // port.
    inConfig.writeOn(out);
    out.writeInt(execMode.getValue(), "execMode");
    out.writeUTF(host, "host");
    out.writeInt(port, "port");
  }

  public static InstanceInfo readFrom(SerializationInput in)
    throws IOException, ClassNotFoundException
  {
    InstanceInfo ii = null;

    in.startClass();

    String className = in.readClassName();

    try
    {
      // The stream names the concrete class, which needs a public no-argument constructor. Any
      // reflection failure becomes an IOException that carries only its message.
      ii = (InstanceInfo)Class.forName(className).newInstance();
    }
    catch(Exception e)
    {
      throw new IOException(e.getMessage());
    }

    ii.readExternal(in);
    in.endClass();

    return ii;
  }

  public void writeOn(SerializationOutput out)
    throws IOException
  {
    out.startClass(this);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }

  public String toString()
  {
    // A port of 0 is left out. For example, ("a", 0) gives "a" and ("a", 8080) gives "a:8080". So
    // host "a:80" with port 0 equals host "a" with port 80.
    if (port == 0)
      return host;
    else
      return host + ":" + String.valueOf(port);
  }


  /**
   * this method is intended for the UI components.
   * @param name The new name.
   * @see NamedObject
   */
  public void setName(String name)
  {
    // Changing the host changes getID, equals and hashCode. Avoid it while this object is a key in
    // a hash collection.
    host = name;
  }

  /**
   * @return The name.
   * @see NamedObject
   */
  public String getName()
  {
    return host;
  }

  /**
   * Create a view (usually a panel) for this item.
   * @see ControlFactory
   */
  public Component createControl()
  {
    // Each call makes a new view and replaces the one returned by getCurrentView.
    currentView = new InstanceInfoView(this, null);
    return currentView;
  }

  /** Current view of the instance */
  protected InstanceInfoView currentView;

  /**
   * Obtain the current view of the instance. If there is no view
   * of the instance currently visible, this method may return null.
   * @return the current view of the instance 
   */
  public InstanceInfoView getCurrentView() { return currentView; }
  
  /**
   * Create InstanceInfo object for the Master Instance.
   */
  public static InstanceInfo createMasterInstance()
  {
    return new InstanceInfo(NL_LOCALHOST, 0);
  }

  /**
   * Check if this info is enabled for the scenario
   * - it could be configured with other configs
   */
  public boolean isEnabled()
  {
    return enabled;
  }
  
  /**
   * Disable / enable this instance
   */
  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }
  
}
