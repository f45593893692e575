package webtool.ecmascript.interpret;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.EcmaScriptInterruptedException;

import com.ellelia.app.App;
import com.ellelia.html.BeginAnchor;
import com.ellelia.html.BeginAnchorOL;
import com.ellelia.html.EndAnchor;
import com.ellelia.html.HTMLData;
import com.ellelia.html.HTMLDataReader;
import com.ellelia.html.HTMLNode;
import com.ellelia.html.HTMLText;
import com.ellelia.net.Cookie;
import com.ellelia.net.PartialURL;
import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;
import com.ellelia.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import webtool.form.Form;
import webtool.site.CookieJar;

/**
 * JavaScript support for the W3C Document object.
 *
 * <p>Also provides access to the underlying DOM tree.
 *
 */
public class ECMADocument extends ECMAObject
  implements ECMAConstants, MonitoredHook, NodeProvider {

  // When associating tags with selectors, we need to track the matched
  // target.  The match procedure associates a tag with a cause.  The
  // data here serves as the cause
  // --Cause indicates the target
  // --Cause is a combination of tag name and event attribute
  // For example:
  // <a onmouseover="blah">something</a>
  // cause == "a:onmouseover"
  //
  // Combined with the details of the match are the details of its position
  // The index indicates the n-th match for this particular cause

  private static final String PROP_ALL = " all";
  private static final String FILE_PREFIX = "file://";
  /**
   * Internal keys begin with a space, which keeps them apart from script names such as
   * document.target, document.base and document.all.
   */
  private static final String PROP_TARGET = " target";
  private static final String BAD_WINDOW_MESSAGE = "Bad window: ";
  private static final String PROP_BASE = " base";
  private static final String JAVA_SCRIPT_OUTPUT_NAME = "JavaScript output";
  private static final String JAVASCRIPT_PREFIX = "javascript:";
  private static final String JAVASCRIPT_URL_RETURNED_MESSAGE =
    "Javascript url returned: ";
  private static final String BAD_COOKIE_MESSAGE = "Bad cookie: ";
  private static final String UNEXPECTED_CAUSE_MESSAGE = "Unexpected cause: ";
  private static final String UNABLE_FIND_INDEX_MESSAGE =
    "Unable to find index: ";
  private static final String UNABLE_FIND_CONTEXT_MESSAGE =
    "Unable to find context: ";
  private static final String UNEXPECTED_MESSAGE = "Unexpected: ";
  private AllArray all;

  /**
   * DocumentOutput is null when no document.write text is pending. DocumentBase holds the current
   * document's base as it was when the pending text began.
   */
  String DocumentBase = null;
  WriteOutput DocumentOutput = null;

  /**
   * Constructor.
   * @param evaluator  Underlying JavaScript engine.
   * @param w          Owning window.
   * @throws EcmaScriptException JavaScript exception
   */
  public ECMADocument(
                      ECMAInterpreter evaluator,
                      ECMAWindow w
                      ) throws EcmaScriptException {
    super(evaluator);

    ECMAConfiguration c = evaluator.getConfiguration();

    all = new AllArray(evaluator);
    // When the configuration turns document.all off, the collection still exists and is filled,
    // but only under the internal key, so scripts do not find it as document.all.
    if (c.d_all) {
      putProperty("all", all);
    } else {
      putProperty(PROP_ALL, all);
    }
    createArray("anchors");
    createArray("applets");
    createArray("embeds");
    createArray("forms");
    createArray("frames");
    createArray("images");
    // layers exists only with layer support, and addLayer checks the same setting before reading
    // it.
    if (c.supportLayers()) {
      createArray("layers");
    }
    createArray("links");
    createArray("plugins");
    createArray("scripts");
    createArray("styleSheets");

    // putProperty drops a null window, so a null w leaves the document without one.
    putProperty("window", w);
  }

  /**
   *Set source file.
   * @param file  URL
   * @param l      Is initiated by getUrl?
   * @throws EcmaScriptException JavaScript exception
   * @throws InterruptedException Interrupted exception
   */
  public void setURL(File file, boolean l)
    throws EcmaScriptException, InterruptedException {
    setURL(FILE_PREFIX + file.getAbsolutePath(), l);
  }

  /**
   *Set source file.
   * @param url  URL
   * @param l      Is initiated by getUrl?
   * @throws EcmaScriptException JavaScript exception
   * @throws InterruptedException Interrupted exception
   */
  public void setURL(String url, boolean l)
    throws EcmaScriptException, InterruptedException {
    setURL(url, null, l);
  }

  /**
   *Set source file.
   * @param url  URL
   * @param post
   * @param l      Is initiated by getUrl?
   * @throws EcmaScriptException JavaScript exception
   * @throws InterruptedException Interrupted exception
   */
  public void setURL(String url, byte[] post, boolean l)
    throws EcmaScriptException, InterruptedException {
    ECMAInterpreter ip = (ECMAInterpreter) evaluator;
    // A null URL is treated as empty, so location, URL and domain are still set.
    if (url == null) {
      url = "";
    }
    // Unless the call comes from getUrl, the handler is told about the navigation. A base target
    // redirects it to that window's document, and an unknown target falls back to this document.
    if (!l) {
      ECMAHandler h = ip.handler;
      if (h != null) {
        ECMADocument doc = null;
        ESValue target = getProperty(PROP_TARGET);
        if (target instanceof ESString) {
          doc = getTarget(target.toString());
        }
        if (doc == null) {
        	doc = this;
        }
        ECMAWindow w = (ECMAWindow) doc.getProperty("window");
        h.locationChanged(w, getAppropriateBase(), url, post, null);
      }
    }

    // Suppress the hook so storing the new location doesn't trigger
    // another navigation.
    boolean oldHook = ECMAInterpreter.hookSuppress;
    ECMAInterpreter.hookSuppress = true;
    try {
      ECMALink location = new ECMALink(ip, this, url);
      putProperty("location", location);
      putProperty("URL", new ESString(url));
      ESValue d = getProperty("window");
      if (d instanceof ESObject) ((ESObject) d).putProperty(
          "location",
          location,
          "location".hashCode()
      );
      else {
        AppLogger.firewall(BAD_WINDOW_MESSAGE + Util.debugString(d));
      }
    } finally {
      ECMAInterpreter.hookSuppress = oldHook;
    }
    // domain is a hidden property and is empty when the URL has no host.
    PartialURL _url = new PartialURL(url);
    if (_url.getHost() == null) putHiddenProperty("domain", new ESString(""));
    else putHiddenProperty("domain", new ESString(_url.getHost()));
  }

  /**
   * Get source file.
   *
   * @return The source URL as a String.
   *
   * @throws EcmaScriptException
   */
  public String getURL() throws EcmaScriptException {
    ESValue URL = getProperty("URL");
    // Before the first setURL, URL is undefined and null is returned.
    if (URL != null && !(URL instanceof ESUndefined)) return URL.toString();
    else return null;
  }

  /**
   * Get source file.
   *
   * @return The location being shown.
   *
   * @throws EcmaScriptException JavaScript exception
   */
  public String getLocation() throws EcmaScriptException {
    ESValue URL = getProperty("location");
    if (URL != null && URL instanceof ESObject) {
      ESObject esURL = (ESObject) URL;
      // Reads href from the location object. The result is null when location is not an object or
      // has no href.
      URL = esURL.getProperty("href", "href".hashCode());
      if (URL == null) {
        return null;
      }
      return URL.toString();
    } else return null;
  }

  /**
   * Add a tag
   * @param p  Parent tag
   * @param t  Tag content
   * @return   The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  public ECMATag addTag(ECMATag p, BeginAnchor t)
    throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    ECMATag et = new ECMATag(eview, p, t);
    recordElement(et);
    return et;
  }

  /** Add a title tag
   * @param p  Parent tag
   * @param t  Tag content
   * @return   The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  public TitleTag addTitle(ECMATag p, BeginAnchor t)
    throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    TitleTag et = new TitleTag(eview, p, t);
    recordElement(et);
    return et;
  }

  /** Add a script tag
   * @param p  Parent tag
   * @param t  Tag content
   * @return   The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  public ScriptTag addScript(ECMATag p, BeginAnchor t)
    throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    ScriptTag et = new ScriptTag(eview, p, t);
    recordElement(et);
    return et;
  }

  /** Add a style tag
   * @param p  Parent tag
   * @param t  Tag content
   * @return   The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  public StyleTag addStyle(ECMATag p, BeginAnchor t)
    throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    StyleTag style = new StyleTag(eview, p, t);
    recordElement(style);

    ECMAStyleSheet ret = new ECMAStyleSheet(eview);

    // No parent/owner connection yet
    // No means of doing that
    ESObject styleSheets = (ESObject) getProperty("styleSheets");
    // Each style element adds one styleSheet at the next index, and also under the element's id
    // when the id is a string.
    int index = ECMAUtil.getNextArrayIndex(styleSheets);
    styleSheets.putProperty(index, ret);

    ESValue id = style.getProperty("id", "id".hashCode());
    if (id instanceof ESString) styleSheets.putProperty(
        id.toString(),
        ret,
        id.toString().hashCode()
    );

    return style;
  }

  /** Add a head tag
   * @param p  Parent tag
   * @param t  Tag content
   * @return   The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  public HeadTag addHead(ECMATag p, BeginAnchor t)
    throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    HeadTag et = new HeadTag(eview, p, t);
    recordElement(et);
    return et;
  }

  /** Add a optgroup tag
   * @param p  Parent tag
   * @param t  Tag content
   * @return   The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  public OptGroupTag addOptGroup(ECMATag p, BeginAnchor t)
    throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    OptGroupTag et = new OptGroupTag(eview, p, t);
    recordElement(et);
    return et;
  }

  /** Add a link tag
   * @param p  Parent tag
   * @param t  Tag content
   * @return   The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  public LinkTag addLink(ECMATag p, BeginAnchor t)
    throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    LinkTag link = new LinkTag(eview, p, t);
    recordElement(link);

    // A stylesheet link such as
    // <link rel=stylesheet href="foo.css" />
    // gets an associated styleSheet object, an ECMAStyleSheet,
    // in the document.styleSheets collection
    if (StyleSheet.isCSS(t)) {
      ECMAStyleSheet ret = new ECMAStyleSheet(eview);
      String href = t.tokenValue("href");
      if (href != null) ret.putProperty("href", new ESString(href),
                                        "href".hashCode());

      // No parent/owner connection yet
      // No means of doing that
      ESObject styleSheets = (ESObject) getProperty("styleSheets");
      int index = ECMAUtil.getNextArrayIndex(styleSheets);
      styleSheets.putProperty(index, ret);

      ESValue id = link.getProperty("id", "id".hashCode());
      if (id instanceof ESString) styleSheets.putProperty(
          id.toString(),
          ret,
          id.toString().hashCode()
      );
    }

    return link;
  }

  /** Add a map tag
   * @param p  Parent tag
   * @param t  Tag content
   * @return   The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  public MapTag addMap(ECMATag p, BeginAnchor t)
    throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    MapTag et = new MapTag(eview, p, t);
    recordElement(et);
    return et;
  }

  @SuppressWarnings("unchecked")
  public ECMAForm addForm(ECMATag p, BeginAnchor t)
    throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    ECMAForm f = new ECMAForm(eview, p, t, this);
    recordElement(f);
    ESObject forms = (ESObject) getProperty("forms");
    // Forms are appended at the current length and also keyed by name. A later form with the same
    // name takes over that key.
    int records = ECMAUtil.getArrayLength(forms);
    forms.putProperty(records, f);

    String s = t.tokenValue("name");
    if (s != null) forms.putProperty(s, f, s.hashCode());

    return f;
  }

  /**
   * A Frame tag
   * @param p  Parent tag
   * @param t  Tag content
   * @param w  Associated window
   * @return The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  public FrameTag addFrame(ECMATag p, BeginAnchor t, ECMAWindow w)
    throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    FrameTag result = new FrameTag(eview, p, t, w);

    recordElement(result);
    return result;
  }

  /**
   * A frameset tag
   * @param p  Parent tag
   * @param t  Tag content
   * @return The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  public FrameSetTag addFrameSet(ECMATag p, BeginAnchor t)
    throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    FrameSetTag result = new FrameSetTag(eview, p, t);
    recordElement(result);
    return result;
  }

  /**
   * An HTML tag
   * @param p  Parent tag
   * @param t  Tag content
   * @return The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  public HtmlTag addHTML(ECMATag p, BeginAnchor t) throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    HtmlTag html = new HtmlTag(eview, p, t);
    recordElement(html);
    return html;
  }

  /**
   *Add an image tag.
   * @param p  Parent tag
   * @param t  Tag content
   * @param f  Associated form
   * @return The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  public ImageTag addImage(ECMATag p, BeginAnchor t, ECMAForm f)
    throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    ImageTag image = null;
    // Inside a form the image comes from the form's addElement. Only images outside a form are
    // recorded here.
    if (f != null) {
      image = (ImageTag) f.addElement(this, p, t);
    } else {
      image = new ImageTag(eview, p, null, t);
      recordElement(image);
    }

    ESObject images = (ESObject) getProperty("images");
    int index = ECMAUtil.getNextArrayIndex(images);
    images.putProperty(index, image);

    String name = t.tokenValue("name");
    // name is exposed both on images and on the document itself, while id goes only on images.
    if (name != null) {
      images.putProperty(name, image, name.hashCode());
      putProperty(name, image, name.hashCode());
    }
    
    String id = t.tokenValue("id");
    if (id != null) {
      images.putProperty(id, image, id.hashCode());
    }

    return image;
  }

  /**
   * Add area tag
   * @param p  Parent tag
   * @param t  Tag content
   * @return The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  public AreaTag addArea(ECMATag p, BeginAnchor t)
    throws EcmaScriptException {
    return (AreaTag) addLink(p, t, false);
  }

  /**
   * Add an anchor tag
   * @param p  Parent tag
   * @param t  Tag content
   * @return The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  public AnchorTag addA(ECMATag p, BeginAnchor t)
    throws EcmaScriptException {
    return (AnchorTag) addLink(p, t, true);
  }

  /**
   *Add a link tag.
   * @param p          Parent tag
   * @param t          Tag content
   * @param canBeAnchor  Whether this is also an anchor
   * @return The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  @SuppressWarnings("unchecked")
  private ECMATag addLink(ECMATag p, BeginAnchor t, boolean canBeAnchor)
    throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    boolean isAnchor = false;
    boolean isLink = false;

    ECMATag link;
    // 3 is the id of the <a> tag
    if (t.getID() == 3) link = new AnchorTag(eview, p, t);
    else link = new AreaTag(eview, p, t);

    // An href makes the element a link. setLink runs even without one, using the document URL as
    // the base.
    String href = t.tokenValue("href");
    if (href != null) isLink = true;
    ECMALink.setLink(eview, link, getURL(), href);

    String onClick = t.tokenValue("onclick");
    if (onClick != null) {
      // The handler text is decoded before it is compiled into a function and stored as a hidden
      // property.
      onClick = ECMAInterpreter.decode(onClick);
      link.putHiddenProperty("onclick", ECMAUtil.createFunction(eview, onClick)
      );
    }

    // text is set only when the very next node is plain text, so <a><b>x</b></a> gets none.
    HTMLNode text = t.getNext();
    if (text instanceof HTMLText)
      link.putProperty(
                       "text",
                       new ESString(text.getBody()),
                       "text".hashCode()
                       );

    // Only an <a> can be an anchor, through a name or an id. An area is always a link, with or
    // without href. An <a> with both href and name lands in both anchors and links.
    if (canBeAnchor) {
      String name = t.tokenValue("name");
      if (name != null) {
        link.putProperty("name", new ESString(name), "name".hashCode());
        isAnchor = true;
      }
      name = t.tokenValue("id");
      if (name != null) {
        link.putProperty("id", new ESString(name), "id".hashCode());
        isAnchor = true;
      }
    }
    else {
      isLink = true;
    }

    recordElement(link);

    if (isAnchor) {
      ESObject anchors = (ESObject) getProperty("anchors");
      int records = ECMAUtil.getArrayLength(anchors);
      anchors.putProperty(records, link);
    }
    if (isLink) {
      ESObject links = (ESObject) getProperty("links");
      int records = ECMAUtil.getArrayLength(links);
      links.putProperty(records, link);
    }
    return link;
  }

  /**
   * Add an applet tag
   * @param p  Parent tag
   * @param t  Tag content
   * @return The JavaScript obj
   * @throws EcmaScriptException JavaScript exception
   */
  @SuppressWarnings("unchecked")
  public AppletTag addApplet(ECMATag p, BeginAnchor t)
    throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    AppletTag applet = new AppletTag(eview, p, t);
    recordElement(applet);
    ESObject applets = (ESObject) getProperty("applets");
    int records = ECMAUtil.getArrayLength(applets);
    applets.putProperty(records, applet);

    String name = t.tokenValue("name");
    if (name != null) applets.putProperty(name, applet, name.hashCode());

    return applet;
  }

  /**
   * Get the base URL
   *
   * @return The base url of the document.
   */
  public URL getBase() {
    try {
      // A base tag's href takes precedence over the document URL. A malformed value is logged and
      // gives null.
      ESValue o = getProperty(PROP_BASE);
      if (o instanceof ESString) return new URL(o.toString());
      String url = getURL();
      if (url == null) return null;
      return new URL(url);
    } catch (MalformedURLException e) {
      AppLogger.logException(e);
      return null;
    } catch (EcmaScriptException e) {
      ECMAUtil.logException(e);
      return null;
    }
  }

  /**
   * Get the appropriate base URL
   *
   * @return The appropriate base url of the document.
   */
  protected String getAppropriateBase() {
    String result = null;
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    // The base comes from the document whose script is running. This document's own base is used
    // when that one is missing or empty.
    if (eview.currentDocument != null)
      result = eview.currentDocument.getBaseString();
    if (result == null || result.equals("")) result = getBaseString();
    return result;
  }

  /** Get the URL as a string from document.base
   * @return The URL
   */
  public String getBaseString() {
    try {
      ESValue o = getProperty(PROP_BASE);
      if (o instanceof ESString) return o.toString();
      return getURL();
    } catch (EcmaScriptException e) {
      ECMAUtil.logException(e);
      return null;
    }
  }

  /**
   * Add a base tag
   * @param p  Parent tag
   * @param t  Tag content
   * @return The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  public BaseTag addBase(ECMATag p, BeginAnchor t)
    throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    BaseTag base = new BaseTag(eview, p, t);

    // <base href="foo#bar">
    // should set the base url to "foo"
    // links should be relative to "foo"
    String href = t.tokenValue("href");
    if (href != null) {
      // Everything from the first '#' on is dropped and the rest trimmed, so "foo#bar" gives
      // "foo". "#bar" or blanks leave nothing and the base is unchanged. A later base tag
      // overwrites an earlier one.
      int c = href.indexOf('#');
      if (c >= 0) href = href.substring(0, c);
      href = href.trim();
      if (href.length() > 0) {
        putProperty(PROP_BASE, new ESString(href));
        base.putProperty("href", new ESString(href), "href".hashCode());
      }
    }

    String target = t.tokenValue("target");
    if (target != null) {
      // target is trimmed the same way and an empty one is ignored. setURL reads it to pick the
      // window to navigate.
      target = target.trim();
      if (target.length() > 0) {
        putProperty(PROP_TARGET, new ESString(target));
        base.putProperty("target", new ESString(target), "target".hashCode());
      }
    }

    recordElement(base);
    return base;
  }

  /**
   * Add an embed tag.
   * @param p  Parent tag
   * @param t  Tag content
   * @return The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  @SuppressWarnings("unchecked")
  public ECMATag addEmbed(ECMATag p, BeginAnchor t)
    throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    ESObject embeds = (ESObject) getProperty("embeds");
    ESObject plugins = (ESObject) getProperty("plugins");

    // embeds and plugins receive the embed at the same index, taken from the length of embeds.
    int records = ECMAUtil.getArrayLength(embeds);
    ECMATag embed = new ECMATag(eview, p, t);
    // Also expose the named element on the document and the global object
    String s = t.tokenValue("name");
    if (s != null) {
      putProperty(s, embed);
      eview.getGlobalObject().putHiddenProperty(s, embed);
    }
    embeds.putProperty(records, embed);
    plugins.putProperty(records, embed);

    return embed;
  }

  /**
   * Add an iframe tag.
   * @param p  Parent tag
   * @param t  Tag content
   * @param w  Window contained in the frame
   * @return The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  @SuppressWarnings("unchecked")
  public IFrameTag addIFrame(ECMATag p, BeginAnchor t, ECMAWindow w)
    throws EcmaScriptException {

    ESObject frames = (ESObject) getProperty("frames");
    int records = ECMAUtil.getArrayLength(frames);
    // frames holds the contained window, not the tag, at the next index and under the window's
    // name.
    frames.putProperty(records, w);

    String name = w.getName();
    if (name != null) frames.putProperty(name, w, name.hashCode());

    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    IFrameTag p1 = new IFrameTag(eview, p, t, w);
    recordElement(p1);
    return p1;
  }

  /**
   * Add a p tag.
   * @param p  Parent tag
   * @param t  Tag content
   * @return The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  public ParagraphTag addP(ECMATag p, BeginAnchor t)
    throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    ParagraphTag p1 = new ParagraphTag(eview, p, t);
    recordElement(p1);
    return p1;
  }

  /**
   * Add a table tag.
   * @param p  Parent tag
   * @param t  Tag content
   * @return The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  public TableTag addTable(ECMATag p, BeginAnchor t)
    throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    TableTag table = new TableTag(eview, p, t);
    recordElement(table);
    return table;
  }

  /**
   * Add a td tag.
   * @param p  Parent tag
   * @param t  Tag content
   * @return The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  public TableCellTag addTableCell(ECMATag p, BeginAnchor t)
    throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    TableCellTag cell = new TableCellTag(eview, p, t);
    recordElement(cell);
    return cell;
  }

  /**
   * Add tr
   * @param p  Parent tag
   * @param t  Tag content
   * @return The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  public TableRowTag addTr(ECMATag p, BeginAnchor t)
    throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    TableRowTag tr = new TableRowTag(eview, p, t);
    recordElement(tr);
    return tr;
  }

  /**
   * Add unknown.
   * @param p  Parent tag
   * @param t  Tag content
   * @return The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  public ECMATag addUnknown(ECMATag p, BeginAnchor t)
    throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    ECMATag obj = DOMFactory.createUnknown(eview, p, t);
    // createUnknown may return null, in which case nothing is recorded and null is returned.
    if (obj != null) recordElement(obj);
    return obj;
  }

  /**
   * Add XML?
   * @param p  Parent tag
   * @param t  Tag content
   * @return The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  public XMLTag addXML(ECMATag p, BeginAnchor t) throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    XMLTag xml = new XMLTag(eview, p, t);
    recordElement(xml);
    return xml;
  }

  /**
   * Add a body tag.
   * @param p  Parent tag
   * @param t  Tag content
   * @return The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  public BodyTag addBody(ECMATag p, BeginAnchor t)
    throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    BodyTag body = new BodyTag(eview, p, t);
    recordElement(body);
    putProperty("body", body);
    return body;
  }

  /**
   * Add a div tag.
   * @param p  Parent tag
   * @param t  Tag content
   * @return The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  public DivTag addDiv(ECMATag p, BeginAnchor t) throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    DivTag div = new DivTag(eview, p, t);
    recordElement(div);
    return div;
  }

  /**
   * Set the title
   * @param title  The title
   * @throws EcmaScriptException JavaScript exception
   */
  public void setTitle(String title) throws EcmaScriptException {
    putProperty("title", new ESString(title));
  }

  /**
   *Create an array object and assign it as a property.
   * @param name
   * @return the array
   * @throws EcmaScriptException JavaScript exception
   */
  private ESObject createArray(String name) throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    ESObject array = new ECMAArray(eview);
    putProperty(name, array);
    return array;
  }

  /** Write to the output stream
   * @param str The string to write
   * @throws EcmaScriptException JavaScript exception
   */
  public void write(String str) throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    // While the page loads and this is the document being parsed, written text is parsed in place
    // at once. Text buffered earlier comes first. The buffer is cleared before dynamicLoad, so
    // writes made during that load start a new buffer.
    if (eview.isLoading() && this == eview.currentDocument) {
      try {
        WriteOutput out = null;
        if (DocumentOutput != null) {
          DocumentOutput.append(str);
          out = DocumentOutput;
          DocumentOutput = null;
        }
        else {
          out = new WriteOutput(str);
        }
        eview.dynamicLoad(out, true);
      } catch (InterruptedException ie) {
        throw new EcmaScriptInterruptedException(ie);
      }
    }
    else {
      // Otherwise text accumulates until getData or getTextData takes it. The base of the document
      // running the script is captured on the first write of each batch and kept for the rest of
      // it.
      if (DocumentOutput == null) {
        DocumentBase = null;
        DocumentOutput = new WriteOutput();
        if (eview.currentDocument != null)
          DocumentBase = eview.currentDocument.getBaseString();
      }
      DocumentOutput.append(str);
    }
  }

  /** Is there data written by a call to document.write?
   * @return Whether there is documentOutput data
   */
  public boolean hasData() {
    if (null != DocumentOutput) return true;
    return false;
  }

  /** Return the documentOutput field as a data.
   * @return The data
   * @throws IOException IO exception
   * @throws InterruptedException Interrupted exception
   */
  public HTMLData getData() throws IOException, InterruptedException {
    if (null != DocumentOutput) {
      try {
        String text = DocumentOutput.getText();

        HTMLDataReader reader = HTMLDataReader.getReader(App.getApp());

        return reader.parse(new StringReader(text), JAVA_SCRIPT_OUTPUT_NAME);
      } finally {
        DocumentOutput = null;
      }
    }
    return null;
  }

  /** Return the documentOutput field as a string.
   * @return The data as a string
   */
  public String getTextData() {
    if (null != DocumentOutput) {
      String ret = DocumentOutput.getText();
      // Reading the text consumes it, so a second call returns null until something is written
      // again.
      DocumentOutput = null;
      return ret;
    }
    return null;
  }

  /**
   * Modify the source URL or "location".
   * @param value  URL
   * @return The URL
   * @throws InterruptedException Interrupted exception
   */
  @Override
  public ESValue modified(ESValue value) throws InterruptedException {

    ECMAInterpreter eview = (ECMAInterpreter) evaluator;

    // setURL raises this flag while it stores the new location object, so that store does not
    // start a second navigation.
    if (ECMAInterpreter.hookSuppress) {
      //if we're suppressing hook, just leave value alone
      return value;
    }

    // Setting location to null or undefined is passed through without navigating.
    if (value instanceof ESNull || value instanceof ESUndefined) return value;

    try {
      ECMAWindow w = (ECMAWindow) getProperty("window", "window".hashCode());

      String url = value.toString().trim();
      //<a href="javascript:some_js">
      if (StringUtil.startsWithIgnoreCase(url, JAVASCRIPT_PREFIX)) {
        // Drops the scheme, which is 11 characters long: "javascript:alert(1)" leaves "alert(1)".
        // The prefix test ignores case, so "JavaScript:" is cut the same way.
        url = url.substring(11);

        // The script after the prefix runs in the current browser. A string result replaces the
        // document content, and any other result is only logged.
        ESValue ret = eview.evaluate(eview.currentBrowser(), url);
        if (ret instanceof ESString) {
          if (eview.handler != null)
            eview.handler.documentRewrite(
                                             w,
                                             getAppropriateBase(),
                                             ret.toString()
                                             );
        }
        else {
          AppLogger.firewall(JAVASCRIPT_URL_RETURNED_MESSAGE +
                             Util.debugString(ret));
        }
      }
      else if (eview.handler != null) {
        eview.handler.locationChanged(
                                           w,
                                           getAppropriateBase(),
				  url,
                                  null,
                                  null
				
                                 );
      }

      // Once the change has been handed to the handler, the hook returns null instead of the
      // assigned value. A script error skips this line, and the original value is returned
      // unchanged.
      value = null;
    } catch (EcmaScriptException e) {
      ECMAUtil.logException(e);
    }

    return value;
  }

  /**
   *Change or add a property.
   * @param name
   * @param value
   * @param hash
   * @throws EcmaScriptException JavaScript exception
   */
  @Override
  public void putProperty(String name, ESValue value, int hash)
    throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;

    // Assigning document.cookie hands the string to the cookie jar. On success the stored property
    // is the whole jar rebuilt by getCookies, not the assigned string. A rejected cookie or a
    // missing jar stores nothing.
    if (name.equals("cookie")) {
      CookieJar cookieJar = eview.getCookieJar();
      if (cookieJar != null) {
        try {
          String url = getURL();
          // With no document URL the empty string makes new URL throw MalformedURLException, so
          // the cookie is logged and dropped.
          if (url == null) url = "";
          if (cookieJar.setCookie(
                                  new URL(url),
                                  value.toString(),
                                  this.getLocation(),
                                  eview.getContext()
                                  )) {
            value = new ESString(getCookies());
            super.putProperty(name, value, name.hashCode());
          } else {
            AppLogger.firewall(BAD_COOKIE_MESSAGE + value.toString());
          }
        } catch (MalformedURLException e) {
          AppLogger.logException(e);
        }
      } //if
    }
    else if (
             (name.equals("location") || name.equals("URL")) &&
             !ECMAInterpreter.hookSuppress
             ) {
      // Outside suppression, assigning location or URL only notifies the handler and the value is
      // not stored. With suppression on, the assignment falls through to the plain store below,
      // which is how setURL records both properties.
      try {
        ECMAWindow w = (ECMAWindow) getProperty("window", "window".hashCode());

        String url = value.toString();
        if (eview.handler != null)
          eview.handler.locationChanged(
                                             w,
                                             getAppropriateBase(),
                                             url,
                                             null,
                                             null
					     
                                             );
      } catch (EcmaScriptException e) {
        ECMAUtil.logException(e);
      } catch (InterruptedException ie) {
        throw new EcmaScriptInterruptedException(ie);
      }
    }
    else if (name.equals("window") && !(value instanceof ECMAWindow)) {
    }
    else if (name.equals("links") && !(value instanceof ECMAArray)) {
    }
    else {
      // Assignments to window that are not an ECMAWindow, and to links that are not an ECMAArray,
      // are dropped by the empty branches above. Other methods cast these properties without
      // checking.
      super.putProperty(name, value, hash);
    }
  }

  // Returns "" when there are no cookies
  String getCookies() {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    CookieJar cookieJar = eview.getCookieJar();
    if (cookieJar != null && cookieJar.size() > 0) {
      Iterator i = cookieJar.getCookies().iterator();
      StringBuffer b = new StringBuffer();
      while (i.hasNext()) {
        // Cookies are joined as name=value pairs separated by "; ", so a=1 and b=2 give "a=1;
        // b=2".
        if (b.length() > 0) b.append("; ");
        Cookie c = (Cookie) i.next();
        b.append(c.getName());
        b.append("=");
        b.append(c.getValue());
      } //while
      return b.toString();
    }
    else return "";
  }

  static boolean matches(
                         ECMATag eTag,
                         String tag,
                         String event,
                         boolean useBehaviors
                         ) throws EcmaScriptException {
    String name = eTag.getProperty("tagName").toString();

    if (!StringUtil.equalsIgnoreCase(name, tag)) return false;

    // Tag names compare without case. With behaviors, an attached handler must have the given
    // event, also compared without case. Otherwise the event attribute only has to be present on
    // the tag.
    boolean success = true;
    BeginAnchor actualTag = (BeginAnchor) eTag.tag;
    if (useBehaviors) {
      Vector tagBehaviors = HTCBehaviors.getBehaviors(eTag);
      // A tag with no behaviors never matches, and success stays false so the loop below never
      // touches the null vector.
      if (tagBehaviors == null) {
        success = false;
      }
      if (success) {
        success = false;
        Iterator i = tagBehaviors.iterator();
        while (i.hasNext()) {
          EventHandler myHandler = (EventHandler) i.next();
          if (myHandler.getEvent().equalsIgnoreCase(event)) {
            success = true;
            break;
          }
        }
      }
    }
    else {
      String e = actualTag.tokenValue(event);
      if (e == null) success = false;
    }

    if (!success) return false;
    return true;
  }

  /** The meat of the hit routine
   * Here we are going to check to see if this event corresponds to a viable
   * <tt>cause</tt>
   *
   * In particular, whatever we're doing here, let's scan the tags of the doc
   * and return the index of the this element.  Note that in examples like
   * <form> <frame src=fr1> <frame src=fr2> </form>
   *
   * we shouldn't increase the index if it didn't match.
   *
   * @param tag Tag we're considering
   * @param cause
   * @param useBehaviors Use behaviors?
   * @return The corresponding index, or <tt>-1</tt> if we think it's not in the doc
   *
   */
  public int getIndex(ESObject tag, String cause, boolean useBehaviors) {

    // Splits on the last colon: "a:onmouseover" gives tag "a" and event "onmouseover", while
    // "x:a:onclick" keeps "x:a" as the tag. A cause with no colon is logged and gives -1.
    int x = cause.lastIndexOf(':');
    if (x < 0) {
      AppLogger.firewall(UNEXPECTED_CAUSE_MESSAGE + cause);
      return -1;
    }

    String _tag = cause.substring(0, x);
    String event = cause.substring(x + 1);

    // Also returns -1 when all is missing, when the tag is not among the matches, or when a script
    // error occurs.
    try {
      // first check to see if it's in all
      if (all == null) {
        return -1;
      }

      // ct counts only tags matching the cause, so unrelated tags in between do not shift the
      // index. For all = [a onclick, div, a onclick] and cause "a:onclick", the second anchor gets
      // 1.
      int ct = 0;
      int len = ECMAUtil.getArrayLength(all);
      for (int i = 0; i < len; ++i) {
        ESValue obj = all.getProperty(i);
        if (obj instanceof ECMATag &&
            matches((ECMATag) obj, _tag, event, useBehaviors)) {
          if (tag == obj) {
            return ct;
          }
          ++ct;
        }
      } //if i
    } catch (EcmaScriptException e) {
      ECMAUtil.logException(e);
    }
    AppLogger.firewall(UNABLE_FIND_INDEX_MESSAGE + cause);
    return -1;
  }

  /** Scan the document tags to find the matching entry.
   * @param cause
   * @param index
   * @param useBehaviors Use behaviors?
   * @return tag
   *
   */
  public ECMATag getContext(String cause, int index, boolean useBehaviors) {
    if (index < 0) {
      return null;
    }
    // Same split as getIndex. A cause without a colon is logged and gives null.
    int x = cause.lastIndexOf(':');
    if (x < 0) {
      AppLogger.firewall(UNEXPECTED_CAUSE_MESSAGE + cause);
      return null;
    }
    String tag = cause.substring(0, x);
    String event = cause.substring(x + 1);

    try {
      // first check to see if it's in all
      if (all == null) {
        return null;
      }

      // Counts down through the tags that match the cause, where index 0 is the first match. With
      // index 2, the third tag matching "a:onclick" in document order is returned. This inverts
      // getIndex, so both must use the same matching and the same useBehaviors.
      int ct = index;
      int len = ECMAUtil.getArrayLength(all);
      for (int i = 0; i < len; ++i) {
        ESValue obj = all.getProperty(i);
        if (obj instanceof ECMATag &&
            matches((ECMATag) obj, tag, event, useBehaviors)) {
          if (ct == 0) {
            return (ECMATag) obj;
          }
          --ct;
        }
      } //if i
    } catch (EcmaScriptException e) {
      ECMAUtil.logException(e);
    }

    AppLogger.firewall(UNABLE_FIND_CONTEXT_MESSAGE + cause);
    return null;
  }

  /**
   * Get the form
   * @param form Form
   * @return The matching JavaScript form
   */
  public ECMAForm getForm(Form form) {
    try {
      ECMAForm ret = null;
      int ct = 0;
      ESObject forms = (ESObject) getProperty("forms");
      int len = ECMAUtil.getArrayLength(forms);
      // hits remembers which forms passed matches, so the second pass only has to call
      // inputsMatch.
      boolean[] hits = new boolean[len];
      for (int i = 0; i < len; ++i) {
        hits[i] = false;
        ECMAForm f = (ECMAForm) forms.getProperty(i);
        if (f != null && f.matches(form)) {
          ++ct;
          hits[i] = true;
          ret = f;
        } //if
      } //if i

      // A single match is returned without comparing inputs, and with no match ret is still null.
      // Two or more matches are narrowed by inputsMatch, taking the first in form order. If none
      // of them passes, null is returned.
      if (ct < 2) {
        //1 or fewer, return
        return ret;
      }
      else {
        for (int i = 0; i < len; ++i) {
          if (hits[i]) {
            //check later
            ECMAForm f = (ECMAForm) forms.getProperty(i);
            if (f.inputsMatch(form)) {
              return f;
            }
          } //if
        } //for i
      } //if ct < 2
    } catch (EcmaScriptException e) {
      ECMAUtil.logException(e);
    }

    return null;
  }

  /** Get the document of this target: this, its parent, top, or a window name
   * @param target
   * @return doc
   */
  public ECMADocument getTarget(String target) {
    try {
      ECMAWindow w = (ECMAWindow) getProperty("window");
      ECMAWindow w2 = ((ECMAInterpreter) evaluator).getTarget(w, target);
      // Returns null when the target names no window. The miss is logged unless the interpreter
      // expects errors.
      if (w2 != null) {
        return w2.getDocument();
      }
      //Normal to call getTarget with an invalid target e.g. this document
      else if (!((ECMAInterpreter) evaluator).expectErrors) {
        AppLogger.firewall("");
      } //if target
    } catch (ClassCastException e) {
      AppLogger.logException(e);
    } catch (EcmaScriptException e) {
      if (!((ECMAInterpreter) evaluator).expectErrors) {
        AppLogger.logException(e);
      }
    }
    return null;
  }

  /**
   * Add dir
   * @param p  Parent tag
   * @param t  Tag content
   * @return The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  public DirTag addDir(ECMATag p, BeginAnchor t) throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    DirTag dir = new DirTag(eview, p, t);
    recordElement(dir);
    return dir;
  }

  /**
   * Add dl
   * @param p  Parent tag
   * @param t  Tag content
   * @return The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  public DListTag addDefinitionList(ECMATag p, BeginAnchor t)
    throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    DListTag dl = new DListTag(eview, p, t);
    recordElement(dl);
    return dl;
  }

  /**
   * Add a fieldset tag
   *
   * @param p  Parent tag
   * @param f  Parent Form
   * @param t  Tag content
   * @return The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  public FieldSetTag addFieldSet(ECMATag p, ECMAForm f, BeginAnchor t)
    throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    FieldSetTag fs = new FieldSetTag(eview, p, f, t);
    recordElement(fs);
    return fs;
  }

  /**
   * Add a legend tag
   *
   * @param p  Parent tag
   * @param f   The Form
   * @param t  Tag content
   * @return The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  public LegendTag addLegend(ECMATag p, ECMAForm f, BeginAnchor t)
    throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    LegendTag lg = new LegendTag(eview, p, f, t);
    recordElement(lg);
    return lg;
  }

  /**
   * Add a li tag
   *
   * @param p  Parent tag
   * @param t  Tag content
   * @return The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  public LiTag addListElement(ECMATag p, BeginAnchor t)
    throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    LiTag li = new LiTag(eview, p, t);
    recordElement(li);
    return li;
  }

  /**
   * Add menu
   *
   * @param p  Parent tag
   * @param t  Tag content
   * @return The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  public MenuTag addMenu(ECMATag p, BeginAnchor t) throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    MenuTag menu = new MenuTag(eview, p, t);
    recordElement(menu);
    return menu;
  }

  /**
   * Add a meta tag
   *
   * @param p  Parent tag
   * @param t  Tag content
   * @return The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  public MetaTag addMeta(ECMATag p, BeginAnchor t) throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    MetaTag meta = new MetaTag(eview, p, t);
    recordElement(meta);
    return meta;
  }

  /** Add ol
   * @param p  Parent tag
   * @param t  Tag content
   * @return The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  public OListTag addOrderedList(ECMATag p, BeginAnchor t)
    throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    OListTag ol = new OListTag(eview, p, t);
    recordElement(ol);
    return ol;
  }

  /**
   * Add a ul tag
   *
   * @param p  Parent tag
   * @param t  Tag content
   * @return The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  public UListTag addUnorderedList(ECMATag p, BeginAnchor t)
    throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    UListTag ul = new UListTag(eview, p, t);
    recordElement(ul);
    return ul;
  }

  /**
   * Add a heading
   *
   * @param p  Parent tag
   * @param t  Tag content
   * @return The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  public HeadingTag addHeading(ECMATag p, BeginAnchor t)
    throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    HeadingTag h = new HeadingTag(eview, p, t);
    recordElement(h);
    return h;
  }

  /**
   * Add a Q tag
   *
   * @param p  Parent tag
   * @param t  Tag content
   * @return The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  public QuoteTag addQ(ECMATag p, BeginAnchor t)
    throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    QuoteTag q = new QuoteTag(eview, p, t);
    recordElement(q);
    return q;
  }

  /**
   * Add a Pre tag
   *
   * @param p  Parent tag
   * @param t  Tag content
   * @return The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  public PreTag addPre(ECMATag p, BeginAnchor t) throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    PreTag pre = new PreTag(eview, p, t);
    recordElement(pre);
    return pre;
  }

  /**
   * Add a breaktag
   *
   * @param p  Parent tag
   * @param t  Tag content
   * @return The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  public BrTag addBreak(ECMATag p, BeginAnchor t) throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    BrTag br = new BrTag(eview, p, t);
    recordElement(br);
    return br;
  }

  /**
   * Add a BaseFont tag
   *
   * @param p  Parent tag
   * @param t  Tag content
   * @return The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  public BaseFontTag addBaseFont(ECMATag p, BeginAnchor t)
    throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    BaseFontTag bf = new BaseFontTag(eview, p, t);
    recordElement(bf);
    return bf;
  }

  /** Add a blockqoute tag
   * @param p  Parent tag
   * @param t  Tag content
   * @return The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  public BlockquoteTag addBlockquote(ECMATag p, BeginAnchor t)
    throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    BlockquoteTag bf = new BlockquoteTag(eview, p, t);
    recordElement(bf);
    return bf;
  }

  /**
   * Add a font tag
   *
   * @param p  Parent tag
   * @param t  Tag content
   * @return The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  public FontTag addFont(ECMATag p, BeginAnchor t) throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    FontTag f = new FontTag(eview, p, t);
    recordElement(f);
    return f;
  }

  /**
   * Add a hr tag
   *
   * @param p  Parent tag
   * @param t  Tag content
   * @return The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  public HrTag addHR(ECMATag p, BeginAnchor t) throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    HrTag hr = new HrTag(eview, p, t);
    recordElement(hr);
    return hr;
  }

  /** Add a Del or Ins tag
   * @param p  Parent tag
   * @param t  Tag content
   * @return The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  public ModTag addMod(ECMATag p, BeginAnchor t) throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    ModTag ins = new ModTag(eview, p, t);
    recordElement(ins);
    return ins;
  }

  /**
   * Add an isindex tag
   *
   * @param p  Parent tag
   * @param f   The associated form
   * @param t  Tag content
   * @return The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  public IsIndexTag addIsIndex(ECMATag p, ECMAForm f, BeginAnchor t)
    throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    IsIndexTag ob = new IsIndexTag(eview, p, f, t);
    recordElement(ob);
    return ob;
  }

  /** Add a label tag
   * @param p  Parent tag
   * @param f   The associated form
   * @param t  Tag content
   * @return The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  public LabelTag addLabel(ECMATag p, ECMAForm f, BeginAnchor t)
    throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    LabelTag ob = new LabelTag(eview, p, f, t);
    recordElement(ob);
    return ob;
  }

  /** Add a layer tag if supported; else unknown
   *
   * @param p  Parent tag
   * @param t  Tag content
   * @return The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  @SuppressWarnings("unchecked")
  public ECMATag addLayer(ECMATag p, BeginAnchor t)
    throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    ECMAConfiguration c = eview.getConfiguration();
    // Without layer support the tag is handled like any unknown tag and gets no layers entry.
    if (c != null && c.supportLayers()) {
      LayerTag layer = new LayerTag(eview, p, t);
      recordElement(layer);

      ESObject layers = (ESObject) getProperty("layers");
      int records = ECMAUtil.getArrayLength(layers);
      layers.putProperty(records, layer);

      String s = t.tokenValue("name");
      if (s != null) layers.putProperty(s, layer, s.hashCode());
      return layer;
    }
    else {
      return addUnknown(p, t);
    }
  }

  /** Add an object tag
   * @param p  Parent tag
   * @param f           The parent form
   * @param t          Tag contents
   * @return The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  public ObjectTag addObject(ECMATag p, ECMAForm f, BeginAnchor t)
    throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    ObjectTag obj = new ObjectTag(eview, p, f, t);
    recordElement(obj);
    return obj;
  }

  /**
   * Add a param tag
   *
   * @param p  Parent tag
   * @param t  Tag content
   * @return The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  public ParamTag addParameter(ECMATag p, BeginAnchor t)
    throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    ParamTag pa = new ParamTag(eview, p, t);
    recordElement(pa);
    return pa;
  }

  /**
   * Add a caption tag
   *
   * @param p  Parent tag
   * @param t  Tag content
   * @return The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  public TableCaptionTag addCaption(ECMATag p, BeginAnchor t)
    throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    TableCaptionTag ca = new TableCaptionTag(eview, p, t);
    recordElement(ca);
    return ca;
  }

  /**
   * Add a column
   *
   * @param p  Parent tag
   * @param t  Tag content
   * @return The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  public TableColTag addColumn(ECMATag p, BeginAnchor t)
    throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    TableColTag co = new TableColTag(eview, p, t);
    recordElement(co);
    return co;
  }

  /**
   * Add a section
   *
   * @param p  Parent tag
   * @param t  Tag content
   * @return The JavaScript object
   * @throws EcmaScriptException JavaScript exception
   */
  public TableSectionTag addTableSection(ECMATag p, BeginAnchor t)
    throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    TableSectionTag tb = new TableSectionTag(eview, p, t);
    recordElement(tb);
    return tb;
  }

  /** Return a reconstructed HTML for innerHTML
   * @return The HTML
   */
  public String getHTML() {
    if (all == null) return "";
    try {
      StringBuffer ret = new StringBuffer();
      int len = ECMAUtil.getArrayLength(all);
      // Concatenates each recorded tag's HTML in document order. Non-tag entries are logged and
      // skipped, and a script error gives "".
      for (int i = 0; i < len; ++i) {
        ESValue val = all.getProperty(i);
        if (val instanceof ECMATag) {
          ECMATag tag = (ECMATag) val;
          ret.append(tag.getHTML());
        }
        else {
          AppLogger.firewall(UNEXPECTED_MESSAGE + Util.debugString(val));
        }
      }
      return ret.toString();
    } catch (EcmaScriptException e) {
      ECMAUtil.logException(e);
    }
    return "";
  }

  ESValue createElement(String key, boolean endTag) throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    // Builds a detached begin tag such as "<div>". On request it also builds a matching "</div>",
    // linked both ways and as the next node, unless the end tag is forbidden for that name.
    String s = "<" + key + ">";
    BeginAnchor b = new BeginAnchorOL(null, s, 0, 0);
    if (endTag && !ECMATag.endTagIsForbidden(key)) {
      s = "</" + key + ">";
      EndAnchor e = new EndAnchor(b, s, 0, 0);
      e.setBegin(b);
      b.setEnd(e);
      b.setNext(e);
    }
    try {
      // No parent is passed, so the new element starts unattached.
      return eview.visitTag(null, b, false, 0, 0);
    } catch (InterruptedException ie) {
      throw new EcmaScriptInterruptedException(ie);
    }
  }

  ESValue createElement(String key) throws EcmaScriptException {
    return createElement(key, false);
  }

  /**
   * Get builtin.
   * @param name
   * @return
   * @throws EcmaScriptException JavaScript exception
   */
  @Override
  protected ESValue getBuiltin(String name) throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    // Function objects are created once per interpreter and shared by every document.
    // getElementsByTagName and writeln are built with the document that first asks for them, and
    // later documents receive that same instance.
    if (name.equals("close")) {
      if (eview.docClose == null) eview.docClose = new DocClose(eview);
      return eview.docClose;
    }
    else if (name.equals("getElementById")) {
      if (eview.getElementById == null) eview.getElementById =
          new GetElementById(eview);
      return eview.getElementById;
    }
    else if (name.equals("getElementsByName")) {
      if (eview.getElementsByName == null) eview.getElementsByName =
          new GetElementsByName(eview);
      return eview.getElementsByName;
    }
    else if (name.equals("getElementsByTagName")) {
      if (eview.getElementsByTagName == null) eview.getElementsByTagName =
          new GetElementsByTagName(eview, this);
      return eview.getElementsByTagName;
    }
    else if (name.equals("open")) {
      if (eview.docOpen == null) eview.docOpen = new DocOpen(eview);
      return eview.docOpen;
    }
    else if (name.equals("write")) {
      if (eview.write == null) {
        eview.write = new Write(eview);
      }
      return eview.write;
    }
    else if (name.equals("writeln")) {
      if (eview.writeln == null) {
        eview.writeln = new Writeln(eview, this);
      }
      return eview.writeln;
    }
    else if (name.equals("createElement")) {
      if (eview.createElement == null) eview.createElement =
          new CreateElement(eview);
      return eview.createElement;
    }
    else if (name.equals("createTextNode")) {
      if (eview.createTextNode == null) eview.createTextNode =
          new CreateTextNode(eview);
      return eview.createTextNode;
    }
    else if (name.equals("attachEvent")) {
      if (eview.attachEvent == null) eview.attachEvent = new AttachEvent(eview);
      return eview.attachEvent;
    }
    else if (name.equals("detachEvent")) {
      if (eview.detachEvent == null) eview.detachEvent = new DetachEvent(eview);
      return eview.detachEvent;
    }
    else if (name.equals("captureEvents")) {
      if (eview.captureEvents == null) eview.captureEvents =
          new CaptureEvents(eview);
      return eview.captureEvents;
    }
    else if (name.equals("createStyleSheet")) {
      if (eview.createStyleSheet == null) eview.createStyleSheet =
          new CreateStyleSheet(eview);
      return eview.createStyleSheet;
    }
    else if (name.equals("childNodes")) {
      Vector v = new Vector();
      if (all != null) {
        int len = ECMAUtil.getArrayLength(all);
        // childNodes holds only the first recorded element, and it is empty before any element is
        // recorded.
        if (len > 0) v.add(all.getProperty(0));
      }
      return new ECMANodeList((ECMAInterpreter) evaluator, v);
    }
    else if (name.equals("doctype")) {
      // The DOCTYPE is always reported as null.
      return ESNull.theNull;
    }
    else if (name.equals("body")) {
      // If a body is not defined, the object reference may be null.
      if (all != null) {
        int len = ECMAUtil.getArrayLength(all);
        for (int i = 0; i < len; ++i) {
          ESValue val = all.getProperty(i);
          // body is the first body or frameset in document order. If none is recorded, IE mode
          // returns a new detached body on every read, and other modes return null.
          if (val instanceof BodyTag || val instanceof FrameSetTag) {
            return val;
          }
        }
      }
      ECMAConfiguration config = eview.getConfiguration();
      if (config != null && config.isIE()) {
        String bodyMarkup = "<body>";
        return new BodyTag(
                           eview,
                           null,
                           new BeginAnchor(null, "<body>", 0, 0)
                           );
      }
      /*
       * If the document is not started, or the start tag has not arrived
       * yet, the body should be null on a body selection.
       */
      return ESNull.theNull;
    }
    else if (name.equals("title")) {
      // The title of the current document.
      if (all != null) {
        int len = ECMAUtil.getArrayLength(all);
        for (int i = 0; i < len; ++i) {
          ESValue val = all.getProperty(i);
          // title is the text of the first title element, or "" when there is none.
          if (val instanceof TitleTag) {
            return (ESValue) ((TitleTag) val).getProperty("text");
          }
        }
      }
      return new ESString("");
    }
    else if (name.equals("referrer")) {
      // The URL of the previous location.
      return new ESString("");
    }
    else if (name.equals("domain")) {
      // The domain name of the server that hosts the document.
      return new ESString("");
    }
    else if (name.equals("cookie")) {
      return new ESString(getCookies());
    }
    else if (name.equals("parentWindow")) {
      // The window in which the current document resides.
      // Read only Window Object
      return getProperty("window");
    }
    else if (name.equals("location")) {
      // The URL for the document.
      return new ECMALink(eview, this, null);
    }
    else if (name.equals("dir")) { return new ESString(""); }
    else if (name.equals("compatMode")) {
      return new ESString("");
    }
    return super.getBuiltin(name);
  }

  /**
   * Get derived.
   * @param name
   * @return
   * @throws EcmaScriptException JavaScript exception
   */
  @Override
  protected ESValue getDerived(String name) throws EcmaScriptException {
    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    if (name.equals("uniqueID")) {
      return eview.getUniqueID();
    }
    else {
      return super.getDerived(name);
    }
  }

  /**
   * Get the array containing all tags.
   * @return The array
   */
  protected ESObject getAll() {
    return all;
  }

  /**
   * Record the element using associate().
   * @param tag Tag
   * @throws EcmaScriptException JavaScript exception
   */
  public void recordElement(ECMATag tag)
    throws EcmaScriptException {
    update(tag, true);
  }

  /**
   * Remove the element.
   * @param tag Tag
   * @throws EcmaScriptException JavaScript exception
   */
  public void unrecordElement(ECMATag tag)
    throws EcmaScriptException {
    update(tag, false);
  }

  /**
   * Store the tag or remove it from storage.  Include in "all" (if it has a reference) and also by "id".
   * @param tag Tag
   * @param record  If true, store the tag
   * @throws EcmaScriptException JavaScript exception
   */
  private void update(ECMATag tag, boolean record)
    throws EcmaScriptException {

    int tid = tag.getID();
    ECMAWindow win = (ECMAWindow) getProperty("window", "window".hashCode());

    ECMAInterpreter eview = (ECMAInterpreter) evaluator;
    ECMAConfiguration c = eview.getConfiguration();

    // Only recording associates the parse tag with this object; removal does not undo the
    // association.
    if (record) eview.associate(tag.tag, tag);

    if (all != null) {
      if (record) {
        int records = ECMAUtil.getArrayLength(all);
        all.putProperty(records, tag);
      }
      else {
        // Removal also takes the tag out of images below. The other collections are not touched
        // here.
        ECMAUtil.removeElement(all, tag);
      }
    } //if all ...

    if (!record) {
      ESObject images = (ESObject) getProperty("images");
      ECMAUtil.removeElement(images, tag);
    }

    // Where a name is published depends on the tag type id and the configuration, with window,
    // document and all switched separately. Removal clears exactly the entries recording stored.
    String name = tag.tag.tokenValue("name");
    if (name != null) {
      if (c.setWindowName(tid)) {
        if (record) ECMAUtil.storeMagic(win, name, tag);
        else ECMAUtil.clearMagic(win, name, tag);
      }
      if (c.setDocumentName(tid)) {
        if (record) ECMAUtil.storeMagic(this, name, tag);
        else ECMAUtil.clearMagic(this, name, tag);
      }
      if (c.setAllName(tid)) {
        if (record) ECMAUtil.storeMagic(all, name, tag);
        else ECMAUtil.clearMagic(all, name, tag);
      }
    } //if name

    String id = tag.tag.tokenValue("id");
    if (id != null) {
      // An id equal to the name is skipped on all three targets whenever the window takes names
      // for this tag type. This test uses setWindowName even for the document and all.
      if (c.setWindowID(tid) && !(c.setWindowName(tid) && StringUtil.equals(
          name, id))) {
        if (record) ECMAUtil.storeMagic(win, id, tag);
        else ECMAUtil.clearMagic(win, id, tag);
      }
      if (c.setDocumentID(tid) && !(c.setWindowName(tid) && StringUtil.equals(
          name, id))) {
        if (record) ECMAUtil.storeMagic(this, id, tag);
        else ECMAUtil.clearMagic(this, id, tag);
      }
      if (c.setAllID(tid) && !(c.setWindowName(tid) && StringUtil.equals(
          name, id))) {
        if (record) ECMAUtil.storeMagic(all, id, tag);
        else ECMAUtil.clearMagic(all, id, tag);
      }
    } //if id

  }

  /** Get all elements by tag name
   * @param tagName
   * @return A node list matching
   * @throws EcmaScriptException JavaScript exception
   */
  @Override
  public ECMANodeList getElementsByTagName(String tagName)
    throws EcmaScriptException {
    Vector v = new Vector();
    if (all != null) {
      int len = ECMAUtil.getArrayLength(all);
      for (int i = 0; i < len; ++i) {
        ESValue obj = all.getProperty(i);
        // Tag names compare without case. Results keep document order and may be empty.
        if (obj instanceof ECMATag) {
          ESValue objTagName = ((ECMATag) obj).getProperty("tagName");
          if (objTagName instanceof ESString &&
              StringUtil.equalsIgnoreCase(tagName, objTagName.toString())) {
            v.add(all.getProperty(i));
          } //if value
        } //if object
      } //for i
    } //if all
    return new ECMANodeList((ECMAInterpreter) evaluator, v);
  } //getElementsByTagName

} //ECMADocument
