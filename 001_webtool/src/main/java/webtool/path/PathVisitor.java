package webtool.path;

/**
 * Called by a PathIterator for each browser item and path item of a path tree.
 */
public interface PathVisitor
{
    /** Called with a BrowserItem or a PathItem. */
    void action(Object o);
}
