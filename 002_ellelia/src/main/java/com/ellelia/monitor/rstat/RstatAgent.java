/*
 * Represents a host polled over RSTAT. The inherited host field doubles as the agent's name and
 * its toString text. Each getView call builds a new RstatAgentView, which also serves as the GUI
 * control. The public constants are the attribute IDs that RstatAttribSelector offers as counters.
 * Here collect always returns null and init does nothing; RstatAgentCreator instantiates a class
 * by name and casts it to this type. Serialization writes a version number ahead of the Monitor
 * state, and reading rejects any version other than 1.
 */
package com.ellelia.monitor.rstat;

import com.ellelia.gui.ControlFactory;
import com.ellelia.monitor.Monitor;
import com.ellelia.monitor.MonitorException;
import com.ellelia.monitor.output.MonitorOutput;
import com.ellelia.monitor.rstat.view.RstatAgentView;
import com.ellelia.monitor.view.MonitorView;
import com.ellelia.util.NamedObject;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;

/**
 * RstatAgent provides an object that can provide an access to
 * RSTAT protocol.
 */
public class RstatAgent extends Monitor implements NamedObject, ControlFactory
{
  // Serialization version
  private static final int version = 1;

  /**
   * These fixed attribute names are aliased by the public constants below and are also used as
   * counter IDs. Changing one changes the key that getCounter looks up for counters already added.
   */
  private static final String NL_CPU_USER = "user cpu";
  private static final String NL_CPU_SYSTEM = "system cpu";
  private static final String NL_CPU_IO = "wait io cpu";
  private static final String NL_CPU_IDLE = "idle cpu";
  private static final String NL_CPU_UTIL = "util cpu";
  private static final String NL_AVG_LOAD = "avg load";
  private static final String NL_CNTX_SWITCH_RATE = "cntx switch rate";
  private static final String NL_INT_RATE = "int rate";
  private static final String NL_PAGE_IN_RATE = "page in rate";
  private static final String NL_PAGE_OUT_RATE = "page out rate";
  private static final String NL_PAGING_RATE = "paging rate";
  private static final String NL_IN_PACKET_RATE = "in packet rate";
  private static final String NL_IN_ERROR_RATE = "in error rate";
  private static final String NL_OUT_PACKET_RATE = "out packet rate";
  private static final String NL_OUT_ERROR_RATE = "out error rate";
  private static final String NL_COLLISION_RATE = "collision rate";

  /**
   * RstatAttribSelector adds each of these IDs to its combo box only if the monitor has no counter
   * with that ID yet.
   */
  public static final String CPU_USER         = NL_CPU_USER;
  public static final String CPU_SYSTEM       = NL_CPU_SYSTEM;
  public static final String CPU_IO           = NL_CPU_IO;
  public static final String CPU_IDLE         = NL_CPU_IDLE;
  public static final String CPU_UTIL         = NL_CPU_UTIL;
  public static final String AVG_LOAD         = NL_AVG_LOAD;
  public static final String CNTX_SWITCH_RATE = NL_CNTX_SWITCH_RATE;
  public static final String INT_RATE         = NL_INT_RATE;
  public static final String PAGE_IN_RATE     = NL_PAGE_IN_RATE;
  public static final String PAGE_OUT_RATE    = NL_PAGE_OUT_RATE;
  public static final String PAGING_RATE      = NL_PAGING_RATE;
  public static final String IN_PACKET_RATE   = NL_IN_PACKET_RATE;
  public static final String IN_ERROR_RATE    = NL_IN_ERROR_RATE;
  public static final String OUT_PACKET_RATE  = NL_OUT_PACKET_RATE;
  public static final String OUT_ERROR_RATE   = NL_OUT_ERROR_RATE;
  public static final String COLLISION_RATE   = NL_COLLISION_RATE;

  //------------------------------------------------------------
  // Constructors
  //------------------------------------------------------------

  public RstatAgent()
  {
    super();
  }

  /**
   * The Monitor no-argument constructor still runs implicitly; the host is then set through
   * setName.
   */
  public RstatAgent(String name)
  {
    setName(name);
  }

  public void init() throws MonitorException
  {
  }

  /**
   * The name of the agent is its host.
   */
  public void setName(String name)
  {
    // The inherited host field is the agent's name, so renaming an agent also changes the host it
    // targets and the text toString returns.
    host = name;
  }

  public String getName()
  {
    return host;
  }

  /**
   * Uses the view of the monitor as its control.
   */
  public Component createControl()
  {
    // getView does not cache, so each call builds a fresh RstatAgentView and two controls never
    // share one view.
    return getView();
  }

  /**
   * Creates the custom view for this monitor.
   */
  public MonitorView getView()
  {
    return new RstatAgentView(this);
  }

  public MonitorOutput collect()
  {
    // RstatAgentView.sendRequest treats this null as no output and prints its notice instead of
    // values.
    return null;
  }

  public String toString()
  {
    return host;
  }

  //===========================================================================
  //{{Custom Serialization methods

  /**
   * @see Externalizable.
   */
  public synchronized void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
  {
    // The version is read before super.readExternal, matching writeExternal, which writes it
    // before the Monitor fields. Version 1 carries no fields of its own.
    int version = in.readIntVersion();
    super.readExternal(in);
    switch (version)
    {
      case 1:
        break;
      default:
        // Any other version, such as 2, fails here after the Monitor fields have already been
        // consumed.
        throw new UnsupportedVersion(version);
    }
  }

  public synchronized void writeExternal(SerializationOutput out) throws IOException
  {
    out.writeIntVersion(version);
    super.writeExternal(out);
  }

  //}}
}
