package webtool.path;

import FESI.Data.ESObject;
import FESI.Exceptions.EcmaScriptException;

import com.ellelia.api.Context;
import com.ellelia.data.DataRetrievedListener;
import com.ellelia.data.DataRow;
import com.ellelia.data.DataRowCache;
import com.ellelia.data.DataSourceException;
import com.ellelia.data.MultiPosition;
import com.ellelia.html.BeginAnchor;
import com.ellelia.html.HTMLData;
import com.ellelia.html.HTMLDataReader;
import com.ellelia.net.URLConnectionHandle;
import com.ellelia.net.URLOpener;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchWrapper;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.ToolUtil;
import com.ellelia.util.AppLogger;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.mail.MessagingException;

import webtool.app.WebtoolApp;
import webtool.applet.BrowserApplet;
import webtool.applet.BrowserAppletContext;
import webtool.browser.BrowserContainer;
import webtool.browser.BrowserContext;
import webtool.data.ArgumentVariable;
import webtool.ecmascript.interpret.DOMContent;
import webtool.ecmascript.interpret.ECMAConfiguration;
import webtool.ecmascript.interpret.ECMAHandler;
import webtool.ecmascript.interpret.ECMAInterpreter;
import webtool.ecmascript.interpret.ECMAWindow;
import webtool.link.DefaultLinkEngine;
import webtool.link.LinkType;
import webtool.mail.MailUtil;
import webtool.mime.MIMEType;
import webtool.project.WebProject;
import webtool.site.CookieJar;
import webtool.site.DynamicItem;
import webtool.site.HttpLoader;
import webtool.site.PasswordProvider;
import webtool.site.PostData;
import webtool.site.SiteUtil;
import webtool.site.StaticItem;
import webtool.site.WebItem;
import webtool.site.WebItemReference;

/**
 * Loads pages into an emulated browser: a BrowserContext of windows and frames, driven by the
 * JavaScript interpreter of the subclass. Scripts report what they do through the ECMAHandler
 * methods; location changes and document rewrites are queued as pending actions and run by
 * processJavaScriptTodos. The loader also keeps the data rows of the current iteration, runs the
 * tools and actions of browser items, and is a Context whose variables fall back to a parent
 * context.
 */
public abstract class ContextLoader extends HttpLoader implements ECMAHandler, DOMContent, Context, DataRetrievedListener
{
  private static final String NL_CONTEXT_TYPE = "ContextLoader";
  private static final String NL_BWITEM = "BWITEM";
  private static final String NL_SELF = "_self";

  /** Whether applets started by the loader may play sounds. */
  public static boolean hearApplets = false;

  /** The emulated browser: its windows and frames. */
  protected BrowserContext context;

  /** The window the page being loaded goes to, may be null. */
  protected BrowserContainer currentWindow = null;

  /** Windows whose documents were (re)loaded since the last finishLoadingAll. */
  protected Vector<BrowserContainer> reloadedWindows = new Vector<BrowserContainer>();

  /** The cookies of the loader's requests. */
  protected CookieJar jar;

  /** The applets of the loaded pages, created on the first applet. */
  protected BrowserAppletContext appletContext = null;

  /** Pending script actions (WriteAction and location changes), null when there are none. */
  protected Vector todo = null;

  /** Set when the next pages need the full document model built (JavaScript replay). */
  protected boolean buildDOM = false;

  /** The context variables fall back to. */
  private Context parentContext;
  private final Hashtable<String, Object> variables = new Hashtable<String, Object>();

  /** The data rows of the current iteration. */
  private final DataRowCache rowCache = new DataRowCache();

  /** Script objects made for tags of the loaded pages. */
  private final Map<BeginAnchor, ESObject> associations = new IdentityHashMap<BeginAnchor, ESObject>();

  /** Resources loaded by the pages' scripts (external scripts and the like). */
  private final Vector<URL> nestedLoads = new Vector<URL>();

  public ContextLoader(WebProject project, Context parentContext)
  {
    this(project, (CookieJar) null);
    this.parentContext = parentContext;
  }

  public ContextLoader(WebProject project, CookieJar jar)
  {
    super(project, jar);
    this.jar = cookieJar;
  }

  // ------------------------------------------------------------------ what subclasses provide

  /** @return the interpreter that runs the pages' scripts, null when JavaScript is off */
  public abstract ECMAInterpreter getInterpreter();

  /** @return the link engine that scans the loaded pages */
  public abstract DefaultLinkEngine getFinder();

