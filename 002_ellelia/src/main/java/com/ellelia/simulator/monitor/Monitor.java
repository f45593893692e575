/*
 * Periodically reports simulator load to the monitor log. On each collection it takes a snapshot
 * from the simulator and logs the total agent count, then one line per instance with its agents
 * enqueued and run. It also records threads reported as runaway, logging each at error level.
 */
package com.ellelia.simulator.monitor;

import com.ellelia.simulator.OutputCollectionCoordinator;
import com.ellelia.simulator.Simulator;
import com.ellelia.simulator.logger.Log;

import java.util.Enumeration;
import java.util.Vector;

public class Monitor extends OutputCollectionCoordinator {

  private static final String NL_NUM_AGENTS = "Total number of agents = ";
  private static final String NL_AGENTS_ENQUED = "Agents Enqueued: ";
  private static final String NL_RAN = " Ran: ";
  private static final String NL_RUNAWAY_THREAD = "Added runaway thread "; 
  ////////////////////////////////////////////////
  // Member Variables
  ////////////////////////////////////////////////

  protected Vector runawayThreads = new Vector();

  ////////////////////////////////////////////////
  // Constructor(s)
  ////////////////////////////////////////////////

  public Monitor(Simulator sim, int queryPeriodSec) {
    super(sim, queryPeriodSec);
  }

  ////////////////////////////////////////////////
  // Support Methods
  ////////////////////////////////////////////////

  protected void collectOutputs() {
    int nAgents;
    Enumeration enumr;
    InstanceSnapshot is;
    AgentRunnerSnapshot ars;

    // Get a snapshot of the simulator state
    SimulatorSnapshot snap = sim.getSnapshot();

    nAgents = snap.getTotalAgents();
    Log.monitor().info(NL_NUM_AGENTS + String.valueOf(nAgents));

    enumr = snap.getInstanceSnapshots();
    while (enumr.hasMoreElements()) {
      is = (InstanceSnapshot)enumr.nextElement();
      ars = is.getAgentRunnerSnapshot();
      // Example: an instance whose runner shows 5 enqueued and 3 ran logs "Agents Enqueued: 5 Ran:
      // 3".
      Log.monitor().info(
          NL_AGENTS_ENQUED + String.valueOf(ars.getAgentsEnqueued()) + NL_RAN
              + String.valueOf(ars.getAgentsRan()));
    }
  }

  /**
   * Logs the thread's name, then keeps a reference to the thread in runawayThreads.
   */
  public void addRunawayThread(Thread t) {
    Log.monitor().error(NL_RUNAWAY_THREAD + t.getName());
    this.runawayThreads.add(t);
  }
}
