package com.ellelia.simulator;

import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.output.SimulationOutput;

import java.util.Enumeration;

/**
 * Estimates, after a hit-per-second load test, how closely the hits made
 * match the hits scheduled: the area under the scenario's schedules over the
 * run's duration, against the output's hit count.
 */
public class AccuracyEstimator {

  private static final String NL_ACCURACY = "Load test accuracy: "; //$NON-NLS-1$
  private static final String NL_OF = " hits of "; //$NON-NLS-1$
  private static final String NL_SCHEDULED = " scheduled ("; //$NON-NLS-1$
  private static final String NL_PERCENT = "%)"; //$NON-NLS-1$

  public AccuracyEstimator() {
  }

  /**
   * Returns the hits made as a percentage of the hits scheduled, and logs it;
   * -1 if the scenario does not control hits or nothing was scheduled.
   */
  public double estimate(SimulatorConfiguration config, SimulationOutput output, Scenario scenario) {
    if (scenario == null || output == null
        || scenario.getControlledParameter() != Scenario.CONTROLLED_NUMBER_OF_INVOCATIONS) {
      return -1;
    }
    float duration = scenario.getDurationSec();
    double scheduled = 0;
    for (Enumeration<AgentScheduler> e = scenario.getAgentSchedulers(); e.hasMoreElements();) {
      AgentScheduler as = e.nextElement();
      if (as instanceof SimpleStaticAgentScheduler) {
        scheduled += ((SimpleStaticAgentScheduler) as).getInterpolator().getArea(duration);
      }
    }
    switch (scenario.getInvocationMode()) {
      case Scenario.HITS_PER_MINUTE:
        scheduled /= 60d;
        break;
      case Scenario.HITS_PER_HOUR:
        scheduled /= 3600d;
        break;
      case Scenario.HITS_PER_DAY:
        scheduled /= 86400d;
        break;
      default:
        break;
    }
    if (scheduled <= 0) {
      return -1;
    }
    long hits = output.getTotalHitCount();
    double accuracy = 100d * hits / scheduled;
    Log.general().info(NL_ACCURACY + hits + NL_OF + Math.round(scheduled) + NL_SCHEDULED
      + Math.round(accuracy) + NL_PERCENT);
    return accuracy;
  }
}
