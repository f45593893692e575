package webtool.traffic;

import java.util.Vector;

/**
 * Implemented by tools that record the traffic (request and response messages) of their runs.
 */
public interface TrafficGeneratorTool
{
  /**
   * @return the recorded test runs, oldest first; never null
   */
  Vector<TestRun> getTrafficTestRuns();

  /**
   * @return true if the tool is a client (it sends the requests), false if it answers them
   */
  boolean isClient();
}
