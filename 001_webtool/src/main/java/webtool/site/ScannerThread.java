/*
 * Crawls web pages for a site loader, one worker at a time. _loadHTTP pops URLs or item references
 * either from a local to-do list, which it tops up from the loader, or from a shared
 * LoaderManager. It skips disallowed or restricted entries and sends the rest to loadStartURL,
 * loadItem or one of the two loadURL overloads. loadURL fetches a response or takes one fetched
 * earlier, handles status codes, can copy the body to a target folder or zip file, and sets the
 * MIME type. The body then goes to processHTMLPage or processOtherPage, which feed the LinkFinder
 * and the loader's tools and may submit forms. The counters of tested, created and removed items
 * accumulate per thread and reach loader.done in loadHTTP's finally block, which also closes the
 * shared copy stream.
 */
package webtool.site;

import com.ellelia.file.FileUtil;
import com.ellelia.html.HTMLData;
import com.ellelia.html.HTMLDataReader;
import com.ellelia.net.URLConnectionHandle;
import com.ellelia.net.URLUtil;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.MessageStrategy;
import com.ellelia.util.RestrictedURLException;
import com.ellelia.util.StringUtil;
import com.ellelia.util.Util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.errview.ErrorContextSourceRange;
import webtool.errview.MissingHost;
import webtool.form.Form;
import webtool.form.FormData;
import webtool.form.FormRunner;
import webtool.form.FormTest;
import webtool.form.gui.FormTestUtil;
import webtool.form.gui.FormUser;
import webtool.link.PolicyLink;
import webtool.link.RedirectLink;
import webtool.mime.MIMEManager;
import webtool.mime.MIMEType;
import webtool.p3p.P3PHeader;
import webtool.util.WebtoolCommonUtil;

/**
 * 
 * ScannerThread objects are used for the actual downloading and scanning
 * of WebPages for a WebSiteLoader.
 *
 */
public class ScannerThread extends HttpLoader implements FormUser
{
	/**
	 * Header names, scheme prefixes and log prefixes, used as literal strings. "location" and
	 * "p3p" are passed to getHeaderField, and the "HTTPS hostname wrong" prefix is matched against
	 * exception messages.
	 */
	private static final String NL_LOCATION = "location";
    private static final String NL_HTTPS_HOSTNAME_WRONG = "HTTPS hostname wrong";
    private static final String NL_P3P = "p3p";
    private static final String NL_JAVASCRIPT = "javascript:";
    private static final String NL_HTTP = "http";
    private static final String NL_HTTPS = "https";
    private static final String NL_NO_WEB_ITEM_WEB_ITEM_REFERENCE = "No WebItem for WebItemReference ";
    private static final String NL_NULL_RESULT = "Null result: ";
    private static final String NL_NULL_SCRIPT_ITEM = "Null script item";
    private static final String NL_UNEXPECTED = "Unexpected";
    /**
     * Localized texts are looked up once, when the class loads. The first is the message of the
     * InterruptedException that aborts a load on 403; the second names the default form test
     * created in pushForms.
     */
    private static final String STR_STOPPING_DUE_403 = WebtoolConstants.get("stopping.due.to.403");
    private static final String STR_DEFAULT = WebtoolConstants.get("default");
    /**
     * The owning loader supplies the tools, flags, depth limits and missing-page reporting.
     * askFormInputs also synchronizes on it, so form dialogs from several scanner threads run one
     * at a time.
     */
    private final WebSiteLoader loader;
    /**
     * Created once per thread and given the same manager or to-do list that _loadHTTP reads from.
     * Every scan and link call in this class goes through this one instance, so its current page
     * and base are per-thread state.
     */
    private LinkFinder finder;
    /**
     * Read only by askFormInputs; interactive form dialogs appear only when this is true.
     */
    private boolean runningInGUIMode;
    /**
     * For a zip target, one ZipOutputStream is opened on first use and reused for every page as a
     * new entry, until loadHTTP's finally block closes it. For a folder target, each copied file
     * replaces this field with a new stream that is closed right after the copy.
     */
    private OutputStream copyStream = null;
    /**
     * Tallies reported together through loader.done. created counts items whose FRESH flag is
     * cleared after a successful load. removed counts items marked for deletion that were not
     * fresh. tested counts every fetch attempt, failed ones included.
     */
    private int numberCreated = 0;
    private int numberRemoved = 0;
    private int numberTested = 0;

    /**
     * Constructor
     * 
     * @param loader the WebSiteLoader managing this thread
     * @param manager the source of the URLs to scan.
     *        This will be non-null for multi-threaded load,
     *         null for load single threaded from root.
     */
    public ScannerThread(WebSiteLoader loader,
                         LoaderManager manager,
                         boolean runningInGUIMode)
    {
        // A null to-do list means _loadHTTP takes its work from manager.pop instead of from a
        // local list.
        this(loader, manager, null, runningInGUIMode);
    }

    /**
     * Constructor taking the list of items to load.
     */
    public ScannerThread(WebSiteLoader loader,
                         ToDoList toLoad,
                         boolean runningInGUIMode)
    {
        // With a null manager, _loadHTTP pops from toLoad and refills it from
        // loader.retrieveNextPageToLoad when it runs empty.
        this(loader, null, toLoad, runningInGUIMode);
    }

    private ScannerThread(WebSiteLoader loader,
                          LoaderManager manager,
                          ToDoList toLoad,
                          boolean runningInGUIMode)
    {
    	super(loader.getUser(), loader.getUser().getSitesContainer(), null);
        this.loader = loader;
        this.runningInGUIMode = runningInGUIMode;
        // The finder gets the manager or to-do list that this thread also reads, along with the
        // loader's flag for following all CGI links.
        finder = new LinkFinder(loader.getUser(), loader, manager,toLoad, WebSiteLoader.flagFollowAllCGI);
        // Events raised while scanning are delivered to the loader.
        finder.listener = loader;
    }
    
    /**
     * Handles non-HTML content. When the loader has tools, the whole body is read into memory so
     * the same bytes can be scanned and then passed to each tool through the page cache. Without
     * tools the stream is scanned directly. An IOException records the page as missing;
     * InterruptedException propagates.
     */
    private void processOtherPage(WebItem page,
                                  InputStream input,
                                  String encoding)
        throws InterruptedException
    {
        try
        {
            if (loader.tools != null)
            {
                InputStream in = new BufferedInputStream(input);

                //
                // read it all into a byte array
                //
                ByteArrayOutputStream baos =
                    new ByteArrayOutputStream();

                // Copies the body in 1024-byte chunks until read returns -1, so a 2500-byte body
                // takes three reads before the end is seen.
                byte [] bytes = new byte[1024];

                int len = 0;

                while ((len = in.read(bytes)) != -1)
                    baos.write(bytes, 0, len);

                // Only this branch closes the stream here; the non-tools branch leaves closing to
                // the caller.
                in.close();

                byte[] cache = baos.toByteArray();

                // The cache and the transient "loading" flag are set before the scan and the tools
                // run. The finally block clears both even if a tool throws, so the page does not
                // keep the body.
                page.setCache(cache, encoding);
                page.putData("loading", WebItem.TRANSIENT_TRUE);
                try
                {
                    // The scan reads a fresh stream over the cached bytes, so the cache stays
                    // intact for the tools that follow.
                    finder.scan(page,
                                new ByteArrayInputStream(cache), encoding);

                    for (WSLToolInfo info: loader.tools)
                        info.apply(page);

                    // Listeners hear of the page only after the scan and every tool have finished
                    // without an exception.
                    loader.notifyResourceCreationListener(page);
                }
                finally
                {
                    page.clearData("loading");
                    page.clearCache();
                }
            }
            else
            {
                finder.scan(page, input, encoding);
                loader.notifyResourceCreationListener(page);
            }
        }
        catch (IOException e)
        {
            loader.addMissingPage(page, e);
        }
    }

