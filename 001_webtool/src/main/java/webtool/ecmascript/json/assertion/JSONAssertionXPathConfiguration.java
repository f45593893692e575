/*
 * Maps assertion paths on JSON messages to element names and passes paths through unchanged.
 */
package webtool.ecmascript.json.assertion;

import webtool.assertion.xml.IAssertionXPathConfiguration;

/**
 * IAssertionXPathConfiguration implementation for the JSONAssertionTool.
 */
public class JSONAssertionXPathConfiguration implements IAssertionXPathConfiguration
  {
    private static final String NL_OPEN_CURLY_BRACE = "{";

    private static final String NL_CLOSED_CURLY_BRACE = "}";

    private static final String NL_DOT = ".";

    public String getElementName(String xpath)
    {
      // A path wrapped in braces becomes "this"; otherwise the text after the last dot is kept.
      // For example, "order.items.count" gives "count". A null path gives null.
      String ret = xpath;
      if (ret != null)
      {
        if (ret.startsWith(NL_OPEN_CURLY_BRACE) && ret.endsWith(NL_CLOSED_CURLY_BRACE))
        {
          ret = "this";
        }
        if (ret.indexOf(NL_DOT) != -1)
        {
          int lastDotIndex = ret.lastIndexOf(NL_DOT);
          ret = ret.substring(lastDotIndex + 1, ret.length());
        }
      }
      return ret;
    }

    public String getModifiedXPath(boolean extractEntireElement, String xpath)
    {
      // JSON paths need no rewriting, so the extract flag is ignored.
      return xpath;
    }
  }
