package webtool.linktool;

import com.ellelia.app.App;
import com.ellelia.net.URLConnectionHandle;
import com.ellelia.net.URLOpener;
import com.ellelia.net.URLUtil;
import com.ellelia.tool.BatchUsable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;
import com.ellelia.util.URLConnectionTwig;

import java.io.IOException;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.errview.ErrorContext;
import webtool.errview.ErrorContextSourceRange;
import webtool.errview.SpecificBadURL;
import webtool.html.HTMLLinkReader;
import webtool.html.LinkAction;
import webtool.html.MetaTagLinkReader;
import webtool.link.DefaultLinkEngine;
import webtool.link.LinkReader;
import webtool.link.LinkType;
import webtool.link.RedirectLink;
import webtool.site.CookieJar;
import webtool.site.DefaultHttpLoader;
import webtool.site.HttpCache;
import webtool.site.LinkFinder;
import webtool.site.Location;
import webtool.site.NamedReference;
import webtool.site.RedirectAuxData;
import webtool.site.ScanningEngineUser;
import webtool.site.SiteUtil;
import webtool.site.StaticItem;
import webtool.site.WebItem;
import webtool.site.WebItemReference;
import webtool.site.WebSite;
import webtool.tool.DataProvider;
import webtool.tool.URLDataProvider;

/**
 * This LinkReader traverses the HTML files looking for broken links
 * and anchors.  It looks for error responses (400 and above) from the
 * webserver to detect whether the links have broken.
 */
public class LinkChecker extends DefaultLinkEngine {

  /**
   * The "file:" protocol.
   */
  public static final String NL_FILE2 = "file";

  //--------------------------------------------------------------------------
  // Private members
  //--------------------------------------------------------------------------

  /**
   * The context for this batch checking mechanism.
   */
  private LinkContext          batchContext;
  
  /**
   * The tool which initiated this link check.
   */
  private LinkTool             tool;
  
  /**
   * Checks the links of the item currently being processed.
   */
  private ItemLinkChecker      checker;
  
  /**
   * The user interface.
   */
  private ScanningEngineUser   user;
  
  /**
   * The class which will open the URLConnectionHandle, if needed.
   */
  private URLOpener            urlOpener;
  
  /**
   * Creates ErrorContext objects and report them.
   */
  private LinkCheckerReporter reporter;
  
  /**
   * This cache is used to save items that are read during the link check.
   */
  private HttpCache cache;

  /**
   * map of checked pages, so we don't check them twice
   */
  private HashMap<String, Boolean> checkedPages;
  
  /**
   * True = URL being checked is a result of a server redirect.  False otherwise.
   */
  private boolean isServerRedirect = false;
  
  /**
   * The current depth of META refresh links being followed.
   */
  private int currentRefreshDepth = 0;
  
  private int linkCount = 0;
  private int pageCount = 0;
  
  AnchorLinkChecker anchorLinkChecker = null;
  RestrictedLinkChecker restrictedLinkChecker = null;
  MailtoLinkChecker mailtoLinkChecker = null;
  CleanURLLinkChecker cleanURLLinkChecker = null;
  SLRLinkChecker slrLinkChecker = null;
  FileLinkChecker fileLinkChecker = null;
  FormLinkChecker formLinkChecker = null;
  ReportedLinkChecker reportedLinkChecker = null;
  
  /**
   * Creates a new link checker with a user interface.
   */
  public LinkChecker(LinkTool tool, ScanningEngineUser ui, LinkContext batchContext, BatchUsable batch, boolean singleFileMode) {
    this.tool = tool;
    this.batchContext = batchContext;
    user = ui;

    // The anchor and form setups configure htmlReader, so the reader must already exist. Each
    // helper stays null when its option is off, and every caller tests for null.
    setupAnchorLinkChecker();
    setupRestrictedLinkChecker();
    setupMailtoLinkChecker();
    setupFileLinkChecker();
    setupFormLinkChecker();
    setupCleanURLLinkChecker();
    setupSLRLinkChecker();

    cache = new HttpCache(true, false);
 
    checkedPages = new HashMap<String, Boolean>();
 
    // reporter and reportedLinkChecker are still null while the helper checkers above are
    // constructed.
    reportedLinkChecker = new ReportedLinkChecker(this, tool);
    reporter = new LinkCheckerReporter(this, tool, batchContext);
}


