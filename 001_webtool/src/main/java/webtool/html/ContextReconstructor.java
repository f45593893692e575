package webtool.html;

import com.ellelia.file.FileUtil;
import com.ellelia.help.HtmlViewer;
import com.ellelia.html.BeginAnchor;
import com.ellelia.html.BeginAnchorOL;
import com.ellelia.html.EndAnchor;
import com.ellelia.html.HTMLComment;
import com.ellelia.html.HTMLData;
import com.ellelia.html.HTMLDataReader;
import com.ellelia.html.HTMLNode;
import com.ellelia.html.HTMLScript;
import com.ellelia.html.HTMLStyle;
import com.ellelia.html.HTMLText;
import com.ellelia.html.HTMLUtil;
import com.ellelia.net.URLUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;
import com.ellelia.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.browser.BrowserContainer;
import webtool.browser.BrowserContext;
import webtool.browser.BrowserFrame;
import webtool.browser.BrowserWindow;
import webtool.mime.MIMEType;
import webtool.tfm.TempFile;

/**
 * A ContextReconstructor reconstructs web content and updates all tags which would cause download
 * of unwanted data.
 */
public abstract class ContextReconstructor {
  private static final String NL_IOEXCEPTION = "IOException";

  /**
   * The HTML file attribute for all links.
   */
  private static final String NL_HREF = "href";

  /**
   * The HTTP sequence of characters that defined an absolute URL.
   */
  private static final String NL_HTTP = "http://";

  /**
   * The HTTPS sequence of characters that defined an absolute URL.
   */
  private static final String NL_HTTPS = "https://";

  /**
   * The HTML tag name for all inline frames
   */
  protected static final String NL_IFRAME = "iframe";

  /**
   * The HTML src attribute
   */
  private static final String NL_SRC = "src";

  /**
   * The HTML file attribute for opening up a new Window.
   */
  private static final String NL_TARGET_ATTRIBUTE = "target";

  /**
   * The BASE tag put at top of HTML files
   */
  private static final String NL_BASE_HREF = "<BASE href='";

  /**
   * The comment put at top of HTML files indicating the file where the original file came from.
   */
  private static final String NL_ORIGINAL_FILE = "<!-- Original file: ";

  /**
   * The commands showing a new Window
   */
  private static final String NL_WINDOW_OPEN_FILE = "window.open('file://";

  /**
   * The opening javascript tag
   */
  private static final String NL_SCRIPT_LANGUAGE_JAVASCRIPT = "<SCRIPT LANGUAGE='javascript'>";

  /**
   * The opening script tag
   */
  private static final String NL_SCRIPT = "<SCRIPT>";

  /**
   * The closing script tag
   */
  private static final String NL_END_SCRIPT = "</SCRIPT>";

  /**
   * The http-equiv attribute name.
   */
  private static final String NL_HTTP_EQUIV = "http-equiv";

  /**
   * The Content-Type meta node definition.
   */
  private static final String NL_META_CONTENT_TYPE = "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=";

  /**
   * The Content-Type value.
   */
  private static final String NL_CONTENT_TYPE = "Content-Type";

  /**
   * The CSS style attribute
   */
  private static final String NL_STYLE = "style";

  /**
   * The 'overflow' CSS attribute
   */
  private static final String NL_OVERFLOW = "overflow";

  /**
   * The 'overflow-y' CSS attribute
   */
  private static final String NL_OVERFLOWY = "overflow-y";

  /**
   * The 'url(' CSS attribute
   */
  private static final String NL_URL_OP = "url(";

  /**
   * The ')' CSS attribute
   */
  private static final String NL_CP = ")";

  /**
   * The URL for a blank frame
   */
  private static final String NL_ABOUT_BLANK = "about:blank";

  /**
   * The 'codebase' attribute name.
   */
  private static final String NL_CODEBASE = "codebase";

  /**
   * The 'data' attribute name.
   */
  private static final String NL_DATA = "data";

  /**
   * The disabled INPUT attribute
   */
  private static final String NL_DISABLED = "disabled";

  /**
   * The readonly INPUT attribute
   */
  private static final String NL_READONLY = "readonly";

