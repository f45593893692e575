package webtool.html;

import FESI.Data.ESObject;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.EvaluationSource;
import FESI.Interpreter.LineEvaluationSource;

import com.ellelia.html.BeginAnchor;
import com.ellelia.html.HTMLData;
import com.ellelia.html.HTMLNode;
import com.ellelia.html.HTMLStyle;
import com.ellelia.html.HTMLText;
import com.ellelia.html.HTMLUtil;
import com.ellelia.html.TagHandler;
import com.ellelia.util.AppLogger;
import com.ellelia.util.MessageStrategy;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import webtool.app.WebtoolApp;
import webtool.browser.BrowserContainer;
import webtool.browser.BrowserContext;
import webtool.css.CSSLinkFinder;
import webtool.ecmascript.interpret.DOMContent;
import webtool.ecmascript.interpret.ECMAConfiguration;
import webtool.ecmascript.interpret.ECMAHandler;
import webtool.ecmascript.interpret.ECMAInterpreter;
import webtool.ecmascript.interpret.URLEvaluationSource;
import webtool.link.CodeLink;
import webtool.link.FormLink;
import webtool.link.FrameLink;
import webtool.link.ImageLink;
import webtool.link.LinkConsumer;
import webtool.link.LinkType;
import webtool.link.MetaRefreshLink;
import webtool.link.OtherLink;
import webtool.link.SoundLink;
import webtool.link.StyleLink;
import webtool.link.UserLink;
import webtool.link.UserTargetLink;
import webtool.site.CookieJar;
import webtool.site.HttpCache;
import webtool.site.WebItem;
import webtool.site.WebItemReference;

/**
 * Scans the tags of a parsed page (an HTMLData) for links and hands what it finds to the actions
 * plugged into it: links to the LinkAction, form actions, anchors, image map uses and names, frame
 * tags, base targets, applet and object code, and CSS in style tags and attributes. When
 * JavaScript loading is on, the page's scripts are run by the interpreter before the scan, the
 * javascript: links are run instead of reported (unless the view is static), and event handlers
 * are simulated so that links their code sets are found too.
 */
public class HTMLLinkReader
{
  private static final String NL_A = "a"; //$NON-NLS-1$
  private static final String NL_ACTION = "action"; //$NON-NLS-1$
  private static final String NL_ALT = "alt"; //$NON-NLS-1$
  private static final String NL_APPLET = "applet"; //$NON-NLS-1$
  private static final String NL_ARCHIVE = "archive"; //$NON-NLS-1$
  private static final String NL_AREA = "area"; //$NON-NLS-1$
  private static final String NL_BACKGROUND = "background"; //$NON-NLS-1$
  private static final String NL_BASE = "base"; //$NON-NLS-1$
  private static final String NL_BGSOUND = "bgsound"; //$NON-NLS-1$
  private static final String NL_BLOCKQUOTE = "blockquote"; //$NON-NLS-1$
  private static final String NL_BODY = "body"; //$NON-NLS-1$
  private static final String NL_CITE = "cite"; //$NON-NLS-1$
  private static final String NL_CODE = "code"; //$NON-NLS-1$
  private static final String NL_CODEBASE = "codebase"; //$NON-NLS-1$
  private static final String NL_CONTENT = "content"; //$NON-NLS-1$
  private static final String NL_DATA = "data"; //$NON-NLS-1$
  private static final String NL_DYNSRC = "dynsrc"; //$NON-NLS-1$
  private static final String NL_EMBED = "embed"; //$NON-NLS-1$
  private static final String NL_FORM = "form"; //$NON-NLS-1$
  private static final String NL_FRAME = "frame"; //$NON-NLS-1$
  private static final String NL_HEAD = "head"; //$NON-NLS-1$
  private static final String NL_HREF = "href"; //$NON-NLS-1$
  private static final String NL_HTTP_EQUIV = "http-equiv"; //$NON-NLS-1$
  private static final String NL_ID = "id"; //$NON-NLS-1$
  private static final String NL_IFRAME = "iframe"; //$NON-NLS-1$
  private static final String NL_ILAYER = "ilayer"; //$NON-NLS-1$
  private static final String NL_IMAGE = "image"; //$NON-NLS-1$
  private static final String NL_IMG = "img"; //$NON-NLS-1$
  private static final String NL_INPUT = "input"; //$NON-NLS-1$
  private static final String NL_JAVASCRIPT = "javascript:"; //$NON-NLS-1$
  private static final String NL_LAYER = "layer"; //$NON-NLS-1$
  private static final String NL_LINK = "link"; //$NON-NLS-1$
  private static final String NL_LONGDESC = "longdesc"; //$NON-NLS-1$
  private static final String NL_LOWSRC = "lowsrc"; //$NON-NLS-1$
  private static final String NL_MAP = "map"; //$NON-NLS-1$
  private static final String NL_META = "meta"; //$NON-NLS-1$
  private static final String NL_NAME = "name"; //$NON-NLS-1$
  private static final String NL_OBJECT = "object"; //$NON-NLS-1$
  private static final String NL_PLUGINSPACE = "pluginspace"; //$NON-NLS-1$
  private static final String NL_PROFILE = "profile"; //$NON-NLS-1$
  private static final String NL_Q = "q"; //$NON-NLS-1$
  private static final String NL_REFRESH = "refresh"; //$NON-NLS-1$
  private static final String NL_SCRIPT = "script"; //$NON-NLS-1$
  private static final String NL_SRC = "src"; //$NON-NLS-1$
  private static final String NL_STYLE = "style"; //$NON-NLS-1$
  private static final String NL_STYLESHEET = "stylesheet"; //$NON-NLS-1$
  private static final String NL_REL = "rel"; //$NON-NLS-1$
  private static final String NL_TABLE = "table"; //$NON-NLS-1$
  private static final String NL_TARGET = "target"; //$NON-NLS-1$
  private static final String NL_TD = "td"; //$NON-NLS-1$
  private static final String NL_TH = "th"; //$NON-NLS-1$
  private static final String NL_TYPE = "type"; //$NON-NLS-1$
  private static final String NL_URL = "url"; //$NON-NLS-1$
  private static final String NL_USEMAP = "usemap"; //$NON-NLS-1$

