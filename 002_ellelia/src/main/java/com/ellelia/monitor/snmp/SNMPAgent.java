package com.ellelia.monitor.snmp;

import com.ellelia.gui.ControlFactory;
import com.ellelia.monitor.Counter;
import com.ellelia.monitor.Monitor;
import com.ellelia.monitor.MonitorException;
import com.ellelia.monitor.output.CounterValue;
import com.ellelia.monitor.output.MonitorOutput;
import com.ellelia.monitor.snmp.composites.SNMPComposite;
import com.ellelia.monitor.snmp.composites.SNMPCompositeCounter;
import com.ellelia.monitor.snmp.view.SNMPAgentView;
import com.ellelia.monitor.view.MonitorView;
import com.ellelia.util.AppLogger;
import com.ellelia.util.NamedObject;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * The SNMP agent provides an object wrapper for an SNMP API.
 * It also knows how to get the counters from it.
 */
public abstract class SNMPAgent extends Monitor implements NamedObject, ControlFactory
{
  /**
   * Version of this class's own fields, written before the superclass state.
   */
  private static final int VERSION = 1;

  /** The default SNMP port for SNMP agent */
  public static final int DEFAULT_PORT = 161;

  private static final String NL_PUBLIC = "public";

  /**
   * Also the fallback when a saved agent has no community value.
   */
  public static final String DEFAULT_COMMUNITY = NL_PUBLIC;

  /**
   * Community string for SNMP access.
   */
  protected String _community = DEFAULT_COMMUNITY;

  /** View in use for SNMP agent view */
  protected SNMPAgentView _view;

  //------------------------------------------------------------------
  // Constructors
  //------------------------------------------------------------------

  public SNMPAgent()
  {
    super();
  }

  /**
   * Sets host directly, with the same effect as setName.
   */
  public SNMPAgent(String host, String community)
  {
    this.host = host;
    _community = community;
  }

  //------------------------------------------------------------------
  // Abstract methods
  //------------------------------------------------------------------

  /**
   * Gets the specific details of counter (the filled CounterValue descendant).
   */
  public abstract CounterValue getSingleValue(SNMPCounter counter) throws MonitorException;

  /**
   * Get bulk values for a given OID.
   */
  public abstract Vector<CounterValue> getBulkValues(String oid) throws MonitorException;

  //------------------------------------------------------
  // Monitor methods
  //------------------------------------------------------

  /**
   * Requests the agent for information of the counters the user specified.
   */
  public MonitorOutput collect()
  {
    // in states 3 and 4 return no data
    if (state == 3 || state == 4)
    {
      return null;
    }
    // State is checked only on entry; failures during this call set state 3 but the remaining
    // counters are still queried.
    MonitorOutput output = new MonitorOutput();
    // set the host
    output.setID(host);

    // Collect all data for the composites
    collectComposites();

    // collect data for all SNMP counters
    SNMPCounter c;
    CounterValue cv;
    // Every counter must be an SNMPCounter, or this cast fails.
    for (Iterator<Counter> i = getCounters(); i.hasNext(); )
    {
      c = (SNMPCounter)i.next();
      cv = null;

      // handle composite counters
      if (c instanceof SNMPCompositeCounter) {
        SNMPComposite composite = ((SNMPCompositeCounter)c).getComposite();
        cv = composite.getCounterValue((SNMPCompositeCounter)c);
      }
      else try {
        // One failing counter marks the whole agent failed without stopping the loop; cv stays
        // null and the counter becomes unavailable.
        cv = getSingleValue(c);
      } catch (MonitorException e) {
        // if a single value fails, set the state of the agent to failed
        setState(3, e.getMessage());
      }
      // Counter states used here: 1 unavailable (no value or an error description), 2 active.
      if (cv == null) {
        // if the snmp agent didn't return any data - mark the counter as unavailable
        c.setState(1);
      }
      else if (cv.getErrorDesc() != null) {
        // if the counter returned error description - mark the counter as unavailable
        c.setState(1);
      }
      else {
        // mark it as active
        c.setState(2);
      }
      // add to the monitor output
      output.addValue(cv);
    }
    return output;
  }

