package com.ellelia.simulator.view.table;

import javax.swing.JTable;

/**
 * Renders the machine tables of the weighted scenario summary (machine
 * weights and hit-per-second limits): machine names and values, editable
 * values highlighted, and a last row of totals.
 */
public class WeightedMachineTableRenderer extends EditableCellRenderer {

  private static final long serialVersionUID = 1L;

  public WeightedMachineTableRenderer() {
  }

  protected boolean isTotalRow(JTable table) {
    return true;
  }
}