    /**
     * Processes HTML read live from a connection. For a LimitedSiteLoader each call counts one
     * page toward its limit, even if reading then fails.
     */
    private void processHTMLPage(WebSite site,
                                 WebItem page,
                                 URLConnectionHandle handle,
                                 MessageStrategy ms)
        throws InterruptedException, IOException
    {
        if (loader instanceof LimitedSiteLoader)
            ((LimitedSiteLoader) loader).incrementPages();

        // Tracks whether the shared HTML cache lock was taken. If parsing fails before the lock,
        // the finally block must not unlock.
        boolean locked = false;
        try
        {
            // Form data already attached to the page is opened with begin before the scan and
            // closed with end afterwards, together with the parsed HTML.
            FormData data = (FormData)
                page.getData("formdata");

            if (data != null)
                data.begin(page);

            HTMLData theData = null;

            // With tools, the page is parsed into an HTMLData object and attached through setHTML.
            // Without tools, the raw bytes are cached and scanned instead.
            if (loader.tools != null)
            {
                HTMLDataReader reader = HTMLDataReader.getReader(ms);

                try
                {
                    Reader in = URLUtil.createReader(handle);
                    HTMLData htmlData = reader.parse(in, page.getName());

                    // The shared HTML cache stays locked while this page's parsed HTML is
                    // attached. The finally block releases this lock and detaches the HTML,
                    // cache, "loading" flag and extra data.
                    WebSite.htmlCache.lock();
                    locked = true;

                    if (WebItem.storeExtraData)
                        page.putExtraData(handle);

                    page.setHTML(htmlData);
                    page.putData("loading", WebItem.TRANSIENT_TRUE);

                    finder.scan(page);
                    // The parse result the finder kept from this scan. It feeds the meta cookies
                    // and the form data's end call, and stays null if reading threw.
                    theData = finder.lastData;
                }
                catch (IOException e)
                {
                    loader.addMissingPage(page, e);
                }
            }
            else
            {
                try
                {
                    // The whole response is copied into memory, cached with its encoding and
                    // scanned from a separate byte stream over the same content.
                    InputStream is =
                        handle.getInputStream();

                    String encoding =
                        WebtoolCommonUtil.getEncodingFromConnectionHandle(handle);

                    ByteArrayOutputStream baos =
                        new ByteArrayOutputStream();

                    FileUtil.copy(is, baos);

                    byte[] content = baos.toByteArray();

                    page.setCache(content, encoding);
                    
                    finder.scan(page, new ByteArrayInputStream(content),
                                encoding);
                    theData = finder.lastData;
                }
                catch (IOException e)
                {
                    loader.addMissingPage(page, e);
                }
            }

            // Cookies from meta tags are added only when a parse result exists; an IOException
            // above leaves theData null.
            if (theData != null)
                addMetaCookies(theData, handle);

            // If no form data was attached before the scan, it is looked up again in case the scan
            // attached some.
            if (data == null)
                data = (FormData)
                    page.getData("formdata");

            if (data != null)
                data.end(page.getItem(), theData);

            // Runs even when reading failed above. The stream overload returns before this step on
            // failure.
            loader.performAdditionalTests(page, null);

            // Forms are pushed only when default forms are enabled or the dialog is shown, the
            // loading-depth limit is not zero and the page itself is not at depth zero. With
            // maxLoadingDepth 0, no form is ever submitted from here.
            if (data != null &&
                (WebSiteLoader.pushDefaultForms ||
                 loader.showFormDialog) &&
                loader.maxLoadingDepth != 0 &&
                page.getDepth() != 0)
            {
                pushForms(site, page, data);
            }
        }
        finally
        {
            // Runs whether or not scanning threw, releasing the cache, the lock taken above, the
            // parsed HTML, the loading flag and the extra data.
            page.clearCache();
            if (locked)
                WebSite.htmlCache.unlock();
            page.clearHTML();
            page.clearData("loading");
            page.clearExtraData();
        }
    }
    
    /**
     * Processes HTML whose body is already in a stream, either a local copy or a pre-fetched
     * result. extraData is handed to performAdditionalTests. The page is not checked for depth
     * zero before forms are pushed.
     */
    private void processHTMLPage(WebSite site,
                                 WebItem page,
                                 InputStream in,
                                 String encoding,
                                 byte[] extraData)
        throws InterruptedException, IOException
    {
        if (loader instanceof LimitedSiteLoader)
            ((LimitedSiteLoader) loader).incrementPages();

        try
        {
            FormData data = (FormData)
                page.getData("formdata");

            if (data != null)
                data.begin(page);

            // On a scan failure the form data is still ended. The method then returns before the
            // additional tests and form pushing.
            boolean failed = false;
            HTMLData theData = null;

            try
            {
                finder.scan(page, in, encoding);
                theData = finder.lastData;
            }
            catch (IOException e)
            {
                loader.addMissingPage(page, e);
                failed = true;
            }

            // The cookie source URL is built from the page's URL string. A MalformedURLException
            // there is an IOException and leaves the method.
            if (theData != null)
                addMetaCookies(theData,
                               new URL(page.getURL()));
            if (data == null)
                data = (FormData)
                    page.getData("formdata");

            if (data != null)
                data.end(page.getItem(), theData);

            if (failed)
                return;

            loader.performAdditionalTests(page, extraData);

            if (data != null &&
                (WebSiteLoader.pushDefaultForms ||
                 loader.showFormDialog) &&
                loader.maxLoadingDepth != 0)
            {
                pushForms(site, page, data);
            }
        }
        finally
        {
            // Only the cache and the parsed HTML are cleared here; this path sets no lock, loading
            // flag or extra data.
            page.clearCache();
            page.clearHTML();
        }
    }
    
