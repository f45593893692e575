package com.ellelia.simulator;

/**
 * A mutable count, kept in the maps of a {@link JobMeter}.
 */
public class Counter {

  /** The count. */
  public int count = 0;

  public Counter() {
  }

  public String toString() {
    return String.valueOf(count);
  }
}
