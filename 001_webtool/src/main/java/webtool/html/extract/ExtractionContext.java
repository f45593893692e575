package webtool.html.extract;

import com.ellelia.api.Context;
import com.ellelia.api.UserMethodException;
import com.ellelia.reporting.Test;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolUsable;

import java.util.Vector;

import org.w3c.dom.Node;

import webtool.data.MultiValue;
import webtool.errview.ErrorContext;
import webtool.errview.MiscError;
import webtool.site.WebItemReference;
import webtool.tool.WebTool;
import webtool.xml.TextToDataSourceContext;

/**
 * Batch context of the extraction tool: besides storing the extracted values, it checks each one
 * against the expected value of its extraction and reports the mismatches, against the page
 * being tested.
 */
public class ExtractionContext extends TextToDataSourceContext implements ExpectedValueProvider
{
  public ExtractionContext(boolean isRecursive, Context parentContext, Test test, BatchContext parent, Tool tool)
    throws InterruptedException
  {
    super(isRecursive, parentContext, test, parent, tool);
  }

  /**
   * @return the page being tested (the last input of the batch), or null
   */
  public WebItemReference getReference()
  {
    Vector<ToolUsable> usables = getTestedUsables();
    if (usables == null || usables.isEmpty()) {
      return null;
    }
    return WebTool.getWebItemReference(usables.lastElement());
  }

  /**
   * The expected value of the extraction, with its variables and data source values resolved.
   */
  public Object getExpectedValue(Extraction extraction) throws UserMethodException
  {
    MultiValue expected = extraction.getExpectedValue();
    return expected != null ? expected.getValue(this) : null;
  }

  /**
   * Checks the value extracted for the current extraction and reports a mismatch.
   * @param value the value found on the page
   * @param node the node it was found in
   */
  public void validateValue(String value, Node node)
  {
    if (!(currentSelectedXPath instanceof Extraction)) {
      return;
    }
    Extraction extraction = (Extraction)currentSelectedXPath;
    try {
      ErrorContext error = ExtractionUtil.validateValue(extraction, value, this, this,
                                                        extraction.getXPath(), getReference());
      if (error != null) {
        report(error);
      }
    } catch (UserMethodException e) {
      report(new MiscError(getReference(), -1, e.getMessage(), null, null), false);
    }
  }
}
