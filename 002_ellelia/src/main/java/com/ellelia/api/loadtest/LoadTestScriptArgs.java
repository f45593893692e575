package com.ellelia.api.loadtest;

import com.ellelia.api.loadtest.output.LoadTestOutput;

/**
 * The argument a load test script (a custom QoS metric or stop condition) gets.
 */
public abstract class LoadTestScriptArgs
{
  /** The results of the run so far. */
  public abstract LoadTestOutput getOutput();
}
