package webtool.path.browser;

import com.ellelia.api.Context;
import com.ellelia.app.App;
import com.ellelia.gui.ResultWindow;
import com.ellelia.net.URLConnectionHandle;
import com.ellelia.net.URLOpener;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.AppLogger;

import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import webtool.app.WebtoolApp;
import webtool.data.ArgumentVariable;
import webtool.ecmascript.interpret.ECMAScriptLogger;
import webtool.errview.ErrorView;
import webtool.gui.WebtoolConsole;
import webtool.path.BrowserItem;
import webtool.path.PathItem;
import webtool.path.PathUtil;
import webtool.path.PathWalker;
import webtool.project.WebProject;
import webtool.site.DynamicItem;
import webtool.site.PasswordProvider;
import webtool.site.SiteUtil;
import webtool.site.WebSite;
import webtool.site.gui.NewSiteUtil;
import webtool.tool.RegressionInfo;
import webtool.tool.TestPathContext;
import webtool.tool.TestPathTool;
import webtool.tool.TestPathToolHelper;

/**
 * Walk a path as it was recorded with a browser.
 */ 

class BrowserRequesterPathWalker extends PathWalker {
   //This variable used to prevent the call to createConnection when
   //the walker is being run to configure the regression controls
   boolean useBrowserData = false;
   /**
    * A one-shot flag that is cleared when skipDuplicateResolution() reads it.
    */
   boolean skipDuplicateResolution;

   //Vector of type RecordedData
   private Vector pathData = null;
   /**
    * This is passed to checkControl. It is true while recording and turned off by
    * configureRegressionControls for the second pass.
    */
   private boolean createControls;
   //used to synchronize the timers
   private long startTime;
   //used to instruct the player to adjust the current time
   private long extraBrowserTime;

   /**
    * @param recordMode 0 to walk without creating controls; any other value
    * creates controls, and 2 additionally ignores the current differences
    * when configuring regression controls
    */
   BrowserRequesterPathWalker(WebProject project, int recordMode) throws InterruptedException {
      // The JavaScript logger is handed to the walker only when JavaScript errors are shown;
      // otherwise null is passed.
      super(project, PathUtil.showJavaScriptErrors ? ECMAScriptLogger.get() : null);
      
      if ( PathUtil.showJavaScriptErrors ) {
        //console may have previous message in ECMAScriptLogger pane
        //clear it for use with browsers interpreting java script
        ECMAScriptLogger logger = ECMAScriptLogger.get();
        WebtoolApp wtApp = (WebtoolApp)WebtoolApp.getWebtoolApp();
        WebtoolConsole console = wtApp.getWebtoolConsole();
        ResultWindow win = (ResultWindow)console.getResultWindow(logger,false);
        if ( win instanceof ErrorView ) {
            ((ErrorView)win).clear();
        }
      }

      // The tool hook is installed only for a nonzero recordMode. Mode 0 walks the path without
      // checking any controls.
      if ( recordMode != 0 ) {
          createControls = true;

          Tool tool = new TestPathToolHelper() {
              protected Object applyTool(ToolUsable usable,
                                         BatchContext batchContext,
                                         Context ctx) throws InterruptedException {

                  if ( usable instanceof PathItem ) {
                      PathItem item = (PathItem)usable;
                      TestPathContext.checkControl((PathItem)usable, TestPathTool.getTestPathTool(),
                          createControls,false,"",null);
                      // Mode 2 during the configure pass marks current differences as ignored and
                      // resets the status. Items without regression info are skipped.
                      if (!createControls &&
                          recordMode == 2) {
                        //reset status back to ignored
                        RegressionInfo info = RegressionInfo.getInfo(item,false);
                        if ( info != null ) {
                          info.ignoreCurrentDifferences();
                          info.resetStatus();
                        }
                      }
                  }
                  return App.TRUE;
              }

              public boolean endBatch(BatchContext b, Context ctx, boolean success) throws InterruptedException {
                  return super.endBatch(b, ctx, success);
              }

          };
          com.ellelia.tool.BatchUsable parent = null;
          BatchContext bc = tool.beginBatch(parent, false, 80, this, null, TopBatchContext.create());
          this.setToolHook(tool,bc);
      }



  }

