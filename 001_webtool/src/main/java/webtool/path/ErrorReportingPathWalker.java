package webtool.path;

import com.ellelia.api.Context;

import webtool.app.WebtoolConstants;
import webtool.errview.ExceptionError;
import webtool.errview.MiscError;
import webtool.project.WebProject;
import webtool.tool.ErrorOutputBatchContext;

/**
 * A path walker run by a tool: besides marking failed requests as broken, it reports them, the
 * paths that can no longer be replayed and the required requests that are missing, to the error
 * output of the tool's batch. Messages are not popped up.
 */
public class ErrorReportingPathWalker extends PathWalker
{
  private final ErrorOutputBatchContext batch;

  public ErrorReportingPathWalker(WebProject project, Context context, ErrorOutputBatchContext batch)
  {
    super(project, context, batch);
    this.batch = batch;
    setLogFailures(false);
  }

  /** @return the batch errors are reported to */
  public ErrorOutputBatchContext getBatchContext()
  {
    return batch;
  }

  protected void logFailure(int code)
  {
    super.logFailure(code);
    if (currentItem != null) {
      batch.report(MiscError.create(currentItem, 0,
        WebtoolConstants.get("path.scanning.failed.compound", Integer.toString(code), currentItem), null, null));
    }
  }

  protected void logFailure(Exception e)
  {
    super.logFailure(e);
    batch.report(new ExceptionError(currentItem, e));
  }

  protected void logInvalidPath(BrowserItem bi, String message, boolean show)
  {
    super.logInvalidPath(bi, message, false);
    String text;
    if (bi == null) {
      text = message;
    } else if (message == null || message.trim().length() == 0) {
      text = WebtoolConstants.get("path.at.depth.compound2", bi.displayString(), Integer.toString(bi.getDepth()));
    } else {
      text = WebtoolConstants.get("path.at.depth.compound3", bi.displayString(), Integer.toString(bi.getDepth()), message);
    }
    batch.report(MiscError.create((bi == null) ? null : bi.getKeyItem(), 0, text, null, null));
  }

  /** The path should have made a request that it no longer makes. */
  public void reportMissingRequiredItem(BrowserItem bi, PathItem item)
  {
    batch.report(MiscError.create(item, 0,
      WebtoolConstants.get("required.request.missing.compound", item.displayString(), bi.displayString()), null, null));
  }

  /** Script errors go to the batch rather than to a pop-up. */
  protected boolean showPopupOnJSError()
  {
    return false;
  }
}
