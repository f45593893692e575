/*
 * A suppression bound to one item: it hides any sync error whose item is that same object,
 * compared by identity rather than equals.
 */
package webtool.sync;

import webtool.app.WebtoolConstants;
import webtool.errview.ErrorContext;
import webtool.site.StaticItem;
import webtool.suppress.Suppression;

/**
 * Hides the synchronization errors of one item, once it has been synchronized.
 */
class VerifySyncError2 extends Suppression
{
    private final StaticItem item;

    VerifySyncError2(StaticItem item)
    {
        this.item = item;
    }

    protected boolean _suppress(ErrorContext e)
    {
        return (e instanceof SyncError) && ((SyncError) e).getItem() == item;
    }

    public String getDescription()
    {
        return WebtoolConstants.get("out.of.sync.items");
    }

    public boolean equals(Object o)
    {
        // Equal only when super.equals holds and both hold the very same item object, which
        // matches the identity test in _suppress.
        return super.equals(o) && ((VerifySyncError2) o).item == item;
    }

    public int hashCode()
    {
        // A null item adds 0.
        return super.hashCode() + ((item == null) ? 0 : item.hashCode());
    }
}
