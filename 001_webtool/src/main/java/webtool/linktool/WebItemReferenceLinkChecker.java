/*
 * Checks the links in content supplied by a DataProvider for a referenced item, following the same
 * steps as the page checker, with the timestamp fixed at zero.
 */
package webtool.linktool;

import java.io.IOException;

import webtool.site.WebItemReference;
import webtool.tool.DataProvider;

public class WebItemReferenceLinkChecker extends ItemLinkChecker 
{
    private DataProvider data;

    WebItemReferenceLinkChecker(WebItemReference item, DataProvider data, LinkChecker checker, LinkTool linkTool)
    {
        super(checker, linkTool);
        this.responsible = item;
        this.data = data;
        timestamp = 0L;
    }

    void doCheckLinks() throws InterruptedException
    {
        try {
            checker.scan(data);
        } catch (IOException e) {
            // A scan failure is reported against the reference, and checking then goes on to the
            // anchor steps.
            checker.reportScanningError(e, responsible);
        }

        if (linkTool.checkMissingAnchor && !linkTool.missingPagesOnly) {
            checker.doDeferredAnchors(responsible);
            doMapChecks();
        }
        checker.doneTestingAnchors(responsible);
    }
}