    /**
     * Fetches one item over a live connection. It returns false when connecting or reading headers
     * fails, and true otherwise, including for error statuses and redirects. A 2xx body can be
     * copied to the target, then its MIME type is set and it goes to the HTML or other-content
     * processor. InterruptedException, used to abort the whole load, always propagates.
     */
    protected boolean loadURL(WebItem origin,
                              MessageStrategy ms)
        throws InterruptedException
    {
        WebSite site = origin.getSite();
        WebDirectory parent = origin.getParent();
        URLConnectionHandle handle = null;
        int code = -1;

        try
        {
            // Counted before connecting, so attempts that fail also count as tested.
            numberTested++;

            if (!WebSiteLoader.silent)
            {
                // Items with POST data are logged with a compound message so they can be told
                // apart from plain GETs to the same URL.
                if (origin.getPostData2() != null)
                    AppLogger.showMessage(
                        WebtoolConstants.get(
                            "post.compound", origin.getURL()));
                else
                    AppLogger.showMessage(origin.getURL());
            }

            handle = openConnection(origin);
            code = handle.getResponseCode();

            // Any refresh marker and any redirect recorded by an earlier load are cleared before
            // the new status is handled, so a stale redirect cannot survive.
            if (origin.getData("WebSiteLoader.REFRESH") != null)
                origin.clearData("WebSiteLoader.REFRESH");

            if (origin.isRedirect())
                origin.putRedirect(null);

            // When stopOn403 is set, a 403 ends the whole load. The InterruptedException is not an
            // IOException, so it passes the catch below and unwinds through the callers.
            if (code == 403 && WebtoolApp.stopOn403)
            {
                AppLogger.showMessage(
                    WebtoolConstants.get(
                        "terminating.load.due.compound", origin.getURL()));
                handle.disconnect();
                throw new InterruptedException(STR_STOPPING_DUE_403);
            }

            // Every status of 300 and above returns here after the connection is dropped. 4xx and
            // 5xx codes other than 401 and 503 record a missing page; during a refresh all but 401
            // also mark the item for deletion, as refreshItem does. 3xx responses keep their
            // cookies and queue the Location target. The item loses "untested" so it is not
            // fetched again.
            if (code >= 300)
            {
                handle.disconnect();

                if (code >= 400)
                {
                    // 401 and 503 are not recorded as missing; during a refresh a 503 is still
                    // marked for deletion.
                    if (code != 401 && code != 503)
                        loader.addMissingPage(origin, code);

                    if (loader.refresh && code != 401)
                        markForDeletion(origin);
                }
                else
                {
                    // Cookies set on a 3xx response are stored before the target is queued, so the
                    // following request can send them.
                    site.getCookieJar().addCookies(handle);

                    String newLocation =
                        handle.getHeaderField(NL_LOCATION);

                    if (newLocation != null)
                    {
                        // The Location value is queued through finder.addURL relative to this
                        // item. With keepRedirectInfo, the item also keeps the target and its
                        // content type becomes unknown.
                        origin.clearData("untested");

                        if (WebSiteLoader.keepRedirectInfo)
                        {
                            origin.putRedirect(newLocation);
                            origin.setMIMEType(MIMEType.CONTENT_UNKNOWN);
                        }

                        finder.addURL(origin, newLocation);
                    }
                }

                return true;
            }
        }
        catch (IOException e)
        {
        	// An unknown host can arrive directly or wrapped as the cause; either way it is
        	// reported as a MissingHost error. Other failures are only shown when their message
        	// starts with the HTTPS hostname prefix, and every failure is logged.
        	Throwable cause = e.getCause();
    		
            if (e instanceof UnknownHostException ||
            		cause instanceof UnknownHostException)
            {
                loader.report(
                    new MissingHost(null,
                                    new ErrorContextSourceRange(), 0L,
                                    origin.getURL()));
            }
            else
            {
                String msg = e.getMessage();

                if (msg != null &&
                    msg.startsWith(NL_HTTPS_HOSTNAME_WRONG))
                {
                    AppLogger.showMessage(msg);
                }
            }

            AppLogger.logException(e);
           
            // handle stays null when openConnection itself threw, so there is nothing to
            // disconnect.
            if (handle != null)
                handle.disconnect();

            return false;
        }
        
        // Cookies from a successful response go into the site's jar before the body is read.
        site.getCookieJar().addCookies(handle);

        String encoding;
        String content;

        // Encoding and content type are read, and a P3P header queues its policy reference.
        // InterruptedException is rethrown on its own so the generic catch below cannot swallow
        // it; any other failure drops the item with false.
        try
        {
            encoding = WebtoolCommonUtil.getEncodingFromConnectionHandle(handle);
            content  = handle.getContentType();

            String p3p = handle.getHeaderField(NL_P3P);

            if (p3p != null)
                scanP3P(origin, p3p);
        }
        catch (InterruptedException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            AppLogger.logException(e);
            handle.disconnect();
            return false;
        }
        
        // Set only when a copy was made. The body is then re-read from the copy, because the copy
        // loop has consumed the connection stream.
        InputStream copyInput = null;
        
        // Copies the item into the target at the path derived from its parent static item.
        if (loader.copyOnLoad)
        {
            try
            {
                String s =
                    site.getTargetPath(origin.getItem().getParent());

                String name = origin.getItem().getName();
                File file = new File(s);
                boolean doCopy = true;

                if (origin instanceof DynamicItem)
                {
                    if (!site.getTarget().getPublishDynamic())
                        doCopy = false;
                    else if (name == null || name.length() == 0)
                        name = parent.createDefaultPageName();
                    else
                        name = loader.getDynamicName(origin);
                }
                else if (name == null || name.length() == 0)
                {
                    name = parent.createDefaultPageName();
                }

                if (doCopy)
                {
                    File copy = null;

                    // The target comes from the loader's defaultSite, while the path above comes
                    // from this item's site.
                    TargetLocation target =
                        loader.defaultSite.getTarget();

                    // A zip target opens one archive at its local directory path and reuses it.
                    // Each page becomes an entry named relative path, slash, name; a relative path
                    // "docs" and name "a.html" give "docs/a.html".
                    if (target.isZip())
                    {
                        if (copyStream == null)
                        {
                            copyStream =
                                new ZipOutputStream
                                (
                                new java.io.FileOutputStream
                                (target.getLocalDirectory()));
                        }
                        
                        String entry = parent.getRelativePath() + '/' + name;
                        ZipEntry ze = new ZipEntry(entry);
                        ze.setMethod(ZipEntry.DEFLATED);
                        ((java.util.zip.ZipOutputStream) copyStream).
                            putNextEntry(ze);
                    }
                    else
                    {
                        // A folder target creates missing directories and writes a new file per
                        // page.
                        file.mkdirs();
                        copy = new File(file, name);
                        copyStream = new java.io.FileOutputStream(copy);
                    }

                    InputStream in = handle.getInputStream();
                    ByteArrayOutputStream baos = null;
                    
                    byte [] data = new byte[1024];
                    int ct;

                    // Each chunk goes to the copy stream. For a zip target it is also kept in
                    // memory, because the zip entry cannot be read back for processing.
                    while ((ct = in.read(data)) != -1)
                    {
                        copyStream.write(data, 0, ct);
                        
                        if (target.isZip())
                        {
                            if (baos == null)
                                baos = new ByteArrayOutputStream();
                            
                            baos.write(data, 0, ct);
                        }
                    }

                    // Closing the entry leaves the archive open for the next page. copyInput stays
                    // null for an empty body, since baos is created only on the first chunk.
                    if (target.isZip())
                    {
                        ((java.util.zip.ZipOutputStream) copyStream).closeEntry();
                        
                        if (baos != null)
                        {
                            copyInput =
                                new ByteArrayInputStream(baos.toByteArray());
                            baos.close();
                        }
                    }
                    else
                    {
                        // For static items the Last-Modified value is stored as the target
                        // checksum. The file is closed before it is reopened as the processing
                        // input.
                        if (origin instanceof StaticItem)
                        {
                            long sum = handle.getLastModified();
                            target.setCheckSum(((StaticItem) origin), sum);
                        }
                        
                        copyStream.close();
                        copyInput = new FileInputStream(copy);
                    }
                }
            }
            catch (IOException e)
            {
                // A folder stream is closed on failure, but the shared zip stream is kept for
                // later pages. copyInput stays null, so processing falls back to the connection
                // stream.
                AppLogger.logException(e);

                if (!(copyStream instanceof ZipOutputStream))
                {
                    FileUtil.close(copyStream);
                }

                AppLogger.showMessage(
                    WebtoolConstants.get(
                        "exception.doing.copy.compound", origin.getName(), e));
            }
            catch (InterruptedException e)
            {
                throw e;
            }
            catch (Exception e)
            {
                AppLogger.logException(e);

                AppLogger.showMessage(
                    WebtoolConstants.get(
                        "exception.doing.copy.compound", origin.getName(), e));
            }
        }

        // A missing or blank Content-Type falls back to getDefaultContentType. Any other value is
        // turned into a MIMEType by the application's MIMEManager.
        if (content == null)
        {
            AppLogger.showMessage(
                WebtoolConstants.get(
                    "url.does.not.compound", origin.getURL()));

            origin.setMIMEType(getDefaultContentType(origin));
        }
        else if (content.trim().equals(""))
        {
            AppLogger.showMessage(
                WebtoolConstants.get(
                    "url.has.an.compound", origin.getURL()));

            origin.setMIMEType(getDefaultContentType(origin));
        }
        else
        {
            MIMEManager mimeManager =
                (MIMEManager) AppFeatureProvider.getAppFeature(MIMEManager.class);

            origin.setMIMEType(mimeManager.createMIMEType(content));
        }

        // An item with the FRESH flag counts once as created, and the flag is cleared so a later
        // load does not count it again.
        if (origin.getData("WebSiteLoader.FRESH") != null)
        {
            origin.clearData("WebSiteLoader.FRESH");
            numberCreated++;
        }

        try
        {
            // HTML goes to processHTMLPage, taking the copy when one exists and the live
            // connection otherwise. Other content is processed only when tools exist or the finder
            // can traverse it; anything else is never read.
            if (origin.isHTML())
            {
                try
                {
                    if (WebSiteLoader.displayPageInBrowser)
                        origin.browse();

                    if (copyInput == null)
                    {
                        processHTMLPage(site, origin, handle, ms);    
                    }
                    else
                    {
                        processHTMLPage(site, origin, copyInput, encoding,
                                        handle.getExtraBinaryData());
                    }
                }
                catch (IOException e)
                {
                    AppLogger.logException(e);
                }
            }
            else if (loader.tools != null || finder.canTraverse(origin))
            {
                if (copyInput == null)
                {
                    try
                    {
                        processOtherPage(origin, handle.getInputStream(), encoding);
                    }
                    catch (IOException e)
                    {
                        loader.addMissingPage(origin, e);
                    }
                }
                else
                {
                    processOtherPage(origin, copyInput, encoding);
                }
            }
        }
        finally
        {
            // The copy input is closed on every path, including exceptions from processing.
            FileUtil.close(copyInput);
        }

        // Reached only for 2xx-range responses. The redirect and error returns above skip this
        // untested cleanup.
        handle.disconnect();
        cleanupAfterLoading(origin);
    
        return true;
    }