  public void init()
  {
    // State 0 is the only state updateState acts on; if collect reports a failure (state 3),
    // updateState leaves it.
    setState(0, null);
    // call collect first so composites are collected
    collect();
    // Runs after collect because it counts the counter states collect just set. Example: 4
    // counters with 1 unavailable gives state 2; all 4 unavailable gives 3; none, or no counters
    // at all, gives 1.
    updateState();
  }

  public void updateState()
  {
    // Any other state is left unchanged.
    if (state == 0) {
      setState(1, null);
      int unavailableCounters = 0;
      
      for (Counter counter : counters) {
        if (counter.getState() == 1) {
          unavailableCounters++;
        }
      }
      if (unavailableCounters > 0) {
        // if any of the counters failed - mark the state as critical
        setState(2, null);
      
        // if all of them failed - mark the state as failed
        if (counters.size() == unavailableCounters) {
          setState(3, null);
        }
      }
    }
  }

  /**
   * Collects each composite used by the counters once. It is run
   * before any single queries.
   */
  private void collectComposites()
  {
    // Tracks composites already collected in this pass; contains uses equals, so a composite
    // shared by many counters is fetched once.
    Vector<SNMPComposite> collected = new Vector<SNMPComposite>();
    SNMPCounter c;
    for (Iterator<Counter> i = getCounters(); i.hasNext(); )
    {
      c = (SNMPCounter)i.next();
      if (c instanceof SNMPCompositeCounter)
      {
        SNMPComposite composite = ((SNMPCompositeCounter)c).getComposite();
        if (!collected.contains(composite))
        {
          // collect the composite
          try {
            // Any exception, checked or runtime, sets the agent to state 3 with its message.
            composite.collect(this);
          } catch (MonitorException e) {
            // a failed composite marks the agent as failed
            setState(3, e.getMessage());
          } catch (Exception e) {
            setState(3, e.getMessage());
          }
          // Recorded even after a failure, so a failed composite is not retried in this pass.
          collected.add(composite);
        }
      }
    }
  }

  /**
   * Override the default implementation of view to use SNMPAgentView.
   */
  public MonitorView getView()
  {
    // Built once and reused, so createControl returns the same component every time.
    if (_view == null) {
      _view = new SNMPAgentView(this);
    }

    return _view;
  }

  //------------------------------------------------------
  // Public methods
  //------------------------------------------------------

  public String getCommunity()
  {
    return _community;
  }

  public void setCommunity(String community)
  {
    _community = community;
  }

  /**
   * Gets counter with ID supplied, or null.
   */
  public synchronized SNMPCounter get(String name)
  {
    // A counter with a null ID is logged and skipped; a null name matches no counter.
    for (Counter counter : counters)
    {
      if (counter.getID() == null) {
        AppLogger.firewall("Counter has null ID!");
      } else if (counter.getID().equals(name)) {
        return (SNMPCounter)counter;
      }
    }
    return null;
  }

  /**
   * Puts a new counter to monitor.
   * @return true if counter was added, false if not (=already exists)
   */
  public synchronized boolean put(SNMPCounter counter)
  {
     boolean result = false;
     // Duplicates are detected by ID only; the call to get reenters the same lock.
     if (get(counter.getID()) == null)
     {
       counters.add(counter);
       result = true;
     }
     return result;
  }

  //------------------------------------------------------
  // ControlFactory methods
  //------------------------------------------------------

  /**
   * Defer the control creation to the view.
   */
  public Component createControl()
  {
    return getView();
  }

  //------------------------------------------------------
  // NamedObject implementation
  //------------------------------------------------------

  public String getName()
  {
    return host;
  }

  public void setName(String name)
  {
    // host doubles as the agent's name.
    this.host = name;
  }

  //------------------------------------------------------
  // Serialization methods
  //------------------------------------------------------

  /**
   * @see Externalizable.
   */
  public synchronized void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
  {
    // Version first, then superclass state, then the community, matching writeExternal.
    int version = in.readIntVersion();
    super.readExternal(in);
    switch (version)
    {
      case 1:
        // Falls back to DEFAULT_COMMUNITY when the stream lacks the value.
        _community = in.readUTF("community", DEFAULT_COMMUNITY);
        break;
      default:
        throw new UnsupportedVersion(version);
    }
  }

  public synchronized void writeExternal(SerializationOutput out) throws IOException
  {
    out.writeIntVersion(VERSION);
    super.writeExternal(out);
    out.writeUTF(_community, "community", DEFAULT_COMMUNITY);
  }
}
