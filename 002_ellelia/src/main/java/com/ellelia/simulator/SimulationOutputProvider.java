package com.ellelia.simulator;

import com.ellelia.simulator.output.SimulationOutput;

/**
 * A view or node that shows a load test's output.
 */
public interface SimulationOutputProvider {

  /**
   * Returns the output shown.
   */
  public SimulationOutput getOutput();
}