    /*
     * Same as loadURL(WebItem, MessageStrategy), but using a result
     * object that was already loaded.
     */
    protected boolean loadURL(WebItem origin, LoaderResult result)
        throws InterruptedException
    {
        WebSite site = origin.getSite();
        WebDirectory parent = origin.getParent();

        if (!WebSiteLoader.silent)
            AppLogger.showMessage(origin.getURL());

        numberTested++;

        int code = -1;

        if (origin.getData("WebSiteLoader.REFRESH") != null)
            origin.clearData("WebSiteLoader.REFRESH");

        // result.e holds the exception from the earlier fetch; it is reported like a live
        // connection failure and the item yields false.
        if (result.e != null)
        {
        	Throwable cause = result.e.getCause();
    		
            if (result.e instanceof UnknownHostException ||
            		cause instanceof UnknownHostException)
            {
                loader.report(
                    new MissingHost(null,
                                    new ErrorContextSourceRange(), 0L,
                                    origin.getURL()));
            }
            else
            {
                String msg = result.e.getMessage();

                if (msg != null &&
                    msg.startsWith(NL_HTTPS_HOSTNAME_WRONG))
                {
                    AppLogger.showMessage(msg);

                }
            }

            return false;
        }

        code = result.code;

        if (origin.isRedirect())
            origin.putRedirect(null);

        if (code == 403 && WebtoolApp.stopOn403)
        {
            AppLogger.showMessage(
                WebtoolConstants.get(
                    "terminating.load.due.compound", origin.getURL()));
            throw new InterruptedException(STR_STOPPING_DUE_403);
        }

        // 4xx and 5xx, apart from 401 and 503, are recorded as missing. The redirect target comes
        // from result.location rather than a header.
        if (code >= 300)
        {
            if (code >= 400)
            {
                if (code != 401 && code != 503)
                    loader.addMissingPage(origin, code);
            }
            else
            {
                String newLocation = result.location;

                if (newLocation != null)
                {
                    origin.clearData("untested");

                    if (WebSiteLoader.keepRedirectInfo)
                    {
                        origin.putRedirect(newLocation);
                        origin.setMIMEType(MIMEType.CONTENT_UNKNOWN);
                    }

                    finder.addURL(origin, newLocation);
                }
            }

            return true;
        }

        String p3p = result.p3p;

        if (p3p != null)
            scanP3P(origin, p3p);

        if (loader.copyOnLoad)
        {
            try
            {
                String s =
                    site.getTargetPath(origin.getItem().getParent());

                String name = origin.getItem().getName();
                File file = new File(s);
                boolean doCopy = true;

                if (origin instanceof DynamicItem)
                {
                    if (!site.getTarget().getPublishDynamic())
                        doCopy = false;
                    else if (name == null || name.length() == 0)
                        name = parent.createDefaultPageName();
                    else
                        name = loader.getDynamicName(origin);
                }
                else if (name == null || name.length() == 0)
                {
                    name = parent.createDefaultPageName();
                }

                if (doCopy)
                {
                    File copy = null;

                    TargetLocation target =
                        loader.defaultSite.getTarget();

                    if (target.isZip())
                    {
                        if (copyStream == null)
                        {
                            copyStream =
                                new ZipOutputStream
                                (
                                new java.io.FileOutputStream
                                (target.getLocalDirectory()));
                        }
                        
                        String entry = parent.getRelativePath() + '/' + name;
                        ZipEntry ze = new ZipEntry(entry);
                        ze.setMethod(ZipEntry.DEFLATED);
                        ((java.util.zip.ZipOutputStream) copyStream).
                            putNextEntry(ze);
                    }
                    else
                    {
                        file.mkdirs();
                        copy = new File(file, name);
                        copyStream = new java.io.FileOutputStream(copy);
                    }

                    // The whole pre-fetched body is written in one call; a zip entry is closed at
                    // once, and a folder file is closed after the checksum is stored.
                    copyStream.write(result.data, 0, result.data.length);

                    if (target.isZip())
                    {
                        ((java.util.zip.ZipOutputStream) copyStream).closeEntry();
                    }
                    else
                    {
                        if (origin instanceof StaticItem)
                        {
                            long sum = result.lastModified;
                            target.setCheckSum(((StaticItem) origin), sum);
                        }
                        
                        copyStream.close();
                    }
                }
            }
            catch (IOException e)
            {
                AppLogger.logException(e);

                AppLogger.showMessage(
                    WebtoolConstants.get(
                        "exception.doing.copy.compound", origin.getName(), e));
            }
            catch (Exception e)
            {
                AppLogger.logException(e);

                AppLogger.showMessage(
                    WebtoolConstants.get(
                        "exception.doing.copy.compound", origin.getName(), e));
            }
        }

        if (origin.getData("WebSiteLoader.FRESH") != null)
        {
            origin.clearData("WebSiteLoader.FRESH");
            numberCreated++;
        }

        if (origin.isHTML())
        {
            try
            {
                if (WebSiteLoader.displayPageInBrowser)
                    origin.browse();

                // No extra binary data exists for a pre-fetched result, so null is passed.
                processHTMLPage(site, origin, result.getInputStream(), result.encoding, null);
            }
            catch (IOException e)
            {
                AppLogger.logException(e);
            }
        }
        else if (loader.tools != null || finder.canTraverse(origin))
        {
            processOtherPage(origin, result.getInputStream(), result.encoding);
        }

        return true;
    }

