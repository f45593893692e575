package webtool.traffic;

import com.ellelia.api.Context;
import com.ellelia.reporting.Test;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.Tool;

import webtool.tool.ErrorOutputBatchContext;
import webtool.tool.WebtoolUtil;

/**
 * Batch context of the traffic viewer. Recording traffic is not allowed while high performance
 * is required (during load tests), since the viewer keeps every message.
 */
public class TrafficViewerContext extends ErrorOutputBatchContext
{
  public TrafficViewerContext(boolean isRecursive, Context parentContext, Test test, BatchContext parent, Tool tool)
    throws InterruptedException
  {
    super(isRecursive, parentContext, test, parent, null, tool);
  }

  /**
   * @return true if the viewer must not record traffic in this batch
   */
  public boolean disallowTrafficViewer()
  {
    return WebtoolUtil.requireHighPerformance(tool, true);
  }
}
