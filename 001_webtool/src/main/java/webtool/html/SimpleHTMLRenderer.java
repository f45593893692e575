package webtool.html;

import com.ellelia.html.HTMLData;

import java.io.IOException;
import java.io.Writer;

import webtool.errview.ErrorOutput;
import webtool.site.WebItem;

/**
 * Renders HTML as wrapped plain text (and checks its tags on the way) with the settings of this
 * object: the line width, the text of horizontal rules, and whether the alt text of images is
 * shown.
 */
public class SimpleHTMLRenderer
{
  /** Default width of a line of text. */
  public static final int DEFAULT_WIDTH = 72;

  /** The width of a line; text wraps before it. */
  int width = DEFAULT_WIDTH;

  /** The text of a horizontal rule; null for a line of dashes across the width. */
  String hr = null;

  /** Whether the alt text of images is shown. */
  boolean showAlt = true;

  public int getWidth()
  {
    return width;
  }

  public void setWidth(int width)
  {
    this.width = width;
  }

  public String getHR()
  {
    return hr;
  }

  public void setHR(String hr)
  {
    this.hr = hr;
  }

  public boolean getShowAlt()
  {
    return showAlt;
  }

  public void setShowAlt(boolean showAlt)
  {
    this.showAlt = showAlt;
  }

  /**
   * Writes the page as text.
   */
  public void render(HTMLData data, Writer out) throws IOException
  {
    new RenderEngine(this).render(data, out);
  }

  /**
   * Checks the tags of the page and reports the problems to the output; the text is dropped.
   */
  public void test(WebItem item, ErrorOutput logOutput) throws IOException, InterruptedException
  {
    HTMLData data = item.getHTML();
    if (data == null) {
      return;
    }
    RenderEngine engine = new RenderEngine(this);
    engine.page = item;
    engine.logOutput = logOutput;
    engine.render(data, Writer.nullWriter());
  }
}
