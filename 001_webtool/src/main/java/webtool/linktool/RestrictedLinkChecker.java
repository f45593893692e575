package webtool.linktool;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

public class RestrictedLinkChecker 
{
    private LinkChecker checker         = null;
    private LinkTool linkTool           = null;

    RestrictedLinkChecker(LinkChecker checker, LinkTool linkTool)
    {
        this.checker = checker;
        this.linkTool = linkTool;
    }

    //--------------------------------------------------------------------------
    // Check "bad" URLs.  ALL tests are CASE SENSITIVE.  A link in a
    //   served page is looked at and compared to each of the bad URL patterns.
    //   If any match test succeeds, then the URL is technically a "bad" URL
    //   and should be flagged as a Missing HTML page.
    //  
    //  0. equals          -- equal to this string
    //  1. matches         -- any part contains this string
    //  2. begins with     -- begins with this string
    //  3. ends with       -- ends with this string
    //
    boolean isBadURL(String link)
    {
        boolean isBadURL = false;
        String url = null;
        try {
            // The link is resolved to an absolute URL through the checker. A malformed link is
            // reported and leaves url null, so no pattern test runs.
            URL absoluteURL = LinkCheckerUtil.createURL(link, checker);
            if (absoluteURL != null) {
                url = absoluteURL.toString();
            }
        } catch (MalformedURLException mue){
            checker.malformedURL(link, mue);
        }
        if (url != null && checker.allowCheckMissingPage(url)) {
            Iterator<BrokenLinkURL> it = linkTool.getBadURLs();
            while (it.hasNext()) {
                BrokenLinkURL bad = it.next();
                // The absolute URL string is compared, not the raw link. A pattern type outside 0
                // to 3 never matches.
                boolean matches = (bad.getType() == 0) && (url.equals(bad.getURL()));
                matches |= (bad.getType() == 1) && (url.indexOf(bad.getURL()) >= 0);
                matches |= (bad.getType() == 2) && (url.startsWith(bad.getURL()));
                matches |= (bad.getType() == 3) && (url.endsWith(bad.getURL()));
                // There is no break. A URL matching two patterns is reported twice, each time as a
                // missing page with code 600.
                if (matches) {
                    isBadURL = true;
                    checker.reportMissingPage(url, 600);
                }
            }
        }
        return isBadURL;
    }
}