  /**
   * The true INPUT attribute value
   */
  private static final String NL_TRUE = "true";

  /**
   * The type attribute name.
   */
  private static final String NL_TYPE = "type";

  /**
   * The head ending HTML tag.
   */
  private static final String NL_HEAD_END = "</head>";

  /**
   * The format of a <link> tag  which links to an external CSS style sheet.
   */
  private static final String NL_CSS_FILE_LINK_BEGIN_ANCHOR_FORMAT = "<link rel=\"stylesheet\" type=\"text/css\" href=\"%s\"/>";

  /**
   * The Internet Explorer conditional comment start.
   */
  private static final String NL_IE_CONDITIONAL_COMMENT_START = "\r\n<!--[if IE]>\r\n";

  /**
   * The Internet Explorer conditional comment end.
   */
  private static final String NL_IE_CONDITIONAL_COMMENT_END = "\r\n<![endif]-->\r\n";

  /**
   * The java applet type value for applet tags.
   */
  private static final String NL_APPLET_TYPE = "application/x-java-applet";

  /**
   * The applet code attribute name.
   */
  private static final String NL_CODE_ATTR = "code";

  //Should absolute URLs be used in replace for relative URLs
  public static boolean useAbsoluteURL = true;

  /**
   * Set by reconstruct; modify reads it to find the top window and the other windows.
   */
  BrowserContext context;

  //during dynamic reconstruction, need a flag to indicate that we only
  //want to reconstruct one top window because we might only be showing
  //one at a time.
  protected boolean allowMultipleTops = true;

  abstract protected String getTempFileName(BrowserContainer win);

  abstract protected String getTempFileExtension(BrowserContainer win);

  abstract protected HTMLData getHTML(BrowserContainer win)
      throws InterruptedException;

  abstract protected String getURL(BrowserContainer win);

  abstract protected boolean isForRendering();

  protected TempFile createTempFile(BrowserContainer win) throws IOException {
    return createTempFile(getTempFileName(win), getTempFileExtension(win));
  }

  /**
   * The extension is given without a dot: "html" becomes ".html". The result may be null, and
   * callers handle that.
   */
  protected TempFile createTempFile(final String name, final String extension)
      throws IOException {
    final TempFile temp;
    if (extension != null) {
      temp = WebtoolApp.getWebtoolApp().getTempFilename(name,
          new StringBuilder(".").append(extension).toString());
    } else {
      temp = WebtoolApp.getWebtoolApp().getTempFilename(name);
    }
    return temp;
  }

  /**
   * Creates and returns the local file URL for the given file.
   */
  protected static String createLocalFileUrl(File tmpFile) {
    String fileUrl = FileUtil.toURLString(tmpFile);
    String asciiUrl = URLUtil.toAsciiUrl(fileUrl);
    return asciiUrl;
  }

  public String reconstruct(BrowserContext context)
      throws InterruptedException {
    return reconstruct(context, null);
  }

  /// Reconstructs the context. If showWindow belongs to the context, the
  /// path of its temporary file is returned instead of the first top window.
  public String reconstruct(final BrowserContext context,
      final BrowserContainer showWindow) throws InterruptedException {
    this.context = context;

    // Create a temporary file for each window
    final Enumeration<BrowserContainer> containers = context.getContainers();
    // All temp files are created before any page is written, because writing a page points its
    // frames at the children's temp files and adds window.open calls for the other top windows.
    // Those files must already be assigned.
    while (containers.hasMoreElements()) {
      final BrowserContainer win = containers.nextElement();

      try {
        final TempFile temp = createTempFile(win);
        if (temp != null) {
          temp.setAlwaysDelete(true);

          // Create the (empty) file on disk
          final File file = temp.getFile();
          OutputStream out = null;
          try {
            // Opening the stream creates the file, or truncates an existing one to zero length.
            out = new FileOutputStream(file);
          } finally {
            if (out != null) {
              out.close();
            }
          }

          win.setTempFile(file);
        } else {
          // A window without a temp file is never written, and a frame that refers to it is set to
          // about:blank.
          win.setTempFile(null);
        }
      } catch (final IOException io) {
        AppLogger.logException(io);
        // Any I/O failure ends the whole reconstruction with null. Windows handled earlier keep
        // the temp files already set.
        return null;
      }
    }

    // Modify the DOM of each top window and dump
    String ret = null;

    // Only top windows are dumped here; frames are written recursively by dumpHTML. The result is
    // the first top window's path. With allowMultipleTops false, only that window is written.
    for (int i = 0; i < context.size(); i++) {
      final BrowserWindow win = context.elementAt(i);

      final String file = dumpHTML(win);

      if (i == 0) {
        ret = file;
      }

      if (!allowMultipleTops) {
        break;
      }
    }

    // If showWindow is not in this context, or has no temp file, the first top window's path is
    // kept.
    if (showWindow != null) {
      final Enumeration<BrowserContainer> windows = context.getContainers();
      while (windows.hasMoreElements()) {
        if (windows.nextElement() == showWindow) {
          final File file = showWindow.getTempFile();
          if (file != null) {
            try {
              ret = file.getCanonicalPath();
            } catch (final IOException e) {
              AppLogger.logException(e);
            }
          }
        }
      }

      return ret;
    } else {
      return ret;
    }
  }