  void putReportedError(String url, ReportedCheckLinksError err) {
	  reportedLinkChecker.putError(url, err);
  }

  private void setupCleanURLLinkChecker() {
	  if (tool.checkBadURL) {
		  cleanURLLinkChecker = new CleanURLLinkChecker(this);  
	  }
  }

  private void setupSLRLinkChecker() {
	  if (tool.checkBadURL) {
		  slrLinkChecker = new SLRLinkChecker(this);  
	  }
  }

  private void setupFormLinkChecker() {
	  if (tool.processForms) {
		  formLinkChecker = new FormLinkChecker(this, tool);    
		  htmlReader.setFormAction(formLinkChecker.getFormTagAction());
	    } else {
	      htmlReader.setFormAction(null);
	    }
  }



  private void setupFileLinkChecker() {
	  if (tool.checkFile) {
		  fileLinkChecker = new FileLinkChecker(this, tool);
	    }
  }



  private void setupMailtoLinkChecker() {
	  if (tool.checkMailTo) {
		  mailtoLinkChecker = new MailtoLinkChecker(this, tool.getFromAddress());
	    }
  }



  private void setupRestrictedLinkChecker() {
	  if (tool.checkMissingPage) {
	      restrictedLinkChecker = new RestrictedLinkChecker(this, tool);
	    }
	}



  private void setupAnchorLinkChecker() {
	  if (tool.checkMissingAnchor) {
		  anchorLinkChecker = new AnchorLinkChecker(this);
	      htmlReader.setAnchorAction(anchorLinkChecker.getAnchorTagAction());
	    } 
	}



  public void doAnchorCheck(String fullURL) {
    if (anchorLinkChecker != null) {
      anchorLinkChecker.doAnchorCheck(fullURL);
    }
  }

  
  
  public void doDeferredAnchors(WebItemReference ref) {
    if (anchorLinkChecker != null) {
      anchorLinkChecker.doDeferredAnchors(ref);
    }
  }

  
  
  /**
   * A page whose full URL is already in checkedPages is skipped. The return value is true while
   * the shared reporter has found no broken link on any page so far, not just this one.
   */
  boolean checkLinks(WebItem page) throws InterruptedException {
    if (isUnchecked(page)) {
      pageCount++;
      checker = new WebItemLinkChecker(page, this, tool);
      checker.doCheckLinks(); 
    }
    return !reporter.foundBrokenLinks();
  }
  
 

  boolean checkLinks(WebItemReference ref, DataProvider data) throws InterruptedException {
    if(isUnchecked(ref)) {
      pageCount++;
      checker = new WebItemReferenceLinkChecker(ref, data, this, tool);
      checker.doCheckLinks();
    }
    return !reporter.foundBrokenLinks();
  }

  
  
  /**
   * Records that the base page has an invalid URL.
   */
  @Override
  protected void malformedBase(String base, MalformedURLException e) {
    malformedURL(base, e);
  }



  /**
   * Records that a URL is invalid.
   * @param url url
   * @param e exception
   */
  void malformedURL(String url, MalformedURLException e) {
    // The exception itself is not reported. The URL is reported only when bad-URL checking is on
    // and its protocol is supported.
    if (tool.checkBadURL) {
      if (LinkFinder.isSupportedProtocol(url)) {
        // Only report bad URLs if their protocol is supported.
        reporter.reportBadURL(url, null);
      }
    }
  }

  
  @Override
  public void processLink(String link, LinkType type) throws InterruptedException {
    if (checkWhitespace(link)) {
      checkURL(link, type);
    }
  }

  
  /**
   * Forms are not processed through this callback. Reaching it is logged through
   * AppLogger.firewall.
   */
  @Override
  public void processForm(String href) throws InterruptedException {
    AppLogger.firewall("Unsupported!");
  }

  
  
  /**
   * Relies on checker having been set by a prior checkLinks or checkRedirect. Each map use counts
   * as one link.
   */
  @Override
  public void processMapUse(String value) throws InterruptedException {
    linkCount++;
    checker.processMapUse(value);
  }

  
  
