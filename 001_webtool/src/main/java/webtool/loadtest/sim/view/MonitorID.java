package webtool.loadtest.sim.view;

/**
 * Stores host, oid and title of a monitor.
 * 
 */
class MonitorID
{
  /**
   * These fields are package-visible, and all three start as null.
   */
  String host;
  String oid;
  String title;
}