  /**
   * Returns null, without writing any children, when there is no HTML, no temp file or an I/O
   * error. Children are written after their parent.
   */
  String dumpHTML(BrowserContainer win) throws InterruptedException {
    HTMLData data = getHTML(win);
    if (data == null) {
      return null;
    }
    try {
      final InputStream htmlStream = data.getStream();

      // Reparse the data from its stream
      data = reparse(htmlStream, data);

      File tmp = win.getTempFile();

      // If a temp file could not be created for this window, it will
      // have a null file.  At that point, we won't dump it to disk.
      if (tmp == null) {
        return null;
      }

      updateWindowItem(win, data);
      modify(data, win);
      data.reconstruct(new FileOutputStream(tmp));

      final Enumeration<BrowserFrame> children = win.getChildren();
      while (children.hasMoreElements()) {
        final BrowserContainer child = children.nextElement();
        dumpHTML(child);
      }
      return tmp.getCanonicalPath();
    } catch (final IOException e) {
      AppLogger.logException(e);

      if (showMessages()) {
        String msg = e.getMessage();
        if (msg == null) {
          // getMessage may be null, so a fixed text is used.
          msg = NL_IOEXCEPTION;
        }
        AppLogger.showMessage(WebtoolConstants
            .get("error.recreating.page.compound", msg), 0);
      }
      return null;
    }
  }

  protected boolean showMessages() {
    return true;
  }

  protected void updateWindowItem(BrowserContainer win, HTMLData data) {
  }

  /**
   * Removes every occurrence of the given attribute, together with its value if it has one,
   * from the tag. Returns true if the tag was changed, false otherwise.
   */
  protected static boolean strip(final BeginAnchor tag, final String field) {
    boolean dirty = false;
    String body = tag.getBody();

    // Each pass searches the whole body again and removes one occurrence, so the loop ends only
    // when none is left. The body is written back only if something was removed.
    while (true) {
      // The search starts at index 1, and the returned position is taken as the index just past
      // the matched name. For "<a target=_top href=x>" and "target", pos is 9 and fieldStart is 3.
      int pos = HTMLUtil.indexOfHTMLTokenIgnoreCase(body, 1, field);
      if (pos < 0) {
        if (dirty) {
          // test to see if striping has occurred and update the
          // token only if this were the case,
          // otherwise there is no change needed
          tag.setBody(body);
        }
        return dirty;
      }

      final int fieldStart = pos - field.length();

      while (HTMLUtil.isValidWhitespace(body.charAt(pos))) {
        pos++;
      }

      if (body.charAt(pos) != '=') {
        // Strip the field
        dirty = true;
        // The attribute has no value, so only the name and the whitespace after it are removed.
        body = body.substring(0, fieldStart) + body.substring(pos);
      } else {
        pos++; // skip the key value separator
        while (HTMLUtil.isValidWhitespace(body.charAt(pos))) {
          pos++;
        }

        // Check for prefaced double quote.
        if (body.charAt(pos) == '"') {
          pos++; // skip double quote
          // An unterminated quote takes the rest of the body as the value.
          while (pos < body.length()
              && body.charAt(pos) != '"') {
            pos++;
          }
          if (pos < body.length()) {
            pos++; // skip double quote
          }
        } else if (body.charAt(pos) == '\'') {
          // Check for prefaced single quote.
          pos++; // skip single quote
          while (pos < body.length()
              && body.charAt(pos) != '\'') {
            pos++;
          }
          if (pos < body.length()) {
            pos++; // skip single quote
          }
        } else {
          // An unquoted value ends at '>', at whitespace or at a quote.
          while (pos < body.length()
              && body.charAt(pos) != '>'
              && !HTMLUtil.isValidWhitespace(body.charAt(pos))
              && body.charAt(pos) != '"'
              && body.charAt(pos) != '\'') {
            pos++;
          }
        }

        // Strip the field
        dirty = true;
        // Trimming drops the whitespace before the name, and the whitespace left in front of the
        // rest keeps tokens apart. In the example above, "<a " plus " href=x>" gives "<a href=x>".
        body = body.substring(0, fieldStart).trim() + body.substring(pos);
      }
    }
  }