  @Override
  public void processMapName(String name) throws InterruptedException {
    checker.processMapName(name);
  }

  
  
  @Override
  public void processAnchor(String nameOrId) throws InterruptedException {
    if (anchorLinkChecker != null) {
      anchorLinkChecker.processAnchor(nameOrId);
    }
  }

  
  
  /**
   * Initiates and checks the link contained on a Redirect page.
   * @param redirectedPage the newly downloaded HTML page
   * @throws InterruptedException
   */
  void checkRedirect(WebItem redirectedPage) throws InterruptedException {
    // Both page and base are null afterwards, not their previous values, and checker keeps
    // pointing at the redirected page. baseString and baseURL are cleared so nothing computed for
    // an earlier page is used for this one.
    if (redirectedPage.isRedirect()) {
      // Initialize helper variables
      this.page = redirectedPage;
      this.base = page.getItem();
      this.baseString = null;
      this.baseURL = null;
      
      checker = new WebItemLinkChecker(redirectedPage, this, tool);

      // Check link contained in the redirected page.
      checkURL(redirectedPage.getRedirect(), RedirectLink.type);
      
      // Erase helper variables.
      this.page = null;
      this.base = null;
      this.baseString = null;
      this.baseURL = null;
    }
  }

  
  /**
   * The link type is not used. A malformed URL is reported instead of being thrown to the caller.
   */
  private void checkURL(String url, LinkType type) throws InterruptedException {
    try {
      checkURL(url);
    }
    catch (MalformedURLException mue) {
      malformedURL(url, mue);
    }
  }


  
  
  /**
   * Determines whether a URL is external or not.
   * @param url the url to check
   * @return true if it is external, false otherwise.
   */
  public boolean isExternal(String url) {
    // With no user interface attached, no URL is external. A restricted URL stays internal when it
    // is a file URL under a site's local directory.
    boolean isExternal = false;
    if ((user != null) && user.isRestricted(url)) {
      isExternal = true;
      
      // Special consideration for copies of internal pages on the local file system.
      if (isInternalFileURL(url)) {
        isExternal = false;
      }
    }
    return isExternal;
  }


  
  /**
   * Determines if a given URL points to a local file within the site.
   * Sites based on the local file system can successfully link to any other page
   * within that site via a file: protocol URL.  To ensure that a complete report
   * is generated for these sites, these pages should not be considered external.
   * This method provides an exception to the isExternal method for these cases.
   * @param url the URL string to examine.
   * @return true if it is a local file within any site, false otherwise.
   */
  private boolean isInternalFileURL(String url) {
    // Example: "file:/C:/site/a.html" gives the path "C:/site/a.html". This matches a site whose
    // local directory is "C:\site", after backslashes become slashes, ignoring case. This is only
    // called when user is non-null, and the loop stops at the first matching site.
    boolean isInternalFileURL = false;
    final String FILE_URL_PREFIX = "file:/";
    
    if (StringUtil.startsWithIgnoreCase(url, FILE_URL_PREFIX)) {
      String path = url.substring(FILE_URL_PREFIX.length());
      
      for (Iterator<WebSite> sites = user.getSites(); !isInternalFileURL && sites.hasNext();) {
        WebSite site = sites.next();
        Location source = site.getSource();
        String base = source.getLocalDirectory();
        if (base != null) {
          // Ensure that forward slashes are used.
          base = base.replace('\\', '/');
          isInternalFileURL = StringUtil.startsWithIgnoreCase(path, base);
        }
      }
    }
    return isInternalFileURL;
  }



  /**
   * Gets the data needed for validating of any HTML META refresh directives.
   * @return the data needed.
   */
  public RedirectAuxData getRedirectData() {
    // A META reader takes precedence over the server-redirect flag. Outside both cases the result
    // is null.
    RedirectAuxData redirectData = null;
    if (htmlReader instanceof MetaTagLinkReader) {
      // Assumption: This is a redirect by META directive, not server header redirect		  
      redirectData = new RedirectAuxData(checker.getResponsible(), super.getLine());
    }
    else if (isServerRedirect) {
      // Assumption: This is a redirect due to a server redirect, not META directive.
      redirectData = new RedirectAuxData(checker.getResponsible(), -1);
    }
    return redirectData;
  }