  /** The event handler attributes of HTML tags. */
  private static final String[] EVENT_TAGS = {
    "onabort", "onblur", "onchange", "onclick", "ondblclick", "onerror", "onfocus", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
    "onkeydown", "onkeypress", "onkeyup", "onload", "onmousedown", "onmousemove", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
    "onmouseout", "onmouseover", "onmouseup", "onreset", "onresize", "onscroll", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
    "onselect", "onsubmit", "onunload" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  };

  /** Which reader this is, as passed by the link engine; 0 for the page reader. */
  protected final int selection;

  /** Receives the console messages of the reader and of the interpreter it creates. */
  protected final MessageStrategy ms;

  /**
   * Checks link attributes and hands each value found to the current LinkAction, so subclasses can
   * check attributes without knowing which action is plugged in.
   */
  protected final TagAction links = new TagAction()
  {
    protected void action(String value, LinkType type) throws InterruptedException
    {
      reportLink(value, type, index);
    }
  };

  /** Checks the content attribute of META refresh tags for the URL to load next. */
  protected final MetaRefreshAction metaRefresh = new MetaRefreshAction();

  /** Hands applet and object code values to the code consumer. */
  private final TagAction code = new TagAction()
  {
    protected void action(String value, LinkType type) throws InterruptedException
    {
      if (codeAction != null && value.length() > 0) {
        start = column + index;
        end = start + value.length();
        codeAction.useLink(value, type);
      }
    }
  };

  /** Hands the links found in CSS on to the current LinkAction. */
  private final LinkConsumer cssConsumer = new LinkConsumer()
  {
    public void useLink(String url, LinkType type) throws InterruptedException
    {
      reportLink(url, type, 0);
    }
  };

  private final JavaScriptEventLinkFinder eventLinkFinder = new JavaScriptEventLinkFinder();

  private LinkAction linkAction;
  private TagAction formAction;
  private TagAction anchorAction;
  private TagAction mapUseAction;
  private TagAction mapNameAction;
  private TagAction baseTargetsAction;
  private LinkConsumer codeAction;
  private TagHandler framesAction;
  private CSSLinkFinder css;
  private HttpCache cache;