  //override the selenium flag setting in PathWalker
  protected boolean  createSelenium() {
      return false;
  }
  /**
   * Returns the flag and clears it, so one call to setSkipDuplicateResolution(true) affects
   * exactly one check.
   */
  protected boolean skipDuplicateResolution() {
      //the flag applies only once and is reset when read
      boolean b = skipDuplicateResolution;
      skipDuplicateResolution = false;
      return b;
  }

  /**
   * Used to indicate that duplicate resolution should be skipped
   * the next time it is checked.
   */
  void setSkipDuplicateResolution(boolean b) {
      skipDuplicateResolution = b;
  }

  protected boolean showPopupOnJSError() { return false; }
  protected boolean clearCacheOnCleanup() { return false; }

  /**
   * Clear the cache of the path items of the given BrowserItem and its parents.
   * @param lastAction the last browser item.
   */
  protected void clearCache(BrowserItem lastAction) {

    // Clears from the given item up through every parent. Items that have no path items are
    // skipped.
    for(BrowserItem bi = lastAction; bi != null; bi = bi.getParent()) {
      PathItem[] items = bi.getPathItems();
      if (items != null) {
        for(int i = 0; i < items.length; i++) {
          PathItem pi = items[i];
          pi.clearCache();
        }
      }
    }
  }

  protected void useBrowserData() { useBrowserData = true; }

    /**
     * Called after a browser action is performed (recorded) and the raw
     * path data is available to track total load times and the data itself.
     *
     * @param url The url requested
     * @param data The response data
     * @param requestHeaders The headers in the request
     * @param responseHeaders The headers in the response
     */
    protected void addRecordedData(String url, byte[] data, String requestHeaders,
                                   String responseHeaders) {
      if (pathData == null) {
        pathData = new Vector();
      }

      // The first recorded response starts the clock. For example, a response captured 1500 ms
      // later stores a loadTime of 1500.
      if (startTime == 0) {
          startTime = System.currentTimeMillis();
      }

      long loadTime = System.currentTimeMillis() - startTime;

      // Parameters are stripped from the URL, and getMatchingPathData strips the target URL the
      // same way before comparing.
      pathData.add(new RecordedData(SiteUtil.stripParms(url), data, requestHeaders, responseHeaders, loadTime));

    }

    protected URLConnectionHandle createConnection(URLOpener urlOpener,
                                                   PasswordProvider pp,
                                                   java.net.URL url, Hashtable properties)
        throws IOException, InterruptedException {
        //if we're used by the browser request to record the path then
        //check recorded data
        if (useBrowserData) {
            // A null result means nothing was recorded for this URL, so the request falls through
            // to the server.
            URLConnectionHandle uch = createConnection(url);
            if (uch != null) {
                return uch;
            }
        }

        //try to hit the server
        return super.createConnection(urlOpener, pp, url, properties);
    }

    protected URLConnectionHandle createPostConnection(URLOpener urlOpener,
                                                       PasswordProvider pp,
                                                       java.net.URL url, byte[] postData,
                                                       Hashtable properties) throws IOException, InterruptedException {
            //if we're used by the browser request to record the path then
            //check recorded data
            if (useBrowserData) {
                // POST requests are matched by URL only; postData is not compared against the
                // recorded request.
                URLConnectionHandle uch = createConnection(url);
                if (uch != null) {
                    return uch;
                }
            }

            //if there wasn't any data recorded for the url then hit the server
            return super.createPostConnection(urlOpener, pp, url, postData, properties);

    }


    private URLConnectionHandle createConnection(java.net.URL url) throws IOException {
        if (pathData != null) {
            RecordedData rd = getMatchingPathData(url);
            if (rd != null) {
                // Each recorded response is replayed once. A repeated request for the same URL
                // takes the next match, or goes to the server when none is left.
                pathData.removeElement(rd);

                // startTime can still be 0 here, for example after doneRecording has reset it.
                if (startTime == 0) {
                    startTime = System.currentTimeMillis();
                }
                long processLoadTime = System.currentTimeMillis() - startTime;
                // This is the recorded load time minus the elapsed playback time. If data was
                // recorded at 3000 ms and replayed at 1000 ms, getCurrentTime adds 2000 ms.
                extraBrowserTime = rd.getLoadTime() - processLoadTime;

                return rd.createConnection();
            }
        }

        final String NL_MSG = "No data found for url: " + url.toString();
        if (BrowserRequester.debug) {
          BrowserRequester.printDebugInfo(NL_MSG);
        }
        // Logged through AppLogger whether or not debug output is on.
        AppLogger.firewall(NL_MSG);
        return null;
    }