  /**
   * Cookies are passed to the opener only after the connection has been opened.
   */
  protected URLConnectionHandle openConnection(URL fullURL) throws IOException, InterruptedException {
    URLOpener e = getURLOpener();
    URLConnectionHandle   con = SiteUtil.openConnection(e, null, fullURL, checker.createConnectionProperties());
    e.addCookies(con);
    return con;
  }

  
  
  /**
   * The context for the batch checking mechanism.
   * @return the context.
   */
  protected LinkContext getBatchContext() {
    return batchContext;
  }


  
  /**
   * Gets the WebItemReference of the page currently being checked.
   * @return a WebItemReference.
   */
  protected WebItemReference getRef() {
    // Errors inside nested HTML are charged to a generated name built from the responsible page.
    // Errors inside a META refresh chain are charged to the page that started the chain.
    WebItemReference ref = checker.getResponsible();
    if (htmlReader.isNested()) {
      ref = new NamedReference(WebtoolConstants.get("generated.html.compound", ref.displayString()));
    }
    else if (htmlReader instanceof MetaTagLinkReader) {
      /* User is interested in the URL that contained the original META refresh directive
       * which initiated the following of a chain of refresh links.
       */
      ref = batchContext.getOriginatingItemRef();
    }
    return ref;
  }


  
  /**
   * Gets the line number of the code being processed.
   * If processing a META refresh directive, the number of the line on which the original link occurred is returned.
   * @return the line number of the link.
   */
  @Override
  public int getLine() {
    // Inside a refresh chain, errors point at the line of the original directive, not at a line in
    // the target page.
    if (htmlReader instanceof MetaTagLinkReader) {
      MetaTagLinkReader r = (MetaTagLinkReader) htmlReader;
      return r.getOriginatingLine();
    }
    else {
      return super.getLine();
    }
  }

  
  
  /**
   * Creates A DeferredCheck of link's anchor.
   * @param fAnchor name or id of the anchor.
   * @param targetRef contains the page on which the anchor is located.
   * @return the DeferredCheck.
   */
  DeferredCheck getDeferredCheck(String fAnchor, WebItemReference targetRef) {
    return getDeferredCheck(fAnchor, checker.getTimestamp(), getRef(), targetRef);
  }



  /**
   * Creates a DeferredCheck of a link's anchor. 
   * @param fAnchor the name or id of the anchor.
   * @param timestamp the timestamp of the file.
   * @param ref WebItemReference of the page to be checked.
   * @param targetRef WebItemReference of the target page.
   * @return the DeferredCheck.
   */
  DeferredCheck getDeferredCheck(String fAnchor, long timestamp, WebItemReference ref, WebItemReference targetRef) {
    return new DeferredCheck(fAnchor, getLine(), getStart(), getEnd(), getOffset(), timestamp, ref, targetRef);
  }



  /**
   * Gets the WebItem being checked.
   * @return the WebItem.
   */
  WebItem getPage() {
    return page;
  }



  /**
   * Get the RelativeLinkInfo for the current item's Site.
   * @return the info, or null if none.
   */
  RelativeLinkInfo getInfo() {
    RelativeLinkInfo info = null;

    WebItem page = checker.getPage();
    if (page != null) {
      WebSite site = page.getSite();
      if (site != null) {
        info = (RelativeLinkInfo) site.getSiteData("RelativeLinkInfo");
      }
    }
    return info;
  }
 
  
  
  /**
   * Gets the base URL.
   * @return the base URL.
   */
  URL getBaseURL() {
    return baseURL;
  }


  
  /**
   * Gets an URLOpener used for creating an URLConnectionHandle.
   * @return the URLOpener.
   */
  URLOpener getURLOpener() {
    // Created on first use and kept for the life of this checker, so later requests share its
    // cookies. Without a user interface, it gets its own empty CookieJar.
    if (urlOpener == null) {
      if (user == null) {
        urlOpener = new DefaultHttpLoader(new CookieJar());
      }
      else {
        urlOpener = new DefaultHttpLoader(user);
      }
    }
    return urlOpener;
  }