  /** @return the page being loaded or scanned, may be null */
  public abstract WebItem getCurrentItem();

  /** @return the browser item being replayed, may be null */
  public abstract BrowserItem getCurrentBrowserItem();

  /**
   * Loads a URL that a script or a form asked for, in the given window.
   */
  public abstract void processURL(BrowserContainer window, URL url, byte[] post, String referrer)
    throws InterruptedException, IOException;

  // ------------------------------------------------------------------ browser

  /** @return a new, empty browser */
  protected BrowserContext createBrowserContext()
  {
    return new BrowserContext();
  }

  /** @return the emulated browser */
  public BrowserContext getContext()
  {
    return context;
  }

  /** @return the window the page being loaded goes to, may be null */
  public BrowserContainer getCurrentWindow()
  {
    return currentWindow;
  }

  /** @return true if the pages are loaded with their full document model (for JavaScript replay) */
  public boolean getBuildDOM()
  {
    return buildDOM;
  }

  /** Sets the target of links without one in the current window (a base tag's target). */
  public void setDefaultTarget(String target)
  {
    if (currentWindow != null) {
      currentWindow.setDefaultTarget(target);
    }
  }

  /**
   * Lets another handler (the link reader scanning a page) receive what the scripts do; with
   * null the loader receives it again.
   */
  public void setHandler(ECMAHandler handler)
  {
    ECMAInterpreter interpreter = getInterpreter();
    if (interpreter != null) {
      interpreter.setHandler((handler == null) ? this : handler);
    }
  }

  /** Stores a value on the current window; nothing is stored when there is none. */
  public void putCurrentWindowData(String key, Object value)
  {
    if (currentWindow == null) {
      return;
    }
    if (value == null) {
      currentWindow.clearData(key);
    } else {
      currentWindow.putData(key, value);
    }
  }

  /** @return a reference to the page being loaded, for error reports */
  protected WebItemReference getReference()
  {
    return getCurrentItem();
  }

  /** @return the cookies of the loader's requests */
  public CookieJar getCookieJar()
  {
    return jar;
  }

  /** @return the browser configuration of the project, or a default one */
  public ECMAConfiguration getConfiguration()
  {
    if (project != null) {
      ECMAConfiguration conf = project.getConfiguration();
      if (conf != null) {
        return conf;
      }
    }
    return new ECMAConfiguration();
  }

  /**
   * @return true if loading the URL shows a document in its window (a page, text or an image)
   *         rather than fetching a resource for the current page
   */
  public boolean isVisible(URL url)
  {
    MIMEType type = WebtoolApp.getWebtoolApp().getMIME().getType(url);
    if (type == null || type.isUnknown()) {
      return true;
    }
    return type.isHTML() || type.isHTMLImplied() || type.isText() || type.isXML() || type.isGraphic();
  }

  /** @return true if replaying the item or one of its parents needs JavaScript */
  public boolean requiresJavaScript(BrowserItem item)
  {
    for (BrowserItem bi = item; bi != null; bi = bi.getParent()) {
      if (bi.isScripted()) {
        return true;
      }
    }
    return false;
  }

  /** Stops the applets and forgets the windows of the browser. */
  public void destroy()
  {
    if (appletContext != null) {
      appletContext.destroy();
      appletContext = null;
    }
    associations.clear();
    nestedLoads.clear();
    todo = null;
  }

  /**
   * Creates and starts the applet of an applet tag of the page being loaded.
   * @return the applet, or null if the tag names no applet class
   */
  public BrowserApplet getApplet(BeginAnchor tag)
  {
    if (currentWindow == null) {
      return null;
    }
    WebItem item = getCurrentItem();
    URL docbase;
    try {
      docbase = new URL((item == null) ? null : item.getBaseURL());
    } catch (MalformedURLException e) {
      AppLogger.logException(e);
      return null;
    }
    if (appletContext == null) {
      appletContext = new BrowserAppletContext(this);
    }
    BrowserApplet applet = appletContext.createApplet(docbase, currentWindow, tag.getTag());
    if (applet != null) {
      applet.startApplet(false);
    }
    return applet;
  }

  /** @return the started applet of that name on the loaded pages, or null */
  public BrowserApplet getApplet(String name)
  {
    return (appletContext == null) ? null : appletContext.getApplet(name);
  }

  // ------------------------------------------------------------------ ECMAHandler

  public void locationChanged(ECMAWindow window, String base, String url, byte[] post, LinkType type)
  {
    add(new LocationAction(window, base, url, post, type));
  }