  private boolean logTargets = false;
  private boolean loadJavaScript = false;
  private boolean staticView = true;
  private boolean modify = false;
  private int simulateJavaScriptEvents = 0;

  private int line;
  private int column;
  private int start;
  private int end;
  private int depth = 0;

  /** The tag being scanned, null outside a scan. */
  private HTMLNode currentNode;
  private WebItemReference currentRef;
  private String baseTarget;
  private String currentTarget;

  private ECMAInterpreter interpreter;
  private BrowserContainer window;

  /** How many links with each identifier have been seen on the page. */
  private final Hashtable<String, Integer> identifierCounts = new Hashtable<String, Integer>();

  /** The script objects of the page's tags, as the interpreter associated them. */
  private final Hashtable<BeginAnchor, ESObject> elements = new Hashtable<BeginAnchor, ESObject>();

  /**
   * @param selection which reader this is, 0 for the page reader
   * @param ms receives console messages
   */
  public HTMLLinkReader(int selection, MessageStrategy ms)
  {
    this.selection = selection;
    this.ms = ms;
  }

  /**
   * @return the event handler attributes of HTML tags (onclick, onload...), a fresh copy
   */
  public static String[] getAllEventTags()
  {
    return EVENT_TAGS.clone();
  }

  // ------------------------------------------------------------------ actions

  public void setLinkAction(LinkAction action)
  {
    linkAction = action;
  }

  public void setFormAction(TagAction action)
  {
    formAction = action;
  }

  public void setAnchorAction(TagAction action)
  {
    anchorAction = action;
  }

  public void setMapUseAction(TagAction action)
  {
    mapUseAction = action;
  }

  public void setMapNameAction(TagAction action)
  {
    mapNameAction = action;
  }

  /** @param action receives the target of BASE tags, or null for none */
  public void setBaseTargetsAction(TagAction action)
  {
    baseTargetsAction = action;
  }

  /** @param handler receives the text of FRAME and IFRAME tags, or null for none */
  public void setFramesAction(TagHandler handler)
  {
    framesAction = handler;
  }

  /** @param consumer receives the code of applets and objects, or null for none */
  public void setCodeAction(LinkConsumer consumer)
  {
    codeAction = consumer;
  }

  /** @param finder finds the links in style tags and attributes, or null to skip CSS */
  public void setCSS(CSSLinkFinder finder)
  {
    css = finder;
  }

  public void setCache(HttpCache cache)
  {
    this.cache = cache;
  }

  /**
   * @param b whether user links that open in a named window (their target, or the base target)
   *          are reported as UserTargetLinks carrying that target
   */
  public void logTargets(boolean b)
  {
    logTargets = b;
  }

  // ------------------------------------------------------------------ JavaScript settings

  public void setLoadJavaScript(boolean load)
  {
    loadJavaScript = load;
  }

  public boolean getLoadJavaScript()
  {
    return loadJavaScript;
  }

  /** @param mode 0: no events are simulated; above 0: the event handlers of the tags are run */
  public void setSimulateJavaScriptEvents(int mode)
  {
    simulateJavaScriptEvents = mode;
  }

  public int getSimulateJavaScriptEvents()
  {
    return simulateJavaScriptEvents;
  }

  /** @param staticView whether javascript: links are left unrun (and so not followed) */
  public void setStaticView(boolean staticView)
  {
    this.staticView = staticView;
  }

  /** @param modify whether the page's scripts may rewrite the data being read */
  public void setModify(boolean modify)
  {
    this.modify = modify;
  }

  /**
   * Records the script object of a tag, so that its event handlers run with it as their context.
   */
  public void associate(BeginAnchor tag, ESObject object)
  {
    if (tag != null && object != null) {
      elements.put(tag, object);
    }
  }

  // ------------------------------------------------------------------ position

  /** @return the line of the tag being read */
  public int getLine()
  {
    return line;
  }

  public void setLine(int line)
  {
    this.line = line;
  }

  /** @return the column at which the last reported link value starts */
  public int getStart()
  {
    return start;
  }

  /** @return the column just past the last reported link value */
  public int getEnd()
  {
    return end;
  }

  /** @return true while reading HTML that the page's scripts added (a nested read) */
  public boolean isNested()
  {
    return depth > 1;
  }

