/*
 * Checks the links of one site page. The constructor takes the source timestamp for static items
 * and builds the responsible handle, then doCheckLinks scans the page and runs the anchor and map
 * checks.
 */
package webtool.linktool;

import java.io.IOException;

import webtool.site.StaticItem;
import webtool.site.WebItem;
import webtool.site.WebItemHandle;

public class WebItemLinkChecker extends ItemLinkChecker
{
    private WebItem page = null;

    WebItemLinkChecker(WebItem item, LinkChecker checker, LinkTool linkTool)
    {
        super(checker, linkTool);
        this.page = item;
        if (page instanceof StaticItem) {
            timestamp = (((StaticItem)page).getSourceTimestamp());
        }
        responsible = WebItemHandle.create(page);
    }

    void doCheckLinks() throws InterruptedException
    {
        try {
            checker.scan(this.page, checker.getBatchContext());
        } catch (IOException e) {
            checker.reportScanningError(e, page);
        }

        // The anchor and map checks run only when missing anchors are checked and the run is not
        // limited to missing pages. doneTestingAnchors runs either way, even after a scan
        // IOException.
        if (linkTool.checkMissingAnchor && !linkTool.missingPagesOnly) {
            checker.doDeferredAnchors(page);
            doMapChecks();
        }
        checker.doneTestingAnchors(page);
    }

    protected WebItem getPage()
    {
        return page;
    }
}