  public void modify(final HTMLData data, final BrowserContainer win) {
    modify(data, win, getURL(win));
  }

  /**
   * Tags are updated first and then the original-file comment is added. The window.open script is
   * then set directly as top, so it comes before the comment and before any leading text node.
   */
  public void modify(final HTMLData data, final BrowserContainer win,
      final String url) {
    // Modify the html nodes
    updateHTMLTags(data, win, url);

    // Add location of file
    if (url != null) {
      final HTMLComment warning = new HTMLComment(null,
          new StringBuilder(NL_ORIGINAL_FILE).append(url).append(
              " -->\r\n").toString(), 0, 0);
      addToTop(data, warning);
    }

    if (isForRendering()) {
      return;
    }

    // The first top window gets JavaScript code that opens the other top windows
    if (!allowMultipleTops) {
      return;
    }

    // Only the context's top window receives the window.open script.
    if (win == null || win != context.getTop() || context.size() <= 0) {
      return;
    }

    final StringBuffer buffer = new StringBuffer("<!--\r\n");
    boolean hit = false;

    // Starts at 1, skipping the first window; windows without a temp file are skipped.
    for (int i = 1; i < context.size(); i++) {
      final BrowserWindow top = context.elementAt(i);

      final File file = top.getTempFile();

      if (file == null) {
        continue;
      }

      try {
        final String name = top.getName();
        if (name == null) {
          buffer.append(new StringBuilder(NL_WINDOW_OPEN_FILE).append(
              file.getCanonicalPath().replace('\\', '/')).append(
              "');").toString());
        } else {
          buffer.append(new StringBuilder(NL_WINDOW_OPEN_FILE).append(
              file.getCanonicalPath().replace('\\', '/')).append(
              "','").append(
              name).append("');").toString());
        }
        hit = true;
      } catch (final IOException e) {
        AppLogger.logException(e);
      }
    }

    // The script is added only if at least one window.open call was written.
    if (hit) {
      buffer.append("\r\n// -->");

      // Add Buffer at top of page
      final HTMLNode beginTag = new BeginAnchor(null,
          NL_SCRIPT_LANGUAGE_JAVASCRIPT, 0, 0);
      final HTMLNode scriptNode = new HTMLScript(null, buffer.toString(), 0, 0);
      final HTMLNode endTag = new EndAnchor(null, NL_END_SCRIPT, 0, 0);

      beginTag.setNext(scriptNode);
      scriptNode.setNext(endTag);
      endTag.setNext(data.top());

      data.setTop(beginTag);
    }
  }