  /**
   * Forgets what was learnt from the last page: identifier counts, script objects, base target
   * and position.
   */
  public void clear()
  {
    identifierCounts.clear();
    elements.clear();
    baseTarget = null;
    currentTarget = null;
    currentNode = null;
    line = 0;
    column = 0;
    start = 0;
    end = 0;
  }

  // ------------------------------------------------------------------ reading

  /**
   * Reads a page. With JavaScript loading on, an interpreter of the reader's own runs the page's
   * scripts first (a handler reader receives what they do).
   */
  public void processHTML(HTMLData data, WebItemReference ref) throws InterruptedException
  {
    if (loadJavaScript && depth == 0) {
      ECMAInterpreter own = createInterpreter();
      if (own != null) {
        processHTML(data, ref, own, null, null);
        return;
      }
    }
    depth++;
    try {
      scan(data, ref);
    }
    finally {
      depth--;
    }
  }

  /**
   * Reads a page in a window of a browser context whose scripts the given interpreter runs.
   * @param context the browser context, whose top window is used when target is null
   * @param target the window the page is loaded into, may be null
   */
  public void processHTML(HTMLData data, WebItemReference ref, ECMAInterpreter interp,
                          BrowserContext context, BrowserContainer target) throws InterruptedException
  {
    ECMAInterpreter oldInterpreter = interpreter;
    BrowserContainer oldWindow = window;
    if (target == null && context != null) {
      target = context.getTop();
    }
    interpreter = interp;
    window = target;
    depth++;
    try {
      if (loadJavaScript && interp != null) {
        if (cache != null) {
          interp.setCache(cache);
        }
        URL url = getURL(ref);
        try {
          if (target != null) {
            interp.load(target, url, data, modify);
          }
          else {
            interp.load(url, data, modify);
          }
        }
        catch (EcmaScriptException e) {
          report(e);
        }
        catch (IOException e) {
          AppLogger.logException(e);
        }
      }
      scan(data, ref);
    }
    finally {
      depth--;
      interpreter = oldInterpreter;
      window = oldWindow;
    }
  }

  /**
   * Walks the nodes of the page: tags are checked by doBeginAnchor, style bodies by the CSS finder.
   */
  private void scan(HTMLData data, WebItemReference ref) throws InterruptedException
  {
    if (data == null) {
      return;
    }
    WebItemReference oldRef = currentRef;
    currentRef = ref;
    try {
      HTMLNode next;
      for (HTMLNode node = data.top(); node != null; node = next) {
        if (Thread.interrupted()) {
          throw new InterruptedException();
        }
        next = node.getNext();
        line = node.getLine();
        column = node.getLineColumn();
        if (node instanceof BeginAnchor) {
          currentNode = node;
          String body = node.getBody();
          HTMLNode resume = doBeginAnchor(new StringBuffer(body));
          if (resume != null) {
            next = resume;
          }
          simulateEvents((BeginAnchor)node);
          // A handler may have rewritten the tag: read it again for the links it set.
          if (!body.equals(node.getBody())) {
            doBeginAnchor(node.getBody());
          }
          currentNode = null;
        }
        else if (node instanceof HTMLStyle) {
          processCSS(node.getBody());
        }
      }
    }
    finally {
      currentRef = oldRef;
    }
  }

  /**
   * Checks the text of one tag (with its leading '&lt;').
   * @return the node to go on from, or null for the next node
   */
  protected HTMLNode doBeginAnchor(StringBuffer sb) throws InterruptedException
  {
    scanTag(sb, null);
    return null;
  }

  /**
   * Checks the text of one tag (with its leading '&lt;'); same checks as the StringBuffer overload.
   */
  protected void doBeginAnchor(String s) throws InterruptedException
  {
    scanTag(null, s);
  }

