package webtool.tool;

import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.Vector;

import webtool.app.WebtoolApp;
import webtool.errview.ErrorContext;
import webtool.errview.ErrorView;
import webtool.link.DefaultLinkEngine;
import webtool.link.LinkType;
import webtool.site.SiteLookupResult;
import webtool.site.StaticItem;
import webtool.site.WebItem;

/**
 * The link engine of the {@link OrphanFinder}: scanning a page, every page it links to (through
 * redirects) is reachable, so it loses its orphan mark, and is queued on the finder to be
 * scanned in turn, once. When hideResults is set (the rescan after the user made a page an
 * anchor), the pages found reachable are also taken off the finder's orphan view.
 */
class OrphanMarker extends DefaultLinkEngine
{
    private final OrphanFinder finder;
    private final SiteLookupResult slr;

    /** True for a rescan whose reachable pages leave the orphan view. */
    boolean hideResults = false;

    OrphanMarker(OrphanFinder finder)
    {
        this.finder = finder;
        this.slr = new SiteLookupResult(WebtoolApp.getWebtoolApp().getProject());
    }

    public void processForm(String form) throws InterruptedException
    {
        reach(form);
    }

    public void processLink(String url, LinkType type) throws InterruptedException
    {
        reach(url);
    }

    private void reach(String url)
    {
        if (url == null || page == null) {
            return;
        }
        WebItem item;
        try {
            slr.lookup(page, base, url);
        } catch (MalformedURLException e) {
            return;
        }
        item = slr.getActualItem();
        if (item == null) {
            item = slr.getItem();
        }
        if (item != null && item.isRedirect() && item instanceof StaticItem) {
            item = OrphanFinder.resolveRedirect(((StaticItem) item).getSite(), item);
        }
        if (item == null) {
            return;
        }
        boolean wasOrphan = item.getData(OrphanFinder.ORPHANED) != null;
        item.clearData(OrphanFinder.ORPHANED);
        if (wasOrphan && hideResults) {
            hide(item);
        }
        if (item.getData(OrphanFinder.ORPHAN_TESTED) == null && canTraverse(item)) {
            item.putData(OrphanFinder.ORPHAN_TESTED, WebItem.TRANSIENT_TRUE);
            if (finder.todo != null && !finder.todo.contains(item)) {
                finder.todo.push(item);
            }
        }
    }

    /**
     * Takes the orphans reported for the item off the finder's view.
     */
    private void hide(WebItem item)
    {
        if (!(finder.output instanceof ErrorView)) {
            return;
        }
        ErrorView view = (ErrorView) finder.output;
        Vector<ErrorContext> found = new Vector<ErrorContext>();
        Iterator<ErrorContext> it = view.getErrors();
        while (it.hasNext()) {
            ErrorContext error = it.next();
            if (error instanceof Orphan && error.getReferringPage() != null
                    && error.getReferringPage().getWebItem() == item) {
                found.add(error);
            }
        }
        for (ErrorContext error : found) {
            view.remove(error);
        }
    }
}
