package com.ellelia.simulator.component.archive;

/**
 * Told which component archive the user chose.
 */
public interface ArchiveSelectionListener {

  /**
   * Called with the chosen archive location.
   */
  public void archiveSelected(ComponentArchiveLocation location);
}