  /**
   * Checks one tag, given either as a StringBuffer or as a String (the other is null).
   */
  private void scanTag(StringBuffer sb, String s) throws InterruptedException
  {
    String text = (sb != null) ? sb.toString() : s;
    if (text.length() < 2 || text.charAt(0) != '<') {
      return;
    }
    String tag = BeginAnchor.getTag(text);
    if (tag == null || tag.length() == 0) {
      return;
    }
    int st = 1 + tag.length();
    tag = tag.toLowerCase();

    currentTarget = BeginAnchor.getTokenValue(text, NL_TARGET);
    if (currentTarget == null || currentTarget.length() == 0) {
      currentTarget = baseTarget;
    }

    if (tag.equals(NL_A) || tag.equals(NL_AREA)) {
      if (tag.equals(NL_A)) {
        check(anchorAction, sb, s, st, NL_NAME, OtherLink.type);
      }
      if (linkAction != null) {
        linkAction.beginLink();
        linkAction.setIdentifier(createIdentifier(text));
      }
      check(links, sb, s, st, NL_HREF, tag.equals(NL_A) ? UserLink.A_HREF : UserLink.AREA_HREF);
      if (linkAction != null) {
        linkAction.endLink();
      }
    }
    else if (tag.equals(NL_IMG)) {
      check(links, sb, s, st, NL_SRC, ImageLink.IMG_SRC);
      check(links, sb, s, st, NL_LOWSRC, ImageLink.IMG_LOWSRC);
      check(links, sb, s, st, NL_DYNSRC, ImageLink.IMG_DYNSRC);
      check(links, sb, s, st, NL_LONGDESC, OtherLink.IMG_LONGDESC);
      check(mapUseAction, sb, s, st, NL_USEMAP, OtherLink.type);
    }
    else if (tag.equals(NL_INPUT)) {
      if (NL_IMAGE.equalsIgnoreCase(BeginAnchor.getTokenValue(text, NL_TYPE))) {
        check(links, sb, s, st, NL_SRC, ImageLink.INPUT_SRC);
      }
      check(mapUseAction, sb, s, st, NL_USEMAP, OtherLink.type);
    }
    else if (tag.equals(NL_BODY)) {
      check(links, sb, s, st, NL_BACKGROUND, ImageLink.BODY_BACKGROUND);
    }
    else if (tag.equals(NL_TABLE)) {
      check(links, sb, s, st, NL_BACKGROUND, ImageLink.TABLE_BACKGROUND);
      check(links, sb, s, st, NL_BGSOUND, SoundLink.TABLE_BGSOUND);
    }
    else if (tag.equals(NL_TD)) {
      check(links, sb, s, st, NL_BACKGROUND, ImageLink.TD_BACKGROUND);
      check(links, sb, s, st, NL_BGSOUND, SoundLink.TD_BGSOUND);
    }
    else if (tag.equals(NL_TH)) {
      check(links, sb, s, st, NL_BACKGROUND, ImageLink.TH_BACKGROUND);
      check(links, sb, s, st, NL_BGSOUND, SoundLink.TH_BGSOUND);
    }
    else if (tag.equals(NL_BGSOUND)) {
      check(links, sb, s, st, NL_SRC, SoundLink.BGSOUND_SRC);
    }
    else if (tag.equals(NL_FRAME) || tag.equals(NL_IFRAME)) {
      if (framesAction != null) {
        framesAction.handleTag(text);
      }
      check(links, sb, s, st, NL_SRC, tag.equals(NL_FRAME) ? FrameLink.FRAME_SRC : FrameLink.IFRAME_SRC);
      if (tag.equals(NL_FRAME)) {
        check(links, sb, s, st, NL_LONGDESC, OtherLink.FRAME_LONGDESC);
      }
    }
    else if (tag.equals(NL_EMBED)) {
      check(links, sb, s, st, NL_SRC, OtherLink.EMBED_SRC);
      check(links, sb, s, st, NL_PLUGINSPACE, OtherLink.EMBED_PLUGINSPACE);
    }
    else if (tag.equals(NL_ILAYER)) {
      check(links, sb, s, st, NL_SRC, OtherLink.ILAYER_SRC);
    }
    else if (tag.equals(NL_LAYER)) {
      check(links, sb, s, st, NL_SRC, OtherLink.LAYER_SRC);
    }
    else if (tag.equals(NL_LINK)) {
      String rel = BeginAnchor.getTokenValue(text, NL_REL);
      if (rel != null && rel.toLowerCase().indexOf(NL_STYLESHEET) >= 0) {
        check(links, sb, s, st, NL_HREF, new StyleLink(NL_LINK, NL_HREF));
      }
      else {
        check(links, sb, s, st, NL_HREF, OtherLink.LINK_HREF);
      }
    }
    else if (tag.equals(NL_SCRIPT)) {
      check(links, sb, s, st, NL_SRC, OtherLink.SCRIPT_SRC);
    }
    else if (tag.equals(NL_BLOCKQUOTE)) {
      check(links, sb, s, st, NL_CITE, OtherLink.BLOCKQUOTE_CITE);
    }
    else if (tag.equals(NL_Q)) {
      check(links, sb, s, st, NL_CITE, OtherLink.Q_CITE);
    }
    else if (tag.equals(NL_HEAD)) {
      check(links, sb, s, st, NL_PROFILE, OtherLink.HEAD_PROFILE);
    }
    else if (tag.equals(NL_FORM)) {
      check(formAction, sb, s, st, NL_ACTION, FormLink.FORM_ACTION);
    }
    else if (tag.equals(NL_APPLET)) {
      check(code, sb, s, st, NL_CODE, new CodeLink(NL_APPLET, NL_CODE));
      check(code, sb, s, st, NL_ARCHIVE, new CodeLink(NL_APPLET, NL_ARCHIVE));
      check(code, sb, s, st, NL_CODEBASE, new CodeLink(NL_APPLET, NL_CODEBASE));
    }
    else if (tag.equals(NL_OBJECT)) {
      check(code, sb, s, st, NL_DATA, new CodeLink(NL_OBJECT, NL_DATA));
      check(code, sb, s, st, NL_CODEBASE, new CodeLink(NL_OBJECT, NL_CODEBASE));
      check(mapUseAction, sb, s, st, NL_USEMAP, OtherLink.type);
    }
    else if (tag.equals(NL_MAP)) {
      check(mapNameAction, sb, s, st, NL_NAME, OtherLink.type);
    }
    else if (tag.equals(NL_BASE)) {
      String target = BeginAnchor.getTokenValue(text, NL_TARGET);
      if (target != null && target.length() > 0) {
        baseTarget = target;
      }
      check(baseTargetsAction, sb, s, st, NL_TARGET, OtherLink.type);
    }
    else if (tag.equals(NL_META)) {
      if (sb != null) {
        metaRefresh.checkContent(sb, st);
      }
      else {
        metaRefresh.checkContent(s, st);
      }
    }

    String style = BeginAnchor.getTokenValue(text, NL_STYLE);
    if (style != null && style.length() > 0) {
      processCSS(HTMLUtil.processCharacterEntities(style));
    }
  }

