package webtool.site;

/**
 * A WebSiteVisitor doing nothing; subclasses override what they need.
 */
public class VisitorAdaptor implements WebSiteVisitor
{
    public void visit(WebItem item)
    {
        if (item != null) {
            item.accept(this);
        }
    }

    public void action(WebItem item)
    {
    }

    public void dirAction(WebDirectory dir)
    {
    }
}