  /**
   * Creates a MetaTagLinkReader to scan for redirect links in META directives.
   * @return the MetaTagLinkReader.
   */
  MetaTagLinkReader createMetaTagLinkReader() {
    return new MetaTagLinkReader(0, App.getApp(),
        tool.getRefreshDelay(), checker.getResponsible(), getLine());
  }

  
  /**
   * Queries the listing of bad URLs context to determine whether it has already been reported missing. 
   * @param fullURL the URL to verify, fully-qualified.
   * @return true if the page has already been reported as missing.
   */
  boolean checkMissingPage(String fullURL) {
    // Check for whether the page is on the missing pages list
    boolean isRestrictedLink = false;
    if (restrictedLinkChecker != null) {
      isRestrictedLink = restrictedLinkChecker.isBadURL(fullURL);
    }
    return isRestrictedLink;
  }
  
 

  /**
   * Get the timestamp for the current item.
   * @return timestamp
   */
  long getTimestamp() {
    return checker.getTimestamp();
  }



  /**
   * Get the item that is responsible for the current context
   * @return responsible item
   */
  WebItemReference getResponsible() {
    return checker.getResponsible();
  }



  /**
   * Get the anchors for the current item.
   * @return the set of anchors
   */
  AnchorSet getCurrentAnchors() {
    return checker.getAnchors();
  }



  /**
   * Follows a META refresh by swapping this engine's reader, checker and link readers for the
   * target page, then putting the saved ones back in the finally block, even when the scan fails.
   * At most 10 refreshes are followed in a chain, and only when the tool enables it.
   */
  public void followMetaRefresh(MetaRefreshInfo metaRefreshInfo) throws InterruptedException {
    // Only follow if enabled and the maximum depth is not exceeded.
    if (tool.followMetaRefresh && (currentRefreshDepth < 10)) {
      currentRefreshDepth++;
      
      
      HTMLLinkReader      prevHtml =          htmlReader;
      WebItem             prevPage =          page;
      StaticItem   prevBase =           base;

      // Captured before the checker is replaced, because the new reader must point back at the
      // page that held the directive, not at the refresh target.
      WebItemReference    prevResp =          getResponsible();

      ItemLinkChecker          prevCheck =         checker;

      URL                 prevBaseURL =       baseURL;
      Vector<LinkReader>  prevLinkReaders =   linkReaders;

      // The refresh target is scanned with an empty list of link readers. The caller's list is
      // restored afterwards.
      linkReaders = new Vector<LinkReader>();  
      
      int                 prevTmode = htmlReader.getSimulateJavaScriptEvents();
      
      try {
        checker = new WebItemReferenceLinkChecker(metaRefreshInfo.createReference(), null, this, tool);
        
        // htmlReader still holds the previous reader here, so getLine() gives the line of the tag
        // that held the refresh. If that reader was itself a MetaTagLinkReader, it gives the line
        // that started the chain.
        htmlReader = new MetaTagLinkReader(0, App.getApp(), tool.getRefreshDelay(), prevResp, getLine());
        htmlReader.setLoadJavaScript(true);
        htmlReader.setSimulateJavaScriptEvents(0);
        htmlReader.setLinkAction(new LinkAction(this));
        htmlReader.setCache(cache);

        metaRefreshInfo.scan(this);
      }
      catch (IOException ioe) {
          // This catch runs before the finally block, so the error is charged to the refresh
          // target's reference, not to the page that held the directive.
          reporter.reportScanningError(ioe, getResponsible());
      } finally {
        htmlReader.setSimulateJavaScriptEvents(prevTmode);
        htmlReader = prevHtml;
        page = prevPage;
        base = prevBase;

        checker = prevCheck;

        baseURL = prevBaseURL;
        linkReaders = prevLinkReaders;
        
        currentRefreshDepth--;
      }
    }
  }



  @Override
  protected Reader getReader(DataProvider provider) throws IOException {
    Reader reader = null;
    // URL-based providers read through this engine's opener, so they share its cookies.
    if (provider instanceof URLDataProvider) {
      reader = ((URLDataProvider) provider).getReader(getURLOpener());
    }
    else {
      // Fall back on generic mechanism.
      reader = provider.getReader(null);
    }
    return reader;
  }