  public void updateHTMLTags(final HTMLData data, final BrowserContainer win,
      final String url) {
    HTMLNode node = data.top();
    BeginAnchor base = null;
    BeginAnchor head = null;
    List<BeginAnchor> metaContentTypeNodes = new ArrayList<BeginAnchor>();
    BeginAnchor body = null;
    boolean hasFrameset = false;
    // replaceURL is true only when the page has at least one iframe and useAbsoluteURL is set. In
    // that case links are made absolute and no BASE tag is added.
    final boolean replaceURL = data.elements(NL_IFRAME)
        .hasMoreElements() && useAbsoluteURL;

    // Counts the window's child frames in document order. It advances only for frames with a
    // non-blank src while children remain, so blank frames use no child slot.
    int frame = 0; // the embedded frame number
    while (node != null) {
      if (node instanceof BeginAnchor) {
        final BeginAnchor tag = (BeginAnchor) node;
        switch (tag.getID()) {
          case 3:
            strip(tag, NL_TARGET_ATTRIBUTE);
            break;
          case 11:
            data.removeTag(tag);
            break;
          case 19:
            // href is filled with the page URL only when missing. The last such tag seen is the
            // one later moved.
            if (tag.tokenValue(NL_HREF, null) == null && url != null) {
              tag.setAttribute(NL_HREF, url);
            }
            base = tag;
            break;
          case 27:
            if (body == null) {
              body = tag;
            }
            break;
          case 52:
            if (replaceURL) {
              modifyLink(NL_SRC, tag, url);
            }
            removeAppletAttributes(tag);
            break;
          case 59:
          case 73: {
            // Only update frame if it is not about:blank
            final String src = tag.getAttribute(NL_SRC);
            if (src != null && !src.trim().equals(NL_ABOUT_BLANK)) {
              // Update frame to use temporary HTML file if available
              // instead of the original URL.
              boolean updated = false;
              if (win != null && frame < win.size()) {
                final BrowserFrame browserFrame = win.elementAt(frame++);
                if (browserFrame != null) {
                  final File file = browserFrame.getTempFile();
                  if (file != null) {
                    updated = true;
                    updateFrame(tag, file);
                  }
                }
              }

              // We could not update this frame, alter the field
              // so no download will take place.
              if (!updated) {
                // A frame with no matching child temp file is blanked so that nothing is
                // downloaded.
                tag.setAttribute(NL_SRC, NL_ABOUT_BLANK);
              }
            }
            break;
          }
          case 60:
            hasFrameset = true;
            break;
          case 67:
            if (head == null) {
              head = tag;
            }
            break;
          case 76:
            if (replaceURL) {
              modifyLink(NL_SRC, tag, url);
            }
            break;
          case 77:
          case 83:
          case 87:
            updateTextInputs(tag);
            break;
          case 82:
            if (replaceURL) {
              modifyLink(NL_SRC, tag, url);
            }
            break;
          case 100:
            if (replaceURL) {
              modifyLink(NL_HREF, tag, url);
            }
            break;
          case 108:
            if (isMetaContentTypeNode(tag)) {
              metaContentTypeNodes.add(tag);
            }
            break;
          case 118:
            if (replaceURL) {
              final String codebase = tag.getAttribute(NL_CODEBASE);
              modifyLink(NL_DATA, tag, url, codebase);
            }
            removeAppletAttributes(tag);
            break;
          case 137:
            strip(tag, NL_SRC);
            break;
          default:
            break;
        }

        // Strip every 'on...' event attribute
        final String[] eventTags = HTMLLinkReader.getAllEventTags();
        for (int i = 0; i < eventTags.length; i++) {
          strip(tag, eventTags[i]);
        }

        // Modify CSS style tags if necessary
        updateStyle(tag, replaceURL, url);
      } else if (node instanceof HTMLScript) {
        // Script bodies are emptied, but their tags stay in place.
        node.setBody("");
      } else if ((Object) node instanceof HTMLStyle && replaceURL) {
        final String cssBody = node.getBody();
        final StringBuffer newBody = new StringBuffer();

        int idx = cssBody.indexOf(NL_URL_OP);
        int start = 0;
        while (idx > -1) {
          final int idxCP = cssBody.indexOf(NL_CP, idx);

          if (idxCP > -1) {
            newBody.append(cssBody.substring(start, idx + 4));
            // Create the absolute URL
            String urlText = cssBody.substring(idx + 4, idxCP);
            urlText = makeURLAbsolute(url, urlText);
            newBody.append(urlText);
            start = idxCP;
            idx = cssBody.indexOf(NL_URL_OP, start);
          } else {
            idx = -1;
          }
        }

        // Append the end of the string
        newBody.append(cssBody.substring(start));

        // Update the Body
        node.setBody(newBody.toString());
      }

      node = node.getNext();
    }

    // The Content-Type meta goes right after the head. An existing base is then moved after it. A
    // new BASE is also inserted directly after the meta, so it precedes any moved base.
    final BeginAnchor metaContentTypeNode = setupMetaContentTypeNode(
        metaContentTypeNodes, head, data);

    if (base != null) {
      // base node has to be inserted after the meta content type node
      moveNodeAfterOrToTop(metaContentTypeNode, base, data);
    }

    // Add a BASE tag so relative links resolve against the original URL
    if (!hasFrameset && url != null
        && (base == null
            || head == null
            || !base.isChildOfTag(head.getID())) && !replaceURL) {
      node = new BeginAnchor(null, new StringBuilder(NL_BASE_HREF).append(url)
          .append("'>").toString(), 0, 0);
      insertAfterNodeOrAtTop(metaContentTypeNode, node, data);
    }

    if (body != null) {
      updateBody(body);
    }

    // Each call appends before "</head>", so in the output the CSS links come first, then the
    // conditional block, then the scripts.
    addCustomCssFiles(data, head);
    addCustomCssFilesForInternetExplorer(data ,head);
    addCustomJavaScriptFiles(data, head);
  }