  /** Checks one attribute with an action, if the action is set. */
  private static void check(TagAction action, StringBuffer sb, String s, int st, String attr, LinkType type)
    throws InterruptedException
  {
    if (action == null) {
      return;
    }
    action.beginCheckingTag();
    if (sb != null) {
      action.check(sb, st, attr, type);
    }
    else {
      action.check(s, st, attr, type);
    }
  }

  /**
   * Hands a link value to the LinkAction. A javascript: link is run instead when scripts are loaded
   * and the view is not static; user links that open in a named window carry it when targets are
   * logged.
   */
  private void reportLink(String value, LinkType type, int index) throws InterruptedException
  {
    start = column + index;
    end = start + value.length();
    if (value.regionMatches(true, 0, NL_JAVASCRIPT, 0, NL_JAVASCRIPT.length())
        && loadJavaScript && !staticView && interpreter != null) {
      runScript(new Script(NL_HREF, new LineEvaluationSource(line, null),
                           value.substring(NL_JAVASCRIPT.length())));
      return;
    }
    if (linkAction == null) {
      return;
    }
    if (logTargets && type instanceof UserLink && !(type instanceof UserTargetLink)
        && currentTarget != null && currentTarget.length() > 0) {
      UserTargetLink targetLink = new UserTargetLink();
      targetLink.setTarget(currentTarget);
      type = targetLink;
    }
    linkAction.index = index;
    linkAction.action(value, type);
  }

