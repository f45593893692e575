package com.ellelia.simulator;

/**
 * Something that stops in two phases: first gently (finishing the work in
 * progress), then, if that takes too long, by force.
 */
public interface TwoPhaseStoppable {

  /**
   * Asks to stop once the work in progress is done. Returns at once.
   */
  public void stopGentle();

  /**
   * Stops at once, interrupting the work in progress. Returns at once.
   */
  public void stopForced();

  /**
   * Waits until stopping has finished.
   */
  public void waitStop();
}
