/*
 * A suppression that hides a sync error whose recorded skipped value is neither 0 nor -1, once the
 * item's skip check for the error's target now returns 0.
 */
package webtool.sync;

import webtool.app.WebtoolConstants;
import webtool.errview.ErrorContext;
import webtool.site.StaticItem;
import webtool.site.TargetLocation;
import webtool.suppress.Suppression;

/**
 * Hides the synchronization errors reported for skipped items that are no
 * longer skipped.
 */
class VerifySyncError extends Suppression
{
    VerifySyncError()
    {
    }

    protected boolean _suppress(ErrorContext e)
    {
        if (!(e instanceof SyncError)) {
            return false;
        }
        SyncError error = (SyncError) e;
        // This suppression keeps every error recorded with skipped 0 or -1.
        if (error.skipped == 0 || error.skipped == -1) {
            return false;
        }
        StaticItem item = error.getItem();
        TargetLocation t = error.getTarget();
        // An error that lacks its item or its target is kept.
        return item != null && t != null && item.skip(t) == 0;
    }

    public String getDescription()
    {
        return WebtoolConstants.get("out.of.sync.items");
    }
}
