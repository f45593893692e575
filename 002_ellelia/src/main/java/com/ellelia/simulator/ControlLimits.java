package com.ellelia.simulator;

/**
 * Limits of the simulator's internal structures.
 */
public final class ControlLimits {

  /** The most agents a profile's waiting queue holds; enqueueing blocks beyond it. */
  public static final int WAITING_AGENTS_QUEUE_SIZE = 10000;

  private ControlLimits() {
  }
}
