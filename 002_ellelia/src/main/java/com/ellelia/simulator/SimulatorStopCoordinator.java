package com.ellelia.simulator;

import com.ellelia.simulator.api.ComponentEvent;
import com.ellelia.simulator.logger.Log;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Handles the stop events that components raise on the instances while a
 * load test runs (for example when a data source runs out of rows): it stops
 * remote instances or the whole load test as asked, and records when each
 * cause stopped each instance.
 */
public class SimulatorStopCoordinator {

  private static final String NL_STOP_THREAD = "SimulatorStopCoordinator"; //$NON-NLS-1$
  private static final String NL_STOPPED_BY = ": stopped by "; //$NON-NLS-1$

  private final Simulator sim;
  private boolean usedAutoStop = false;
  private final Map<InstanceInfo, Map<String, Long>> stopTimes = new Hashtable<InstanceInfo, Map<String, Long>>();

  public SimulatorStopCoordinator(Simulator sim) {
    this.sim = sim;
  }

  /**
   * Forgets the events of an earlier run.
   */
  public synchronized void start() {
    usedAutoStop = false;
    stopTimes.clear();
  }

  /**
   * Takes the events an instance raised since the last call and acts on its stop events.
   */
  public void process(final Instance instance) {
    List<ComponentEvent> events = instance.getInstanceEventsAndReset();
    if (events == null) {
      return;
    }
    for (ComponentEvent event : events) {
      int type = event.getType();
      if (type != ComponentEvent.STOP_ENGINE && type != ComponentEvent.STOP_INSTANCE) {
        continue;
      }
      record(instance.getInfo(), event.getCauseId());
      // A local instance's events were already acted on when they were posted.
      if (instance instanceof LocalInstance) {
        continue;
      }
      Thread stopper;
      if (type == ComponentEvent.STOP_ENGINE) {
        stopper = new Thread(NL_STOP_THREAD) {
          public void run() {
            sim.stopAndWait();
          }
        };
      } else {
        stopper = new Thread(NL_STOP_THREAD) {
          public void run() {
            instance.stopGentle();
            instance.waitStop();
          }
        };
      }
      stopper.setDaemon(true);
      stopper.start();
    }
  }

  private synchronized void record(InstanceInfo info, String causeId) {
    usedAutoStop = true;
    if (causeId == null) {
      return;
    }
    Map<String, Long> times = stopTimes.get(info);
    if (times == null) {
      times = new Hashtable<String, Long>();
      stopTimes.put(info, times);
    }
    if (!times.containsKey(causeId)) {
      times.put(causeId, Long.valueOf(sim.getRunTimeMs()));
      Log.general().info(info + NL_STOPPED_BY + causeId);
    }
  }

  /**
   * Returns true if a component stopped the load test or an instance.
   */
  public synchronized boolean getUsedAutoStop() {
    return usedAutoStop;
  }

  /**
   * Returns, for each instance, the run time (ms) at which each cause stopped it.
   */
  public synchronized Map<InstanceInfo, Map<String, Long>> getStopTimes() {
    return new Hashtable<InstanceInfo, Map<String, Long>>(stopTimes);
  }
}