    /**
     * Only url1 is converted. getMatchingPathData passes the recorded URL as url1.
     */
    protected boolean urlsMatch(String url1, String url2) {

        //we convert all url arguments to java url encoding so that the matching will work
        //properly
        url1 = convertArgsToJavaUrlEncoding(url1);

        return super.urlsMatch(url1, url2);
    }

    protected void configureRegressionControls(BrowserItem path) throws InterruptedException {
        // The second pass over the path: state is reset, recorded data is not replayed, and
        // controls are checked with createControls off.
        reset();
        useBrowserData = false;
        createControls = false;
        visitPath(path);
    }

    protected void doneRecording() {
        // The next recorded or replayed request restarts the clock. extraBrowserTime is left as it
        // is.
        startTime = 0;
    }
    protected WebSite createNewSite(String urlString, boolean alwaysShowDialog) {
      return NewSiteUtil.createNewSiteSilently(urlString, super.project);
    }

    /**
     * We need to do this because the recorded data is passed to the
     * java url class in javascript utf-8 encoding and the player does recieves
     * this data in java encoding.
     * (passed to java as what is decoded)
     * The code below converts arguments to java url encoding so the matching works
     */
    private static String convertArgsToJavaUrlEncoding(String url) {
        // Only the argument part is rebuilt. URLs without arguments, or without '%' in them, are
        // returned unchanged.
        int idx = SiteUtil.findURLArguments(url);
        if (idx > -1) {
            String startURL = url.substring(0, idx);
            String argsURL = url.substring(idx);

            if (argsURL.indexOf('%') > -1) {
                ArgumentVariable[] args = DynamicItem.parsePostData(argsURL, false);

                // Arguments are rejoined with '?' before the first and '&' between the rest. If
                // parsing yields no arguments, the argument part becomes empty.
                argsURL = "";
                for(int i = 0; i < args.length; ++i) {
                    if (i == 0) {
                        argsURL += "?";
                    }

                    args[i].setName(PathUtil.convertToJavaUrlEncoding(args[i].getName()));
                    args[i].setValue(PathUtil.convertToJavaUrlEncoding(args[i].getValue()));

                    argsURL += args[i].toString();

                    if (i + 1 != args.length) {
                        //we're not done adding args - tack on param seperator
                        argsURL += "&";
                    }
                }

                url = startURL + argsURL;
            }
        }
        return url;
    }

    /**
     * When our best guess is not good enough - override the current time.
     */
    public long getCurrentTime() {
        long ret;
        ret = System.currentTimeMillis();
        // Only a positive offset is applied, so playback time is never moved backwards.
        if (extraBrowserTime > 0) {
            ret += extraBrowserTime;
        }
        return ret;
    }
    /**
     * Case sensitivity comes from the site that owns the URL; URLs with no known site are compared
     * case-sensitively. The first match in recording order wins.
     */
    public RecordedData getMatchingPathData(java.net.URL url) {
      boolean caseSensitive = true;
      WebtoolApp app = WebtoolApp.getWebtoolApp();
      WebProject prj = app.getProject();
      WebSite site = prj.lookup(url);
      if ( site != null ) {
        caseSensitive = site.isCaseSensitive();
      }
      // Parameters are stripped to match the form stored by addRecordedData.
      String targetURL = SiteUtil.stripParms(url.toString());
      if ( !caseSensitive ) {
        targetURL = targetURL.toLowerCase();
      }
      if (pathData != null) {
        for(Iterator it = pathData.iterator(); it.hasNext(); ) {
            RecordedData rd = (RecordedData)it.next();
            String rdURL = rd.getURL();
            if ( !caseSensitive ) {
                rdURL = rdURL.toLowerCase();
            }
            if (this.urlsMatch(rdURL, targetURL)) {
                return rd;
            }
        }
      }
      return null;
    }

    // transient args are not updated by this walker
    protected boolean shouldUpdateTransientArgs() {
        return false;
    }
}
