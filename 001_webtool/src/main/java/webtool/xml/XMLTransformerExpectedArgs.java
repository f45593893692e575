package webtool.xml;

import com.ellelia.scripting.ExpectedArgs;

/**
 * The arguments a user method of the XML transformer may take: the value of the selected XPath
 * alone, or the value and the scripting context.
 */
public class XMLTransformerExpectedArgs extends ExpectedArgs
{
  private static ExpectedArgs _instance;

  public static synchronized ExpectedArgs getInstance()
  {
    if (_instance == null) {
      _instance = new XMLTransformerExpectedArgs();
    }
    return _instance;
  }

  private XMLTransformerExpectedArgs()
  {
    super(new int[] { 1, 2 });
  }

  public String getDetails()
  {
    return XMLConstants.get("one.or.two.arguments");
  }
}