  /**
   * Determines whether a resource with this URL exists.
   * It determines the protocol (such as file or http) 
   * and then calls the appropriate method (checkFileURL or checkNonLocalResourceExists).
   * @param absoluteURL the url
   * @throws InterruptedException
   */
  void checkResourceExists(URL absoluteURL) throws InterruptedException {
	  // Each URL that has already been reported is skipped, so one broken target is reported once.
	  boolean wasReported = reportedLinkChecker.checkIfDuplicate(absoluteURL);
	  // Only check links that have not already been reported
	  if (!wasReported) {
		  String protocol = absoluteURL.getProtocol();
		  // java.net.URL stores the protocol in lower case, so "FILE:" links also match. File
		  // links are skipped entirely when file checking is off.
		  if (protocol != null && protocol.equals(NL_FILE2)) {
			  if (fileLinkChecker != null) {
				  fileLinkChecker.checkFileURL(absoluteURL);
			  }
		  } else {
			  checkNonLocalResourceExists(absoluteURL);
		  }
	  }
  }


  
  /**
   * Default caching is turned off for the request and restored in the finally block, even if
   * opening the connection throws. Only status codes of 400 and above count as missing pages. Any
   * other response is checked for a server redirect and then scanned for a META refresh.
   */
  private void checkNonLocalResourceExists(URL fullURL) throws InterruptedException {
    
    // Turn off caching for this method.
    boolean previousUseCaches = URLConnectionTwig.getDefaultUseCachesTwig();
    URLConnectionTwig.setDefaultUseCachesTwig(false);

    try {
      URLConnectionHandle con;
      synchronized (Thread.currentThread()) {
        con = openConnection(fullURL);
      }
      int responseCode = con.getResponseCode();

      if (tool.checkMissingPage) {
        if (responseCode >= 400) {
          // Error exists.

          // Decide whether the missing page should be reported.
          boolean complain = allowCheckMissingPage(fullURL.toString());

          if (complain) {

            // Report the broken link.
            reporter.reportMissingPage(fullURL.toString(), responseCode);
            reporter.storeErrorIfNecessary(fullURL.toString(), ErrorContext.MISSINGPAGE_ID, responseCode);
          }
        }
        else {
          // Server-side redirect detection
          handleServerRedirect(con, fullURL);
          
          // META redirect detection
          followMetaRefresh(new MetaRefreshInfo(con));
        }
      }
    }
    catch (IOException ioe) {
      reporter.report(ioe, fullURL.toString());
    } finally {
      // Restore caching behavior to previous setting.
      URLConnectionTwig.setDefaultUseCachesTwig(previousUseCaches);
    }
  }



  /**
   * A response whose final URL differs from the requested one is treated as a server redirect. The
   * flag is raised only for the duration of isBadURL, so getRedirectData sees it and reports the
   * redirect with line -1.
   */
  private void handleServerRedirect(URLConnectionHandle con, URL fullURL) {
    URL finalURL = con.getURL();
    if (!URLUtil.equals(fullURL, finalURL)) {
      /* Assumption:  finalURL is redirect from fullURL.
       *   
       * The isServerRedirect flag is used to indicate to the getRedirectData method called later that the current
       * URL is the result of a server redirect.
       */
      isServerRedirect = true;
      // Only reached under tool.checkMissingPage, which is the same option that creates
      // restrictedLinkChecker. If that option is off, this field is null.
      restrictedLinkChecker.isBadURL(finalURL.toString());
      isServerRedirect = false;
    }
  }



  protected void doneTestingAnchors(WebItemReference ref) {
    if (anchorLinkChecker != null) {
      anchorLinkChecker.doneTestingAnchors(ref);
    }
  }



  /**
   * While the current page carries "loading" data, only external URLs are reported as missing.
   */
  public boolean allowCheckMissingPage(String url) {
	  boolean missingPage; 
	  if (page == null || page.getData("loading") == null) {
		  missingPage = tool.checkMissingPage;
	  } else {
		  // While the page is loading, only report missing pages that are external.
		  missingPage = isExternal(url);
	  }
	  return missingPage;
  }



  /**
   * Create the source range for the current html tag.
   * @return source range
   */
  ErrorContextSourceRange createSourceRange() {
    return new ErrorContextSourceRange(getLine(), getStart(), getEnd(), getOffset());
  }

  
  
