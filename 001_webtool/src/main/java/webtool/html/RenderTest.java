/*
 * Runs the render check as a tool: for an HTML web item it gets the application's error output and
 * hands the item to SimpleHTMLRenderer.test, so any problems found are reported to that output.
 * The remaining methods tell the tool framework that it handles text/html, that its results appear
 * in an ErrorView keyed by this tool instance, and how a batch ends.
 */
package webtool.html;

import com.ellelia.api.Context;
import com.ellelia.gui.Console;
import com.ellelia.gui.ResultWindow;
import com.ellelia.tool.ActionKey;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.ToolUtil;

import java.io.IOException;

import webtool.app.WebtoolApp;
import webtool.errview.ErrorOutput;
import webtool.errview.ErrorView;
import webtool.errview.ErrorViewUser;
import webtool.mime.DefaultMIMETypeProvider;
import webtool.mime.MIMEType;
import webtool.site.WebItem;
import webtool.tool.WebTool;

/**
	A tool that reports rendering problems of HTML items.
*/
public class RenderTest extends WebTool 
    implements ErrorViewUser, DefaultMIMETypeProvider {

  public static final String DEFAULT_ICON = "DefaultTool";
  private static final String NL_RENDER_TEST = "RenderTest";

  /**
   * Constructs a render check tool.
   */
  public RenderTest() {
    super(NL_RENDER_TEST, DEFAULT_ICON);
  }

  /**
   * Only another RenderTest can be equal; the rest of the comparison is left to toolEquals.
   */
  public boolean equals(Object obj) {
    if (!(obj instanceof RenderTest)) {
      return false;
    }
    return toolEquals(obj);
  }

  public int hashCode() {
    return getName().hashCode();
  }

  /**
    Runs the render check on an HTML item.
  */
  public boolean doApply(ToolUsable tu, BatchContext b, Context context)
      throws InterruptedException {
    // Items that are not WebItems, or are not HTML, are skipped and still count as a successful
    // run.
    Object obj = tu.getSpecific();
    ErrorOutput logOutput = null;
    
    if (obj instanceof WebItem) {
      WebItem page = (WebItem) obj;
      // check only HTML
      if (page.isHTML()) {
        try {
          logOutput = WebtoolApp.getWebtoolApp().getOutput(this, true);
          WebItem item = (WebItem) page; 
          // A fresh renderer is made for each item, so no state carries over between items.
          SimpleHTMLRenderer renderer = new SimpleHTMLRenderer();
          renderer.test(item, logOutput);
        } catch (IOException ex) {
          // An IOException from getting the output or from rendering fails this item.
          return false;
        }
      }
    }
    // False only when rendering failed with an IOException.
    return true;
  }

  // by default all successfully run tools are success indicator
  public boolean isSuccessIndicator() {
    return true;
  }
  
  public ActionKey[] getManagerKeys() {
    // Registers the tool for text/html items only.
    return new ActionKey[] {MIMEType.TEXT_HTML};
  }

  public Object getResultWindowID() {
    return this;
  }

  public ResultWindow createResultWindow(Console console) {
    return createErrorView(console);
  }

  /**
   * Each view is titled with this tool's name.
   */
  public ErrorView createErrorView(Console console) {
    return new ErrorView(name);
  }

  public MIMEType getDefaultMIMEType() {
    return MIMEType.TEXT_HTML;
  }

  public int hasErrorOutput() {
    return 2;
  }

  public boolean hasNonErrorOutput() {
    return false;
  } 
  public boolean endBatch(BatchContext b, Context c, boolean app)
      throws InterruptedException {
    // Ends the batch with the tool framework's default handling.
    return ToolUtil.defaultEndBatch(b, c, app);
  }
}
