/*
 * Suppresses the orphan report of one page: the referring page of the given Orphan is handed to
 * SuppressFile, whose match is applied only to Orphan errors.
 */
package webtool.tool;

import webtool.app.WebtoolConstants;
import webtool.errview.ErrorContext;
import webtool.errview.SuppressFile;

/**
 * Suppresses the orphan report of one page.
 */
public class OrphanSuppression extends SuppressFile
{
    /**
     * Required for de-serialization.
     */
    public OrphanSuppression()
    {
    }

    public OrphanSuppression(Orphan orphan)
    {
        super(orphan.getReferringPage());
    }

    protected boolean _suppress(ErrorContext e)
    {
        // With no page held, no error matches.
        return (e instanceof Orphan) && page != null && super._suppress(e);
    }

    public String getDescription()
    {
        return WebtoolConstants.get("orphaned.pages") + ": " + getItemName();
    }
}
