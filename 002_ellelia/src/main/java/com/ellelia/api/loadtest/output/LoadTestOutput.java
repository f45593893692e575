/*
 * Gives load-test scripts, such as QoS metrics and stop conditions, read access to a run's
 * results. Most queries narrow the results by machine and profile names. These names come as
 * arrays or as Vectors, and some overloads also take output names and a map of tests. Merged
 * results come back as LoadTestResultSet rows, one row per time interval, which are read one after
 * another. Totals, start and stop times, error counts and monitor outputs are reported for the
 * whole run.
 */
package com.ellelia.api.loadtest.output;

import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.output.MergedOutput;
import com.ellelia.simulator.output.SimOutputDescriptor;
import com.ellelia.simulator.output.SimulationOutput;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Vector;

/**
 * The results of a load test run, as scripts (QoS metrics, stop conditions) see them: hits, failures, merged rows by machine and profile, monitor outputs and the run's times.
 */
public interface LoadTestOutput
{
  CurrentErrorSet getCurrentErrorSet();
  Map getCurrentOutput();
  /**
   * Counts failures only for the listed instance and profile IDs; getTotalFailureCount covers the
   * whole run.
   */
  long getFailureCount(Vector<String> instanceIDs, Vector<String> profileIDs);
  Map<String, Vector> getGraphOutputs(Vector<String> machineNames, Vector<String> profileNames);
  long getHitCount(Vector<String> instanceIDs, Vector<String> profileIDs);
  /**
   * An "Unverified" counterpart of getHitCount that takes untyped Vectors;
   * getMergedOutputUnverified forms the same kind of pair.
   */
  long getHitCountUnverified(Vector instanceIDs, Vector profileIDs);
  Vector getHits();
  Vector getHits(String[] mNames, String [] pNames);
  Vector getHits(Vector mNames, Vector pNames);
  /**
   * Adds output names and a map of tests to the machine and profile filters.
   */
  Vector getHits(Vector mNames, Vector pNames, Vector oNames, Map testsMap);
  Vector getHits(String[] mNames, String [] pNames, String [] oNames, Map testsMap);
  int getInternalMessageCount();
  Vector<String> getMachineNames();
  /**
   * Returned rows map column names to values, and resetRowIterator starts the reading over.
   */
  LoadTestResultSet getMergedOutput();
  LoadTestResultSet getMergedOutput(String[] mNames, String [] pNames);
  LoadTestResultSet getMergedOutput(Vector mNames, Vector pNames);
  MergedOutput getMergedOutputRaw();
  LoadTestResultSet getMergedOutputUnverified(String[] mNames, String [] pNames);
  LoadTestResultSet getMergedOutputUnverified(Vector mNames, Vector pNames);
  Vector getMonitorOutputs(String monitorName);
  SimulationOutput getOutput();
  Vector<String> getProfileNames();
  /**
   * Declares InterruptedException, so a call may wait and can be interrupted while waiting.
   */
  Collection<SimRunnableOutput> getRawOutput() throws InterruptedException;
  Collection<SimRunnableOutput> getRawOutput(String[] mNames, String [] pNames, String [] oNames) throws InterruptedException;
  Collection<SimRunnableOutput> getRawOutput(Vector<String> mNames, Vector<String> pNames, Vector<String> oNames) throws InterruptedException;
  SimOutputDescriptor getSimOutputDescriptor();
  /**
   * Together with getStopTime, this marks the time span the results cover.
   */
  Date getStartTime();
  Date getStopTime();
  long getTotalFailureCount();
  long getTotalHitCount();
}