  /**
   * Same range as createSourceRange, but with the line fixed at 0.
   */
  ErrorContextSourceRange createSourceRangeWithLineZero() {
	    return new ErrorContextSourceRange(0, getStart(), getEnd(), getOffset());
  }

  
  
  
  void reportBrokenAnchorPageURL(String fullURL) {

    if (tool.checkBadURL) {
      if (LinkFinder.isSupportedProtocol(fullURL)) {
        // Only report bad URLs if their protocol is supported.
        reporter.reportBadURL(fullURL, null);
      }
    }
  }



  /**
   * Check to make sure that the link is not blank.
   * @param link the link to check
   * @return true if the link has characters in it, false otherwise
   */
  boolean checkWhitespace(String link) {
    // link must not be null. A blank link is reported with an empty string as EMPTYURL, and is not
    // checked further.
    String trimmedLink = link.trim();
    boolean hasURL = trimmedLink.length() > 0;
    if (!hasURL) {
      if (tool.checkBadURL) {
        reportBadURL(trimmedLink, SpecificBadURL.EMPTYURL);
      }
    }
    return hasURL;
  }



  /**
   * Check if webItem has already been checked
   * @param necc the webItem
   * @return true if the webItem has not been checked yet
   */  
  private boolean isUnchecked(WebItemReference necc) {
    // Keyed by the full URL string. Any stored value, true or false, marks the page as checked.
    String uri = LinkCheckerUtil.getFullURL(necc);
    if (checkedPages.get(uri) == null) {
      checkedPages.put(uri, Boolean.TRUE);
      return true;
    }
    return false;
  }



  private boolean isJavaScript(String url) {
	  final String JAVASCRIPT_PREFIX = "javascript:";
	  return StringUtil.startsWithIgnoreCase(url, JAVASCRIPT_PREFIX);
  }



  /**
   * Determines whether this link is to be excluded from the scan by the user.
   * @param url the URL
   * @return true if it is to be excluded.
   */
  private boolean isIgnoredURL(String url) {
    boolean isIgnoredURL = false;

    RelativeLinkInfo info = getInfo();
    if (info != null) {
      // Is the info available?
      if (url.length() > 0 && url.charAt(0) == '/') {
        // Only links starting with a slash.
        isIgnoredURL = info.getSelection() == 2;
      }
    }
    return isIgnoredURL;
  }



  /**
   * Determine whether this link is one that the linkchecker can "do something with".
   * Currently this includes everything but null and JavaScript links and links the user chose to
   * ignore.
   * @param url the url
   * @return true if it is checkable.
   */
  private boolean isCheckable(String url) {
    boolean isCheckable = url != null;
    
    if (isCheckable) {
      isCheckable &= !isJavaScript(url);
      isCheckable &= !isIgnoredURL(url);
    }
	// Null links and javascript: links, in any case, are not checkable.
	if (url == null || isJavaScript(url)) {
		return false;
	}
	return isCheckable;
  }



  void checkMailto(String url) {
	  if (mailtoLinkChecker != null) {
		  mailtoLinkChecker.checkMailTo(url);
	  }
  }


 
  /**
   * Checks whether the link is checkable and then dispatches to have the url verified.
   * @param url the link to check
   * @throws MalformedURLException
   * @throws InterruptedException
   */
  protected void checkURL(String url) throws MalformedURLException, InterruptedException {
	  // Counted before dispatch, so mailto links are included in linkCount. The mailto prefix is
	  // stripped before the address is checked.
	  if (isCheckable(url)) {
		  linkCount++;
    
		  if (LinkCheckerUtil.isMailto(url)) {
			  // A mailto address
			  String address = LinkCheckerUtil.trimMailto(url);
			  checkMailto(address);
		  } else {
			  checkNonMailTo(url);
		  }
	  } 
  }



