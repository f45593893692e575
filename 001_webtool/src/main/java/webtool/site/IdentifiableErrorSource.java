package webtool.site;

import webtool.gui.IdentifiableErrorSourceContainer;

/**
 * A source of errors that the console can show in the tree holding it.
 */
public interface IdentifiableErrorSource
{
    /** @return the source to show, or null if none */
    IdentifiableErrorSource getActualSource();

    /** @return the tree holding the source, or null */
    IdentifiableErrorSourceContainer getContainer();
}
