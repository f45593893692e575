package com.ellelia.event;

/**
 * Lets a TestEvent report only the iteration number while the full description comes from here.
 */
public interface IterationDescriptionProvider
 {
  /**
   * Used to provide information with full TestExecution iteration description
   * for {@link TestEvent}.In this case TestEvent.getIterationDescription will
   * return just iteration number value.
   *
   */
  public String getFullIterationDescription();
 }
