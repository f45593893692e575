package webtool.traffic;

/**
 * The traffic generator returns a model that can be used to populate a table.
 */
public interface TableTrafficGeneratorTool extends TrafficGeneratorTool {

  /**
   * The returned provider's initialize must be called before any other method.
   */
  TableTrafficModelProvider getNewTrafficTableModelProvider();

}
