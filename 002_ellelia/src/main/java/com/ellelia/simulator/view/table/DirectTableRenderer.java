package com.ellelia.simulator.view.table;

import javax.swing.JTable;

/**
 * Renders the direct profile table of the scenario summary: profile names,
 * the number of users per machine (editable where it is a single number), and
 * a last row of totals.
 */
public class DirectTableRenderer extends EditableCellRenderer {

  private static final long serialVersionUID = 1L;

  public DirectTableRenderer() {
  }

  protected boolean isTotalRow(JTable table) {
    return true;
  }
}