	/**
	 * Determines whether a URL is "protocol-relative", as opposed to
	 * an absolute URL specifying a protocol, or a path-relative URL
	 * that should be resolved relative to an existing base page.
	 * 
	 * A protocol-relative URL starts with a double forward slash "//".
	 *
	 * @param url the URL to test
	 * @return true if the url is a protocol-relative URL
	 */
	private boolean isProtocolRelative(String url) {
		// Protocol relative URLs do not start with a single slash, but start with a double slash
		final String PROTOCOL_RELATIVE_PREFIX = "//";
		return StringUtil.startsWithIgnoreCase(url, PROTOCOL_RELATIVE_PREFIX);
	}



	/**
	 * Adds the appropriate protocol to a protocol-relative URL.
	 *
	 * @param url the protocol-relative URL to process
	 * @return a URL including protocol
	 * 
	 * @throws MalformedURLException if the page's base URL is malformed
	 */
	private String getURLWithProtocol(String url) throws MalformedURLException {
		String protocol = null;

		WebItem page = checker.getPage();
		URL baseURL = getBaseURL();
		if (page != null) {
			URL pageURL = new URL(page.getBaseURL());
			protocol = pageURL.getProtocol();
		} else if (baseURL != null) {
			protocol = baseURL.getProtocol();
		}
		if (protocol != null) {
			url = protocol + ":" + url;
		}
		return url;
	}



	/**
	 * Determines whether a non-Mailto: link destination exists.
	 * This includes missing target pages and missing anchors.
	 * Does not include improper format of mailto: links.
	 * @param urlPath the link to check
	 * @throws InterruptedException
	 * @throws MalformedURLException 
	 */
	private void checkNonMailTo(String urlPath) throws MalformedURLException, InterruptedException {

		// The protocol has to be added first, because the supported-protocol test and the cleaner
		// both need a scheme, and "//host" has none.
		if (isProtocolRelative(urlPath)) {
			urlPath = getURLWithProtocol(urlPath);
		}
		
		// Clean the URL and report any problems found.
		if (cleanURLLinkChecker != null && LinkFinder.isSupportedProtocol(urlPath)) {
			// The cleaned URL replaces the original for every later check.
			urlPath = cleanURLLinkChecker.cleanURLAndReportErrors(urlPath);
		}
    
		// A URL that isBadURL reports as restricted is not checked any further. If
		// restrictedLinkChecker is null, every URL goes on.
		if (restrictedLinkChecker == null || !restrictedLinkChecker.isBadURL(urlPath)) {  /* True if it is on the restricted list. */
			if (slrLinkChecker != null) {
				slrLinkChecker.checkURL(urlPath);
			}
			// A malformed URL has already been reported by createURL and comes back as null, so no
			// anchor or existence check follows.
			URL url = createURL(urlPath);
			if (url != null) {
				doAnchorCheck(urlPath);
				  
				if (tool.checkMissingPage) {
					checkResourceExists(url);
				}
			}
		}
	}



	/**
	 * Returns null after reporting, rather than throwing.
	 */
	private URL createURL(String urlPath) {
		URL url = null;
		try {
			url = LinkCheckerUtil.createURL(urlPath, this);
		} catch (MalformedURLException mue) {
			malformedURL(urlPath, mue);
		}
		return url;
	}



	int getErrorCount() {
		return reporter.getErrorCount();
	}
  
	
	int getPageCount() {
		return pageCount;
	}

	int getLinkCount() {
		return linkCount;
	}
  

	public void report(ErrorContext error) {
		reporter.report(error);
	}



	void report(String url, int responseCode) {
		reporter.report(url, responseCode);
	}
  
	void reportBadURL(String url, String specificError) {
	    reporter.reportBadURL(url, specificError);
	}

	void reportHostNotReached(String url) {
		reporter.reportHostNotReached(url);
	}



	void reportMissingHost(String url) {
		reporter.reportMissingHost(url);
	}






	void reportMissingPage(String url) {
		reporter.reportMissingPage(url);
	}



	void reportMissingPage(String url, int responseCode) {
		reporter.reportMissingPage(url, responseCode);
	}



	void reportDuplicateAnchor(String anchor) {
		reporter.reportDuplicateAnchor(anchor);
	}



	void reportMissingAnchor(DeferredCheck check, Vector<String> failedDeferrals) {
		reporter.reportMissingAnchor(check, failedDeferrals);
	}



	protected void reportScanningError(IOException ioe, WebItemReference item) {
		reporter.reportScanningError(ioe, item);
	}


}
