package webtool.xml;

import com.ellelia.api.Context;
import com.ellelia.reporting.Test;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.Tool;

import webtool.tool.ErrorOutputBatchContext;

/**
 * Batch context of the XML validators: besides the errors, it counts the documents validated in
 * the batch and remembers the name of the document being validated.
 */
public class ValidatorBaseContext extends ErrorOutputBatchContext
{
  /** The number of documents validated in this batch. */
  public int numPages = 0;

  private String sourceName;

  public ValidatorBaseContext(boolean isRecursive, Context parentContext, Test test, BatchContext parent, Tool tool)
    throws InterruptedException
  {
    super(isRecursive, parentContext, test, parent, null, tool);
  }

  /**
   * @param source the document being validated (its reference or name), may be null
   */
  public void setSourceName(Object source)
  {
    sourceName = source == null ? null : source.toString();
  }

  /**
   * @return the name of the document being validated, or null
   */
  public String getSourceName()
  {
    return sourceName;
  }
}