     /**
      * Restriction reason 1 marks an entry excluded by the disallowed list. Nothing happens unless
      * restricted info is kept, or when the reference has no item.
      */
     private void markRobot(WebItemReference webItemReference)
    {
        if (WebSiteLoader.keepRestrictedInfo)
        {
            WebItem webItem = webItemReference.getWebItem();
            if (webItem != null)
            {
                webItem.setMIMEType(WebItem.RESTRICTED);
                webItem.setRestriction(1);
            }
        }
    }

     /**
      * Unlike markRobot, always applies. loadItem passes reason 3 for items beyond the depth
      * limit.
      */
     private void markRejected(WebItem webItem, int reason)
    {
     	webItem.setMIMEType(WebItem.RESTRICTED);
        webItem.setRestriction(reason);
    }
     
    // returns null if the item could not be added
    protected WebItem loadStartURL(WebSite site, URL url, MessageStrategy ms)
        throws InterruptedException
    {
        WebItem item = loader.createWebItem(site, url);

        if (item instanceof ScriptItem)
        {
            StaticItem scriptContainer = item.getItem();
            ScriptItem si = (ScriptItem) item;

            if (!scriptContainer.addScriptItem(si))
            {
                ScriptItem duplicate = scriptContainer.getDuplicate(si);
                if (duplicate != null)
                    item = duplicate;
                else
                    item = null;
            }
        }

        if (item != null)
        {
            item.setDepth(site.getLoadingDepth(), null);
            loadURL(item, ms);

            // A converted item attached during loading is returned and cleaned up in place of the
            // one created here.
            WebItem converted = (WebItem)
                item.getData("converteditem");

            if (converted != null)
                item = converted;

            cleanupAfterLoading(item);
        }

        return item;
    }
    
    /**
     * With a positive maxDepth, an item whose depth is negative is skipped and marked rejected
     * with reason 3; maxDepth 2 and depth -1 give that case. Otherwise the parent directory stays
     * locked during the load, and the finally block releases it even when loadURL throws.
     */
    protected WebItem loadItem(WebSite site, WebOther temp, MessageStrategy ms)
        throws InterruptedException
    {
        if (loader.maxDepth > 0 && temp.depth() < 0)
        {
            AppLogger.showMessage(
                WebtoolConstants.get("skipping.due.to.compound", temp.getRelativePath()));

            markRejected(temp, 3);
            return null;
        }
        else
        {
            temp.getParent().lock();
            try
            {
                loadURL(temp, ms);
            }
            finally
            {
                temp.getParent().unlock();
            }
            cleanupAfterLoading(temp);
            return temp;
        }
    }

    /**
     * The pre-fetched variant applies the same depth rule but takes no directory lock.
     */
    protected WebItem loadItem(WebSite site, WebOther temp, LoaderResult result)
        throws InterruptedException
    {
        if (loader.maxDepth > 0 && temp.depth() < 0)
        {
            AppLogger.showMessage(
                WebtoolConstants.get("skipping.due.to.compound", temp.getRelativePath()));

            markRejected(temp, 3);
            return null;
        }
        else
        {
            loadURL(temp, result);
            cleanupAfterLoading(temp);
            return temp;
        }
    }
    
    /**
     * For each form, resolves its action, unless it is javascript:, to a target item. If default
     * forms are pushed, the form has no tests and the target is under its script limit, a default
     * test is created and submitted. During a refresh, form option 1 resubmits saved tests and
     * asks nothing only if some exist, option 2 resubmits and never asks, and any other value
     * changes nothing.
     */
    private void pushForms(WebSite site, WebItem page, FormData data)
        throws IOException, InterruptedException
    {
        Vector<Form> forms = data.getForms();
        if (forms == null)
            return;

        Enumeration<Form> enumr = forms.elements();
        while (enumr.hasMoreElements())
        {
            Form form = enumr.nextElement();
            // A new lookup per form, so one form's target never carries over to the next.
            SiteLookupResult siteLookupResult = new SiteLookupResult(loader.getUser().getSitesContainer());

            try
            {
                String action = form.getAction();

                if (action != null &&
                    !StringUtil.startsWithIgnoreCase(action, NL_JAVASCRIPT))
                {
                    siteLookupResult.lookup(page, page, action);
                }
            }
            catch (MalformedURLException e)
            {
                // A malformed action is only logged; the form is still handled with whatever item
                // the lookup holds.
                AppLogger.logException(e);
            }

            StaticItem staticItemTarget = siteLookupResult.getItem();

            // A null target has no script limit to check, so a default test is still created for
            // it.
            if (!form.getFlagDontAddTests() &&
                WebSiteLoader.pushDefaultForms &&
                form.getNumTests() == 0 &&
                (staticItemTarget == null ||
                 !staticItemTarget.checkLimitOfScriptItems()))
            {
                FormTest test = form.createUniqueTest(STR_DEFAULT);
                submitFormTest(page, form, test);
            }

            boolean askFormInputs = true;

            if (loader != null && loader.refresh)
            {
                ScanningEngineUser user = loader.getUser();

                if (user != null)
                {
                    switch (user.getScanningOptions().getRefreshFormOption())
                    {
                        case 1:
                            submitSavedFormTest(form, page);
                            if (form.getNumTests() > 0)
                                askFormInputs = false;
                            break;
                        case 2:
                            submitSavedFormTest(form, page);
                            askFormInputs = false;
                            break;
                        default:
                            break;
                    }
                }
            }

            if (askFormInputs)
                if (form.requiresUserInput())
                    askFormInputs(form, staticItemTarget, page);
        }
    }

    /**
     * Each submission uses its own runner reporting to the loader. Among the items it returns,
     * only ScriptItems are pushed through the finder, with the form's page as the current page.
     */
    private void submitFormTest(WebItem page, Form form, FormTest formTest)
        throws IOException, InterruptedException
    {
        FormRunner runner = new FormRunner();
        runner.setListener(loader);

        WebItem[] newItems = runner.submit(page, form, formTest);
        if (newItems != null)
        {
            finder.setPage(page);

            for (int i = 0; i < newItems.length; i++)
            {
                if (newItems[i] instanceof ScriptItem)
                    finder.push(newItems[i]);
            }
        }
    }
    
    private void submitSavedFormTest(Form form, WebItem page)
        throws IOException, InterruptedException
    {
        // Submits every saved test in index order; a form with zero tests submits nothing.
        for (int i = 0; i < form.getNumTests(); i++)
        {
            FormTest fTest = form.getFormTest(i);
            submitFormTest(page, form, fTest); 
        }
    }

