package webtool.html;

import webtool.link.LinkEngine;
import webtool.link.LinkType;

/**
 * The action of the HTML reader for link attributes: each link value found is handed to the
 * link engine with its offset in the page. The reader brackets the attributes of one link element
 * with {@link #beginLink} and {@link #endLink}, and sets the identifier of the link (its id, name
 * or text) when it knows it.
 */
public class LinkAction extends TagAction
{
  private final LinkEngine engine;

  private LinkIdentifier identifier;

  public LinkAction(LinkEngine engine)
  {
    this.engine = engine;
  }

  protected void action(String value, LinkType type) throws InterruptedException
  {
    engine.processLinkAction(value, type, index);
  }

  /**
   * Starts a link element: the identifier of the previous link is dropped.
   */
  protected void beginLink()
  {
    identifier = null;
  }

  /**
   * Ends a link element.
   */
  protected void endLink() throws InterruptedException
  {
    return;
  }

  /**
   * @return the identifier of the current link, or null when none is known
   */
  public LinkIdentifier getIdentifier()
  {
    return identifier;
  }

  public void setIdentifier(LinkIdentifier identifier)
  {
    this.identifier = identifier;
  }

  public LinkEngine getEngine()
  {
    return engine;
  }
}
