package webtool.html;

/**
 * Makes the XPath creators used to locate an element of a page.
 */
public class XPathCreatorFactory
{
  private static final String NL_ID = "id"; //$NON-NLS-1$
  private static final String NL_NAME = "name"; //$NON-NLS-1$

  private XPathCreatorFactory()
  {
  }

  /**
   * The default creator tries, in order: the id attribute, the name attribute, the alt text of a
   * link's image, the image inside a link, the element's text, and finally its position, which
   * always gives an XPath.
   */
  public static XPathCreator createDefaultXPathCreator()
  {
    MultipleStrategyXPathCreator creator = new MultipleStrategyXPathCreator();
    creator.addXPathCreator(new AttributeXPathCreator(NL_ID));
    creator.addXPathCreator(new AttributeXPathCreator(NL_NAME));
    creator.addXPathCreator(new LinkImageXPathCreator());
    creator.addXPathCreator(new ImageInLinkXPathCreator());
    creator.addXPathCreator(new TextXPathCreator());
    creator.addXPathCreator(new PositionXPathCreator());
    return creator;
  }
}