    /**
     * Synchronized on the loader, so dialogs from different threads do not overlap. The loop keeps
     * asking for new tests until the dialog returns null, the form is flagged, the target reaches
     * its script limit or the loader skips the form. This object is passed as the FormUser so the
     * dialog can record skip choices.
     */
    private void askFormInputs(Form form, StaticItem staticItemTarget,
                               WebItem page)
    {
        synchronized (loader)
        {
            if (runningInGUIMode                    &&
                loader.showFormDialog               &&
                !loader.skipAllForms)
            {
                WebItem[] newPages;

                while (!form.getFlagDontAddTests() &&
                       (staticItemTarget == null ||
                        !staticItemTarget.checkLimitOfScriptItems()) &&
                       !loader.skipForm(form))
                {
                    newPages = FormTestUtil.addNewTest(this, page, form);

                    if (newPages == null)
                        break;

                    finder.setPage(page);

                    for (int i = 0; i < newPages.length; i++)
                        if (newPages[i] instanceof ScriptItem)
                            finder.push(newPages[i]);
                }
            }
        }
    }
    
    /**
     * The finally block reports the counters and closes the copy stream even when _loadHTTP throws
     * or is interrupted. For a zip target, closing the ZipOutputStream finishes the archive.
     */
    void loadHTTP(WebSite site, URL url, ToDoList todo, LoaderManager manager, MessageStrategy ms)
        throws InterruptedException
    {
        try
        {
            _loadHTTP(site, url, todo, manager, ms);
        }
        finally
        {
            loader.done(numberTested, numberCreated, numberRemoved);

            if (copyStream != null)
            {
                try
                {
                    copyStream.close();
                }
                catch (IOException e)
                {
                    AppLogger.logException(e);
                }
            }
        }
    }
    
    /**
     * Main loading loop. Items matching an entry of vectorDisallowed are
     * skipped and, if requested, marked as restricted by robots.
     */
    
    private void _loadHTTP(WebSite site, URL url, ToDoList todo, LoaderManager manager, MessageStrategy ms)
        throws InterruptedException
    {
        // The first popped item is not reported as done. Each later pop reports the previous one,
        // so three items lead to two reports inside the loop.
        boolean first = true;

        ScanningEngineUser scanningEngineUser = loader.getUser();

        // With no user the loop never starts, though loadHTTP still reports the zero counters.
        if (scanningEngineUser == null)
        {
            AppLogger.firewall("Null User.");
            return;
        }

        // Label for leaving the disallowed-prefix loop and moving on to the next item.
        nextItem:
        while (true)
        {
            // Reset per item. With maxLoadingDepth 0 the loop stops after one item, unless that
            // item redirected, in which case the queued target is loaded too.
            boolean rootIsRedirect = false;

            // see if the thread needs to stop before continuing
            if (loader.checkForStop())
                return;

            // Check to see if the system has requested that the thread stop.
            if (Thread.interrupted())
            {
                throw new InterruptedException();
            }

            Object obj;

            // With a local list, an empty list is refilled from loader.retrieveNextPageToLoad. An
            // unknown page is first added to its directory, and to its base item if it is a script
            // item. The page is pushed only if the known or newly added entry is still untested.
            // The loop ends once the list stays empty after draining.
            if (manager == null)
            {
                if (todo.empty())
                {
                    while (true)
                    {
                        WebItem extraPage = loader.retrieveNextPageToLoad();

                        if (extraPage != null)
                        {
                            WebItem query = scanningEngineUser.lookupItem(extraPage.getURL());

                            if (query == null)
                            {
                                WebDirectory dir = extraPage.getParent();
                                StaticItem base = extraPage.getItem();

                                dir.add(base);

                                if (extraPage instanceof ScriptItem)
                                    base.addScriptItem((ScriptItem) extraPage);

                                query = extraPage;
                            }
                            
                            if (query.getData("untested") != null)
                                todo.push(extraPage);

                            continue;
                        }
                        
                        break;
                    }
                    
                    // Continuing rechecks the stop conditions before the next pop.
                    if (todo.size() > 0)
                        continue;
                    else
                        break;
                }
                else
                {
                    obj = todo.pop();

                    if (!first)
                        loader.incrementDone();
                }
            }
            else
            {
                // The manager hands out the next item and is told whether one was finished; null
                // means no work is left.
                obj = manager.pop(!first);

                if (obj == null)
                    break;
            }

            first = false;

            // Compares a file path against each disallowed prefix. A URL uses its file part; a
            // reference uses its display string without a leading dot. Backslashes become slashes,
            // so ".\private\a.html" is matched as "/private/a.html".
            if (loader.vectorDisallowed != null)
            {
                String fileName;

                if (obj instanceof URL)
                {
                    fileName = ((URL) obj).getFile();
                }
                else
                {
                    WebItemReference ref = (WebItemReference) obj;

                    fileName = ref.displayString();

                    if (fileName.charAt(0) == '.')
                        fileName = fileName.substring(1);
                }

                fileName = fileName.replace('\\', '/');

                for (int i = 0; i < loader.vectorDisallowed.size(); i++)
                {
                    if (loader.vectorDisallowedSite.startsWith(
                        fileName, loader.vectorDisallowed.elementAt(i)))
                    {
                        // When restricted info is kept, no message is shown; markRobot marks the
                        // item instead.
                        if (!WebSiteLoader.keepRestrictedInfo)
                            AppLogger.showMessage(
                                WebtoolConstants.get(
                                    "unable.to.verify.compound", fileName));

                        if (obj instanceof WebItemReference)
                            markRobot((WebItemReference) obj);

                        continue nextItem;
                    }
                }
            }

            // An http or https URL outside every known site, and not restricted, gets a new
            // WebSite at the loader's maximum loading depth. That site replaces the current one
            // for this item and later ones.
            if (obj instanceof URL)
            {
                URL myurl = (URL) obj;

                //
                // If this URL is not part of an existing site,
                // create a new WebSite for it.
                //
                if (scanningEngineUser.lookup(myurl) == null &&
                    (myurl.getProtocol().equalsIgnoreCase(NL_HTTP) ||
                     myurl.getProtocol().equalsIgnoreCase(NL_HTTPS)) &&
                    !scanningEngineUser.isRestricted(myurl.toString()))
                {
                    try
                    {
                        site = scanningEngineUser.createWebSite(myurl.toString(), false);
                        loader.setSiteDepth(site, loader.maxLoadingDepth);
                    }
                    catch (MalformedURLException e)
                    {
                        AppLogger.logException(e);
                    }
                }
                
                if (scanningEngineUser.isRestricted(obj.toString(), site.isCaseSensitive()))
                    continue;

                WebItem item = loadStartURL(site, myurl, ms);
                
                if (item != null)
                {
                    // The loaded item becomes the site's starting reference when its URL equals
                    // the starting URL.
                    if (item.getURL().equals(site.getStartingURL()))
                        site.setStartingURLRef(item);
                    
                    boolean skip = false;

                    // If the starting URL redirects to itself with a
                    // trailing slash, start from the redirect target.

                    if (item.isRedirect() &&
                        myurl.toString().equals(site.getStartingURL()))
                    {
                        String path = item.getRedirect();

                        if (path.endsWith("/") &&
                            myurl.toString().equals(
                                path.substring(0, path.length() - 1)))
                        {
                            try
                            {
                                ScanningOptions scanningOptions =
                                    scanningEngineUser.getScanningOptions();

                                if (scanningOptions.getRestrictToSubDir())
                                    scanningOptions.replaceFirstRestriction(
                                        myurl.toString(), path);

                                SiteLookupResult slr =
                                    new SiteLookupResult(loader.getUser().getSitesContainer());

                                slr.createIfNecessary(site.getRoot(),
                                                         site.getRoot(), path, false);

                                WebItem wi = slr.getItem();
                                
                                if (wi != null)
                                    site.setStartingURLRef(wi);
                                
                                URL u = new URL(path);

                                if (manager == null)
                                    todo.push(u);
                                else
                                    manager.push(u);

                                skip = true;
                            }
                            catch (MalformedURLException e)
                            {
                                AppLogger.showMessage(
                                    WebtoolConstants.get(
                                        "unable.to.redirect.compound", Util.getMessage(e)));
                            }
                        }
                    }

                    // Marks the entry point as an anchor. When the item's name resolves to a
                    // directory with a default page, the flag goes on that page; otherwise it goes
                    // on the item itself.
                    if (!skip)
                    {
                        StaticItem newItem;
                        
                        if (item.getParent() == null)
                            newItem = null;
                        else
                            newItem = item.getParent().
                                lookup(item.getName());

                        if (newItem != null &&
                            newItem instanceof WebDirectory &&
                            ((WebDirectory) newItem).getDefaultPage() != null)
                            ((WebDirectory) newItem).getDefaultPage().
                                putData("anchor", WebItem.PERSISTENT_TRUE);
                        else
                            item.putData("anchor", WebItem.PERSISTENT_TRUE);
                    }

                    if (loader.maxLoadingDepth == 0 && item.isRedirect())
                        rootIsRedirect = true;
                }
            }
            else
            {
                // A reference without an item is logged and skipped, and restricted items are
                // skipped. A WebOther loads if it is untested, or if it is the start URL reached
                // through a login or redirect chain. With loader threads, the body was fetched
                // earlier and is taken from its "LoaderResult" data, which is cleared once used.
                WebItemReference ref = (WebItemReference) obj;

                WebItem item = ref.getWebItem();

                if (item == null)
                {
                    AppLogger.firewall(
                        NL_NO_WEB_ITEM_WEB_ITEM_REFERENCE + ref);
                    continue;
                }
                else if (scanningEngineUser.isRestricted(item))
                {
                    continue;
                }
                else if (item instanceof WebOther)
                {
                    WebOther other = (WebOther) item;
                    
                    if (other.getData("untested") != null ||
                        isStartURLAfterLoginOrRedirectChain(
                            other, url.toString(), site.isCaseSensitive()))
                    {
                        if (manager != null)
                        {
                            if (manager.nLoaderThreads == 0)
                            {
                                loadItem(site, other, ms);
                            }
                            else
                            {
                                LoaderResult result = (LoaderResult)
                                    item.getData("LoaderResult");

                                if (result == null)
                                    AppLogger.firewall(
                                        NL_NULL_RESULT + item);
                                else
                                {
                                    item.clearData("LoaderResult");
                                    loadItem(site, other, result);
                                }
                            }
                        }
                        else
                        {
                            // Without a manager, the parent directory stays locked around loadItem
                            // and is released even if loading throws.
                            WebDirectory toLock = other.getParent();

                            toLock.lock();
                            try
                            {
                                loadItem(site, other, ms);
                            }
                            finally
                            {
                                toLock.unlock();
                            }

                            if (loader.maxLoadingDepth == 0 && other.isRedirect())
                                rootIsRedirect = true;
                        }
                    }
                }
                else if (item instanceof ScriptItem)
                {
                    // A script item's type is preset to FAILED before a live load. loadURL
                    // replaces it only on paths that set a type, such as a 2xx with a content type
                    // or a kept redirect.
                    ScriptItem si = (ScriptItem) item;

                    if (si.isUntested() ||
                        isStartURLAfterLoginOrRedirectChain(
                            si, url.toString(), site.isCaseSensitive()))
                    {
                        if (manager != null)
                        {
                            if (manager.nLoaderThreads == 0)
                            {
                                si.setMIMEType(DynamicItem.FAILED);
                                loadURL(si, ms);
                            }
                            else
                            {
                                LoaderResult result = (LoaderResult)
                                    item.getData("LoaderResult");

                                if (result == null)
                                    AppLogger.firewall(NL_NULL_SCRIPT_ITEM);
                                else
                                {
                                    item.clearData("LoaderResult");
                                    loadURL(si, result);
                                }
                            }
                        }
                        else
                        {
                            si.setMIMEType(DynamicItem.FAILED);
                            loadURL(si, ms);
                        }
                    }
                }
            }

            //
            // update the watcher thread
            //
            loader.updateWatcher();

            // With a loading depth of 0, only the first item is loaded, unless it redirected.
            if (loader.maxLoadingDepth == 0 && !rootIsRedirect)
                break;
        }
    }