  /**
   * Leaves exactly one Content-Type meta. All found ones are removed and the first is reinserted.
   * If none exist, one is built from the data's encoding, e.g. "UTF-8" gives content="text/html;
   * charset=UTF-8".
   */
  private BeginAnchor setupMetaContentTypeNode(
      List<BeginAnchor> metaContentTypeNodes,
      BeginAnchor head,
      HTMLData data) {
    BeginAnchor metaContentTypeNode = null;
    if (!metaContentTypeNodes.isEmpty()) {
      metaContentTypeNode = metaContentTypeNodes.get(0);
      
      for (BeginAnchor tag : metaContentTypeNodes) {
        data.removeTag(tag);
      }
    } else {
      metaContentTypeNode = new BeginAnchorOL(null, new StringBuilder(
          NL_META_CONTENT_TYPE).append(data.getEncoding())
          .append("\"/>").toString(), 0, 0);
    }

    // always insert the meta Content-Type node right after the <head> tag
    insertAfterNodeOrAtTop(head, metaContentTypeNode, data);
    return metaContentTypeNode;
  }
  
  private boolean isMetaContentTypeNode(HTMLNode node) {
    boolean isMetaContentType = false;
    if (node instanceof BeginAnchor && node.getID() == 108) {
      BeginAnchor beginAnchor = (BeginAnchor) node;
      String attributeValue = beginAnchor.getAttribute(NL_HTTP_EQUIV);
      isMetaContentType = StringUtil.equalsIgnoreCase(attributeValue, NL_CONTENT_TYPE);
    }
    
    return isMetaContentType;
  }

  private void insertAfterNodeOrAtTop(HTMLNode beforeNode, HTMLNode node, HTMLData data) {
    if (beforeNode == null) {
      addToTop(data, node);
    } else {
      HTMLNode nodeNext = beforeNode.getNext();
      beforeNode.setNext(node);
      node.setNext(nodeNext);
    }
  }

  private void moveNodeAfterOrToTop(HTMLNode beforeNode, BeginAnchor node,
      HTMLData data) {
    // The node is unlinked first so that it is never present in the list twice.
    data.removeTag(node);
    insertAfterNodeOrAtTop(beforeNode, node, data);
  }

  private void addCustomCssFiles(HTMLData data, HTMLNode head) {
    final List<File> cssFiles = getCustomCssFiles();
    if (cssFiles == null) {
      return;
    }

    for (File cssFile : cssFiles) {
      final BeginAnchor cssLink = createCssLinkNode(cssFile);
      addToHead(cssLink, cssLink, head, data);
    }
  }

