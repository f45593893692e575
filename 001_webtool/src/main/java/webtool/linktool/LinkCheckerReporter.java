package webtool.linktool;

import com.ellelia.util.ExceptionUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.errview.BadURL;
import webtool.errview.ErrorContext;
import webtool.errview.ErrorContextSourceRange;
import webtool.errview.HostNotReached;
import webtool.errview.MiscError;
import webtool.errview.MissingAnchor;
import webtool.errview.MissingHost;
import webtool.errview.MissingPage;
import webtool.errview.ServerConnectError;
import webtool.errview.SpecificBadURL;
import webtool.site.RedirectAuxData;
import webtool.site.WebItem;
import webtool.site.WebItemReference;

/**
 * LinkCheckerReporter records/reports broken links, contains useful reporting
 * methods for LinkChecker to use.
 */
public class LinkCheckerReporter
{
  /** Indicate a duplicate anchor name exists. */
  private static final String STR_DUPLICATE_ANCHOR_NAME =
      WebtoolConstants.get("duplicate.anchor.name");

  /** LinkCheckerReporter delegates to batchContext. */
  private LinkContext batchContext = null;
  /** The LinkChecker being used. */
  private LinkChecker       linkChecker = null;
  /** The LinkTool being used. */
  private LinkTool          tool        = null;

  /** Number of broken links found. */
  int badLinks = 0;

  /**
   * Constructor for LinkCheckerReporter.
   */
  protected LinkCheckerReporter(LinkChecker linkChecker_, LinkTool tool_,
      LinkContext batchContext_)
  {
    batchContext = batchContext_;
    linkChecker = linkChecker_;
    tool = tool_;
  }

  /**
   * Indicates whether or not broken links were found.
   * @return boolean true if broken links are found.
   */
  boolean foundBrokenLinks()
  {
    if (badLinks > 0)
    {
      return true;
    }
    return false;
  }

  /**
   * Returns the number of broken links found.
   * @return int number of broken links.
   */
  int getErrorCount()
  {
    return badLinks;
  }

  /**
   * Report the specified error to the tool.
   * @param {ErrorContext} error The error to report.
   */
  void report(ErrorContext error)
  {
    report(error, false);
  }

  /** 
   * Report the specified error to the tool.
   * @param error ErrorContext to be reported.
   * @param fatal boolean true if it causes fatal error.
   */
  void report(ErrorContext error, boolean fatal)
  {
    // Redirect data is attached before the error is passed on, so the reported error carries the
    // redirect that led to the failing URL.
    RedirectAuxData redirectData = linkChecker.getRedirectData();
    if (redirectData != null)
    {
      error.putErrorData("REDIRECT", redirectData);
    }
    // Only errors the batch context accepts are counted, so getErrorCount can be lower than the
    // number of report calls.
    if (batchContext.report(error, fatal))
    {
      badLinks++;
    }
  }

  /**
   * Report a missing page url.
   * @param url missing page url to report.
   * @param code HTTP Status code.
   */
  public void report(String url, int code)
  {
    if (linkChecker.allowCheckMissingPage(url))
    {
      report(new MissingPage(linkChecker.getRef(), linkChecker.createSourceRange(), linkChecker.getTimestamp(), url.toString(), code));
      // The status code is recorded only for external URLs, and only when duplicate checking is
      // off.
      if (!tool.checkDuplicates && linkChecker.isExternal(url))
      {
        linkChecker.reportedLinkChecker.putError(url, new ReportedCheckLinksError(ErrorContext.MISSINGPAGE_ID, code));
      }
    }
  }

  /**
   * This is called when a BadURL ("$XYZ is not a valid URL; ... ") is found.
   * @param url The "bad" thing we encountered.
   */
  void reportBadURL(String url, String defect)
  {
    if (defect == null)
    {
      report(new BadURL(linkChecker.getRef(),
          linkChecker.createSourceRange(), linkChecker.getTimestamp(), url));
    }
    else
    {
      report(new SpecificBadURL(linkChecker.getRef(),
          linkChecker.createSourceRange(), linkChecker.getTimestamp(), url,
          defect));
    }
  }

  /**
   * This is called when a duplicate anchor name is found.
   * @param anchor The name of the duplicate.
   */
  void reportDuplicateAnchor(String anchor)
  {
    // Reported with line 0 instead of a source range from the checker.
    report(new MiscError(linkChecker.getRef(), 0,
        STR_DUPLICATE_ANCHOR_NAME, anchor, "dupancho.htm"));
  }

  /**
   * This is called when a missing anchor is found.
   * @param check AnchorCheck that is missing.
   * @param anchors the anchors available.
   */
  void reportMissingAnchor(DeferredCheck check, Vector<String> anchors)
  {
    // The page, position and timestamp come from the deferred check, not from the checker's
    // current state.
    report(new MissingAnchor(check.srcPage,
        new ErrorContextSourceRange(check.line, check.start,
            check.end, check.offset), check.stamp, check.href,
        check.getTargetPage(), anchors));
  }

  /**
   * Report the missing page.
   * @param url missing page url.
   */
  void reportMissingPage(String url)
  {
    reportMissingPage(url, -1);
  }

