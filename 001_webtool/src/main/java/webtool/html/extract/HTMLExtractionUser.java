package webtool.html.extract;

import com.ellelia.api.Context;
import com.ellelia.html.HTMLData;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.ToolUsable;

import webtool.errview.ErrorOutput;

/**
 * An {@link ExtractionUser} whose document is an HTML page: it gives the page's HTML and URL and
 * applies its extractions to the page.
 */
public interface HTMLExtractionUser extends ExtractionUser
{
  /**
   * @return the HTML of the page, indexed so that nodes can be mapped back to their text
   */
  HTMLData getIndexedHTMLData();

  /**
   * @return the URL of the page
   */
  String getURL();

  /**
   * Applies the extractions to the page that the tool object holds.
   * @return true if every extraction succeeded
   */
  boolean processExtractions(ToolUsable toolObject, BatchContext context, Context tempContext,
                             ErrorOutput console) throws InterruptedException;
}