  private void addCustomCssFilesForInternetExplorer(HTMLData data, HTMLNode head) {
    final List<File> cssFiles = getCustomCssFilesForInternetExplorer();
    if (cssFiles == null) {
      return;
    }

    final StringBuilder buffer = new StringBuilder();
    buffer.append(NL_IE_CONDITIONAL_COMMENT_START);
    for (File cssFile : cssFiles) {
      final BeginAnchor cssLink = createCssLinkNode(cssFile);

      buffer.append(cssLink.toString());
      buffer.append("\r\n");
    }
    buffer.append(NL_IE_CONDITIONAL_COMMENT_END);

    final HTMLComment conditionalComment = new HTMLComment(null, buffer.toString(), 0, 0);
    addToHead(conditionalComment, conditionalComment, head, data);
  }

  
  private static BeginAnchor createCssLinkNode(File cssFile) {
    final String url = createLocalFileUrl(cssFile);
    final String content = String.format(NL_CSS_FILE_LINK_BEGIN_ANCHOR_FORMAT, url);
    return new BeginAnchor(null, content, 0, 0);
  }


  private void addCustomJavaScriptFiles(HTMLData data, HTMLNode head) {
    final List<File> scriptFiles = getCustomJavaScriptFiles();
    if (scriptFiles == null) {
      return;
    }

    for (File scriptFile : scriptFiles) {
      final BeginAnchor scriptBeginAnchor = new BeginAnchor(null, NL_SCRIPT, 0, 0);
      final String url = createLocalFileUrl(scriptFile);
      scriptBeginAnchor.setAttribute(NL_SRC, url);
      scriptBeginAnchor.setAttribute(NL_TYPE, MIMEType.TEXT_JAVASCRIPT.getName());
      final EndAnchor scriptEndAnchor = new EndAnchor(null, NL_END_SCRIPT, 0, 0);
      scriptBeginAnchor.setNext(scriptEndAnchor);
      addToHead(scriptBeginAnchor, scriptEndAnchor, head, data);
    }
  }

  private void modifyLink(final String attr, final BeginAnchor tag,
      final String contextUrl) {
    modifyLink(attr, tag, contextUrl, null);
  }

  private void modifyLink(final String attr, final BeginAnchor tag,
      final String contextUrl, final String codebaseUrl) {
    String src = tag.getAttribute(attr);
    // A codebase, when present, is used as the base instead of the page URL. A missing attribute
    // is left untouched.
    src = makeURLAbsolute(codebaseUrl != null ? codebaseUrl : contextUrl,
        src);
    if (src != null) {
      tag.setAttribute(attr, src);
    }
  }

  private String makeURLAbsolute(final String contextURL, String urlText) {
    if (urlText != null && urlText.indexOf(NL_HTTP) == -1
        && urlText.indexOf(NL_HTTPS) == -1) {
      try {
        final URL oldURL = new URL(contextURL);
        final URL newURL = new URL(oldURL, urlText);
        urlText = newURL.toString();
      } catch (final MalformedURLException e) {
        // keep the URL as it is
      }
    }
    return urlText;
  }
  
  private void addToHead(HTMLNode startTag, HTMLNode endTag, HTMLNode head, HTMLData data) {
    if (head == null) {
      // if no head node found, then insert at top of file
      addToTop(data, startTag, endTag);
    } else {
      addToEndOfHead(startTag, endTag, head);
    }
  }

  /**
   * startTag through endTag must already be linked as a chain. If no node's text is exactly
   * "</head>", the chain goes at the end of the list.
   */
  private void addToEndOfHead(HTMLNode startTag, HTMLNode endTag, HTMLNode head) {
    HTMLNode currentNode = head;
    HTMLNode previousNode = head;
    while (currentNode != null && !Util.equals(currentNode.toString(), NL_HEAD_END)) {
      previousNode = currentNode;
      currentNode = currentNode.getNext();
    }
    endTag.setNext(currentNode);
    previousNode.setNext(startTag);
  }
  
  private void addToTop(HTMLData data, HTMLNode newNode) {
    addToTop(data, newNode, newNode);
  }
  
