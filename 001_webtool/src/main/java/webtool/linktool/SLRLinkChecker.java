/*
 * Runs a URL through SiteLookupResult.patchURL only to collect the defects it lists, and reports
 * each one as a bad URL on the shared LinkChecker. Nothing else from the patch call is used.
 */
package webtool.linktool;

import java.util.Iterator;
import java.util.Vector;

import webtool.site.SiteLookupResult;

public class SLRLinkChecker 
{
    private LinkChecker linkChecker = null;

    SLRLinkChecker(LinkChecker linkChecker)
    {
        this.linkChecker = linkChecker;
    }

    void checkURL(String url)
    {
        Iterator<String> defects = null;
        Vector<String> defectList = new Vector<>();
        SiteLookupResult.patchURL(null, url, defectList);
        defects = defectList.iterator();
        while (defects.hasNext()) {
            String defect = defects.next();
            linkChecker.reportBadURL(url, defect);
        }
    }
}
