/*
 * Remembers the last error recorded for each URL string, so a repeated link can be reported from
 * that record instead of being checked again. checkIfDuplicate is the entry point: when duplicate
 * checking is off in the LinkTool, it looks the URL up, replays a matching error through the
 * LinkChecker, or otherwise stores a placeholder. putError records a real error type and code for
 * a URL.
 */
package webtool.linktool;

import java.net.URL;
import java.util.Hashtable;

import webtool.errview.ErrorContext;
import webtool.errview.ServerConnectError;

public class ReportedLinkChecker 
{
    private LinkTool linkTool           = null;
    private LinkChecker checker         = null;
    /**
     * Created lazily by getReportedErrors and keyed by the URL's toString form.
     */
    private Hashtable<String, ReportedCheckLinksError> externalLinks;

    ReportedLinkChecker(LinkChecker checker, LinkTool linkTool)
    {
        this.linkTool = linkTool;
        this.checker = checker;
    }

    private Hashtable<String, ReportedCheckLinksError> getReportedErrors()
    {
        if (externalLinks == null) {
            externalLinks = new Hashtable<String, ReportedCheckLinksError> () ;
        }
        return externalLinks;
    }

    ReportedCheckLinksError getError(String url)
    {
        return getReportedErrors().get(url);
    }

    void putError(String url, ReportedCheckLinksError error)
    {
        getReportedErrors().put(url, error);
    }

    boolean checkIfDuplicate(URL url)
    {
        boolean reported = false;
        // The table is used only when checkDuplicates is false; otherwise the method returns false
        // and stores nothing.
        if (!linkTool.checkDuplicates) {
            String urlPath = url.toString();
            ReportedCheckLinksError error = getError(urlPath);
            if (error != null) {
                reported = reportDuplicate(error, urlPath);
            }
            if (!reported) {
                // If no error was replayed, a (-1,-1) entry replaces any earlier one. Its type
                // matches no branch in reportDuplicate, so later calls for this URL return false
                // until putError stores a real error.
                putError(url.toString(), new ReportedCheckLinksError(-1, -1));
            }
        }
        return reported;
    }

    private boolean reportDuplicate(ReportedCheckLinksError error, String urlPath)
    {
        boolean reported = false;
        int type = error.getType();
        // Each type is replayed only if its own check switch allows it; a missing page passes the
        // stored code, so a stored 404 becomes reportMissingPage(url, 404).
        if (type == ErrorContext.MISSINGPAGE_ID) {
            if (checker.allowCheckMissingPage(urlPath)) {
                checker.reportMissingPage(urlPath, error.getCode());
                reported = true;
            }
        } else if (type == ErrorContext.HOSTNOTREACHED_ID) {
            if (linkTool.checkHostNotReached) {
                checker.reportHostNotReached(urlPath);
                reported = true;
            }
        } else if (type == ErrorContext.MISSINGHOST_ID) {
            if (linkTool.checkMissingHost) {
                checker.reportMissingHost(urlPath);
                reported = true;
            }
        } else if (type == ErrorContext.SERVERCONNECTERROR_ID) {
            if (linkTool.checkServerConnect) {
                // Built with the checker's current ref, source range and timestamp, so the
                // replayed error points at the current occurrence.
                checker.report(new ServerConnectError(checker.getRef(), checker.createSourceRange(), checker.getTimestamp(), urlPath));
                reported = true;
            }
        }
        return reported;
    }
}
