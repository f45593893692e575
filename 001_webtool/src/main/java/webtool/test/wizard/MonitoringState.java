package webtool.test.wizard;

/**
 * Implemented by wizard states that monitor traffic and can be asked to stop.
 */
public interface MonitoringState
{
  /**
   * Attempts to stop monitoring traffic.
   */
  void cancel();
}
