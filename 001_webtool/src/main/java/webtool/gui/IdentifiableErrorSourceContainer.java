package webtool.gui;

import webtool.site.IdentifiableErrorSource;

/**
 * A tree of the console that holds error sources and can point one out to the user.
 */
public interface IdentifiableErrorSourceContainer
{
    /**
     * Selects the source of an error in the tree.
     *
     * @param showNode whether to scroll the tree so that the node is seen
     */
    void highlightItem(IdentifiableErrorSource source, boolean showNode);
}