  public void documentRewrite(ECMAWindow window, String base, String text)
  {
    add(new WriteAction(window, base, text));
  }

  public void createFrame(ECMAWindow window)
  {
    BrowserContainer browser = window.getBrowser();
    if (browser != null && !reloadedWindows.contains(browser)) {
      reloadedWindows.add(browser);
    }
  }

  /** Scans HTML added by a script for links, as part of the current page. */
  public void addHTML(HTMLData data) throws InterruptedException
  {
    WebItem item = getCurrentItem();
    DefaultLinkEngine finder = getFinder();
    if (item != null && finder != null) {
      finder.scan(item, data);
    }
  }

  public void associate(BeginAnchor tag, ESObject object)
  {
    associations.put(tag, object);
  }

  /** @return the script object made for a tag, or null */
  public ESObject getAssociated(BeginAnchor tag)
  {
    return associations.get(tag);
  }

  public void nestedLoad(URL url)
  {
    nestedLoads.add(url);
  }

  /** @return the resources loaded by the pages' scripts */
  public Vector<URL> getNestedLoads()
  {
    return nestedLoads;
  }

  // ------------------------------------------------------------------ pending script actions

  /** Queues a pending script action; a newer action for the same window replaces the older. */
  protected void add(Object action)
  {
    if (todo == null) {
      todo = new Vector();
    }
    ECMAWindow window = getWindow(action);
    for (Iterator it = todo.iterator(); it.hasNext(); ) {
      if (getWindow(it.next()) == window) {
        it.remove();
      }
    }
    todo.add(action);
  }

  /** @return true if a location change or rewrite is pending for the window */
  protected boolean changePending(ECMAWindow window)
  {
    if (todo == null) {
      return false;
    }
    for (Iterator it = todo.iterator(); it.hasNext(); ) {
      if (getWindow(it.next()) == window) {
        return true;
      }
    }
    return false;
  }

  private static ECMAWindow getWindow(Object action)
  {
    if (action instanceof WriteAction) {
      return ((WriteAction) action).window;
    }
    return ((LocationAction) action).window;
  }

  /**
   * Runs the pending script actions: rewritten documents are scanned as written text, location
   * changes are loaded in their windows. Actions queued while running are run too.
   */
  protected void processJavaScriptTodos(ECMAInterpreter interpreter, DefaultLinkEngine finder)
    throws EcmaScriptException, InterruptedException
  {
    while (todo != null && !todo.isEmpty()) {
      Object action = todo.remove(0);
      BrowserContainer old = currentWindow;
      try {
        if (action instanceof WriteAction) {
          WriteAction wa = (WriteAction) action;
          currentWindow = wa.getBrowser();
          HTMLData data = HTMLDataReader.parse(wa.text, null, false);
          StaticItem base = getBaseItem(currentWindow);
          if (base != null) {
            processJavaScriptWrite(finder, base, wa.text, data);
          }
        } else {
          LocationAction la = (LocationAction) action;
          URL url = la.getURL();
          if (url != null) {
            processURL(la.window.getBrowser(), url, la.post, la.base);
          }
        }
      } catch (IOException e) {
        logFailure(e);
      } finally {
        currentWindow = old;
      }
    }
    todo = null;
  }

  /** @return the static item of the page shown in a window, else of the current page */
  private StaticItem getBaseItem(BrowserContainer window)
  {
    Object shown = (window == null) ? null : window.getData(NL_BWITEM);
    if (shown instanceof WebItem) {
      return ((WebItem) shown).getItem();
    }
    WebItem item = getCurrentItem();
    return (item == null) ? null : item.getItem();
  }

  /**
   * Scans text written by a script as part of the page it was written on.
   */
  public void processJavaScriptWrite(DefaultLinkEngine finder, StaticItem base, String text, HTMLData data)
    throws InterruptedException
  {
    WebItem item = getCurrentItem();
    if (finder != null && data != null) {
      finder.scan((item == null) ? base : item, data);
    }
  }

  /**
   * Drops a pending meta refresh of a window whose document is replaced. The loader itself keeps
   * no refreshes; subclasses that queue them override this.
   */
  protected void clearRefresh(ECMAWindow eWin)
  {
    if (todo == null) {
      return;
    }
    for (Iterator it = todo.iterator(); it.hasNext(); ) {
      Object action = it.next();
      if (action instanceof LocationAction && ((LocationAction) action).window == eWin) {
        it.remove();
      }
    }
  }

