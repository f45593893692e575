/*
 * Base for the anonymous helper tools that only need to supply applyTool. It has no result window
 * and no output, counts as a success indicator, is equal only to itself with a constant hash, and
 * ends batches with the default handling.
 */
package webtool.tool;

import com.ellelia.api.Context;
import com.ellelia.gui.ResultWindow;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolUtil;

public abstract class TestPathToolHelper extends Tool
{
  /* Tool.getResultWindow()
  */
  public ResultWindow getResultWindow()
  {
    return null;
  }

  public int hashCode()
  {
    return 0;
  }

  public boolean equals(Object obj)
  {
    if (obj == this)
      return true;

    return false;
  }

  public int hasErrorOutput()
  {
    return 0;
  }

  public boolean hasNonErrorOutput()
  {
    return false;
  }

  public boolean isSuccessIndicator()
  {
    return true;
  }
  
  public boolean endBatch(
    BatchContext b, Context context, boolean toolResult)
    throws InterruptedException
  {
    return ToolUtil.defaultEndBatch(b, context, toolResult);
  }
}