  /**
   * Identifies the link of an A or AREA tag by its id, its name, its text or its image, and counts
   * the earlier links of the page with the same identifier.
   */
  private LinkIdentifier createIdentifier(String text)
  {
    String id = BeginAnchor.getTokenValue(text, NL_ID);
    int type = LinkIdentifier.ID;
    if (id == null || id.trim().length() == 0) {
      id = BeginAnchor.getTokenValue(text, NL_NAME);
      type = LinkIdentifier.NAME;
    }
    if ((id == null || id.trim().length() == 0) && currentNode instanceof BeginAnchor) {
      BeginAnchor anchor = (BeginAnchor)currentNode;
      StringBuffer linkText = new StringBuffer();
      String alt = null;
      String src = null;
      for (HTMLNode n = anchor.getNext(); n != null && n != anchor.getEnd(); n = n.getNext()) {
        if (n instanceof HTMLText) {
          linkText.append(HTMLUtil.processCharacterEntities(n.getBody()));
        }
        else if (n instanceof BeginAnchor && NL_IMG.equalsIgnoreCase(n.getTag()) && alt == null && src == null) {
          alt = BeginAnchor.getTokenValue(n.getBody(), NL_ALT);
          src = BeginAnchor.getTokenValue(n.getBody(), NL_SRC);
        }
        else if (n instanceof BeginAnchor && NL_A.equalsIgnoreCase(n.getTag())) {
          break;
        }
      }
      id = linkText.toString().replaceAll("\\s+", " ").trim(); //$NON-NLS-1$ //$NON-NLS-2$
      type = LinkIdentifier.TEXT;
      if (id.length() == 0 && alt != null && alt.trim().length() > 0) {
        id = alt.trim();
        type = LinkIdentifier.IMAGE_ALT;
      }
      else if (id.length() == 0 && src != null && src.trim().length() > 0) {
        id = src.trim();
        type = LinkIdentifier.IMAGE_SRC;
      }
    }
    if (id == null || id.trim().length() == 0) {
      return null;
    }
    String key = type + ":" + id; //$NON-NLS-1$
    Integer count = identifierCounts.get(key);
    int index = (count == null) ? 0 : count.intValue();
    identifierCounts.put(key, Integer.valueOf(index + 1));
    return new LinkIdentifier(id, type, index);
  }

  /** Hands CSS text to the CSS finder, whose links go to the LinkAction. */
  private void processCSS(String text) throws InterruptedException
  {
    if (css == null || text == null || text.length() == 0) {
      return;
    }
    String name = (currentRef == null) ? null : currentRef.displayString();
    try {
      css.processFragment(cssConsumer, name, text);
    }
    catch (IOException e) {
      AppLogger.logException(e);
    }
  }

  // ------------------------------------------------------------------ scripts

  /**
   * Runs the event handlers of a tag when events are simulated; links that the handlers set on
   * the tag's object are reported.
   */
  private void simulateEvents(BeginAnchor tag) throws InterruptedException
  {
    if (!loadJavaScript || simulateJavaScriptEvents <= 0 || interpreter == null) {
      return;
    }
    String text = tag.getBody();
    for (int i = 0; i < EVENT_TAGS.length; i++) {
      String handler = BeginAnchor.getTokenValue(text, EVENT_TAGS[i]);
      if (handler == null || handler.trim().length() == 0) {
        continue;
      }
      EvaluationSource source = new LineEvaluationSource(tag.getLine(), null);
      URL url = getURL(currentRef);
      if (url != null) {
        source = new URLEvaluationSource(url, source);
      }
      runScript(new EventScript(EVENT_TAGS[i], source, HTMLUtil.processCharacterEntities(handler),
                                elements.get(tag), tag));
    }
  }

  /**
   * Runs a script in the current window; for an event script, with the tag's object as its
   * context, reporting a link the script sets on it.
   */
  private void runScript(Script script) throws InterruptedException
  {
    ESObject context = (script instanceof EventScript) ? ((EventScript)script).getContext() : null;
    try {
      if (context != null) {
        eventLinkFinder.beforeEventSimulated(context);
      }
      interpreter.evaluate(window, null, context, script.getScript(), script.getSource());
      if (context != null && linkAction != null) {
        eventLinkFinder.afterEventSimulated(context, linkAction);
        linkAction.endLink();
      }
    }
    catch (EcmaScriptException e) {
      report(e);
    }
  }