    /**
     * Not used.
     */
    
    @Override
    protected void accept(WebItem item, URLConnectionHandle handle)
        throws IOException, InterruptedException
    {
        AppLogger.firewall(NL_UNEXPECTED);
    }

    /**
     * This override, and logFailure below, only log an "Unexpected" firewall message if reached.
     */
    @Override
    protected void acceptRedirect(WebItem item, String location)
        throws IOException, InterruptedException
    {
        AppLogger.firewall(NL_UNEXPECTED);
    }

    @Override
    protected void logFailure(int code)
    {
        AppLogger.firewall(NL_UNEXPECTED);
    }

    //
    // scan a page's P3P header for policy references
    //
    protected void scanP3P(WebItem item, String policy)
        throws InterruptedException
    {
        // Parses the P3P header; when it names a policy reference, that link is processed as a
        // policy link with the item as the finder's current page.
        P3PHeader p3p = new P3PHeader(policy);

        String ref = p3p.getPolicyRef();

        if (ref != null)
        {
            finder.setPage(item);
            finder.processLink(ref, PolicyLink.type);
        }
    }

    // FormUser interface

    @Override
    public void addFormToSkip(Form form)
    {
        // Skip choices go to the loader, so they also affect the other scanner threads.
        loader.addFormToSkip(form);
    }

    @Override
    public void setSkipAllForms()
    {
        loader.setSkipAllForms();
    }

