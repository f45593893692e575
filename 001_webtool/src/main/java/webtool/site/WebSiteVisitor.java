package webtool.site;

/**
 * Visits the items of a web site tree: WebDirectory.accept calls dirAction
 * for the directory and then visits its children; other items call action.
 */
public interface WebSiteVisitor
{
    /** Starts a visit at an item. */
    void visit(WebItem item);

    /** Called for each item that is not a directory. */
    void action(WebItem item);

    /** Called for each directory, before its children. */
    void dirAction(WebDirectory dir);
}
