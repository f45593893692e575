package com.ellelia.simulator;

import com.ellelia.simulator.api.ComponentEvent;
import com.ellelia.simulator.api.SimRunnable;
import com.ellelia.simulator.component.archive.ComponentArchive;
import com.ellelia.simulator.component.archive.ComponentDescriptor;
import com.ellelia.simulator.component.archive.DeploymentDescriptor;
import com.ellelia.simulator.ip.InstanceNetworkConfig;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.monitor.InstanceSnapshot;
import com.ellelia.simulator.output.InstanceOutput;
import com.ellelia.simulator.output.raw.RawOutputFilter;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.Sorter;
import com.ellelia.util.StringUtil;

import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Instance is an abstract class that is used as a base class
 * for defining instance types. Instance is a only software
 * component runnable within Instance Server, which is a sole
 * instantiator of instance objects.
 */
public abstract class Instance implements TwoPhaseStoppable 
{
  /**
   * Lowest valid state (used for range checking).
   */
  private static final int STATE_LOWER  = -1;

  /** Indicates that an instance is in the unknown state. */
  public static final int UNKNOWN     = -1;

  /** Indicates that an instance is in the unavailable state. */
  public static final int UNAVAILABLE  = 0 ;

  /** Indicates that an instance is in the ready state. */
  public static final int READY      = 1;

  /** Indicates that an instance is in the running state. */
  public static final int RUNNING    = 2;
  
   /** Indicates that an instance is in the stopping state. */
  public static final int STOPPING    = 3;

  /** Highest valid state (used for range checking). */
  private static final int STATE_UPPER = STOPPING;

  /** Unknown */
  public static final String STR_UNKNOWN = ResourceBundleManager.getString("unknown3");

  /** Unavailable */
  public static final String STR_UNAVAILABLE = ResourceBundleManager.getString("unavailable");

  /** Ready */
  public static final String STR_READY = ResourceBundleManager.getString("ready");

  /** Running */
  public static final String STR_RUNNING = ResourceBundleManager.getString("running2");

  /** stopping */
  public static final String STR_STOPPING = ResourceBundleManager.getString("stopping2");

  /**
   * Every instance starts as UNKNOWN (-1) until setState is called.
   */
  protected int state = Instance.UNKNOWN;

  protected InstanceInfo instInfo;
  
  protected SimulatorConfiguration config;
  
  /**
   * Construction of Instance is intended only by
   * the Instance Server.
   * @param instInfo the instance information
   * @param config the configuration
   */
  public Instance(InstanceInfo instInfo, SimulatorConfiguration config)
  {
    // Both references are stored as given, without null checks or copies. The ID methods below
    // dereference instInfo.
    this.instInfo = instInfo;
    this.config = config;
  }

  /**
   * Obtain information about the instance.
   * @return instance information object
   */
  public InstanceInfo getInfo()
  {
    return instInfo;
  }

  /**
   * Returns the ID of the instance, as given by its InstanceInfo.
   */
  public String getID()
  {
    // The ID is the host, or "host:port" when the port is not 0. See InstanceInfo.toString.
    return instInfo.getID();
  }

  /**
   * Returns the configuration.
   */
  public SimulatorConfiguration getConfiguration()
  {
    return config;
  }

  /**
   * Set the state of the instance. This method is intended to be
   * used only within Instance Server.
   */
  public void setState(int state)
  {
    // Check if 'state' falls within range; ignore otherwise
    if ((state < Instance.STATE_LOWER) || (state > Instance.STATE_UPPER))
    {
        // Out-of-range values such as 4 or -2 are logged, and the previous state is kept.
        String NL_ERR_1 = "Attempt to set an invalid instance state ";
        String NL_ERR_2 = " - ignoring.";
	      Log.general().error(NL_ERR_1 + String.valueOf(state) + NL_ERR_2);
    }
    else
      this.state = state;
  }

  /**
   * Get the state of the instance. This method is intended to be
   * used only within Instance Server.
   */
  public int getState()
  {
    return state;
  }

  /**
   * Get the state of the instance in a string
   * representation. This method is intended to be
   * used only within Instance Server.
   */
  public String getStateAsString()
  {
    // Because setState only accepts -1 to 3, the default branch is reached only when the protected
    // field is assigned outside setState; it logs the value and reports the instance as
    // Unavailable.
    switch(state)
    {
      case UNKNOWN :
        return STR_UNKNOWN;

      case UNAVAILABLE :
        return STR_UNAVAILABLE;

      case READY :
        return STR_READY;

      case RUNNING :
        return STR_RUNNING;
        
      case STOPPING :
        return STR_STOPPING;
        
      default : // unknown state
        String NL_ERR_1 = "Invalid instance state: ";
        String NL_ERR_2 = " returning 'Unavailable'";
	      Log.general().error(NL_ERR_1 + String.valueOf(state) + NL_ERR_2);
        return STR_UNAVAILABLE;
    }
  }

  /**
   * Initialize. The counterpart of this method is uninit() method.
   * For each instance, init() should ensure that new object is
   * ready to perform start().
   *
   * @see uninit()
   */
  public abstract void init()
    throws InstanceException;

  /**
   * Uninitialize. The counterpart of this method is init() method.
   * For each instance, uninit() should release all used resources
   * (explicitly close files, sockets, etc.), so that all consecutive
   * calls to uninit() are idempotent.
   *
   * @see init()
   */
  public abstract void uninit()
    throws InstanceException;

  /**
   * Ping instance process. Instance process can be responsive or
   * unresponsive.
   *
   * @return the reply of the instance process
   */
  public abstract String ping()
    throws InstanceException;

  public abstract void setRawOutputFilter(RawOutputFilter rawOutputFilter);

  public abstract void setScenario(InstanceScenario scenario);

  public abstract void setProfileScheduler(ProfileScheduler schemaProgram);

  public abstract void start();

  public abstract InstanceOutput getOutputCopyAndReset();

  public abstract InstanceSnapshot getSnapshot();

  public abstract void setLogLevel(int logLevel);

  public abstract Enumeration getLogMessages();

  public abstract InstanceNetworkConfig getInstanceNetworkConfig();

  public abstract List<ComponentEvent> getInstanceEventsAndReset();

  public abstract Map<String,Properties> getTuningData();

  public abstract DeploymentDescriptor compareDeploymentDescriptor(DeploymentDescriptor dd);

  public abstract void setComponentArchive(ComponentArchive componentArchive);

  public abstract void setComponentDescriptor(ComponentDescriptor componentDescriptor);

  public abstract void setRemotePrototype(SimRunnable remotePrototype);

  /**
   * A new comparator is returned on each call; it keeps no state.
   */
  public static Sorter<Instance> getSorter() {
    return new Sorter<Instance>() {
      public int compare(Instance a, Instance b) {
        int ret = 0;

        // A null instance or a null InstanceInfo is logged and compares as equal (0), so sorting
        // does not stop on it. Otherwise instances are ordered by their InstanceInfo ID strings.
        if ((a == null) || (b == null) ||
            (a.getInfo() == null) || (b.getInfo() == null))
          Log.firewallUnexpectedValue(null);
        else
          ret = StringUtil.compareTo(a.getInfo().getID(), b.getInfo().getID(),
                                     true);

        return ret;
      }
    };
  }

  /**
   * This relies on getID, so it needs a non-null InstanceInfo.
   */
  public String toString() {
    return getID();
  }


}
