package webtool.html;

import webtool.errview.ErrorContextSourceRange;
import webtool.site.WebItemReference;

/**
 * A problem with the tags of a page found while rendering it (improper nesting, missing or
 * redundant tags): an HTML error with a title, the categories of the problem and its help page.
 */
public class HTMLRenderError extends HTMLError
{
  private String title;

  private String[] categories;

  private String help;

  /** Constructor for Serializable design pattern, do not use */
  public HTMLRenderError()
  {
  }

  public HTMLRenderError(WebItemReference page, int line, String message, String title,
                         String[] categories, String help)
  {
    super(page, new ErrorContextSourceRange(line), message);
    this.title = title;
    this.categories = categories;
    this.help = help;
  }

  public String getTitle()
  {
    return title;
  }

  public String[] getCategories()
  {
    return categories;
  }

  public String getHelp()
  {
    return help;
  }
}