  /**
   * A leading text node stays first and the chain is placed right after it; otherwise the chain
   * becomes the new top.
   */
  private void addToTop(HTMLData data, HTMLNode startNode, HTMLNode endNode) {
    HTMLNode top = data.top();
    if (top instanceof HTMLText) {
      HTMLNode next = top.getNext();
      endNode.setNext(next);
      top.setNext(startNode);
    } else {
      endNode.setNext(data.top());
      data.setTop(startNode);
    }
  }

  protected boolean display(final BrowserContext context,
      final HtmlViewer browser) throws InterruptedException {
    final String file = reconstruct(context);

    // Returns false, showing nothing, when reconstruction yielded no file.
    if (file == null) {
      return false;
    }

    browser.show(file);
    return true;
  }

  /**
   * Any parse failure returns the original data unchanged. The stream is decoded with the original
   * data's encoding.
   */
  protected HTMLData reparse(final InputStream stream, final HTMLData data) {
    HTMLData retData = null;

    try {
      retData = HTMLDataReader.getReader(null).parse(
          FileUtil.createReader(stream, data.getEncoding()), null);
    } catch (final Exception e) {
      return data;
    }

    return retData;
  }

  protected void updateFrame(final BeginAnchor frame, final File tmpFile) {
    final String url = createLocalFileUrl(tmpFile);
    frame.setAttribute(NL_SRC, url);
  }

  private void updateStyle(final BeginAnchor tag, final boolean replaceURL,
      final String contextURL) {
    // Only applies when rendering. Every "overflow-y" is replaced with "overflow", ignoring case.
    if (isForRendering()) {
      String style = tag.getAttribute(NL_STYLE);

      if (style != null) {
        int idx = StringUtil.indexOfIgnoreCase(style, NL_OVERFLOWY);
        if (idx > -1) {
          style = StringUtil.replaceIgnoreCase(style, NL_OVERFLOWY, NL_OVERFLOW);
        }

        if (replaceURL) {

          idx = style.indexOf(NL_URL_OP);

          if (idx > -1) {
            final int idxCP = style.indexOf(NL_CP, idx);
            if (idxCP > -1) {
              // Create the absolute URL
              String imgURLText = style.substring(idx + 4, idxCP);
              imgURLText = makeURLAbsolute(contextURL, imgURLText);
              style = style.substring(0, idx + 4).concat(imgURLText).concat(
                  style.substring(idxCP));
            }
          }
        }
        // Update the style attribute
        tag.setAttribute(NL_STYLE, style);
      }
    }
  }

  private void updateTextInputs(final BeginAnchor input) {
    // Only applies when rendering. An existing readonly value is kept.
    if (isForRendering()) {
      final String disabled = input.getAttribute(NL_DISABLED);
      if (disabled != null) {
        // replace disabled with readonly
        input.removeAttribute(NL_DISABLED);
        if (input.getAttribute(NL_READONLY) == null) {
          input.setAttribute(NL_READONLY, NL_TRUE);
        }
      }
    }
  }

  /**
   * Removes the java applet type and the applet code attribute from the tag.
   *
   * @param tag the tag to update
   */
  private void removeAppletAttributes(final BeginAnchor tag) {
    final String typeAttribute = tag.getAttribute(NL_TYPE);
    // type is removed only when it equals the applet type exactly, while code is always removed.
    if (NL_APPLET_TYPE.equals(typeAttribute)) {
      tag.removeAttribute(NL_TYPE);
    }
    tag.removeAttribute(NL_CODE_ATTR);
  }

  /**
   * Returns a list of custom CSS files which should be included in the modified web site.
   * <p> By default returns null <p> Override if custom CSS files should be included.
   */
  protected List<File> getCustomCssFiles() {
    return null;
  }
  
  protected List<File> getCustomCssFilesForInternetExplorer() {
    return null;
  }

  /**
   * Returns a list of custom JavaScript files which should be included in the modified web site.
   * <p> By default returns null <p> Override if custom JavaScript files should be
   * included.
   */
  protected List<File> getCustomJavaScriptFiles() {
    return null;
  }

  /**
   * Updates or gives a hook to the rest for the Body tag.
   * <p> Override if the body needs to be updated.
   */
  protected void updateBody(BeginAnchor body) {
  }

}
