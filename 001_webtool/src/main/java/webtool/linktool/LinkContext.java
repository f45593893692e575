package webtool.linktool;

import com.ellelia.api.Context;
import com.ellelia.reporting.Test;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;

import webtool.errview.ErrorOutput;
import webtool.errview.ErrorSummary;
import webtool.site.ScanningEngineUser;
import webtool.site.WebItemReference;
import webtool.tool.ErrorOutputBatchContext;

/**
 * Context for Link Checker hosting LinkChecker
 */
public class LinkContext extends ErrorOutputBatchContext
{
  /** Actual Linkchecker used by LinkContext. */
  LinkChecker checker;
  
  /** Tracks reference to current item. */
  WebItemReference itemRef;
  
  /**
   * Creates LinkContext which outputs result to the errorOutput.
   * @param doRecursion recursively check child batch contexts.
   * @param parentDetails Context of this task's parent.
   * @param myTest used for storing AdditionalResults.
   * @param myParentBatch BatchContext
   * @param errorOutput ErrorOutput
   * @param tool LinkTool
   * @param user ScanningEngineUser
   * @param batch BatchUsable
   */
  LinkContext(boolean doRecursion, Context parentDetails,
      Test myTest, BatchContext myParentBatch, ErrorOutput errorOutput,
      LinkTool tool, ScanningEngineUser user, BatchUsable batch)
      throws InterruptedException
  {
    // The base context is set up before the checker is built, and the checker receives this
    // context as its target for reporting.
    super(doRecursion, parentDetails, myTest, myParentBatch, tool, errorOutput, tool);
    checker = new LinkChecker(tool, user, this, batch, doRecursion);
  }
  
  /**
   * Track latest item that this context should report from.
   * @param ref WebItemReference which should be used for reporting.
   */
  public void setOriginatingItemRef(WebItemReference ref)
  {
    // Each call replaces the previous reference; only the latest item is kept for reporting.
    itemRef = ref;
  }
  
  /**
   * Get item reference that should be used for reporting errors.
   * @return WebItemReference.
   */
  public WebItemReference getOriginatingItemRef()
  {
    return itemRef;
  }
  
  /**
   * Returns the LinkChecker held by this context.
   */ 
  public LinkChecker getLinkChecker()
  {
    return checker;
  }
  
  /**
   * Creates ErrorSummary object specific for this context type.
   * @param parentErrorOutput Parent handler for reporting collected errors.
   * @return ErrorSummary object.
   */
  protected ErrorSummary createErrorSummary(ErrorOutput parentErrorOutput)
  {
    // Returning a LinkSummary lets updateData and combine cast to it and read the checker's
    // counts.
    return new LinkSummary(this, parentErrorOutput);
  }
}