  // ------------------------------------------------------------------ requests

  public URLConnectionHandle openConnection(URL url, Hashtable props) throws IOException, InterruptedException
  {
    return createConnection(this, this, url, props);
  }

  public URLConnectionHandle openPostConnection(URL url, byte[] post, Hashtable props) throws IOException, InterruptedException
  {
    return createPostConnection(this, this, url, post, props);
  }

  /** Opens a GET request; subclasses may answer from recorded data instead. */
  protected URLConnectionHandle createConnection(URLOpener urlOpener, PasswordProvider pp, URL url, Hashtable properties)
    throws IOException, InterruptedException
  {
    return SiteUtil.openConnection(urlOpener, pp, url, properties);
  }

  /** Opens a POST request; subclasses may answer from recorded data instead. */
  protected URLConnectionHandle createPostConnection(URLOpener urlOpener, PasswordProvider pp, URL url, byte[] postData,
    Hashtable properties) throws IOException, InterruptedException
  {
    return SiteUtil.openPostConnection(urlOpener, pp, url, postData, properties);
  }

  /**
   * Requests an item with extra request headers (a POST when it has post data) and hands the
   * response to scan.
   */
  public void scan(WebItem item, Hashtable props) throws IOException, InterruptedException
  {
    URL url = new URL(item.getURL());
    String post = item.getPostData();
    URLConnectionHandle handle;
    if (post != null) {
      handle = openPostConnection(url, SiteUtil.getPostBytes(post), props);
    } else {
      handle = openConnection(url, props);
    }
    scan(item, handle);
  }

  /**
   * Sends the mail of a mailto: item: its post data when it has some, else an empty message.
   */
  protected void sendMail(WebItem item) throws IOException
  {
    URL url = new URL(item.getURL());
    String post = item.getPostData();
    try {
      if (post != null) {
        MailUtil.postMail(url, SiteUtil.getPostBytes(post));
      } else {
        MailUtil.sendMail(url, url.toString(), "");
      }
    } catch (MessagingException e) {
      throw new IOException(e.getMessage(), e);
    }
  }

  /** @return the bytes to post, with the values of the current data rows filled in */
  public byte[] getPostBytes(PostData post) throws DataSourceException
  {
    if (post == null) {
      return null;
    }
    return post.getValue(getDataRow(post.getDataSourceName()));
  }

  // ------------------------------------------------------------------ transient arguments

  /**
   * @return the arguments with the values of the item's transient arguments replaced by those
   *         used earlier in the walk (for example a session id)
   */
  public static String updateTransientArgs(StaticItem item, String args, Hashtable argsUsed)
  {
    if (args == null || argsUsed == null || argsUsed.isEmpty()) {
      return args;
    }
    boolean question = args.startsWith("?");
    ArgumentVariable[] av = ArgumentVariable.parseArgs(question ? args.substring(1) : args);
    if (!replaceTransient(item, av, argsUsed)) {
      return args;
    }
    StringBuffer sb = new StringBuffer();
    if (question) {
      sb.append('?');
    }
    for (int i = 0; i < av.length; i++) {
      if (i > 0) {
        sb.append('&');
      }
      sb.append(av[i].toString());
    }
    return sb.toString();
  }

  /** @return the post data with its transient arguments updated (see updateTransientArgs) */
  public static PostData updateTransientPostData(StaticItem item, PostData post, Hashtable argsUsed)
  {
    if (post == null || argsUsed == null || argsUsed.isEmpty()) {
      return post;
    }
    ArgumentVariable[] av = post.getPostArgs();
    if (replaceTransient(item, av, argsUsed)) {
      post.setPostArgs(av);
    }
    return post;
  }

  private static boolean replaceTransient(StaticItem item, ArgumentVariable[] av, Hashtable argsUsed)
  {
    if (av == null || item == null) {
      return false;
    }
    boolean caseSensitive = (item.getSite() == null) || item.getSite().isCaseSensitive();
    boolean changed = false;
    for (int i = 0; i < av.length; i++) {
      String name = av[i].getName();
      if (!DynamicItem.isTransient(item.getSite(), item, name)) {
        continue;
      }
      String value = (String) argsUsed.get(caseSensitive ? name : name.toLowerCase());
      if (value != null && !value.equals(av[i].getValue())) {
        av[i].setValue(value);
        changed = true;
      }
    }
    return changed;
  }

  // ------------------------------------------------------------------ data rows, tools

