package com.ellelia.simulator.output.view;

import com.ellelia.simulator.api.output.SimRunnableOutput;

/**
 * This interface is an abstraction of the listener on OutputTable
 */
public interface OutputTableListener {
  /**
   * Called with the output behind the selected table row.
   */
  public void rowSelected( SimRunnableOutput unverifiedOutput );

}