  private void report(EcmaScriptException e) throws InterruptedException
  {
    if (interpreter == null || !interpreter.isExpectingErrors()) {
      if (interpreter != null) {
        interpreter.report(e);
      }
      else {
        AppLogger.logException(e);
      }
    }
  }

  /**
   * Creates the interpreter that runs the page's scripts when no loader gives one, with the
   * browser configuration of the preferences; a reader that is a handler receives what the
   * scripts do. Null when there is no application to configure it.
   */
  private ECMAInterpreter createInterpreter()
  {
    final WebtoolApp app = WebtoolApp.getWebtoolApp();
    if (app == null || app.getWebtoolPreferences() == null) {
      return null;
    }
    final CookieJar jar = new CookieJar();
    DOMContent content = new DOMContent()
    {
      public CookieJar getCookieJar()
      {
        return jar;
      }

      public ECMAConfiguration getConfiguration()
      {
        return app.getWebtoolPreferences().getConfiguration();
      }
    };
    try {
      return new ECMAInterpreter(content, (this instanceof ECMAHandler) ? (ECMAHandler)this : null);
    }
    catch (EcmaScriptException e) {
      AppLogger.logException(e);
      return null;
    }
  }

  /** @return the URL of the referenced item, or null when it has none */
  private static URL getURL(WebItemReference ref)
  {
    if (ref == null) {
      return null;
    }
    WebItem item = ref.getCachedItem();
    if (item == null) {
      item = ref.getWebItem();
    }
    if (item == null || item.getURL() == null) {
      return null;
    }
    try {
      return new URL(item.getURL());
    }
    catch (MalformedURLException e) {
      return null;
    }
  }

  // ------------------------------------------------------------------ META refresh

  /**
   * Reads the content attribute of a META refresh tag ("5; url=next.html") and reports its URL as
   * a meta refresh link, when the wait is no longer than the delay set (any wait by default).
   */
  protected class MetaRefreshAction extends TagAction
  {
    private int delay = Integer.MAX_VALUE;

    /** @param delay the longest wait, in seconds, of a refresh that is reported */
    public void setDelay(int delay)
    {
      this.delay = delay;
    }

    public int getDelay()
    {
      return delay;
    }

    /** Checks a META tag's content attribute if the tag is a refresh. */
    public void checkContent(StringBuffer sb, int start) throws InterruptedException
    {
      if (NL_REFRESH.equalsIgnoreCase(trim(BeginAnchor.getTokenValue(sb.toString(), NL_HTTP_EQUIV)))) {
        check(sb, start, NL_CONTENT, MetaRefreshLink.type);
      }
    }

    /** Same as the StringBuffer overload. */
    public void checkContent(String s, int start) throws InterruptedException
    {
      if (NL_REFRESH.equalsIgnoreCase(trim(BeginAnchor.getTokenValue(s, NL_HTTP_EQUIV)))) {
        check(s, start, NL_CONTENT, MetaRefreshLink.type);
      }
    }

    protected void action(String value, LinkType type) throws InterruptedException
    {
      int semi = value.indexOf(';');
      String wait = ((semi < 0) ? value : value.substring(0, semi)).trim();
      int seconds = 0;
      int digits = 0;
      while (digits < wait.length() && Character.isDigit(wait.charAt(digits))) {
        digits++;
      }
      if (digits > 0) {
        try {
          seconds = Integer.parseInt(wait.substring(0, digits));
        }
        catch (NumberFormatException e) {
          seconds = Integer.MAX_VALUE;
        }
      }
      if (seconds > delay || semi < 0) {
        return;
      }
      int urlStart = value.toLowerCase().indexOf(NL_URL, semi);
      if (urlStart < 0) {
        return;
      }
      int eq = value.indexOf('=', urlStart);
      if (eq < 0) {
        return;
      }
      String url = value.substring(eq + 1).trim();
      int offset = value.indexOf(url, eq + 1);
      if (url.length() > 1 && (url.charAt(0) == '\'' || url.charAt(0) == '"')) {
        int close = url.indexOf(url.charAt(0), 1);
        url = url.substring(1, (close < 0) ? url.length() : close);
        offset++;
      }
      if (url.length() > 0) {
        reportLink(url, type, index + Math.max(offset, 0));
      }
    }

    private String trim(String s)
    {
      return (s == null) ? null : s.trim();
    }
  }
}