  /** Takes the current rows of a position for the requests that follow. */
  public void cacheDataRows(MultiPosition position) throws DataSourceException
  {
    cacheDataRows(position, true);
  }

  /**
   * Takes the current rows of a position. Without release, the rows of the previous position are
   * left locked for their owner (an enclosing batch).
   */
  public void cacheDataRows(MultiPosition position, boolean release) throws DataSourceException
  {
    if (release) {
      rowCache.unlockDataRows();
    }
    rowCache.doCache(position);
  }

  /** Releases the rows taken by cacheDataRows for other users. */
  public void unlockDataRows()
  {
    rowCache.unlockDataRows();
  }

  /** @return the current row of a data source, null when it has none */
  public DataRow getDataRow(String dataSourceName)
  {
    if (dataSourceName == null) {
      return null;
    }
    return rowCache.getDataRow(dataSourceName, this);
  }

  public void dataRetrieved(String columnName, String value)
  {
  }

  /** Runs a tool (a method, an image check) on a browser item. */
  public boolean runTool(Tool tool, BrowserItem item, BatchContext bc) throws InterruptedException
  {
    if (tool == null || !tool.isReady()) {
      return true;
    }
    if (bc == null) {
      return ToolUtil.apply(tool, new BatchWrapper(item));
    }
    // the tool runs in a batch of its own below the walk's, writing into the walk's output
    return ToolUtil.apply(tool, new BatchWrapper(item), this, null, Tool.USE_PARENT_OUTPUT | Tool.INLINE, bc);
  }

  private boolean apply(Tool tool, ToolUsable usable, BatchContext bc) throws InterruptedException
  {
    if (bc == null) {
      return ToolUtil.apply(tool, usable);
    }
    return ToolUtil.isSuccess(tool, usable, bc, this);
  }

  /** Runs the enabled actions of a browser item on a loaded page. */
  public boolean runActions(BrowserItem item, WebItem page, BatchContext bc) throws InterruptedException
  {
    boolean success = true;
    if (item == null) {
      return success;
    }
    for (Iterator it = item.getEnabledActions(); it.hasNext(); ) {
      Tool tool = (Tool) it.next();
      if (tool.isReady() && !apply(tool, page, bc)) {
        success = false;
      }
    }
    return success;
  }

  // ------------------------------------------------------------------ Context

  public Context getParentContext()
  {
    return parentContext;
  }

  public Context getContextContaining(String key)
  {
    if (variables.containsKey(key)) {
      return this;
    }
    return (parentContext == null) ? null : parentContext.getContextContaining(key);
  }

  public Context getNamedContext(String name)
  {
    return (parentContext == null) ? null : parentContext.getNamedContext(name);
  }

  public Context getContext(String type)
  {
    if (NL_CONTEXT_TYPE.equals(type)) {
      return this;
    }
    return (parentContext == null) ? null : parentContext.getContext(type);
  }

  public String getContextType()
  {
    return NL_CONTEXT_TYPE;
  }

  public String getContextName()
  {
    return getClass().getName();
  }

  public void clear()
  {
    variables.clear();
  }

  public Object get(String key)
  {
    Object value = variables.get(key);
    if (value == null && parentContext != null) {
      value = parentContext.get(key);
    }
    return value;
  }

  public Object get(String key, boolean fromProject)
  {
    if (fromProject && parentContext != null) {
      return parentContext.get(key, true);
    }
    return get(key);
  }

  public Object put(String key, Object value)
  {
    if (value == null) {
      return variables.remove(key);
    }
    return variables.put(key, value);
  }

  public Object put(String key, Object value, boolean inProject)
  {
    if (inProject && parentContext != null) {
      return parentContext.put(key, value, true);
    }
    return put(key, value);
  }

  public Iterator<String> getKeys()
  {
    return variables.keySet().iterator();
  }

  /**
   * A location change asked for by a script: the URL is resolved against the base of the
   * document that changed it.
   */
  static class LocationAction
  {
    final ECMAWindow window;
    final String base;
    final String url;
    final byte[] post;
    final LinkType type;

    LocationAction(ECMAWindow window, String base, String url, byte[] post, LinkType type)
    {
      this.window = window;
      this.base = base;
      this.url = url;
      this.post = post;
      this.type = type;
    }

    URL getURL()
    {
      try {
        return (base == null) ? new URL(url) : new URL(new URL(base), url);
      } catch (MalformedURLException e) {
        AppLogger.logException(e);
        return null;
      }
    }
  }
}