    //
    // refresh a page with the same parameters
    //
    public void refreshItem(WebSite site,
                            WebItem item,
                            MessageStrategy ms)
        throws InterruptedException
    {
        // Reloads one existing item. Items flagged "do not open" are left alone, and the
        // timed-out, untested and refresh markers are cleared first. 404 and 503 are recorded
        // missing and marked for deletion. Other 4xx and 5xx codes do the same, except 401, which
        // is only logged. A 3xx stores cookies and hands the Location target to the finder.
        if (item.getData("do not open") != null)
            return;

        if (!WebSiteLoader.silent)
            AppLogger.showMessage(item.displayString());

        URLConnectionHandle handle = null;

        if (item.getData("timedout") != null)
            item.clearData("timedout");
        if (item.getData("untested") != null)
            item.clearData("untested");
        if (item.getData("WebSiteLoader.REFRESH") != null)
            item.clearData("WebSiteLoader.REFRESH");

        try
        {
            numberTested++;
            handle = openConnection(item);
            int code = handle.getResponseCode();

            if (code == 403 && WebtoolApp.stopOn403)
            {
                AppLogger.showMessage(
                    WebtoolConstants.get(
                        "terminating.load.due.compound", item));
                handle.disconnect();
                throw new InterruptedException(STR_STOPPING_DUE_403);
            }

            if (code == 404 || code == 503)
            {
                loader.addMissingPage(item, code);
                markForDeletion(item);
                handle.disconnect();
                return;
            }

            if (code >= 300)
            {
                handle.disconnect();

                if (code >= 400)
                {
                    switch (code)
                    {
                        case 401:
                            AppLogger.firewall("!");
                            break;
                        default:
                            loader.addMissingPage(item, code);
                            markForDeletion(item);
                    }
                }
                else
                {
                    site.getCookieJar().addCookies(handle);

                    String newLoc =
                        handle.getHeaderField(NL_LOCATION);

                    if (newLoc != null)
                    {
                        if (WebSiteLoader.keepRedirectInfo)
                            item.putRedirect(newLoc);

                        // Base and page are set only for the redirect link and then reset to null,
                        // so later finder calls do not use this item.
                        finder.setBase(item.getItem());
                        finder.setPage(item);
                        finder.manipulateLink(
                            newLoc, RedirectLink.type, false);

                        finder.setBase(null);
                        finder.setPage(null);
                    }
                }

                return;
            }

            site.getCookieJar().addCookies(handle);

            // Applies the response's content type before the body is processed. A 2xx with the
            // FRESH flag counts once as created.
            applyContentType(item, handle);

            if (item.getData("WebSiteLoader.FRESH") != null)
            {
                item.clearData("WebSiteLoader.FRESH");
                numberCreated++;
            }

            if (item.isHTML())
            {
                processHTMLPage(site, item, handle, ms);
            }
            else if (loader.tools != null || finder.canTraverse(item))
            {
                try
                {
                    processOtherPage(
                        item, handle.getInputStream(),
                        WebtoolCommonUtil.getEncodingFromConnectionHandle(handle));
                }
                catch (IOException e)
                {
                     loader.addMissingPage(item, e);
                }
            }
            else
            {
                item.isRestricted();
            }
        }
        catch (RestrictedURLException e)
        {
            // A restricted URL leaves the item typed RESTRICTED, and a missing file marks it for
            // deletion. Any other IO failure is only logged, and the connection is dropped
            // afterwards in every case.
            item.setMIMEType(WebItem.RESTRICTED);
        }
        catch (FileNotFoundException e)
        {
            loader.addMissingPage(item, e);
            markForDeletion(item);
        }
        catch (IOException e)
        {
            AppLogger.logException(e);
        }

        if (handle != null)
            handle.disconnect();
    }

    /**
     * An item that was created in this run only loses its FRESH flag, so it counts neither as
     * created nor as removed. An older item counts as removed; a refresh 404 on an existing page
     * raises numberRemoved by one. Either way the item gets the transient erase flag.
     */
    private void markForDeletion(WebItem item)
    {
        if (item.getData("WebSiteLoader.FRESH") != null)
            item.clearData("WebSiteLoader.FRESH");
        else
            numberRemoved++;

        item.putData("erase", WebItem.TRANSIENT_TRUE);
    }

    private void cleanupAfterLoading(WebItem item)
    {
        // "untested" is removed only when the item itself no longer reports being untested.
        if (!item.isUntested())
            item.clearData("untested");
    }

    /**
     * Only applies when the item's URL equals the start URL, ignoring case when the site is not
     * case-sensitive. It walks back through single referrers, passing static items that redirect
     * or whose only script item redirects. It returns true when a referrer's URL equals the start
     * URL.
     */
    private boolean isStartURLAfterLoginOrRedirectChain(WebItem item, String startURL, boolean caseSensitive)
    {
        if (StringUtil.compareTo(item.getURL(), startURL, !caseSensitive) == 0)
        {
            WebItem temp = item;
            boolean shouldContinue = true;
            Vector<WebItem> visited = new Vector<WebItem>();

            do
            {
                // First try to get the one and only referrer.
                // If there is more than one referrer,
                // then get the one that is not itself.
                // If this item has no referrer, then cannot get the parent, so break out.
                WebItem parent = getTheOnlyReferrerOrOneOtherThanSelf(temp, caseSensitive);
                // A null or non-static referrer ends the walk with false.
                if (!(parent instanceof StaticItem))
                {
                    shouldContinue = false;
                }
                else
                {
                    if (!parent.isRedirect())
                    {
                        StaticItem parentStaticItem = (StaticItem) parent;
                        if (parentStaticItem.getTotalScriptItems() == 1 &&
                            parentStaticItem.lookupScript(0).isRedirect())
                        {
                            parent = parentStaticItem.lookupScript(0);
                        }
                        else
                        {
                            shouldContinue = false;
                        }
                    }
                }

                if (shouldContinue)
                {
                    // compare parent's URL and startingURL.  If they are the same,
                    // this is the one we are looking for.
                    if (StringUtil.compareTo(parent.getURL(), startURL, !caseSensitive) == 0)
                        return true;

                    // The walk ends once a step yields an item already visited; without this pages
                    // that refer to themselves or to each other would loop forever.
                    if (temp == parent || visited.contains(parent))
                        return false; // protection against endless looping
                    else
                    {
                        // The current item is recorded before stepping to the referrer, so a later
                        // step back to it is caught by the check above.
                        visited.add(temp);
                        temp = parent;
                    }
                    
                    // A redirect chain carrying POST arguments near the
                    // maximum loading depth needs special checking.
                    PostData postData = parent.getPostData2(); 
                    // For example, a maxLoadingDepth of 5 and a parent depth of 3 leave a margin
                    // of 2, so the check applies. It returns true only when the parent's referrer
                    // itself has a referrer.
                    if ( postData != null && postData.getPostArgs() != null &&
                         postData.getPostArgs().length >= 2 &&
                         loader != null &&
                         loader.maxLoadingDepth - parent.getDepth() <= 2 )
                    {
                    	WebItem tempParent = getTheOnlyReferrerOrOneOtherThanSelf(parent, caseSensitive);
                    	if( getTheOnlyReferrerOrOneOtherThanSelf( tempParent, caseSensitive) != null )
                    		return true; // probably an endless redirect chain, stop here.
                    	return false;
                    }
               }

            }
            while (shouldContinue);
        }

        return false;
    }

    /**
     * Reads the "origin" links. One link is the referrer. Of two links, the one that differs from
     * the item's own URL is chosen when the other equals it. Zero, three or more links, or two
     * links that both differ, give null. A referrer with query arguments resolves to the matching
     * script of its static item.
     */
    private WebItem getTheOnlyReferrerOrOneOtherThanSelf(WebItem item, boolean caseSensitive)
    {
        if (item != null)
        {
            AuxDataVector vec = (AuxDataVector) item.getData("origin");

            if (vec != null)
            {
                String referrer = null;

                ScanningEngineUser scanningEngineUser = loader.getUser();

                if (vec.size() == 1)
                {
                    AuxLink origin = (AuxLink) vec.elementAt(0);
                    referrer = origin.getValue();
                }
                else if (vec.size() == 2)
                {
                    String itemURL = item.getURL();
                    String link1 = ((AuxLink) vec.elementAt(0)).getValue();
                    String link2 = ((AuxLink) vec.elementAt(1)).getValue();

                    if (StringUtil.compareTo(itemURL, link1, !caseSensitive) == 0)
                        referrer = link2;
                    else if (StringUtil.compareTo(itemURL, link2, !caseSensitive) == 0)
                        referrer = link1;
                }

                if (referrer != null)
                {
                    String args = URLUtil.getArgs(referrer);

                    WebItem ret = scanningEngineUser.lookupItem(referrer);
                    if (ret != null)
                    {
                        if (args != null)
                        {
                            ret = ((StaticItem) ret).lookupScript(args);
                        }
                    }

                    return ret;
                }
            }
        }

        return null;
    }

}