  /**
   * Report the missing page.
   * @param url missing page url.
   * @param code HTTP Status code.
   */
  void reportMissingPage(String url, int code)
  {
    WebItemReference ref = linkChecker.getRef();
    ErrorContextSourceRange range = linkChecker.createSourceRange();
    long timestamp = linkChecker.getTimestamp();
    
    MissingPage error = null;
    // A code of zero or less, such as the -1 from the one-argument overload, selects the
    // constructor without a status code.
    if (code>0)
    {
      error = new MissingPage(ref, range, timestamp, url, code);
    }
    else
    {
      error = new MissingPage(ref, range, timestamp, url);
    }
    report(error);
  }

  /**
   * A broad error category for reporting exceptions thrown from an
   * IOException.
   * @param e The IOException to report.
   * @param page The page from which it originated.
   */
  protected void reportScanningError(IOException e, WebItemReference page)
  {
    // The exception is unwrapped to its root IOException, so the instanceof tests below see the
    // underlying cause rather than a wrapper.
    e = ExceptionUtil.getRootIOException(e);
    if (e instanceof UnknownHostException)
    {
      // When checkMissingHost is off, an unknown host is dropped: it is neither reported nor
      // counted.
      if (tool.checkMissingHost)
      {
        String msg = e.getMessage();
        // A null exception message becomes an empty string before it reaches MissingHost.
        msg = (msg == null) ? "" : msg;
        report(new MissingHost(linkChecker.getRef(),
            linkChecker.createSourceRangeWithLineZero(),
            linkChecker.getTimestamp(), msg));
      }
    }
    else if (e instanceof ConnectException)
    {
      if (tool.checkServerConnect)
      {
        String msg = null;
        // For a WebItem the message is its URL; any other reference falls back to toString().
        if (page instanceof WebItem)
        {
          msg = ((WebItem) page).getURL();
        }
        else
        {
          msg = page.toString();
        }
        report(new ServerConnectError(linkChecker.getRef(),
            linkChecker.createSourceRangeWithLineZero(),
            linkChecker.getTimestamp(), msg));
      }
    }
    else
    {
      // Any other I/O failure is reported as fatal and is not gated by a tool option.
      String msg = ExceptionUtil.getRootMessage(e);
      report(new MiscError(page, 0, msg, null, null), true);
    }
  }

  /**
   * An error category for reporting exceptions for deferred checks.
   * @param e The IOException to report.
   * @param url The string containing URL where the error occurred.
   */
  void report(IOException e, String url)
  {
    // The root cause is taken first, as in reportScanningError, so wrapped exceptions still match
    // the branches below.
    e = ExceptionUtil.getRootIOException(e);
    if (e instanceof FileNotFoundException)
    {
      if (linkChecker.allowCheckMissingPage(url))
      {
        report(new MissingPage(linkChecker.getRef(),
            linkChecker.createSourceRange(), linkChecker.getTimestamp(), url));
        // The error is remembered for this URL only when duplicate checking is off; see
        // storeErrorIfNecessary.
        storeErrorIfNecessary(url, ErrorContext.MISSINGPAGE_ID);
      }
    }
    else if (e instanceof UnknownHostException)
    {
      if (tool.checkMissingHost)
      {
        report(new MissingHost(linkChecker.getRef(),
            linkChecker.createSourceRange(), linkChecker.getTimestamp(), url));
        storeErrorIfNecessary(url, ErrorContext.MISSINGHOST_ID);
      }
    }
    else if (e instanceof ConnectException)
    {
      if (tool.checkServerConnect)
      {
        report(new ServerConnectError(linkChecker.getRef(),
            linkChecker.createSourceRange(), linkChecker.getTimestamp(), url));
        storeErrorIfNecessary(url, ErrorContext.SERVERCONNECTERROR_ID);
      }
    }
    else
    {
      // Any other I/O failure on a deferred check is reported as a missing page without a status
      // code.
      if (linkChecker.allowCheckMissingPage(url.toString()))
      {
        report(new MissingPage(linkChecker.getRef(),
            linkChecker.createSourceRange(), linkChecker.getTimestamp(), url));
        storeErrorIfNecessary(url, ErrorContext.MISSINGPAGE_ID);
      }
    }
  }

  /**
   * The host was known, but the ping indicated that the host was not reachable.
   * @param url The host that was not reached.
   */
  void reportHostNotReached(String url)
  {
    report(new HostNotReached(linkChecker.getRef(),
        linkChecker.createSourceRange(), linkChecker.getTimestamp(), url));
  }

  /**
   * The host name does not even exist (DNS lookup failed).
   * @param url The host that could not be found.
   */
  void reportMissingHost(String url)
  {
    report(new MissingHost(linkChecker.getRef(),
        linkChecker.createSourceRange(), linkChecker.getTimestamp(), url));
  }
  
  /**
   * Store error for console output and remote tasks.
   * @param url URL which error occurred on.
   * @param error Error ID.
   */
  void storeErrorIfNecessary(String url, int error)
  {
    storeErrorIfNecessary(url, error, -1);
  }
  
  /**
   * Store error for console output and remote tasks.
   * Some HTTP errors have additional code information.
   * @param url URL which error occurred on.
   * @param error Error ID.
   * @param code HTTP Code.
   */
  void storeErrorIfNecessary(String url, int error, int code)
  {
    // Errors are stored only when duplicate checking is off. A code of zero or less, such as the
    // default -1, stores the error without an HTTP code.
    if (!tool.checkDuplicates)
    {
      ReportedCheckLinksError reportedError=null;
      if (code>0)
      {
        reportedError = new ReportedCheckLinksError( error, code);
      }
      else
      {
        reportedError = new ReportedCheckLinksError( error);
      }
      linkChecker.putReportedError(url, reportedError);
    }
  }
}
