/*
 * Rewrites a parsed HTML node chain in place so that it comes closer to well-formed markup, and
 * reports each change through this batch context. apply resets the per-document state and calls
 * cleanup, which runs its passes in a fixed order. A per-node pass rewrites tag bodies, text and
 * comments and handles script or style content. cleanupTagNesting then closes, shifts or discards
 * tags; for doc types other than 0 and 5, cleanupXHTMLTag runs on every begin tag; and
 * cleanupStructure ensures the xml declaration, DOCTYPE and html/head/body skeleton before the
 * data is rebuilt and checked. The fields currItem, pseudoCodeNames, externalCt, externalRoot and
 * externalPrefix carry per-document state that the logging, JSP and externalizing helpers read, so
 * those helpers expect apply or cleanup to be driving them.
 */
package webtool.html.cleanup;

import com.ellelia.api.Context;
import com.ellelia.api.html.Attribute;
import com.ellelia.html.BeginAnchor;
import com.ellelia.html.BeginAnchorOL;
import com.ellelia.html.EndAnchor;
import com.ellelia.html.HTMLComment;
import com.ellelia.html.HTMLData;
import com.ellelia.html.HTMLErrorLogger;
import com.ellelia.html.HTMLNode;
import com.ellelia.html.HTMLScriptlet;
import com.ellelia.html.HTMLSpecial;
import com.ellelia.html.HTMLStructureError;
import com.ellelia.html.HTMLText;
import com.ellelia.html.HTMLUtil;
import com.ellelia.html.InsertInfo;
import com.ellelia.reporting.Test;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.NamedOutputProvider;
import com.ellelia.tool.OutputProvider;
import com.ellelia.tool.OutputProviderProvider;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;
import com.ellelia.util.Util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.errview.ErrorContext;
import webtool.errview.ErrorContextSourceRange;
import webtool.mime.MIMEType;
import webtool.packet.SourceProvidingTextUsable;
import webtool.packet.TextUsable;
import webtool.site.InsertReference;
import webtool.site.WebItemReference;
import webtool.tool.ErrorOutputBatchContext;
import webtool.tool.WildCardFileWriter;

import wizard.node.AnyNode;
import wizard.node.DictionaryServer;
import wizard.node.Node;
import wizard.node.NodeDictionary;
import wizard.node.NumberProperty;
import wizard.node.Property;

/**
 * HTMLCleanupContext attempts to make HTML well formed.
 * 
 * The following transformations are carried out:
 * 
 * <pre>
 * 1.  Case is fixed on tags.
 * 2.  Case is fixed on attribute names.
 * 3.  Missing end tags are added, or the begin tag is made self closing.
 * 4.  Misplaced end tags are shifted; orphaned end tags are discarded.
 * 5.  Self closing tags which may not be self closing are fixed.
 * 6.  Embedded scripts and style sheets containing invalid character sequences
 *     are written to external files, or the offending characters are removed.
 * 7.  Fixes are made to quoting in attributes.
 * 8.  Fixes are made to spacing within tags.
 * 9.  COMMENT tags are fixed; specifically, repeated hyphens and whitespace
 *     before the closing -- are removed.
 * 10. Entity names are supplied for &amp;, &lt;, and &gt; in text regions.
 * 11. Entity names are supplied for &amp;, &lt;, and &gt; in attributes.
 * 12. Attribute values are quoted if necessary.
 * 13. HTML structural elements (HTML, HEAD, BODY, TITLE) are added if necessary.
 * 14. The &lt;DOCTYPE&gt; declaration is normalized.
 * 15. An optional &lt;?xml version="1.0"?&gt; declaration is inserted at the
 *     top of the document.
 * </pre>
 * Methods located here return true for success, false for failure (usually a
 * technical error which prevents processing).
 * <p>Attributes may contain <%= ... %> used for certain server page technologies.
 */
public class HTMLCleanupContext extends ErrorOutputBatchContext implements CleanupConstants, HTMLErrorLogger {
  /**
   * Past-tense and present-tense message words; the constructor copies one of the two sets into
   * the ADD to SHIFT fields, so each message is phrased to match whether output goes to a file
   * writer.
   */
  private static final String STR_ADDED            = WebtoolConstants.get("added");
  private static final String STR_CLOSED           = WebtoolConstants.get("closed");
  private static final String STR_DISCARDED        = WebtoolConstants.get("discarded");
  private static final String STR_ENCODED          = WebtoolConstants.get("encoded");
  private static final String STR_FIXED            = WebtoolConstants.get("fixed");
  private static final String STR_REPLACED         = WebtoolConstants.get("replaced");
  private static final String STR_SHIFTED          = WebtoolConstants.get("shifted");
  private static final String STR_ADD              = WebtoolConstants.get("add4");
  private static final String STR_CLOSE            = WebtoolConstants.get("close");
  private static final String STR_DISCARD          = WebtoolConstants.get("discard");
  private static final String STR_ENCODE           = WebtoolConstants.get("encode");
  private static final String STR_FIX              = WebtoolConstants.get("fix");
  private static final String STR_REPLACE          = WebtoolConstants.get("replace2");
  private static final String STR_SHIFT            = WebtoolConstants.get("shift");
  private static final String STR_SCRIPT           = WebtoolConstants.get("script");
  private static final String STR_STYLE_SHEET      = WebtoolConstants.get("style.sheet");
  private static final String STR_UNKNOWN_TAG      = WebtoolConstants.get("unknown.tag");
  private static final String STR_MESSAGES         = WebtoolConstants.get("messages");  

  /**
   * Name under which the constructor asks the dictionary server for the HTML dictionary;
   * isNumberAttribute consults that dictionary to decide which attribute values must be numeric.
   */
  private static final String DICTIONARY_NAME_HTML = "HTML.cwd";

  /**
   * Pieces of the file names built by externalizeScript, for example prefix "page" and the third
   * externalized script give "page-external3.js", and with no prefix the name is "external3.js";
   * ATTR_SRC is then set to that name.
   */
  private static final String JS_SUFFIX    = ".js";
  private static final String CSS_SUFFIX   = ".css";
  private static final String EXTERNAL_NAME = "external";
  private static final String EXTERNAL_NAME_SUFFIX = "-" + EXTERNAL_NAME;
  private static final String ATTR_SRC             = "src";

  /**
   * Begin tags whose body starts with this prefix are left alone by cleanupTagNesting and serve as
   * anchors in cleanupStructure when placing the DOCTYPE.
   */
  private static final String XML_DECLARATION_START = "<?xml";
  
  /**
   * Lower-case attribute spellings; fixAttribute finds each name case-insensitively in a tag body
   * and rewrites it to exactly this spelling.
   */
  private static final String ATTR_ID        = "id";
  private static final String ATTR_CLASS     = "class";
  private static final String ATTR_STYLE     = "style";
  private static final String ATTR_TITLE     = "title";
  private static final String ATTR_LANG      = "lang";
  private static final String ATTR_XML_LANG  = "xml:lang";
  private static final String ATTR_DIR       = "dir";
  private static final String ATTR_ONCLICK   = "onclick";
  private static final String ATTR_ONDBLCLICK= "ondblclick";
  private static final String ATTR_ONMOUSEDOWN ="onmousedown";
  private static final String ATTR_ONMOUSEUP = "onmouseup";
  private static final String ATTR_ONMOUSEOVER = "onmouseover";
  private static final String ATTR_ONMOUSEMOVE = "onmousemove";
  private static final String ATTR_ONMOUSEOUT ="onmouseout";
  private static final String ATTR_ONKEYPRESS = "onkeypress";
  private static final String ATTR_ONKEYDOWN = "onkeydown";
  private static final String ATTR_ONKEYUP = "onkeyup";
  private static final String ATTR_ACCESSKEY = "accesskey";
  private static final String ATTR_TABINDEX = "tabindex";
  private static final String ATTR_ONFOCUS  = "onfocus";
  private static final String ATTR_ONBLUR  = "onblur";
  private static final String ATTR_ALIGN       = "align";
  private static final String ATTR_CHAR        = "char";
  private static final String ATTR_CHAROFF      = "charoff";
  private static final String ATTR_VALIGN      = "valign";
  private static final String ATTR_CHARSET= "charset";
  private static final String ATTR_TYPE = "type";
  private static final String ATTR_NAME = "name";
  private static final String ATTR_HREF = "href";
  private static final String ATTR_HREFLANG = "hreflang";
  private static final String ATTR_REL = "rel";
  private static final String ATTR_REV = "rev";
  private static final String ATTR_SHAPE = "shape";
  private static final String ATTR_COORDS = "coords";
  private static final String ATTR_TARGET = "target";
  private static final String ATTR_CODEBASE = "codebase";
  private static final String ATTR_ARCHIVE = "archive";
  private static final String ATTR_CODE = "code";
  private static final String ATTR_OBJECT = "object";
  private static final String ATTR_ALT = "alt";
  private static final String ATTR_WIDTH="width";
  private static final String ATTR_HEIGHT="height";
  private static final String ATTR_HSPACE="hspace";
  private static final String ATTR_VSPACE="vspace";
  private static final String ATTR_NOHREF="nohref";
  private static final String ATTR_SIZE="size";
  private static final String ATTR_COLOR="color";
  private static final String ATTR_FACE="face";
  /**
   * Value given to a missing size attribute on tag id 20 in cleanupXHTMLTag.
   */
  private static final String DEFAULT_SIZE_VALUE="3";
  private static final String VALUE_LTR ="ltr";
  private static final String	ATTR_CITE="cite";
  private static final String ATTR_ONLOAD = "onload";
  private static final String ATTR_ONUNLOAD = "onunload";
  private static final String ATTR_BACKGROUND = "background";
  private static final String ATTR_BGCOLOR = "bgcolor";
  private static final String ATTR_TEXT = "text";
  private static final String ATTR_LINK = "link";
  private static final String ATTR_VLINK = "vlink";
  private static final String ATTR_ALINK = "alink";
  private static final String ATTR_CLEAR= "clear";
  private static final String ATTR_VALUE  = "value";
  private static final String	ATTR_DISABLED="disabled";
  private static final String ATTR_SPAN="span";
  private static final String ATTR_DATETIME ="datetime";
  private static final String ATTR_COMPACT ="compact";
  private static final String ATTR_ACTION ="action";
  private static final String ATTR_METHOD ="method";
  private static final String ATTR_ENCTYPE = "enctype";
  private static final String ATTR_ONSUBMIT = "onsubmit";
  private static final String ATTR_ONRESET = "onreset";
  private static final String ATTR_ACCEPT = "accept";
  private static final String ATTR_ACCEPT_CHARSET = "accept-charset";
  private static final String ATTR_PROFILE   = "profile";
  private static final String ATTR_NOSHADE = "noshade";
  private static final String ATTR_XMLNS = "xmlns";
  private static final String ATTR_LONGDESC = "longdesc";
  private static final String	ATTR_FRAMEBORDER ="frameborder";
  private static final String ATTR_MARGINWIDTH ="marginwidth";
  private static final String ATTR_MARGINHEIGHT ="marginheight";
  private static final String ATTR_SCROLLING ="scrolling";
  private static final String ATTR_USEMAP = "usemap";
  private static final String ATTR_ISMAP = "ismap";
  private static final String ATTR_BORDER ="border";
  private static final String ATTR_CHECKED ="checked";
  private static final String ATTR_READONLY ="readonly";
  private static final String ATTR_MAXLENGTH = "maxlength";
  private static final String ATTR_ONSELECT = "onselect";
  private static final String ATTR_ONCHANGE = "onchange";

  /**
   * Appended after ADD in the verbose message written when an input tag with id 77 gets
   * type="text".
   */
  private static final String TYPE_TEXT_INPUT_MESSAGE = " type=\"text\" to input";

  private static final String TYPE_BUTTON = "button";
  private static final String TYPE_CHECKBOX = "checkbox";
  private static final String TYPE_FILE = "file";
  private static final String TYPE_HIDDEN = "hidden";
  private static final String TYPE_IMAGE = "image";
  private static final String TYPE_PASSWORD = "password";
  private static final String TYPE_RADIO = "radio";
  private static final String TYPE_RESET = "reset";
  private static final String TYPE_SUBMIT = "submit";

  private static final String ATTR_PROMPT = "prompt";
  private static final String ATTR_FOR = "for";
  private static final String ATTR_MEDIA = "media";
  private static final String ATTR_HTTP_EQUIV = "http-equiv";
  private static final String ATTR_CONTENT = "content";
  private static final String ATTR_SCHEME = "scheme";
  private static final String ATTR_DECLARE = "declare";
  private static final String ATTR_CLASSID = "classid";
  private static final String ATTR_DATA = "data";
  private static final String ATTR_CODETYPE = "codetype";
  private static final String ATTR_STANDBY = "standby";
  private static final String ATTR_START = "start";
  private static final String ATTR_LABEL = "label";
  private static final String	ATTR_SELECTED ="selected";
  private static final String ATTR_VALUETYPE = "valuetype";
  private static final String ATTR_XML_SPACE = "xml:space";
  private static final String ATTR_LANGUAGE= "language";
  private static final String ATTR_DEFER ="defer";
  private static final String VALUE_TEXT_JAVASCRIPT = "text/javascript";
  private static final String ATTR_MULTIPLE="multiple";
  private static final String VALUE_TEXT_CSS = "text/css";
  private static final String ATTR_SUMMARY = "summary";
  private static final String	ATTR_FRAME="frame";
  private static final String ATTR_RULES = "rules";
  private static final String ATTR_CELLSPACING="cellspacing";
  private static final String ATTR_CELLPADDING="cellpadding";
  private static final String ATTR_ABBR = "abbr";
  private static final String ATTR_AXIS = "axis";
  private static final String ATTR_HEADERS = "headers";
  private static final String	ATTR_SCOPE="scope";
  private static final String	ATTR_ROWSPAN="rowspan";
  private static final String	ATTR_COLSPAN="colspan";
  private static final String	ATTR_NOWRAP="nowrap";
  private static final String ATTR_ROWS = "rows";
  private static final String ATTR_COLS = "cols";
  /**
   * Defaults written by cleanupXHTMLTag when tag id 156 lacks rows or cols.
   */
  private static final String DEFAULT_ROWS_VALUE = "5";
  private static final String DEFAULT_COLS_VALUE = "40";

  /**
   * Compared ignoring case against node tag names to find an existing DOCTYPE; the two prefixes
   * are used to rebuild its keyword and an html DOCTYPE for doc type 1.
   */
  private static final String DOCTYPE_NAME         = "!DOCTYPE";
  private static final String DOCTYPE_PREFIX       = "<!DOCTYPE ";
  private static final String DOCTYPE_HTML_PREFIX  = "<!DOCTYPE html ";
  private static final String PUBLIC_ID    = "PUBLIC";
  private static final String SYSTEM_ID    = "SYSTEM";
  /**
   * Complete DOCTYPE strings inserted by cleanupStructure when none exists, for doc type 2 and doc
   * type 3 respectively.
   */
  private static final String DOCTYPE_XHTML_STRICT = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">";
  private static final String DOCTYPE_XHTML_FRAMESET = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Frameset//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-frameset.dtd\">";
  /**
   * Prefixed to an unexpected docType value before it goes to the firewall log.
   */
  private static final String DOCTYPE_FIREWALL_PREFIX = "Doctype=";

  private static final String ADD_DOCTYPE_MESSAGE = " <!DOCTYPE>";
  /**
   * Start of the public identifier part built by getDTDId, e.g. PUBLIC "id".
   */
  private static final String PUBLIC_QUOTE_PREFIX = PUBLIC_ID + " \"";
  
  private static final String HTML_TAG = "html";
  private static final String HEAD_TAG = "head";
  private static final String BODY_TAG = "body";
  
  private static final String ADD_TITLE_TAG_MESSAGE = " <TITLE>";
  /**
   * Title forms added to a head without one: doc type 5 gets an open and close pair, every other
   * doc type gets the self-closing form.
   */
  private static final String TITLE_OPEN_TAG = "<title>";
  private static final String TITLE_CLOSE_TAG = "</title>";
  private static final String TITLE_EMPTY_TAG = "<title />";

  /**
   * VALUE_TRUE_ATTR is appended after an attribute name that has no value, VALUE_TRUE_QUOTED after
   * an "=" immediately followed by ">", so both forms end up as name="true".
   */
  private static final String VALUE_TRUE_ATTR = "=\"true\"";
  private static final String VALUE_TRUE_QUOTED = "\"true\"";
  
  private static final String AMP_ENTITY = "&amp;";
  
  /**
   * Markers sent to the firewall log when fixTagBody or the comment fixer ends in a state it does
   * not expect.
   */
  private static final String FIREWALL_DOH1 = "Doh1";
  private static final String FIREWALL_DOH2 = "Doh2";
  private static final String FIREWALL_DOH = "Doh";

  private static final String LT_ENTITY = "&lt;";
  private static final String GT_ENTITY = "&gt;";
  
  /**
   * saveNameToIgnore reads the prefix attribute of a taglib directive; JSP_PREFIX seeds the prefix
   * list for JSP documents.
   */
  private static final String TAGLIB_NAME = "taglib";
  private static final String PREFIX_ATTR = "prefix";
  private static final String JSP_PREFIX = "jsp";
  
  /**
   * If any of these sequences occurs in script or style content the content is externalized or
   * stripped; removeSpecialCharacters passes each entry to replaceAll, so an added entry is read
   * as a regular expression.
   */
  private static final String[] INVALID_CHARACTER_SEQUENCE = new String[] {
        "<", //$NON-NLS-1$
        "&", //$NON-NLS-1$
        "]]>", //$NON-NLS-1$
        "--" //$NON-NLS-1$
      };
  
// @formatter:off
  private static final String VALID_XML_NAME_START_CHAR_REGEX = ":|[A-Z]|_|[a-z]"
  	+ "|[\\u00C0-\\u00D6]"
  	+ "|[\\u00D8-\\u00F6]"
  	+ "|[\\u00F8-\\u02FF]"
  	+ "|[\\u0370-\\u037D]"
  	+ "|[\\u037F-\\u1FFF]"
  	+ "|[\\u200C-\\u200D]"
  	+ "|[\\u2070-\\u218F]"
  	+ "|[\\u2C00-\\u2FEF]"
  	+ "|[\\u3001-\\uD7FF]"
  	+ "|[\\uF900-\\uFDCF]"
  	+ "|[\\uFDF0-\\uFFFD]"
	;
// @formatter:on
private static final String VALID_XML_NAME_FOLLOWING_CHAR_REGEX = VALID_XML_NAME_START_CHAR_REGEX
	+ "|-"
	+ "|\\."
	+ "|[0-9]"
	+ "|\\u00B7"
	+ "|[\\u0300-\\u036F]"
	+ "|[\\u203F-\\u2040]";
	
/**
 * A name must be one start character followed by any number of following characters, and
 * String.matches requires the whole name to fit; for example "my-tag" matches while "1tag" and
 * "-tag" do not, because digits and hyphens are only allowed after the first character.
 */
private static final String VALID_XML_NAME_REGEX = "(" + VALID_XML_NAME_START_CHAR_REGEX + ")"
	+ "(" + VALID_XML_NAME_FOLLOWING_CHAR_REGEX + ")*";

  /**
   * Message words chosen once in the constructor by tense and used as the first word of verbose
   * change messages.
   */
  String ADD;
  String CLOSE;
  String DISCARD;
  String ENCODE;
  String FIX;
  String REPLACE;
  String SHIFT;
  /**
   * Chooses between the present-tense and past-tense message keys in handleError and the other
   * logging calls.
   */
  boolean usingPastTense;
  
  /**
   * cleanupTool, verbose and docType are copied from the tool at construction; later changes on
   * the tool do not reach this context.
   */
  HTMLCleanup cleanupTool;
  boolean     verbose;
  /**
   * docType values 0 and 5 skip the XHTML-only steps throughout, such as script checks, end-tag
   * closing with " />", attribute fixing and entity checks.
   */
  int         docType;
  /**
   * Counts script and style blocks moved out of the current document; apply resets it, and the
   * first move triggers resolveExternals.
   */
  int         externalCt = 0;
  WebItemReference currItem;
  ToolUsable currUsable;
  /**
   * Prefixes whose tags are treated as server-page code; null means none are known, and
   * setServerPageAttributes seeds it with "jsp" for JSP documents.
   */
  Vector<String> pseudoCodeNames; // names of pseudocode identifiers to ignore -- only used for jsp
  String externalPrefix; //A prefix to apply to written files.
  File   externalRoot; //A directory in which written files should be written.
  /**
   * Stays null when no dictionary server exists, in which case numeric attribute checks are
   * skipped.
   */
  NodeDictionary dictionary;
  /**
   * True while processing ASP, JSP or PHP input; enables the <% and <? handling in fixTagBody.
   */
  boolean serverPageAttributes = false;
  /**
   * Static, so turning it off silences case-fix messages for tag names in every instance.
   */
  public static boolean reportFixTagCase = true;

  /**
   * Constructor.
   * @param isRecursive true if this context was launched within the scope of an
   * existing context.
   * @param parentContext the parent context for this context.
   */
  public HTMLCleanupContext(boolean isRecursive, Context parentContext, Test test, BatchContext parent, HTMLCleanup tool)
               throws InterruptedException {
    // The tool is passed twice to the parent constructor; this class then keeps its own typed
    // reference for options such as the pseudo-HTML flag.
    super(isRecursive, parentContext, test, parent, tool, tool);
    cleanupTool = tool;
    verbose = tool.verbose;
    docType = tool.docType;

    // The tense is fixed here once, by checking whether the tool's outputs reach a file writer.
    if (usePastTense()) {
      usingPastTense = true;
      ADD = STR_ADDED;
      CLOSE = STR_CLOSED;
      DISCARD = STR_DISCARDED;
      ENCODE = STR_ENCODED;
      FIX = STR_FIXED;
      REPLACE = STR_REPLACED;
      SHIFT = STR_SHIFTED;
    }
    else {
      usingPastTense = false;
      ADD = STR_ADD;
      CLOSE = STR_CLOSE;
      DISCARD = STR_DISCARD;
      ENCODE = STR_ENCODE;
      FIX = STR_FIX;
      REPLACE = STR_REPLACE;
      SHIFT = STR_SHIFT;
    }

    //The HTML dictionary is obtained from the dictionary server.
    DictionaryServer server = DictionaryServer.getDictionaryServer();
    if (server != null) {
      dictionary = server.getDictionary(DICTIONARY_NAME_HTML);
    }    
  }

  /**
   * This method contains the main logic for HTMLCleanup. This logic
   * is broken into separate methods.
   * @param input the source usable.
   * @param ref the item being cleaned up.
   * @param data the parsed HTML to fix.
   * @param type the MIME type of the source.
   * @return false if the text represents a show-stopping or fatal error; otherwise,
   * true.  Nonfatal errors are returned via the ErrorLogger interface.
   */
  public boolean apply(ToolUsable input, WebItemReference ref, HTMLData data, MIMEType type) 
                           throws InterruptedException {
    // Per-document state is cleared first so prefixes, output names and the external counter of a
    // previous document do not leak; this must precede setServerPageAttributes, which may seed the
    // prefix list again.
    pseudoCodeNames = null;
    externalRoot = null;
    externalPrefix = null;
    externalCt = 0;
    boolean success = false;
    // Decides from the MIME type whether server-page attribute syntax is expected before any tag
    // body is rewritten.
    setServerPageAttributes(type);
    try {
      currUsable = input;
      currItem = ref;
      success = cleanup(data);
    }
    catch (BadHTMLException bhe) {
      success = false;
    }
    finally {
      // Cleared in all cases, so logging after apply returns refers to no item.
      currUsable = null;
      currItem = null;
    }
    return success;
  }

  /**
   * Performs all the cleanup, logging errors to this context.
   * @param data the HTML data structure
   * @return true on success, false on error.
   */
  public boolean cleanup(HTMLData data) throws BadHTMLException, InterruptedException {
    // Passes this context as the logger, so well-formedness problems come back through accept.
    return cleanup(data, this);
  }
  
  /**
   * Performs all the cleanup.
   * 
   * @param data parsed HTML
   * @param logger error logging mechanism
   * @return true on success, false on failure
   * @throws BadHTMLException
   * @throws InterruptedException
   */
  public boolean cleanup(HTMLData data, HTMLErrorLogger logger) throws BadHTMLException, InterruptedException {
    // First pass, one node at a time: tag bodies, comments and text are rewritten, and taglib
    // prefixes are recorded for later checks.
    HTMLNode node;
    for (node = data.top(); node != null; node = node.getNext()) {
      if (node instanceof BeginAnchor) {
        fixTagBody((BeginAnchor)node);
        // For script and style tags only the node directly after the begin tag is checked, and
        // only when it is an HTMLSpecial and the doc type is not 0 or 5.
        if (node.getID() == 137 || node.getID() == 149) { //script, style
          if (node.getNext() instanceof HTMLSpecial &&
              docType != 0 && docType != 5) {

                HTMLSpecial s = (HTMLSpecial)node.getNext();
                if (hasInvalidSequence(s)) {
                  // When embedded scripts are not kept the content is moved to a file; when they
                  // are kept, the offending characters are stripped only if the remove option is
                  // on, and otherwise the content is left unchanged.
                  if (!cleanupTool.getKeepEmbededScripts()) {
                    externalizeScript(node);
                  } else if (cleanupTool.isRemoveSpecialCharacters()) {
                    removeSpecialCharacters(s);
                  }
                }
          }
        }
      }
      else if (node instanceof EndAnchor) {
        fixTagBody((EndAnchor)node);
      }
      else if (node instanceof HTMLComment)
        fixTagBody((HTMLComment)node);
      else if (node instanceof HTMLText) {
        fixTagBody((HTMLText)node);
      }
      else if (node instanceof HTMLScriptlet) {
        // A prefix recorded here affects only nodes visited after the directive in this pass, but
        // every node in the later passes.
        if (cleanupTool.getAcceptPseudoHTML()) {
          //Check for a taglib -- if so, push the prefix on the pseudo-tag name stack.
          saveNameToIgnore(node);
        }
      }
    }

    // Nesting is fixed before attribute and structure work, since those passes rely on begin and
    // end tags being paired.
    if (!cleanupTagNesting(data)) {
      return false;
    }
    // Second pass, XHTML doc types only: lower-cases tag names, fixes attribute case and adds
    // required attributes.
    if (docType != 0 && docType != 5) {
      for (node = data.top(); node != null; node = node.getNext()) {
        if (node instanceof BeginAnchor) {        
          BeginAnchor tag = (BeginAnchor)node;

          cleanupXHTMLTag(tag);
        }
      }
    }
    if (!cleanupStructure(data))
      return false;
    // Rebuild after all the relinking so the well-formedness check sees a consistent structure.
    data.rebuild();
    // Doc types 0 and 5 use the three-argument overload with an extra false flag; both results are
    // returned as the overall outcome.
    if (docType != 0 && docType != 5)
      return data.isWellFormed(logger,false);
    else
      return data.isWellFormed(logger,false,false);
  }

  /**
   * Moves the body of an embedded script or style sheet to an external file.
   * The output file name is based on the name of the html output file, if known.
   */
  private void externalizeScript(HTMLNode node) {
    // The content node is unlinked by pointing the tag past it, so the script or style tag is left
    // with no body.
    String text = node.getNext().getBody();
    node.setNext(node.getNext().getNext());
    File out = null;
    
    // The output location is resolved once per document, on the first externalized block.
    if (externalCt == 0) {
      resolveExternals(currItem);
    }
    // Incremented before naming, so the first file of a document is numbered 1.
    externalCt++;
    String name;
    String suffix;
    String type;
    if (node.getID() == 137) { //This is a script tag.
      suffix = JS_SUFFIX;
      type = STR_SCRIPT;
    }
    else {
      suffix = CSS_SUFFIX;
      type = STR_STYLE_SHEET;
    }
    if (externalPrefix == null) {
      name = EXTERNAL_NAME + externalCt + suffix;
    }
    else {
      name = externalPrefix +
                EXTERNAL_NAME_SUFFIX + externalCt + suffix;
    }
    // Without an output directory nothing is written and the block is reported as needing to be
    // moved.
    if (externalRoot != null) {
      out = new File(externalRoot,name);
    }
    if (out != null) {
      try {
        FileWriter writer = new FileWriter(out);
        try {
          writer.write(text);
        }
        finally {
          writer.close();
        }
        WebtoolApp.logFile(out);
      }
      catch (IOException io) {
        AppLogger.logException(io);
        out = null;
      }
    }
    if (out == null) {
      logError(node,WebtoolConstants.get("must.be.moved.compound", type));
    }
    else {
      logError(
        node,
        WebtoolConstants.get("written.to.an.compound", type, out.getAbsolutePath()));
      
    }
    //Fix the src attribute.
    ((BeginAnchor)node).setAttribute(ATTR_SRC,name);
  }
  
  /**
   * @param s The node with the offending JavaScript
   */
  private void removeSpecialCharacters(HTMLSpecial s) {
    // Every occurrence of each sequence is removed before the remaining text is encoded by
    // StringUtil.toXML; for example "a<b && c--" loses "<", both "&" and "--" and becomes "ab  c"
    // before encoding.
    String body = s.getBody();
    
    for (String invalidSequence : INVALID_CHARACTER_SEQUENCE) {
      body = body.replaceAll(invalidSequence, ""); //$NON-NLS-1$
    }
    body = StringUtil.toXML(body, false, false);
    
    s.setBody(body);
  }

  /**
   * Returns true if a self closing form is not allowed for this tag.
   */
  private static boolean selfClosingIsForbidden(int id) {
    // Ids 137 and 149 (script and style) plus 156 and 168 may not be self-closing;
    // cleanupTagNesting turns such tags into a begin tag with an explicit end tag.
    switch (id) {
      case 137:
      case 149:
      case 156:
      case 168:
        return true;
      default:
        return false;
    }
  }
  
  /**
   * Returns true if HTML is not allowed to have an end tag for this
   * element.
   */
  static boolean endTagIsForbidden(int id) {
    // Ids whose elements take no end tag; placeEndTag returns the begin tag itself for them, and
    // cleanupTagNesting then closes them with " />" for XHTML doc types or leaves them for doc
    // types 0 and 5.
    switch (id) {
      case 13:
      case 19:
      case 20:
      case 30:
      case 39:
      case 59:
      case 69:
      case 76:
      case 77:
      case 78:
      case 79:
      case 80:
      case 81:
      case 82:
      case 83:
      case 84:
      case 85:
      case 86:
      case 87:
      case 89:
      case 92:
      case 100:
      case 108:
      case 125:
      case 144:
      case 167:
        return true;
      default:
        return false;
    }
  }

  /**
   * Finds the node after which a missing end tag for b should go, or returns b when no end tag is
   * to be placed (ids that forbid an end tag, and ids 22 and 40).
   */
  HTMLNode placeEndTag(HTMLData data, BeginAnchor b) {
    int[] stoplist = null;
    int[] nestlist = null;
    int id = b.getID();
    if (endTagIsForbidden(id)) {
      return b;
    }
    // The stoplist holds begin-tag ids that implicitly end b, such as members of one group
    // stopping each other and id 27 stopping 67; for id 98 the nestlist holds ids 165 and 119
    // whose contents are skipped.
    switch (id) {
      case 22:
      case 40:
        return b;
      case 43:
      case 50:
        stoplist = new int[] {43, 50};
      break;
      case 61:
      case 62:
      case 63:
      case 64:
      case 65:
      case 66:
        stoplist = new int[] {61, 62, 63, 64, 65, 66};
      break;
      case 67:
        stoplist = new int[] {27};
      break;
      case 98:
        stoplist = new int[] {98};
        nestlist = new int[] {165, 119};
      break;
      case 122:
        stoplist = new int[] {122};
      break;
      case 124:
        stoplist = new int[] {124};
      break;
      default:
      break;
    }
    
    // Walks forward from b: a stop tag, the end of data, or an end tag closing something opened
    // before b ends the search, and the node before it is returned. For example, for b with id 43
    // followed by text and then a begin tag with id 50, the text node is returned, so the end tag
    // lands between the text and the id 50 tag.
    HTMLNode node = b;
    HTMLNode nextOtherStartTag = null;
    HTMLNode n;
    HashSet<EndAnchor> endTags = new HashSet<EndAnchor>();
    while (true) {
      n = node.getNext();
      if (n == null)
        return node; //Hit the end of data.
      if (n instanceof EndAnchor) {
        // Reaching the end of a skipped nested list turns stoplist checks back on.
        if (n == nextOtherStartTag)
          nextOtherStartTag = null;
        else { //Look through the tags
          boolean foundMatch = false;
          for (Iterator<EndAnchor> iter = endTags.iterator(); iter.hasNext(); ) {
            EndAnchor eb = iter.next();
            if (eb == n) {
              iter.remove();
              foundMatch = true;
              break;
           }
          }
          // An end tag that belongs to no begin tag seen since b stops the search only when no
          // nested end tags are pending; otherwise it is passed over.
          if (!foundMatch && endTags.isEmpty())
            return node;
        }
      }
      else if (n instanceof BeginAnchor) {
        if (nextOtherStartTag == null && stoplist != null) {
          int bid = ((BeginAnchor)n).getID(); //get id of next tag
          for (int i = 0; i < stoplist.length; i++) {
            if (stoplist[i] == bid) {
              //Found a tag which stops further searching.
              return node;
            }
          }
        }
        // End tags of nested begin tags are remembered so that meeting them later is not mistaken
        // for the end of b's enclosing element.
        if (((BeginAnchor)n).getEnd() != null) {
          //Save this end entry.
          endTags.add(((BeginAnchor)n).getEnd());
        }
        // For id 98, a nested 165 or 119 list suspends stoplist checks until its end tag, so a 98
        // inside the nested list does not end the outer one.
        if (nestlist != null && nextOtherStartTag == null) {
          int bid = ((BeginAnchor)n).getID(); //get id of next tag
          for (int i = 0; i < nestlist.length; i++) {
            if (nestlist[i] == bid) {
              //Found a nested list; skip until its end.
              nextOtherStartTag = ((BeginAnchor)n).getEnd();
              break;
            }
          }
        }
      }
      node = n;
    }
  }

  /**
   * Cleans up unmatched HTML begin and end tags.
   */
  boolean cleanupTagNesting(HTMLData data) {
    // One forward walk; prior trails node so that a stray end tag can be unlinked from the chain.
    HTMLNode node;
    HTMLNode prior = null;

    for (node = data.top(); node != null; ) {

      boolean discarded = false;

      if (node instanceof BeginAnchor) {
        BeginAnchor begin = (BeginAnchor)node;
        // Xml declarations and comment begin tags (id 49) are skipped so no end tag is ever added
        // for them.
        if (begin.getBody().startsWith(XML_DECLARATION_START)) {
          //Ignore this.
          prior = node;
          node = node.getNext();
          continue;
        }

        //If the begin tag is a comment, we want to ignore it: otherwise,
        //we would try to add an end tag for it.
        if (begin.getID() == 49) {
          prior = node;
          node = node.getNext();
          continue;
        }

        // A self-closing tag that must not be self-closing loses its mark and gets an end tag
        // right after it, for example "<script />" becomes "<script></script>".
        if (begin.isSelfClosing()) {
          if (selfClosingIsForbidden(begin.getID())) {
            begin.removeSelfClosingMark();
            EndAnchor end = end("</" + begin.getTag() + ">");
            end.setBegin(begin);
            begin.setEnd(end);
            end.setNext(begin.getNext());
            begin.setNext(end);
            handleError(
              "add.missing.end.compound",
              "added.missing.end.compound",
              new Object[] { "", begin.getTag() },
              begin, 0);
          }
        }

        //Does this startTag have no matching end tag?
        else if (begin.getEnd() == null) {
          // Skipped for doc types 0 and 5 when nothing was found to enclose and the end tag is
          // forbidden; in every other case the tag is either closed or given an end tag.
          HTMLNode n = placeEndTag(data, begin);

          /* Tag must be closed, e.g. &lt;br /&gt.
           * No end tag is added where the end tag is forbidden.
           */
          if (n != begin || 
              (docType != 0 && docType != 5) || !endTagIsForbidden(begin.getID())) {
            // For XHTML doc types, a tag with nothing to enclose becomes self-closing: "<br>" ends
            // in 'r' and becomes "<br />", while "<img src=\"a\">" ends in a quote and becomes
            // "<img src=\"a\"/>".
            if (n == begin && (docType != 0 && docType != 5)) {
              String body = begin.getBody();
              int len = body.length();
              char prev = body.charAt(len - 2);
              if (HTMLUtil.isValidWhitespace(prev) || prev == '"')
                begin.setBody(body.substring(0, len - 1) + "/>");
              else
                begin.setBody(body.substring(0, len - 1) + " />");
              handleError(
                "close.tag.compound",
                "closed.tag.compound",
                new Object[] { begin.getTag() },
                begin, 0);
            } else {
              // The new end tag goes after the node placeEndTag returned and takes the line of the
              // node that follows, or that node's own line at the end of the data.
              EndAnchor newEnd =
                  end("</" + begin.getTag() + ">", 
                      n.getNext() == null? n.getLine(): n.getNext().getLine());
              newEnd.setBegin(begin);
              begin.setEnd(newEnd);
              newEnd.setNext(n.getNext());
              n.setNext(newEnd);

              // Tags with id 2 are named as unknown tags in the message.
              String unknown =
                  (begin.getID() == 2) ? STR_UNKNOWN_TAG + " " : ""; //$NON-NLS-2$

              handleError(
                "add.missing.end.compound",
                "added.missing.end.compound",
                new Object[] { unknown, begin.getTag() },
                begin, 0);
            }
          }
        }
        // Scans between the begin tag and its end; the first end tag that belongs to neither a
        // nested element nor this one closes an enclosing element too early, so this end tag is
        // shifted in front of it. For example, in "<b><i>x</b></i>" the walk for <i> meets </b>
        // after x, and shift turns the chain into "<b><i>x</i></b>".
        if (begin.getEnd() != null) {
          HTMLNode prev = begin;
          HashSet<EndAnchor> endTags = new HashSet<EndAnchor>();
          HTMLNode next;
          h: for (next = begin.getNext();
               next != null && next != begin.getEnd();
               next = next.getNext()) {
            if (next instanceof EndAnchor) {
              if (endTags.contains(next))
                endTags.remove(next);
              else {
                if (((EndAnchor)next).getBegin() != null) {
                  shift(prev, begin.getEnd());
                  break h;
                }
              }
            }
            else if (next instanceof BeginAnchor) {
              if (((BeginAnchor)next).getEnd() != null)
                endTags.add(((BeginAnchor)next).getEnd());
            }
            prev = next;
          }
        }
      }
      else if (node instanceof EndAnchor) {
        // An end tag with no begin tag is unlinked from the chain; prior is not advanced because
        // the node is gone.
        EndAnchor end = (EndAnchor)node;
        if (end.getBegin() == null) {
          //Stray end tag; zap it.
          if (prior == null)
            data.setTop(node.getNext());
          else
            prior.setNext(node.getNext());
          discarded = true;
          handleError(
            "discard.orphaned.end.compound",
            "discarded.orphaned.end.compound",
            new Object[] {end},
            end, 0);
        }
      }

      if (!discarded)
        prior = node;
      node = node.getNext();
     }

     // Runs after every begin tag has an end tag, since it relies on those pairs.
     fixEndTagsClosedOutsideOfContext(data);

     return true;
   }
  
  /**
   * Fix end tags that close parent tags, rather than closing their own tags.
   * ie:
   * <br>
   * To correct this:
   * <pre>
   *   {@code
   *   <a>link text
   *      <br>
   *   </a>
   *   }
   * </pre>
   *
   * to this:
   *
   * <pre>
   *   {@code
   *   <a>link text</a>
   *      <br>
   *   }
   * </pre>
   */
  void fixEndTagsClosedOutsideOfContext(HTMLData data) {

    //Have to rebuild in case objects were created earlier
    try {
      // Rebuild so nodes created by the earlier passes are part of the structure before contexts
      // and order indexes are read.
      data.rebuild();
    }
    catch (InterruptedException eInterrupted) {
      // On interruption the thread's interrupt status is restored and this pass is skipped.
      Thread.currentThread().interrupt();
      return;
    }

    // Order indexes let end-tag positions be compared as integers.
    orderData(data);

    HTMLNode top = data.top();
    boolean fixedEndTags = false;

    for (HTMLNode node = top; node != null; node = node.getNext()) {
      if (node instanceof BeginAnchor) {
        BeginAnchor begin = (BeginAnchor)node;
    	// Self-closing tags have no end tag to move, and the top node is never moved.
    	if (begin.isSelfClosing() || begin.equals(top)) {
          continue;
        }
        
        // When an enclosing element ends before this element's end, this end tag is unlinked and
        // relinked directly in front of the enclosing element's end tag.
        BeginAnchor contextNode = getOutOfOrderContextNode(begin);
        if (contextNode != null) {
          HTMLNode end = begin.getEnd();
          HTMLNode endPrev = getPreviousNode(begin, end);
          
          HTMLNode contextEnd = contextNode.getEnd();
          HTMLNode contextEndPrev = getPreviousNode(contextNode, contextEnd);
          
          if (endPrev != null) {
            endPrev.setNext(end.getNext());
          }
          
          if (end != null) {
            end.setNext(contextEnd);
          }
          
          if (contextEndPrev != null) {
            contextEndPrev.setNext(end);
          }
          
          handleError("shift.position.of.end.compound",  //$NON-NLS-1$
                      "shifted.position.of.end.compound",  //$NON-NLS-1$
                      new Object[] {begin},  
                      begin, 1);
          
          // reset the order after making modifications to the data
          orderData(data);
          
          fixedEndTags = true;
        }
      }
    }

    // Have to rebuild after end tag modifications
    if (fixedEndTags) {
      // An interruption during this rebuild is ignored, and the order indexes are still
      // renumbered.
      try {
        data.rebuild();
      }
      catch (InterruptedException eInterrupted) {
      }

      orderData(data);
    }
  }
  
  /**
   * Get the context node that closes before the given node closes.
   * This method relies on data order to be set.
   * @param begin - start node
   * @return node that closes before begin 
   */
  private BeginAnchor getOutOfOrderContextNode(BeginAnchor begin) {
    // Goes through the nodes returned by begin.getContext() and returns the first one that has an
    // end tag with a lower order index than begin's end; every element of that enumeration is cast
    // to BeginAnchor.
    if (begin.getEnd() != null) {
      int endIndex = begin.getEnd().getOrderIndex();
      for (Enumeration<HTMLNode> en = begin.getContext(); en.hasMoreElements();) {
        BeginAnchor node = (BeginAnchor) en.nextElement();
        if (node != null && !node.isSelfClosing() && node.getEnd() != null) {
          int nodeEndIndex = node.getEnd().getOrderIndex();
          if (nodeEndIndex < endIndex) {
            return node;
          }
        }
      }
    }
    
    return null;
  }
  
  /**
   * Get the node prior to end on the HTMLnode chain.
   * @param start - node to start searching from
   * @param end - end anchor node
   * @return node prior to end
   */
  private HTMLNode getPreviousNode(HTMLNode start, HTMLNode end) {
    // walk the chain from start until the node with 'end' set as "next" is found
    HTMLNode node = start;
    // Linear walk along next links; returns null if end cannot be reached from start.
    while (node != null) {
      if (end.equals(node.getNext())) {
        return node;
      }
      
      node = node.getNext();
    }
    
    return null;
  }
  
  /**
   * Order HTML data nodes to make finding first closing tag easier.
   * @param data - HTML data structure
   */
  private void orderData(HTMLData data) {
    // Numbers the chain 0, 1, 2 and so on in link order.
    int i = 0;
    HTMLNode node = data.top();
    while (node != null) {
      node.setOrderIndex(i++);
      node = node.getNext();
    }
  }

  /*
   * Moves the end tag "to" so that it directly follows prev.  Everything
   * between them should be empty text or end tags, otherwise the move
   * will not be done.
   **/
  void shift(HTMLNode prev, HTMLNode to) {
    // tag is the node right after prev and is named in the messages. Nodes between prev and to are
    // checked: end tags pass, and blank text passes. Non-blank text still allows the move but is
    // reported as shifting tags, and any other node stops the move.
    HTMLNode tag = prev.getNext();
    boolean isBad = false;
    boolean reallyBad = false;
    HTMLNode n;
    for (n = prev; n != null && n.getNext() != to; n = n.getNext()) {
      if (n.getNext() instanceof EndAnchor)
        continue;
      if (n.getNext() instanceof HTMLText) {
        if (n.getNext().getBody().trim().length() > 0)
          isBad = true;
      }
      else {
        reallyBad = true;
        isBad = true;
      }
    }
    // Reaching the end of the chain means to does not follow prev, so nothing is moved.
    if (n == null) {
      AppLogger.firewall("");
      return;
    }

    if (reallyBad) {
      logError(tag, WebtoolConstants.get("unable.to.shift.compound", tag.getTag()));
      return;
    }

    // Relinking example: for the chain x, </b>, </i> with prev x and to </i>, n is </b>, and the
    // result is x, </i>, </b>.
    n.setNext(to.getNext());
    to.setNext(prev.getNext());
    prev.setNext(to);


    if (isBad) {
      handleError(
        "shift.position.of.tags.compound", 
        "shifted.position.of.tags.compound",
        new Object[]{tag.getTag()},
        tag, 0);
    }
    else {
      handleError(
        "shift.position.of.end.compound", 
        "shifted.position.of.end.compound",
        new Object[]{tag.getTag()},
        tag, 1);
    }
  }

  // <!ENTITY % coreattrs
  //   "id         %ID;           #IMPLIED  -- document-wide unique id --
  //    class      %CDATA;        #IMPLIED  -- space-separated list of classes --
  //    style      %StyleSheet;   #IMPLIED  -- associated style info --
  //    title      %Text;         #IMPLIED  -- advisory title --"
  //    >

  static String[] coreAttrs = { ATTR_ID, ATTR_CLASS, ATTR_STYLE, ATTR_TITLE };

  // <!ENTITY % i18n
  //   "lang       %LanguageCode; #IMPLIED  -- language code --
  //    xml:lang   %LanguageCode; #IMPLIED  -- xml:lang code --
  //    dir        %Direction;    #IMPLIED  -- direction for weak/neutral text --"
  //    >

  static String[] i18n = { ATTR_LANG, ATTR_XML_LANG, ATTR_DIR };

  // <!ENTITY % events
  //   "onclick    %Script;       #IMPLIED  -- a pointer button was clicked --
  //    ondblclick %Script;       #IMPLIED  -- a pointer button was double clicked--
  //    onmousedown %Script;      #IMPLIED  -- a pointer button was pressed down --
  //    onmouseup  %Script;       #IMPLIED  -- a pointer button was released --
  //    onmouseover %Script;      #IMPLIED  -- a pointer was moved onto --
  //    onmousemove %Script;      #IMPLIED  -- a pointer was moved within --
  //    onmouseout %Script;       #IMPLIED  -- a pointer was moved away --
  //    onkeypress %Script;       #IMPLIED  -- a key was pressed and released --
  //    onkeydown  %Script;       #IMPLIED  -- a key was pressed down --
  //    onkeyup    %Script;       #IMPLIED  -- a key was released --"
  //    >

  static String[] eventAttrs = { ATTR_ONCLICK, ATTR_ONDBLCLICK, ATTR_ONMOUSEDOWN, 
                                 ATTR_ONMOUSEUP, ATTR_ONMOUSEOVER, ATTR_ONMOUSEMOVE, 
                                 ATTR_ONMOUSEOUT, ATTR_ONKEYPRESS, ATTR_ONKEYDOWN, ATTR_ONKEYUP };

  // <!ENTITY % focus
  //   "accesskey  %Character;    #IMPLIED  -- accessibility key character --
  //    tabindex   %Number;        #IMPLIED  -- position in tabbing order --
  //    onfocus    %Script;        #IMPLIED  -- the element got the focus --
  //    onblur     %Script;        #IMPLIED  -- the element lost the focus --"

  static String[] focusAttrs =
    { ATTR_ACCESSKEY, ATTR_TABINDEX, ATTR_ONFOCUS, ATTR_ONBLUR };

  /**
   * Attribute name groups; cleanupXHTMLTag passes them to fixAttributes, which fixes the case of
   * every name in a group.
   */
  static String[] cellhalign = { ATTR_ALIGN, ATTR_CHAR, ATTR_CHAROFF };
  static String[] cellvalign = { ATTR_VALIGN };

  /**
   * attrs nests the core, i18n and event groups; fixAttributes recurses into each inner array.
   */
  static Object[] attrs = { coreAttrs, i18n, eventAttrs };

  /**
   * Lower-cases the tag name, fixes the case of the attribute names known
   * for the tag and adds required attributes that are missing.
   */
  void cleanupXHTMLTag(BeginAnchor tag) throws BadHTMLException {
    // Tag names are fixed first, then the switch fixes attribute case per tag id and adds required
    // attributes that are missing.
    int id = tag.getID();
    if (id != 49) {
      // Pseudo-code tags and the exact plain xml declaration are returned from before any renaming
      // or reporting.
      if (id == 2) {
        if (cleanupTool.getAcceptPseudoHTML() && isPseudoCode(tag)) {
          return;
        }
        if (tag.getBody().equals("<?xml version=\"1.0\"?>")) {
          return;
        }
        //Unknown tag: make the end tag match the case of the begin tag.
        EndAnchor end = tag.getEnd();
        // An unknown tag keeps its own case, and its end tag is given the begin tag's spelling;
        // the rest of the end tag is kept by skipping a name of the same length.
        if (end != null) {
          String name = tag.getTag();
          end.setBody("</" + name + end.getBody().substring(name.length() + 2));
        }
      }
      else {
        // Known tags are lower-cased, for example "<TD width=5>" becomes "<td width=5>", and the
        // end tag is rewritten to match.
        String origName = tag.getTag();
        String name = origName.toLowerCase();
        tag.setBody("<" + name + tag.getBody().substring(name.length() + 1));
        // A case change is reported only in verbose mode, with the static flag on, and only when
        // the spelling actually changed.
        if (verbose && reportFixTagCase && !name.equals(origName)) {
          if (usingPastTense)
            logChange(WebtoolConstants.get("fixed.case.on.compound", origName), tag, 0);
          else
            logChange(WebtoolConstants.get("fix.case.on.compound", origName), tag, 0);
        }
        EndAnchor end = tag.getEnd();
        if (end != null) {
          origName = end.getTag();
          end.setBody("</" + name + end.getBody().substring(name.length() + 2));
          if (verbose && reportFixTagCase && !name.equals(origName)) {
            if (usingPastTense)
              logChange(WebtoolConstants.get("fixed.case.on.compound", origName), end, 0);
            else
              logChange(WebtoolConstants.get("fix.case.on.compound", origName), end, 0);
          }
        }
      }
    }

    switch (tag.getID()) {
      // An unknown tag whose name is not a valid XML name is unlinked together with its end tag; a
      // valid unknown name is only reported.
      case 2: {
    	String tagName = tag.getTag();
    	String errorMessage;
    	if (!isValidXmlName(tagName)) {
    		//Remove bad tag
    		removeNode(tag.getEnd());
    		removeNode(tag);
    		if (usingPastTense) {
    			errorMessage = WebtoolConstants.get("unknown.illegal.tag.removed", tagName);
    		} else {
    			errorMessage = WebtoolConstants.get("unknown.illegal.tag.remove", tagName);
    		}
    	} else {
    		errorMessage = WebtoolConstants.get("unknown.tag.compound", tag);
    	}
    	logError(tag, errorMessage);
        break;
      }
      case 3: {
        fixAttributes(tag, attrs);
        fixAttribute(tag, ATTR_CHARSET);
        fixAttribute(tag, ATTR_TYPE);
        fixAttribute(tag, ATTR_NAME);
        fixAttribute(tag, ATTR_HREF);
        fixAttribute(tag, ATTR_HREFLANG);
        fixAttribute(tag, ATTR_REL);
        fixAttribute(tag, ATTR_REV);
        fixAttribute(tag, ATTR_ACCESSKEY);
        fixAttribute(tag, ATTR_SHAPE);
        fixAttribute(tag, ATTR_COORDS);
        fixAttribute(tag, ATTR_TABINDEX);
        fixAttribute(tag, ATTR_ONFOCUS);
        fixAttribute(tag, ATTR_ONBLUR);
        fixAttribute(tag, ATTR_TARGET);
        break;
      }
      case 4: {
        fixAttributes(tag, attrs);
        break;
      }
      case 7: {
        fixAttributes(tag, attrs);
        break;
      }
      case 9: {
        fixAttributes(tag, attrs);
        break;
      }
      case 11: {
        fixAttributes(tag, coreAttrs);
        fixAttribute(tag, ATTR_CODEBASE);
        fixAttribute(tag, ATTR_ARCHIVE);
        fixAttribute(tag, ATTR_CODE);
        fixAttribute(tag, ATTR_OBJECT);
        fixAttribute(tag, ATTR_ALT);
        fixAttribute(tag, ATTR_NAME);
        fixAttribute(tag, ATTR_WIDTH);
        fixAttribute(tag, ATTR_HEIGHT);
        fixAttribute(tag, ATTR_ALIGN);
        fixAttribute(tag, ATTR_HSPACE);
        fixAttribute(tag, ATTR_VSPACE);
        break;
      }
      case 13: {
        fixAttributes(tag, attrs);
        fixAttribute(tag, ATTR_SHAPE);
        fixAttribute(tag, ATTR_COORDS);
        fixAttribute(tag, ATTR_HREF);
        fixAttribute(tag, ATTR_NOHREF);
        fixAttribute(tag, ATTR_ALT);
        fixAttribute(tag, ATTR_TABINDEX);
        fixAttribute(tag, ATTR_ACCESSKEY);
        fixAttribute(tag, ATTR_ONFOCUS);
        fixAttribute(tag, ATTR_ONBLUR);
        fixAttribute(tag, ATTR_TARGET);
	// A missing alt attribute is added with an empty value.
	if (tag.getAttribute(ATTR_ALT) == null) {
          tag.setAttribute(ATTR_ALT,"");
          handleError(
            "add.missing.alt.attribute",
            "added.missing.alt.attribute",
    	    tag, 0);
	}
        break;
      }
      case 17: {
        fixAttributes(tag, attrs);
        break;
      }
      case 19: {
        fixAttribute(tag,ATTR_HREF);
        fixAttribute(tag,ATTR_TARGET);
        break;
      }
      case 20: {
        fixAttribute(tag, ATTR_ID);
        fixAttribute(tag, ATTR_SIZE);
        fixAttribute(tag, ATTR_COLOR);
        fixAttribute(tag, ATTR_FACE);
	// A missing size attribute gets DEFAULT_SIZE_VALUE.
	if (tag.getAttribute(ATTR_SIZE) == null) {
          tag.setAttribute(ATTR_SIZE,DEFAULT_SIZE_VALUE);
          handleError(
            "add.missing.size.attribute",
            "added.missing.size.attribute",
    	    tag, 0);
	}
        break;
      }
      case 21: {
        fixAttributes(tag, coreAttrs);
        fixAttributes(tag, eventAttrs);
        fixAttribute(tag, ATTR_LANG);
        fixAttribute(tag, ATTR_XML_LANG);
        fixAttribute(tag, ATTR_DIR);
	// A missing dir attribute gets "ltr".
	if (tag.getAttribute(ATTR_DIR) == null) {
          tag.setAttribute(ATTR_DIR,VALUE_LTR);
          handleError(
            "add.missing.dir.attribute",
            "added.missing.dir.attribute",
    	    tag, 0);
	}
        break;
      }
      case 23: {
        fixAttributes(tag, attrs);
        break;
      }
      case 26: {
        fixAttributes(tag, attrs);
        fixAttribute(tag, ATTR_CITE);
        break;
      }
      case 27: {
        fixAttributes(tag, attrs);
        fixAttribute(tag, ATTR_ONLOAD);
        fixAttribute(tag, ATTR_ONUNLOAD);
        fixAttribute(tag, ATTR_BACKGROUND);
        fixAttribute(tag, ATTR_BGCOLOR);
        fixAttribute(tag, ATTR_TEXT);
        fixAttribute(tag, ATTR_LINK);
        fixAttribute(tag, ATTR_VLINK);
        fixAttribute(tag, ATTR_ALINK);
        break;
      }
      case 30: {
        fixAttributes(tag, coreAttrs);
        fixAttribute(tag, ATTR_CLEAR);
        break;
      }
      case 31: {
        fixAttributes(tag, attrs);
        fixAttribute(tag, ATTR_NAME);
        fixAttribute(tag, ATTR_VALUE);
        fixAttribute(tag, ATTR_TYPE);
        fixAttribute(tag, ATTR_DISABLED);
        fixAttribute(tag, ATTR_TABINDEX);
        fixAttribute(tag, ATTR_ACCESSKEY);
        fixAttribute(tag, ATTR_ONFOCUS);
        fixAttribute(tag, ATTR_ONBLUR);
        break;
      }
      case 33: {
        fixAttributes(tag, attrs);
        fixAttribute(tag, ATTR_ALIGN);
        break;
      }
      case 34: {
        fixAttributes(tag, attrs);
        break;
      }
      case 36: {
        fixAttributes(tag, attrs);
        break;
      }
      case 38: {
        fixAttributes(tag, attrs);
        break;
      }
      case 39: {
        fixAttributes(tag, attrs);
        fixAttribute(tag, ATTR_SPAN);
        fixAttribute(tag, ATTR_WIDTH);
        fixAttributes(tag, cellhalign);
        fixAttributes(tag, cellvalign);
        break;
      }
      case 40: {
        fixAttributes(tag, attrs);
        fixAttribute(tag, ATTR_SPAN);
        fixAttribute(tag, ATTR_WIDTH);
        fixAttributes(tag, cellhalign);
        fixAttributes(tag, cellvalign);
        break;
      }
      case 43: {
        fixAttributes(tag, attrs);
        break;
      }
      case 44: {
        fixAttributes(tag, attrs);
        fixAttribute(tag, ATTR_CITE);
        fixAttribute(tag, ATTR_DATETIME);
        break;
      }
      case 45: {
        fixAttributes(tag, attrs);
        break;
      }
      case 46: {
        fixAttributes(tag, attrs);
        fixAttribute(tag, ATTR_COMPACT);
        break;
      }
      case 47: {
        fixAttributes(tag, attrs);
        fixAttribute(tag, ATTR_ALIGN);
        break;
      }
      case 48: {
        fixAttributes(tag, attrs);
        fixAttribute(tag, ATTR_COMPACT);
        break;
      }
      case 50: {
        fixAttributes(tag, attrs);
        break;
      }
      case 51: {
        fixAttributes(tag, attrs);
        break;
      }
      case 53: {
        fixAttributes(tag, attrs);
        break;
      }
      case 56: {
        fixAttributes(tag, coreAttrs);
        fixAttributes(tag, i18n);
        fixAttribute(tag, ATTR_SIZE);
        fixAttribute(tag, ATTR_COLOR);
        fixAttribute(tag, ATTR_FACE);
        break;
      }
      case 58: {
        fixAttributes(tag, attrs);
        fixAttribute(tag, ATTR_ACTION);
        fixAttribute(tag, ATTR_METHOD);
        fixAttribute(tag, ATTR_NAME);
        fixAttribute(tag, ATTR_ENCTYPE);
        fixAttribute(tag, ATTR_ONSUBMIT);
        fixAttribute(tag, ATTR_ONRESET);
        fixAttribute(tag, ATTR_ACCEPT);
        fixAttribute(tag, ATTR_ACCEPT_CHARSET);
        fixAttribute(tag, ATTR_TARGET);
	// A missing action attribute is added with an empty value.
	if (tag.getAttribute(ATTR_ACTION) == null) {
          tag.setAttribute(ATTR_ACTION,"");
          handleError(
            "add.missing.action.attribute",
            "added.missing.action.attribute",
    	    tag, 0);
	}
        break;
      }
      case 61:
      case 62:
      case 63:
      case 64:
      case 65:
      case 66: {
        fixAttributes(tag, attrs);
        fixAttribute(tag, ATTR_ALIGN);
        break;
      }
      case 67: {
        fixAttributes(tag, i18n);
        fixAttribute(tag, ATTR_PROFILE);
        break;
      }
      case 69: {
        fixAttributes(tag, attrs);
        fixAttribute(tag, ATTR_ALIGN);
        fixAttribute(tag, ATTR_NOSHADE);
        fixAttribute(tag, ATTR_SIZE);
        fixAttribute(tag, ATTR_WIDTH);
        break;
      }
      case 70: {
        fixAttributes(tag, i18n);
        fixAttribute(tag,ATTR_XMLNS);
        break;
      }
      case 72: {
        fixAttributes(tag, attrs);
        break;
      }
      case 73: { 
        fixAttributes(tag, coreAttrs);
        fixAttribute(tag, ATTR_LONGDESC);
        fixAttribute(tag, ATTR_NAME);
        fixAttribute(tag, ATTR_SRC);
        fixAttribute(tag, ATTR_FRAMEBORDER);
        fixAttribute(tag, ATTR_MARGINWIDTH);
        fixAttribute(tag, ATTR_MARGINHEIGHT);
        fixAttribute(tag, ATTR_SCROLLING);
        fixAttribute(tag, ATTR_ALIGN);
        fixAttribute(tag, ATTR_HEIGHT);
        fixAttribute(tag, ATTR_WIDTH);
        break;
      }
      case 76: {
        fixAttributes(tag, attrs);
        fixAttribute(tag, ATTR_SRC);
        fixAttribute(tag, ATTR_ALT);
        fixAttribute(tag, ATTR_NAME);
        fixAttribute(tag, ATTR_LONGDESC);
        fixAttribute(tag, ATTR_HEIGHT);
        fixAttribute(tag, ATTR_WIDTH);
        fixAttribute(tag, ATTR_USEMAP);
        fixAttribute(tag, ATTR_ISMAP);
        fixAttribute(tag, ATTR_ALIGN);
        fixAttribute(tag, ATTR_BORDER);
        fixAttribute(tag, ATTR_HSPACE);
        fixAttribute(tag, ATTR_VSPACE);
	// Both alt and src are required here; each missing one is added empty and reported separately.
	if (tag.getAttribute(ATTR_ALT) == null) {
          tag.setAttribute(ATTR_ALT,"");
          handleError(
            "add.missing.alt.attribute",
            "added.missing.alt.attribute",
    	    tag, 0);
	}
	if (tag.getAttribute(ATTR_SRC) == null) {
          tag.setAttribute(ATTR_SRC,"");
          handleError(
            "add.missing.src.attribute",
            "added.missing.src.attribute",
    	    tag, 0);
	}
        break;
      }
      // Ids 77 to 87 share one attribute list, and the inner switch then forces the type value
      // that matches the id.
      case 77:
      case 78:
      case 79:
      case 80:
      case 81:
      case 82:
      case 83:
      case 84:
      case 85:
      case 86:
      case 87: {
        fixAttributes(tag, attrs);
        fixAttribute(tag, ATTR_TYPE);
        fixAttribute(tag, ATTR_NAME);
        fixAttribute(tag, ATTR_VALUE);
        fixAttribute(tag, ATTR_CHECKED);
        fixAttribute(tag, ATTR_DISABLED);
        fixAttribute(tag, ATTR_READONLY);
        fixAttribute(tag, ATTR_SIZE);
        fixAttribute(tag, ATTR_MAXLENGTH);
        fixAttribute(tag, ATTR_SRC);
        fixAttribute(tag, ATTR_ALT);
        fixAttribute(tag, ATTR_USEMAP);
        fixAttribute(tag, ATTR_TABINDEX);
        fixAttribute(tag, ATTR_ACCESSKEY);
        fixAttribute(tag, ATTR_ONFOCUS);
        fixAttribute(tag, ATTR_ONBLUR);
        fixAttribute(tag, ATTR_ONSELECT);
        fixAttribute(tag, ATTR_ONCHANGE);
        fixAttribute(tag, ATTR_ACCEPT);
	fixAttribute(tag, ATTR_ALIGN);
	switch (tag.getID()) {
          // Id 77 has no type, so type="text" is set and reported only through a verbose change
          // message.
          case 77: { //input without a type
	    fixAttributes(tag, focusAttrs);
		tag.setAttribute(ATTR_TYPE,"text");
		if (verbose)
                 logChange(ADD + TYPE_TEXT_INPUT_MESSAGE, tag, 0);
                break;
          }
          case 78: { 
	    fixAttributes(tag, focusAttrs);
	    // When the type differs, even only in case (e.g. "Button"), it is replaced with the exact
	    // value.
	    if (!tag.getAttribute(ATTR_TYPE).equals(TYPE_BUTTON)) {
              tag.setAttribute(ATTR_TYPE,TYPE_BUTTON);
              handleError(
      			 "fix.case.on.attribute", 
				 "fixed.case.on.attribute",
    	  		 tag,0);
	    }
            break;
          }
          case 79: { 
	    fixAttributes(tag, focusAttrs);
	    if (!tag.getAttribute(ATTR_TYPE).equals(TYPE_CHECKBOX)) {
              tag.setAttribute(ATTR_TYPE,TYPE_CHECKBOX);
              handleError(
      			 "fix.case.on.attribute", 
				 "fixed.case.on.attribute",
    	  		 tag,0);
	    }
            break;
          }
          case 80: { 
	    fixAttributes(tag, focusAttrs);
	    if (!tag.getAttribute(ATTR_TYPE).equals(TYPE_FILE)) {
              tag.setAttribute(ATTR_TYPE,TYPE_FILE);
              handleError(
      			 "fix.case.on.attribute", 
				 "fixed.case.on.attribute",
    	  		 tag,0);
	    }
            break;
          }
          case 81: { 
	    fixAttributes(tag, focusAttrs);
	    if (!tag.getAttribute(ATTR_TYPE).equals(TYPE_HIDDEN)) {
              tag.setAttribute(ATTR_TYPE,TYPE_HIDDEN);
              handleError(
      			 "fix.case.on.attribute", 
				 "fixed.case.on.attribute",
    	  		 tag,0);
	    }
            break;
          }
          case 82: { 
	    fixAttributes(tag, focusAttrs);
	    if (!tag.getAttribute(ATTR_TYPE).equals(TYPE_IMAGE)) {
              tag.setAttribute(ATTR_TYPE,TYPE_IMAGE);
              handleError(
    		  "fix.case.on.attribute", 
				 "fixed.case.on.attribute",
    	  		 tag,0);
	    }
            break;
          }
          case 83: { 
	    fixAttributes(tag, focusAttrs);
	    if (!tag.getAttribute(ATTR_TYPE).equals(TYPE_PASSWORD)) {
              tag.setAttribute(ATTR_TYPE,TYPE_PASSWORD);
              handleError(
      			 "fix.case.on.attribute", 
				 "fixed.case.on.attribute",
    	  		 tag,0);
	    }
            break;
          }
          case 84: { 
	    fixAttributes(tag, focusAttrs);
	    if (!tag.getAttribute(ATTR_TYPE).equals(TYPE_RADIO)) {
              tag.setAttribute(ATTR_TYPE,TYPE_RADIO);
              handleError(
			 "fix.case.on.attribute", 
			 "fixed.case.on.attribute",
    	  		 tag,0);
	    }
            break;
          }
          case 85: { 
	    fixAttributes(tag, focusAttrs);
	    if (!tag.getAttribute(ATTR_TYPE).equals(TYPE_RESET)) {
              tag.setAttribute(ATTR_TYPE,TYPE_RESET);
              handleError(
      			 "fix.case.on.attribute", 
				 "fixed.case.on.attribute",
    	  		 tag,0);
	    }
            break;
          }
          case 86: { 
	    fixAttributes(tag, focusAttrs);
	    if (!tag.getAttribute(ATTR_TYPE).equals(TYPE_SUBMIT)) {
              tag.setAttribute(ATTR_TYPE,TYPE_SUBMIT);
              handleError(
      			 "fix.case.on.attribute", 
				 "fixed.case.on.attribute",
    	  		 tag,0);
	    }
            break;
          }
          case 87: { 
	    fixAttributes(tag, focusAttrs);
	    if (!tag.getAttribute(ATTR_TYPE).equals("text")) {
              tag.setAttribute(ATTR_TYPE,"text");
              handleError(
      			 "fix.case.on.attribute", 
				 "fixed.case.on.attribute",
    	  		 tag,0);
	    }
            break;
          }
          default:
            break;
        }
        break;
      }
      case 88: {
        fixAttributes(tag, attrs);
        fixAttribute(tag, ATTR_CITE);
        fixAttribute(tag, ATTR_DATETIME);
        break;
      }
      case 89: {
        fixAttributes(tag, coreAttrs);
        fixAttributes(tag, i18n);
        fixAttribute(tag, ATTR_PROMPT);
        break;
      }
      case 91: {
        fixAttributes(tag, attrs);
        break;
      }
      case 93: {
        fixAttributes(tag, attrs);
        fixAttribute(tag, ATTR_FOR);
        fixAttribute(tag, ATTR_ACCESSKEY);
        fixAttribute(tag, ATTR_ONFOCUS);
        fixAttribute(tag, ATTR_ONBLUR);
        break;
      }
      case 96: {
        fixAttributes(tag, attrs);
        fixAttribute(tag, ATTR_ACCESSKEY);
        fixAttribute(tag, ATTR_ALIGN);
        break;
      }
      case 98: {
        fixAttributes(tag, attrs);
        fixAttribute(tag, ATTR_TYPE);
        fixAttribute(tag, ATTR_VALUE);
        break;
      }
      case 100: {
        fixAttributes(tag, i18n);
        fixAttribute(tag,ATTR_CHARSET);
        fixAttribute(tag,ATTR_HREF);
        fixAttribute(tag,ATTR_HREFLANG);
        fixAttribute(tag,ATTR_TYPE);
        fixAttribute(tag,ATTR_REL);
        fixAttribute(tag,ATTR_REV);
        fixAttribute(tag,ATTR_MEDIA);
        fixAttribute(tag,ATTR_TARGET);
        break;
      }
      case 103: {
        fixAttributes(tag, i18n);
        fixAttributes(tag, eventAttrs);
        fixAttribute(tag, ATTR_ID);
        fixAttribute(tag, ATTR_CLASS);
        fixAttribute(tag, ATTR_STYLE);
        fixAttribute(tag, ATTR_TITLE);
        fixAttribute(tag, ATTR_NAME);
        break;
      }
      case 107: {
        fixAttributes(tag, attrs);
        fixAttribute(tag, ATTR_COMPACT);
        break;
      }
      case 108: {
        fixAttributes(tag, i18n);
        fixAttribute(tag, ATTR_HTTP_EQUIV);
        fixAttribute(tag, ATTR_NAME);
        fixAttribute(tag, ATTR_CONTENT);
        fixAttribute(tag, ATTR_SCHEME);
        break;
      }
      case 114: {
        fixAttributes(tag, attrs);
        break;
      }
      case 115: {
        fixAttributes(tag, attrs);
        break;
      }
      case 118: {
        fixAttributes(tag, attrs);
        fixAttribute(tag, ATTR_DECLARE);
        fixAttribute(tag, ATTR_CLASSID);
        fixAttribute(tag, ATTR_CODEBASE);
        fixAttribute(tag, ATTR_DATA);
        fixAttribute(tag, ATTR_TYPE);
        fixAttribute(tag, ATTR_CODETYPE);
        fixAttribute(tag, ATTR_ARCHIVE);
        fixAttribute(tag, ATTR_STANDBY);
        fixAttribute(tag, ATTR_HEIGHT);
        fixAttribute(tag, ATTR_WIDTH);
        fixAttribute(tag, ATTR_USEMAP);
        fixAttribute(tag, ATTR_NAME);
        fixAttribute(tag, ATTR_TABINDEX);
        fixAttribute(tag, ATTR_ALIGN);
        fixAttribute(tag, ATTR_BORDER);
        fixAttribute(tag, ATTR_HSPACE);
        fixAttribute(tag, ATTR_VSPACE);
        break;
      }
      case 119: {
        fixAttributes(tag, attrs);
        fixAttribute(tag, ATTR_TYPE);
        fixAttribute(tag, ATTR_COMPACT);
        fixAttribute(tag, ATTR_START);
        break;
      }
      case 121: {
        fixAttributes(tag, attrs);
        fixAttribute(tag,ATTR_DISABLED);
        fixAttribute(tag,ATTR_LABEL);
        break;
      }
      case 122: {
        fixAttributes(tag, attrs);
        fixAttribute(tag,ATTR_SELECTED);
        fixAttribute(tag,ATTR_DISABLED);
        fixAttribute(tag,ATTR_LABEL);
        fixAttribute(tag,ATTR_VALUE);
        break;
      }
      case 124: {
        fixAttributes(tag, attrs);
        fixAttribute(tag, ATTR_ALIGN);
        break;
      }
      case 125: {
        fixAttribute(tag, ATTR_ID);
        fixAttribute(tag, ATTR_NAME);
        fixAttribute(tag, ATTR_VALUE);
        fixAttribute(tag, ATTR_VALUETYPE);
        fixAttribute(tag, ATTR_TYPE);
	break;
      }
      case 128: {
        fixAttributes(tag, attrs);
        fixAttribute(tag, ATTR_WIDTH);
        fixAttribute(tag, ATTR_XML_SPACE);
        break;
      }
      case 130: {
        fixAttributes(tag, attrs);
        fixAttribute(tag, ATTR_CITE);
        break;
      }
      case 135: {
        fixAttributes(tag, attrs);
        break;
      }
      case 136: {
        fixAttributes(tag, attrs);
        break;
      }
      case 137: { //script
    	fixAttribute(tag,ATTR_CHARSET);
        fixAttribute(tag,ATTR_TYPE);
    	fixAttribute(tag,ATTR_LANGUAGE);
        fixAttribute(tag,ATTR_SRC);
        fixAttribute(tag,ATTR_DEFER);
        fixAttribute(tag,ATTR_XML_SPACE);
        // A script without a type attribute gets text/javascript.
        if (tag.getAttribute(ATTR_TYPE) == null) {
          tag.setAttribute(ATTR_TYPE,VALUE_TEXT_JAVASCRIPT);
          handleError(
            "add.missing.type.attribute",
            "added.missing.type.attribute",
    	    tag, 0);
	}
        break;
      }
      case 138: {
        fixAttributes(tag, attrs);
        fixAttribute(tag, ATTR_NAME);
        fixAttribute(tag, ATTR_SIZE);
        fixAttribute(tag, ATTR_MULTIPLE);
        fixAttribute(tag, ATTR_DISABLED);
        fixAttribute(tag, ATTR_TABINDEX);
        fixAttribute(tag, ATTR_ONFOCUS);
        fixAttribute(tag, ATTR_ONBLUR);
        fixAttribute(tag, ATTR_ONCHANGE);
        break;
      }
      case 142: {
        fixAttributes(tag, attrs);
        break;
      }
      case 145: {
        fixAttributes(tag, attrs);
        break;
      }
      case 148: {
        fixAttributes(tag, attrs);
        break;
      }
      case 149: { //style
        fixAttributes(tag, i18n);
        fixAttribute(tag,ATTR_TYPE);
        fixAttribute(tag,ATTR_MEDIA);
        fixAttribute(tag,ATTR_TITLE);
        fixAttribute(tag,ATTR_XML_SPACE);
        // A style element without a type attribute gets text/css.
        if (tag.getAttribute(ATTR_TYPE) == null) {
          tag.setAttribute(ATTR_TYPE,VALUE_TEXT_CSS);
          handleError(
            "add.missing.type.attribute",
            "added.missing.type.attribute",
    	    tag, 0);
	}
        break;
      }
      case 150: {
        fixAttributes(tag, attrs);
        break;
      }
      case 151: {
        fixAttributes(tag, attrs);
        break;
      }
      case 153: {
        fixAttributes(tag, attrs);
        fixAttribute(tag, ATTR_SUMMARY);
        fixAttribute(tag, ATTR_WIDTH);
        fixAttribute(tag, ATTR_BORDER);
        fixAttribute(tag, ATTR_FRAME);
        fixAttribute(tag, ATTR_RULES);
        fixAttribute(tag, ATTR_CELLSPACING);
        fixAttribute(tag, ATTR_CELLPADDING);
        fixAttribute(tag, ATTR_ALIGN);
        fixAttribute(tag, ATTR_BGCOLOR);
        break;
      }
      case 154: {
	fixAttributes(tag, attrs);
        fixAttributes(tag, cellhalign);
        fixAttributes(tag, cellvalign);
        break;
      }
      case 155: {
        fixAttributes(tag, attrs);
        fixAttribute(tag, ATTR_ABBR);
        fixAttribute(tag, ATTR_AXIS);
        fixAttribute(tag, ATTR_HEADERS);
        fixAttribute(tag, ATTR_SCOPE);
        fixAttribute(tag, ATTR_ROWSPAN);
        fixAttribute(tag, ATTR_COLSPAN);
        fixAttributes(tag, cellhalign);
        fixAttributes(tag, cellvalign);
	fixAttribute(tag, ATTR_NOWRAP);
	fixAttribute(tag, ATTR_BGCOLOR);
        fixAttribute(tag, ATTR_WIDTH);
        fixAttribute(tag, ATTR_HEIGHT);
        break;
      }
      case 156: {
        fixAttributes(tag, attrs);
        fixAttribute(tag, ATTR_NAME);
        fixAttribute(tag, ATTR_ROWS);
        fixAttribute(tag, ATTR_COLS);
        fixAttribute(tag, ATTR_DISABLED);
        fixAttribute(tag, ATTR_READONLY);
        fixAttribute(tag, ATTR_TABINDEX);
        fixAttribute(tag, ATTR_ACCESSKEY);
        fixAttribute(tag, ATTR_ONFOCUS);
        fixAttribute(tag, ATTR_ONBLUR);
        fixAttribute(tag, ATTR_ONSELECT);
        fixAttribute(tag, ATTR_ONCHANGE);
	// Missing rows and cols get 5 and 40 respectively.
	if (tag.getAttribute(ATTR_ROWS) == null) {
          tag.setAttribute(ATTR_ROWS,DEFAULT_ROWS_VALUE);
          handleError(
            "add.missing.rows.attribute",
            "added.missing.rows.attribute",
    	    tag, 0);
	}
	if (tag.getAttribute(ATTR_COLS) == null) {
          tag.setAttribute(ATTR_COLS,DEFAULT_COLS_VALUE);
          handleError(
            "add.missing.cols.attribute",
            "added.missing.cols.attribute",
    	    tag, 0);
	}
        break;
      }
      case 158: {
	fixAttributes(tag, attrs);
        fixAttributes(tag, cellhalign);
        fixAttributes(tag, cellvalign);
        break;
      }
      case 159: {
        fixAttributes(tag, attrs);
        fixAttribute(tag, ATTR_ABBR);
        fixAttribute(tag, ATTR_AXIS);
        fixAttribute(tag, ATTR_HEADERS);
        fixAttribute(tag, ATTR_SCOPE);
        fixAttribute(tag, ATTR_ROWSPAN);
        fixAttribute(tag, ATTR_COLSPAN);
        fixAttributes(tag, cellhalign);
        fixAttributes(tag, cellvalign);
	fixAttribute(tag, ATTR_NOWRAP);
	fixAttribute(tag, ATTR_BGCOLOR);
        fixAttribute(tag, ATTR_WIDTH);
        fixAttribute(tag, ATTR_HEIGHT);
        break;
      }
      case 160: {
	fixAttributes(tag, attrs);
        fixAttributes(tag, cellhalign);
        fixAttributes(tag, cellvalign);
        break;
      }
      case 161: {
        fixAttributes(tag, i18n);
        break;
      }
      case 162: {
        fixAttributes(tag, attrs);
        fixAttributes(tag, cellhalign);
        fixAttributes(tag, cellvalign);
        fixAttribute(tag, ATTR_BGCOLOR);
        break;
      }
      case 163: {
        fixAttributes(tag, attrs);
        break;
      }
      case 164: {
        fixAttributes(tag, attrs);
        break;
      }
      case 165: {
        fixAttributes(tag, attrs);
        fixAttribute(tag, ATTR_TYPE);
        fixAttribute(tag, ATTR_COMPACT);
        break;
      }
      case 166: {
        fixAttributes(tag, attrs);
        break;
      }
      // Ids not listed here keep their attributes unchanged.
      default: {
    	break; //May be User Defined Element.
      }
    }
  }

  /** 
   *  Verifies that the document header content is in an OK form:
   *  an optional xml declaration, a !DOCTYPE, and the HTML, HEAD and
   *  BODY (or FRAMESET) structure.
   */
  boolean cleanupStructure(HTMLData data) throws BadHTMLException {
    // Works through the document head in order: skip leading scriptlets, find or add the xml
    // declaration, then find or add the DOCTYPE, then build the skeleton with fix. The slice
    // position moves forward as each part is found.
    HTMLSlice slice = new HTMLSlice(data);
    slice.skipEmpty();
    HTMLNode n = slice.first();
    while ((n instanceof HTMLScriptlet))  {
      slice.increment();
      slice.skipEmpty();
      n = slice.first();
     }
     
    // If no xml declaration is found, the whole slice has been consumed, so it is restarted from
    // the top below.
    while (n != null && !n.getBody().startsWith(XML_DECLARATION_START)) {
      slice.increment();
      slice.skipEmpty();
      n = slice.first();
    }

    if (n == null) {
      slice = new HTMLSlice(data);
      // The version header is added only for doc type 1 and only when the tool's option asks for
      // it.
      if (cleanupTool.addVersionHeader && docType == 1) {
        slice.insertAtTop(begin("<?xml version=\"1.0\"?>"));
        slice.increment();
        slice.skipEmpty();
        if (verbose) {
          if (usingPastTense)
            logChange(
              WebtoolConstants.get("added.xml.version.header"),
              1, 0);
          else
            logChange(
              WebtoolConstants.get("add.xml.version.header"),
              1, 0);
        }
      }
    }
    else {
      slice.increment();
      slice.skipEmpty();
    }

    n = slice.first();

    // The DOCTYPE search starts after the xml declaration if one was found, otherwise from the
    // start of the slice.
    while (n != null && !StringUtil.equalsIgnoreCase(n.getTag(), DOCTYPE_NAME)) {
      slice.increment();
      slice.skipEmpty();
      n = slice.first();
    }

    if (n == null) {
      slice = new HTMLSlice(data);
      String doc;
      // Doc types 0, 5 and 6 never get a DOCTYPE; 1 gets an html DOCTYPE built from getDTDId; 2
      // and 3 get the fixed strings; any other value is logged to the firewall.
      switch (docType) {
        case 0:
        case 5:
        case 6:
          doc = null;
          break;
        case 1:
          doc = DOCTYPE_HTML_PREFIX + getDTDId() + ">";
          break;
        case 2:
          doc = DOCTYPE_XHTML_STRICT;
          break;
        case 3:
          doc = DOCTYPE_XHTML_FRAMESET;
          break;
        default:
          AppLogger.firewall(DOCTYPE_FIREWALL_PREFIX + docType);
          doc = null;
      }
      if (doc != null) {
        //search for the xml declaration
        HTMLNode secondpass = slice.first();
        // A fresh slice is searched again so the new DOCTYPE lands right after an xml declaration,
        // or at the very top when there is none.
        while (secondpass != null && !secondpass.getBody().startsWith(XML_DECLARATION_START)) {
          slice.increment();
          slice.skipEmpty();
          secondpass = slice.first();
        }
        if (secondpass != null && secondpass.getBody().startsWith(XML_DECLARATION_START)) {
          slice.increment();
          slice.skipEmpty();
        }
        if (secondpass == null)
          slice = new HTMLSlice(data);
        slice.insertAtTop(begin(doc));
        slice.increment();
        slice.skipEmpty();

        if (verbose)
          logChange(ADD  + ADD_DOCTYPE_MESSAGE, 1, 0);
      }
    }

    // The keyword is normalized by replacing the first ten characters, for example "<!doctype
    // html>" becomes "<!DOCTYPE html>".
    if (n != null && StringUtil.equalsIgnoreCase(n.getTag(), DOCTYPE_NAME)) {
      String doctype = n.getBody();
      int idx;

      //Normalize the case of the DOCTYPE keyword.
      doctype = DOCTYPE_PREFIX + doctype.substring(DOCTYPE_PREFIX.length());

      String info = "";

      //Replace the public and system identifiers if desired.
      if (cleanupTool.getUpdateDTD() && docType == 1) {
        doctype = DOCTYPE_HTML_PREFIX + getDTDId() + ">";
        if (usingPastTense)
          info = WebtoolConstants.get("replaced.public.and.system");
        else
          info = WebtoolConstants.get("replace.public.and.system");
      }
      else {
        //Put the system and public tokens to uppercase.
        idx = HTMLUtil.indexOfHTMLTokenIgnoreCase(doctype, 0, PUBLIC_ID);
        // The returned index is treated as the position just past the token, so the token is the
        // preceding PUBLIC_ID.length() characters; "public" becomes "PUBLIC".
        if (idx != -1) {
          doctype = doctype.substring(0, idx - PUBLIC_ID.length()) +
                    doctype.substring(idx - PUBLIC_ID.length(), idx).toUpperCase() +
                    doctype.substring(idx);
        }
        idx = HTMLUtil.indexOfHTMLTokenIgnoreCase(doctype, 0, SYSTEM_ID);
        if (idx != -1) {
          doctype = doctype.substring(0, idx - SYSTEM_ID.length()) +
                    doctype.substring(idx - SYSTEM_ID.length(), idx).toUpperCase() +
                    doctype.substring(idx);
        }
        if (usingPastTense)
          info = WebtoolConstants.get("fixed.case.in.doctype");
        else
          info = WebtoolConstants.get("fix.case.in.doctype");
      }

      // The node is replaced only when its text changed, with the new DOCTYPE inserted at the
      // slice top where the old one was.
      boolean changed = !doctype.equals(n.getBody());
      if (changed) {
        slice.remove(n);
        slice.insertAtTop(begin(doctype));
      }
      slice.increment();
      slice.skipEmpty();
      if (verbose && changed) {
        logChange(info, n, 0);
      }
    }

    // Every doc type except 0 and 6 gets the html, head and body skeleton checked.
    if (docType != 0 && docType != 6) {
      fix(slice, 70);
    }
     
    return true;
  }
  
  /**
   * Examples: public "P" and system "S" give PUBLIC "P" "S"; no public but system "S" gives SYSTEM
   * "S"; neither gives plain SYSTEM.
   */
  private String getDTDId() {
    String systemURL = cleanupTool.getSystemURL();
    String publicURL = cleanupTool.getPublicURL();
    String id;
    if (publicURL == null || publicURL.length() == 0)
      id = SYSTEM_ID;
    else
      id = PUBLIC_QUOTE_PREFIX + publicURL +"\"";
    String systemId =
      (systemURL == null || systemURL.length() == 0) ?
        "": " \"" + systemURL + "\"";
    return id + systemId;
  }

  /**
   * Only ids 70, 27 and 67 have a name here; any other id throws IllegalArgumentException.
   */
  static String getName(int tag) {
    switch (tag) {
      case 70: return HTML_TAG;
      case 27: return BODY_TAG;
      case 67: return HEAD_TAG;
    }
    throw new IllegalArgumentException();
  }

  /**
   * Makes sure the slice holds an element with the given id. If none exists, a begin tag is added
   * before the slice and an end tag after it. If exactly one exists it is repaired; with more than
   * one, nothing is added or repaired.
   */
  void fix(HTMLSlice slice, int tag) throws BadHTMLException {
    slice.skipEmpty();
    Vector<BeginAnchor> tags = slice.collect(tag);
    if (tags.size() == 0) {
      String name = getName(tag); //Element name has known case.
      if (verbose) {
        int line = slice.getLine();
        if (line == 0)
          line = 1;
        logChange(ADD + " " + "<" + name + ">", line, 0);
      }
      BeginAnchor b = begin("<" + name + ">");
      EndAnchor e = end("</" + name + ">");
      b.setEnd(e);
      e.setBegin(b);
      slice.insertBeforeTop(b);
      slice.insertAfterEnd(e);
    }
    else if (tags.size() == 1) {
      BeginAnchor b = tags.elementAt(0);
      // A self-closing single tag is opened and given an end tag; the scan starts just before "/>"
      // and backs over whitespace, so "<body />" becomes "<body>" followed by "</body>".
      if (b.isSelfClosing()) {
          String body = b.getBody();
          int len;
          for (len = body.length() - 3;
               HTMLUtil.isValidWhitespace(body.charAt(len)); len--);
          b.setBody(body.substring(0,len + 1) + ">");
          EndAnchor e = end("</" + b.getTag() + ">"); //Tag has correct Case
          slice.insertAfter(b,e);
          b.setEnd(e);
      }
      // For XHTML doc types, an html end tag followed by anything but whitespace is moved to the
      // end of the slice.
      if (tag == 70 && docType != 0 && docType != 5) {
    	  EndAnchor e = b.getEnd();
    	  if (e != null && slice.last() != e) {
    		  //End tag is not at the end. If there is non-whitespace after the
    		  //end tag, then shift the end tag to the end.
    		  HTMLNode nextNode = e.getNext();
    		  boolean needToShift = false;
    		  while(nextNode != null) {
    			  if (nextNode.getBody().trim().length() != 0) {
    				  needToShift = true;
    				  break;
    			  }
    			  nextNode = nextNode.getNext();
    		  }
    		  if (needToShift) {
    			  slice.remove(e);
    			  slice.insertAtEnd(e);
    			  handleError("shift.to.the.compound", "shifted.to.the.compound", new Object[] {e}, e, 0);
    		  }
    	  }
      }
      // The slice is advanced past b and b's end tag is dropped from it before the nested steps
      // below run.
      slice.increment(b);
      slice.drop(b.getEnd());
    }

 
    switch (tag) {
      case 70: {
        // The first begin tag with id 27 or 60 decides whether the document uses a body or a
        // frameset.
        boolean isFrameset = false;
        //Look for the BODY entry to determine frameset or not.
        z: for (HTMLNode test = slice.first(); test != null; test = test.getNext()) {
          if (test instanceof BeginAnchor) {
            switch (((BeginAnchor)test).getID()) {
              case 27:
                break z;
              case 60:
                isFrameset = true;
                break z;
              default: break;
            }
          }
        }
        //Find the end of the HEAD block, or the node before BODY or FRAMESET.
        HTMLNode mark = null;
        Enumeration<HTMLNode> enumr = slice.elements();
        HTMLNode prev = null;
        boolean insideHead = false;
        // mark becomes the end of the first head element (67) that has an end tag, or the node
        // before the first 27 or 60; insideHead notes a frameset begin tag found inside that head.
        x: while (enumr.hasMoreElements()) {
          HTMLNode node = enumr.nextElement();
          if (node instanceof BeginAnchor) {
            int id = ((BeginAnchor)node).getID();
            switch (id) {
              case 67:
                EndAnchor end = ((BeginAnchor)node).getEnd();
                if (end != null) {
                  mark = end;
                  HTMLNode n = node;
                  while (n != end) {
                    if ((n instanceof BeginAnchor) && ((BeginAnchor)n).getID() == 60) {
                      insideHead = true;
                      break;
                    }
                    n = n.getNext();
                  }
                  break x;
                }
                break;
              case 27:
              case 60:
                mark = prev;
                break x;
              default: break;
            }
          }
          prev = node;
        }

        // With no head found, the head slice is fixed first and the rest from its post node on is
        // fixed as body or frameset; fix(hs, 60) reaches getName when no frameset exists, which
        // accepts only ids 70, 27 and 67.
        if (mark == null) {
          //No HEAD block.
          HTMLSlice hs = slice.headSlice();
          mark = hs.post();
          fix(hs, 67);
          hs = slice.cutBefore(mark);
          fix(hs, isFrameset? 60: 27);
        }
        else {
          HTMLSlice hs = slice.headSlice(mark);
          mark = hs.post();
          fix(hs, 67);
          // When the frameset sits inside the head, the body or frameset step is skipped.
          if (isFrameset && insideHead)
            break;
          hs = slice.cutBefore(mark);
          fix(hs, isFrameset? 60: 27);
        }
        break;
      }
      case 27:
      case 60:
        break;
      // A head without a title element (id 161) gets one at its top; for doc type 5 the end tag is
      // inserted first so the begin tag ends up ahead of it.
      case 67: {
          //Add a title if the HEAD block has none.
          tags = slice.collect(161);
          if (tags.size() == 0) {
            if (verbose) {
              logChange(ADD + ADD_TITLE_TAG_MESSAGE, slice.getLine(), 0);
            }
            if (docType == 5) {
              BeginAnchor b = begin(TITLE_OPEN_TAG);
              EndAnchor e = end(TITLE_CLOSE_TAG);
              b.setEnd(e);
              slice.insertAtTop(e);
              slice.insertAtTop(b);
            }
            else {
              BeginAnchor b = begin(TITLE_EMPTY_TAG);
              slice.insertAtTop(b);
            }
          }
        break;
      }
      default: throw new IllegalArgumentException();
    }
  }
  
  /**
   * Removes attributes with illegal names and, outside pseudo-HTML mode, collapses repeated names.
   * With the flag off, names with a quote after their first character are not checked; the later
   * call from fixTagBody passes true and checks them.
   */
  private void removeIllegalAttributes(BeginAnchor tag, boolean removeAttributeNamesWithQuotes) {
	 Set<String> attrNames = new HashSet<String>();
	 for (Attribute attr : tag.getAttributes()) {
	     String name = attr.getName();
		 boolean isIllegal = false;
	     if (removeAttributeNamesWithQuotes) {
		     //Hardcoding this to test against < and & is dangerous because of entity replacements
		     isIllegal = isAttributeIllegal(name, tag);
		 } else {
		     //Skip names containing quotes
			 boolean containsQuote = name.indexOf('"') > 0
			     || name.indexOf('\'') > 0;
	         if (!containsQuote) {
			     isIllegal = isAttributeIllegal(name, tag);
		 	 }
		 }
		 if (isIllegal) {
		     tag.removeAttribute(name);
	       		handleError(
			         "remove.illegal.attribute",
			         "removed.illegal.attribute",
					 new Object[] {name},
					 tag, 0);
	     } else {
	         // In pseudo-HTML mode duplicate names are not checked, since they may be server code.
	         if (cleanupTool.getAcceptPseudoHTML()) {
				 //Leave the attributes, since they may be pseudo code.
	     	 	continue;
	         }
			 // A repeated name is removed and set again once, with this occurrence's value or an
			 // empty value when it has none.
			 if (attrNames.contains(name)) {
				tag.removeAttribute(name);
				//If attribute is empty with no quotes, "remove.duplicate.attribute" will
				//be duplicated by "add.missing.quote" and "add.default.value.compound" 
				//errors. Change the attribute value on attributes with no value to empty
				//so that only one "remove.duplicate.attribute" error is reported.
				String value = attr.getValue();
				if (value == null) {
					value = ""; //$NON-NLS-1$
				}
				tag.setAttribute(name, value);
			    String[] data = new String[] { name };
				handleError(
					"remove.duplicate.attribute", 
					"removed.duplicate.attribute", 
					data, 
					tag, 0);
			} else {
		        attrNames.add(name);
			}
	     }
     }
  }
  
  /**
   * In pseudo-HTML mode only some names are illegal: a lone "\" or "/", names containing '{', '}'
   * or '#', and names containing '?' when the tag body has no further '<'; otherwise any name that
   * is not a valid XML name is illegal.
   */
  private boolean isAttributeIllegal(String name, BeginAnchor tag) {
	  boolean isIllegal = false;
      if (cleanupTool.getAcceptPseudoHTML()) {
		//Hack for JSP.
		isIllegal = name.equals("\\")
			|| name.equals("/")
				|| ((name.indexOf('?') > -1)
				&& (tag.getBody().indexOf('<',1) == -1)
				)
				|| name.indexOf('{') > -1
				|| name.indexOf('}') > -1
				|| name.indexOf('#') > -1
				;
	  } else {
          isIllegal = !isValidXmlName(name);
	  }
	  return isIllegal;
  }

  /**
   * Rewrites a begin tag character by character with a state machine and replaces the body only
   * when something changed. States: 0 first character, 1 tag name, 2 whitespace, 3 attribute name,
   * 4 whitespace after a name, 5 after '=', 6 and 7 double- and single-quoted values, 8 unquoted
   * value, 10 after '>'. The remaining states skip server-page code until it closes.
   */
  void fixTagBody(BeginAnchor tag) {
    if (tag.getID() == 49) {
      //Comments are handled separately.
      return;
    }

    if (tag.getBody().startsWith("<?")) {
      //Ignore this: it is quasi-commentary.
      return;
    }

    // Illegal and duplicate attributes are removed before the body is read, so the rewrite works
    // on the cleaned body.
    removeIllegalAttributes(tag, false);

    boolean dirty = false;
    String body = tag.getBody();
    StringBuffer result = new StringBuffer();
    String attr = null;
    StringBuffer value = new StringBuffer();
    boolean serverPageValue = false; //Indicates whether processing <%= %> in an attribute value.
    int start = 0;
    int state = 0;
    k:for (int i = 0; i < body.length(); ++i) {
      char c = body.charAt(i);
      switch (state) {

        //First character of the tag.
        case 0:
          result.append(c); //Capture the first character.
          state = 1;
          break;

        //In tag after first data but before 1st whitespace.
        case 1:
          result.append(c);
          if (HTMLUtil.isValidWhitespace(c)) {
            state = 2;
          }
          else if (c == '>') {
            state = 10;
            continue k;
          }
          break;

        //In whitespace preceding a data element in the tag (e.g. <tag x=4> has whitespace following tag and preceding x).
        case 2:
          result.append(c);
          if (c == '>') {
            state = 10;
            continue k;
          }
          else if (!HTMLUtil.isValidWhitespace(c)) {
            // start marks the first character of the attribute name; that character is already in
            // result.
            start = i;
            state = 3; //Save for later check.
            continue k;
          }
          break;

        //In an attribute name.
        case 3:
          attr = null;
          // "<%" inside a tag is copied unchanged until "%>" returns the machine to state 3.
          if (c == '%' && serverPageAttributes && body.charAt(i - 1) == '<') {
            result.append(c);
            state = 13;
            continue k;
          }
          else if (c == ':' && serverPageAttributes && 
              HTMLUtil.hasJSPTag(result.toString(), pseudoCodeNames, 0)) {
            result.append(c);
            state = 33;
            continue k;
          }
          else if (c == '>') {
            attr = body.substring(start, i);
            if (!attr.equals("/") && hasNoScriptElement(attr)) { //A slash has no value.
              result.append(VALUE_TRUE_ATTR);
              dirty = true;
              handleError(
                    "add.default.value.compound",
                    "added.default.value.compound",
    					  new Object[] { tag.getTag(),  attr}, 
    					  tag,0);
            }
            result.append(c);
            state = 10;
          }
          else if (HTMLUtil.isValidWhitespace(c)) {
            // Whitespace after a name is dropped; if '=' follows, e.g. "<a href = \"x\">" becomes
            // "<a href=\"x\">".
            attr = body.substring(start, i);
            dirty = true;
            state = 4;
          }
          else if (c == '=') {
            attr = body.substring(start, i);
            result.append(c);
            state = 5;
          }
          else
            result.append(c);
          break;

        //In whitespace following a name.
        case 4:
          if (HTMLUtil.isValidWhitespace(c)) {
            dirty = true;
          }
          else if (c == '>') {
            result.append(c);
            state = 10;
          }
          else if (c == '=') {
            result.append(c);
            state = 5;
          }
          else { //Need to handle remaining chars after 'attr'.
            attr = body.substring(start, i);
            dirty = true;
            if (hasNoScriptElement(attr)) {
              result.append(VALUE_TRUE_ATTR);
              handleError(
                    "add.default.value.compound",
                    "added.default.value.compound",
    					  new Object[] { tag.getTag(),  attr}, 
    					  tag,0);
            }
            result.append(" ");
            result.append(c);
            start = i;
            state = 3;
          }
          break;

        //After "=" token.
        case 5:
          if (HTMLUtil.isValidWhitespace(c)) {
            dirty = true; //Move to start-of-value
          }
          else if (c == '>') {
            dirty = true;
            result.append(VALUE_TRUE_QUOTED);
            handleError(
                  "add.default.value.compound",
                  "added.default.value.compound",
    					new Object[] {tag.getTag(),  attr}, 
    					tag,0);
            result.append(c);
            state = 10;
          }
          else if (c == '"') {
            result.append(c);
            state = 6;
            }
          else if (c == '\'') {
            result.append(c);
            state = 7;
          }
          else {
            // An unquoted value gets an opening quote; state 8 adds the closing one.
            dirty = true;
            result.append("\"");
            result.append(c);
            value.append(c);
            state = 8;

             handleError(
                        "add.quotes.around.attribute",
                        "added.quotes.around.attribute",
                         tag,0);

          }
          break;

        //In a string value for the attribute.  Deliminator is ".
        case 6: {
          if (c == '%' && serverPageAttributes && body.charAt(i - 1) == '<') {
            result.append(c);
            serverPageValue = true;
            state = 16;
            break;
          }
          else if (c == '?' && serverPageAttributes && body.charAt(i - 1) == '<') {
            result.append(c);
            serverPageValue = true;
            state = 26;
            break;
          }
          else if (c == ':' && serverPageAttributes && 
                    HTMLUtil.hasJSPTag(result.toString(), pseudoCodeNames, 0)) {
            result.append(c);
            serverPageValue = true;
            state = 36;
            break;
          }
          else if (c == '&') { //Entity allowed if form is &name;
            if (!isEntity(body, i + 1)) {
              dirty = true;
              value.append(AMP_ENTITY);
              result.append(AMP_ENTITY);
              handleError(
    			"encode.entity.in.attribute",
    			"encoded.entity.in.attribute",
    			tag,0);			  
            }
            else {
            	value.append(c);
            	result.append(c);
            }
          }
          else if (c == '<') { //Replace < with &lt; (e.g. value="ab<cd">.
            // handleLessThan appends either &lt; or the raw '<', so nothing more is appended here.
            // Only an actual substitution marks the body dirty.
            if (handleLessThan(body, i, result, value)) {
              dirty = true;
              handleError(
                "encode.lt.in.attribute",
                "encoded.lt.in.attribute",
    			tag,0);			  
            }
          }
          else if (c == '>') {
            dirty = true;
            result.append(GT_ENTITY);
            value.append(GT_ENTITY);
            handleError(
                  "encode.gt.in.attribute",
                  "encoded.gt.in.attribute",
      			tag,0);			  
          }
          else if (HTMLUtil.isValidWhitespace(c) && shouldCloseWithQuote(tag, attr, i, '"')) {
                result.append('"');  //close the attribute value (missing quote)
                result.append(c);
                dirty = true;
                String[] data = new String[] {attr};
                handleError(
                  "add.missing.quote",
                  "added.missing.quote",
                  data,
                  tag,0);			  
                if (!serverPageValue) {
                  checkAttributeValue(tag, attr, value);
                }
                serverPageValue = false;
                value = new StringBuffer();
                state = 2;
                break;
          }
          else {
            result.append(c);
            if (c != '"')
              value.append(c);
          }
          // The closing quote ends the value; it is checked as a number unless it held server
          // code, and the machine returns to state 2.
          if (c == '"') {
            if (!serverPageValue) {
              checkAttributeValue(tag, attr, value);
            }
            serverPageValue = false;
            value = new StringBuffer();
            state = 2;
          }
          break;
        }

        //In a string value for the attribute.  Deliminator is '.
        case 7: {
           if (c == '%' && serverPageAttributes && body.charAt(i - 1) == '<') {
            result.append(c);
            serverPageValue = true;
            state = 17;
            break;
          }
          else if (c == '?' && serverPageAttributes && body.charAt(i - 1) == '<') {
            result.append(c);
            serverPageValue = true;
            state = 27;
            break;
          }
          else if (c == ':' && serverPageAttributes && 
                    HTMLUtil.hasJSPTag(result.toString(), pseudoCodeNames, 0)) {
            result.append(c);
            serverPageValue = true;
            state = 37;
            break;
          }
          else if (c == '&') { //Entity allowed if form is &name;
            if (!isEntity(body, i + 1)) {
              dirty = true;
              value.append(AMP_ENTITY);
              result.append(AMP_ENTITY);
              handleError(
    			"encode.entity.in.attribute",
    			"encoded.entity.in.attribute",
    			tag,0);			  
            }
            else {
            	value.append(c);
            	result.append(c);
            }
          }
          else if (c == '<') { //Replace < with &lt;.
            if (handleLessThan(body, i, result, value)) {
              dirty = true;
              handleError(
                "encode.lt.in.attribute",
                "encoded.lt.in.attribute",
    			tag,0);			  
            }
          }
          else if (c == '>') {
            dirty = true;
            result.append(GT_ENTITY);
            value.append(GT_ENTITY);
            handleError(
                  "encode.gt.in.attribute",
                  "encoded.gt.in.attribute",
      			tag,0);			  
          }
          else if (HTMLUtil.isValidWhitespace(c) && 
                     shouldCloseWithQuote(tag, attr, i, '\'')) {
                result.append('\''); //close the attribute value (missing quote)
                result.append(c);
                dirty = true;
                String[] data = new String[] {attr};
                handleError(
                  "add.missing.quote",
                  "added.missing.quote",
                  data,
                  tag,0);			  
                if (!serverPageValue) {
                  checkAttributeValue(tag, attr, value);
                }
                serverPageValue = false;
                value = new StringBuffer();
                state = 2;
                break;
          }
          else {
            result.append(c);
            if (c != '\'')
              value.append(c);
          }
          if (c == '\'') {
            if (!serverPageValue) {
              checkAttributeValue(tag, attr, value);
            }
            serverPageValue = false;
            value = new StringBuffer();
            state = 2;
          }
          break;
        }


        //In an unquoted value for the attribute.
        case 8:
          // The closing quote is added at '>' or at whitespace, e.g. <td width=50> becomes <td
          // width="50">.
          if (c == '>') {
            result.append("\"");
            result.append(c);
            checkAttributeValue(tag, attr, value);
            value = new StringBuffer();
            state = 10;
            break;
          }
          else if (HTMLUtil.isValidWhitespace(c)) {
            result.append("\"");
            result.append(c);
            checkAttributeValue(tag, attr, value);
            value = new StringBuffer();
            state = 2;
          }
          else if (c == '&') {
            if (!isEntity(body, i + 1)) {
              result.append(AMP_ENTITY);
              value.append(AMP_ENTITY);
              dirty = true;
              handleError(
    			"encode.entity.in.attribute",
    			"encoded.entity.in.attribute",
    			tag,0);			  
            }
            else {
            	value.append(c);
            	result.append(c);
            }
          }
          else if (c == '<') {
              result.append(LT_ENTITY);
              value.append(LT_ENTITY);
              dirty = true;
              handleError(
    			"encode.lt.in.attribute",
    			"encoded.lt.in.attribute",
    			tag,0);			  
          }
          else {
            result.append(c);
            value.append(c);
          }
          break;
        // Nothing should follow the closing '>' of a tag body, so any such character is copied and
        // reported to the firewall.
        case 10:
          AppLogger.firewall(FIREWALL_DOH1);
          result.append(c);
          break;

        // States 13, 16, 17, 26 and 27 copy server code unchanged until "%>" or "?>" returns the
        // machine to the state it came from.
        case 13: //%>
          result.append(c);
          if (c == '>' && body.charAt(i - 1) == '%') {
            state = 3;
          }
          break;

        case 16: //"%>"
          result.append(c);
          if (c == '>' && body.charAt(i - 1) == '%') {
            state = 6;
          }
          break; 

        case 17: //'%>'
          result.append(c);
          if (c == '>' && body.charAt(i - 1) == '%') {
            state = 7;
          }
          break; 

        case 26: //"?>"
          result.append(c);
          if (c == '>' && body.charAt(i - 1) == '?') {
            state = 6;
          }
          break; 

        case 27: //'?>'
          result.append(c);
          if (c == '>' && body.charAt(i - 1) == '?') {
            state = 7;
          }
          break; 

        // States 33, 36 and 37 copy a JSP tag until "/>" or a closing JSP tag for a known prefix,
        // then return to the state they came from.
        case 33: ///>
          result.append(c);
          if (c == '>' && (body.charAt(i - 1) == '/' || 
          		 HTMLUtil.endsWithClosingJSPTag(result, pseudoCodeNames))) {
            state = 3;
          }
          break;

        case 36: //"/>
          result.append(c);
          if (c == '>' && (body.charAt(i - 1) == '/' || 
                HTMLUtil.endsWithClosingJSPTag(result, pseudoCodeNames))) {
            state = 6;
          }
          break;

        case 37: //'/>
          result.append(c);
          if (c == '>' && (body.charAt(i - 1) == '/' || 
                HTMLUtil.endsWithClosingJSPTag(result, pseudoCodeNames))) {
            state = 7;
          }
          break;

      }
    }

    // A body that never reached its closing '>' is reported to the firewall, but any rewrite is
    // still stored.
    if (state != 10)
      AppLogger.firewall(FIREWALL_DOH2);

    if (dirty)
      tag.setBody(result.toString());
    
    // A second pass over the rewritten body, this time also checking names that contain quotes.
    removeIllegalAttributes(tag, true);
  }

  /**
   * Returns true if a numeric attribute value ends before whitespace that
   * is not followed by the closing quote, i.e. the closing quote is missing.
   */
  private boolean shouldCloseWithQuote(BeginAnchor tag, String attr, int i, char q) {
    // Only attributes the dictionary marks as numeric qualify; the character before the whitespace
    // must be a digit and the next non-blank character must not be the quote.
    if (isNumberAttribute(tag, attr)) {
      String body = tag.getBody();
      char prev = body.charAt(i - 1);
      if (Character.isDigit(prev)) {
        int j = i;
        while (j < body.length() && HTMLUtil.isValidWhitespace(body.charAt(j))) {
          ++j;
        }
        char next = body.charAt(j);
        if (next != q) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Needed for server page attributes like
   *  &lt;TEXT:TITLES:text HQ="true" /&gt;
   */
  private boolean hasNoScriptElement(String attr) {
    // In server-page mode, names containing "/>" or "%>" or starting with a JSP tag are server
    // code and get no ="true"; outside server pages every bare name gets one.
    if (serverPageAttributes) {
      if (attr.indexOf("/>")== -1 && attr.indexOf("%>")== -1 &&
          (!attr.startsWith("<") ||
           !HTMLUtil.hasJSPTag(attr.substring(1), pseudoCodeNames))) {
        return true;
      }
      return false;
    }
    
    return true;
  }

  /**
   * Normalizes an HTML comment: whitespace before the closing "--" is dropped, the end is rebuilt
   * as exactly "-->", and each run of hyphens in the content becomes one. For example, "<!-- a--b
   * ---->" becomes "<!-- a-b -->".
   */
  void fixTagBody(HTMLComment tag) {
    String body = tag.getBody();
    boolean dirty = false;
    int x;
    // x starts at the character before the final '>' and backs over whitespace, then over the
    // trailing hyphens; a count other than two marks the comment for rewriting.
    for (x = body.length() - 2; HTMLUtil.isValidWhitespace(body.charAt(x)); x--)
      dirty = true;
    int ct = 0;

    //Verify that there are exactly 2 hyphens at the end.
    for (;body.charAt(x) == '-'; x--)
      ct++;
    if (ct != 2) {
      dirty = true;
    }

    //Now flush out multiple hyphens.
    StringBuffer b = new StringBuffer();
    // State 1 means the previous character was a hyphen, and it starts at 1 so hyphens right after
    // the first four characters are dropped.
    int state = 1;
    b.append(body.charAt(0));
    b.append(body.charAt(1));
    b.append(body.charAt(2));
    b.append(body.charAt(3));
    char c;
    for (int i = 4; i <= x; ++i) {
      c = body.charAt(i);
      switch (state) {
        case 0:
          b.append(c);
          if (c == '-') {
            state = 1;
          }
          break;
        case 1:
          if (c == '-') {
            //multiple
            dirty = true;
            break;
          }
          else {
            b.append(c);
            state = 0;
          }
        break;
      }
    }
    // Content that ends in a hyphen would merge with the appended "-->", so it is reported to the
    // firewall.
    if (state == 1 && b.length() > 4)
      AppLogger.firewall(FIREWALL_DOH);
    if (dirty) {
      handleError(
        "fix.comment",
        "fixed.comment",
        tag, 0);
      b.append("-->");
      tag.setBody(b.toString());
    }
  }

  /**
   * Encodes text: '<' and '>' always, and '&' only when no entity follows. For example, "a < b &
   * c" becomes "a &lt; b &amp; c".
   */
  void fixTagBody(HTMLText tag) {
    String body = tag.getBody();
    boolean dirty = false;
    StringBuffer b = new StringBuffer();

    for (int i = 0; i < body.length(); i++) {
      char c = body.charAt(i);
      switch (c) {

	        //Entity allowed if form is &name;
        case '&':
          // For doc types 0 and 5 isEntity always answers true, so '&' in text is left alone
          // there.
          if (!isEntity(body, i + 1)) {
            dirty =true;
            b.append(AMP_ENTITY);

	          handleError(
                "encode.entity.in.text",
                "encoded.entity.in.text",
                tag,0);
            break;
          }

          b.append(c);
          break;

        case '<':
          dirty = true;
          b.append(LT_ENTITY);
          handleError(
            "replace.with.lt.in",
            "replaced.with.lt.in",
            tag,0);
          break;

        case '>':
          dirty = true;
          b.append(GT_ENTITY);

          handleError(
            "replace.with.gt.in",
            "replaced.with.gt.in",
            tag,0);
          break;

        default:
          b.append(c);
      }
    }
    if (dirty)
      tag.setBody(b.toString());
      
  }

  /**
   * For example "</p class=x>" becomes "</p>", since everything from the first whitespace on is
   * dropped.
   */
  void fixTagBody(EndAnchor tag) {
    //Truncate the end tag at the first whitespace after "</" and close it
    //there, so that e.g. &lt;/p &gt; becomes &lt;/p&gt;.
    boolean dirty = false;
    String body = tag.getBody();
    StringBuffer result = new StringBuffer();
    result.append(body.charAt(0));
    result.append(body.charAt(1));
    for (int i = 2; i < body.length(); ++i) {
      char c = body.charAt(i);
      if (HTMLUtil.isValidWhitespace(c)) {
        dirty = true;
        result.append(">");
        break;
      }
      result.append(c);
    }
    if (dirty) {
      tag.setBody(result.toString());
    }
  }

  /**
   * Only verbose mode reports changes; the key matches the tense, and data null means a message
   * without arguments.
   */
  void handleError(
                  String msg,
                  String pastTenseMsg,
                  Object[] data,
                  HTMLNode node,
                  int severity) {
    if (verbose) {
      String message;
      if (usingPastTense)
        message = pastTenseMsg;
      else
        message = msg;
      String info;
      if (data == null)
        info = WebtoolConstants.get(message);
      else
        info = WebtoolConstants.get(message,data);
      logChange(info,node,severity);
    }
  }

  void handleError(
                  String msg,
                  String pastTenseMsg,
                  HTMLNode node,
                  int severity) {
     handleError(msg,pastTenseMsg,null,node,severity);
   }

  /**
   * Logs an informational message to the error channel.  This is used to
   * log changes to the markup.
   */
  void logChange(String msg, HTMLNode node, int severity) {
    // A node that came from an insert is reported against an InsertReference, at the insert's
    // source line; the range covers the node body's length.
    WebItemReference ref = currItem;
    int line = 0;
    int col = 0;
    if (node != null) {
      int errLine = node.getLine();
      InsertInfo info = node.getInsertInfo();
      if (info != null) {
        ref = new InsertReference(ref,info,errLine);
        line = info.getSourceLine();
      }
      else {
        line = errLine;
      }
      col = node.getLineColumn();
    }
    report(new CleanupInfo(ref,new ErrorContextSourceRange(line,col,node.getBody().length()),msg));
  }

  /**
   * Reports a change at a whole line with no node, used when a node is added at the document top.
   */
  void logChange(String msg, int line, int severity) {
    report(new CleanupInfo(currItem,new ErrorContextSourceRange(line),msg));
  }

  /**
   * Logs an error message to the error channel.
   */
  void logError(HTMLNode node, String msg) {
    // Unlike handleError this is not gated by verbose; only the tool's report option in report can
    // suppress it.
    WebItemReference ref = currItem;
    int line = 0;
    int col = 0;
    if (node != null) {
      int errLine = node.getLine();
      InsertInfo info = node.getInsertInfo();
      if (info != null) {
        ref = new InsertReference(ref,info,errLine);
        line = info.getSourceLine();
      }
      else {
        line = errLine;
      }
      col = node.getLineColumn();
    }
    report(new CleanupError(ref,new ErrorContextSourceRange(line,col,node.getBody().length()),msg));
  }

  //=============================
  //  NODE CONSTRUCTION SUPPORT
  //=============================

  /**
   * Currently returns a BeginAnchorOL.
   */
  BeginAnchor begin(String tag) {
    return new BeginAnchorOL(null,tag,0,0);
  }

  EndAnchor end(String tag) {
    return end(tag,0);
  }

  EndAnchor end(String tag, int line) {
    return new EndAnchor(null,tag,line,0);
  }

  //==============================
  //  HTMLERRORLOGGER OPERATOR
  //==============================

  /**
   * Reports an error with the .html input.  This error is not a fatal error
   * in the HTML cleanup.  Errors without a message are sent to the firewall.
   */
  public void accept(HTMLStructureError error) {
    // A structure error with a non-blank message is logged against its node; one with no message
    // goes to the firewall.
    String msg = error.getMessage();
    if (msg != null && msg.trim().length() != 0) {
      logError(error.getNode(), msg);
    }
    else {
      AppLogger.firewall(Util.debugString(error));
    }
  }

  /**
   * Checks for a valid entity at the given position.  For the document types
   * which are not checked, all entities are assumed valid.
   */
  boolean isEntity(String body, int begin) {
    // Only XHTML doc types check entities with HTMLUtil; doc types 0 and 5 accept every '&'.
    if (docType != 0 && docType != 5) {
      return HTMLUtil.isEntity(body, begin);
    }
    return true;
  }

  private boolean hasInvalidSequence(HTMLSpecial s)
  {
    // Stops at the first sequence found.
    String body = s.getBody();
    boolean hasInvalidSequence = false;
    int i = 0;
    while (!hasInvalidSequence && i < INVALID_CHARACTER_SEQUENCE.length) {
      hasInvalidSequence |= (body.indexOf(INVALID_CHARACTER_SEQUENCE[i++]) >= 0);
    }
    
    return hasInvalidSequence;
  }

  /**
   * Does recursion on structures like coreattrs, et al.
   */
  void fixAttributes(BeginAnchor tag, Object[] attributes) {
    // A String[] is also an Object[], so groups take the first branch too; the recursion ends at
    // String elements.
    for (int i = 0; i < attributes.length; i++) {
      if (attributes[i] instanceof Object[])
        fixAttributes(tag,(Object[])attributes[i]);
      else if (attributes[i] instanceof String[])
        fixAttributes(tag,(String[])attributes[i]);
      else
        fixAttribute(tag,(String)attributes[i]);
    }
  }

  void fixAttributes(BeginAnchor tag, String[] attributes) {
    for (int i = 0; i < attributes.length; i++)
      fixAttribute(tag,attributes[i]);
  }

  /**
   * The index returned is treated as the position just past the name, after backing over any
   * whitespace before the '='; the matched text is replaced by the exact spelling, e.g. "<a
   * HREF=x>" becomes "<a href=x>".
   */
  void fixAttribute(BeginAnchor tag, String attr) {
    String body = tag.getBody();
    int j = HTMLUtil.indexOfHTMLTokenIgnoreCase(body,1,attr,pseudoCodeNames, true);
    if (j > 0) {
      while (HTMLUtil.isValidWhitespace(body.charAt(j - 1))) {
        --j;
      }
      int beg = j - attr.length();
      if (!body.substring(beg,j).equals(attr)) {
        tag.setBody(
          body.substring(0,beg) + attr + body.substring(j));
        handleError(
          "fix.case.on.compound2",
          "fixed.case.on.compound2",
          new Object[] { body.substring(beg,j)},
          tag, 0);
      }
    }
  }

  /**
   * Returns the name without directories, extension, fragment, query or
   * parameters, or null if nothing remains.
   */
  String getSimpleName(String name) {
    // Strips directories, then the last dot and what follows, then fragment, query and parameters;
    // "dir/page.html" gives "page", and ".html" leaves nothing and gives null.
    int x = name.lastIndexOf('/');
    if (x >= 0) {
      name = name.substring(x + 1);
    }
    x = name.lastIndexOf('\\');
    if (x >= 0) {
      name = name.substring(x + 1);
    }
    x = name.lastIndexOf(':');
    if (x >= 0) {
      name = name.substring(x + 1);
    }
    x = name.lastIndexOf('.');
    if (x >= 0) {
      name = name.substring(0,x);
    }
    x = name.lastIndexOf('#');
    if (x >= 0) {
      name = name.substring(0,x);
    }
    x = name.lastIndexOf('?');
    if (x >= 0) {
      name = name.substring(0,x);
    }

    x = name.lastIndexOf(';');
    if (x >= 0) {
      name = name.substring(0,x);
    }

    if (name.length() == 0) {
      return null;
    }
    return name;
  }

  /**
   * Sets up the resolution information for external sources when one
   * or more is encountered, using the output file of the first file
   * writer connected to the tool.
   */
  void resolveExternals(WebItemReference ref) {
    // Only the first WildCardFileWriter among the outputs is consulted; the loop returns after it
    // even if it gives no file. The output file is computed for a placeholder usable named after
    // the tool and the item, and its simple name and directory become the prefix and root for
    // externalized files.
    for (Iterator<Tool> it = cleanupTool.sourceOutputs.getOutputs();
         it.hasNext(); ) {
      Tool tool = it.next().getTool();
      if (tool instanceof WildCardFileWriter) {
        TextUsable usable = new SourceProvidingTextUsable(ref,"",MIMEType.TEXT_HTML);
        if (ref != null)
          usable.setIdentifier(
            WebtoolConstants.get(
            "transformed.compound", tool.getName(), ref.getName()));
        File file = ((WildCardFileWriter)tool).getOutputFile(usable,false);
        if (file != null) {
          externalPrefix = getSimpleName(file.getName());
          externalRoot = file.getParentFile();
        }
        return;
      }
    }
  }

  /**
   * For JSP processing. Looks for taglib prefix attributes
   * and puts them on the name stack.
   */
  private void saveNameToIgnore(HTMLNode node) {
    // The prefix attribute of a taglib directive is added to the pseudo-code names, creating the
    // list if needed.
    String prefix =
      HTMLUtil.getAttribute(node.getBody(),TAGLIB_NAME,PREFIX_ATTR);
    if (prefix != null) {
      if (pseudoCodeNames == null) {
        pseudoCodeNames = new Vector<String>();
      }
      pseudoCodeNames.add(prefix);
    }
  }

  /** 
   * JSP processing-- determines if this begin anchor
   * is in pseudocode-- if so, do not try to do
   * validation on it.
   */
  private boolean isPseudoCode(BeginAnchor tag) {
    // A tag whose name begins with any recorded prefix counts, e.g. "jsp:include" for "jsp".
    String name = tag.getTag();
    if (name == null || pseudoCodeNames == null) {
      return false;
    }
    
    for (int i = 0; i < pseudoCodeNames.size(); i++) {
      String str = pseudoCodeNames.elementAt(i);
      if (name.startsWith(str)) {
        return true;
      }
    }

    return false; 
  }
 
  /**
   * Checks to see if we are handling a JSP, ASP, or PHP document; these
   * documents have additional attribute name/values enclosed in
   * &lt;% or &lt;?.  Results are stored in a flag.
   */
  protected void setServerPageAttributes(MIMEType type) {
    // A null type is reported to the firewall and treated as plain HTML; for JSP the prefix list
    // is replaced by one holding "jsp".
    serverPageAttributes = false;
    if (type == null) {
      AppLogger.firewall("");
    }
    else if (type.equals(MIMEType.TEXT_ASP) || type.equals(MIMEType.TEXT_JSP) ||
             type.equals(MIMEType.TEXT_PHP)) {
      serverPageAttributes = true;
      if (type.equals(MIMEType.TEXT_JSP)) {
        pseudoCodeNames = new Vector<String>();
        pseudoCodeNames.add(JSP_PREFIX); 
      }
    }
  }

  /**
   * Determines if the tool is connected to a file writer, in which
   * case messages are reported in past tense.
   */
   private boolean usePastTense() {
     // The cast picks the Object overload, which dispatches on the runtime type.
     return hasFileWriter((Object) cleanupTool);
   }
 
  /**
   * Determines if an object is connected to a writer.
   */
  private boolean hasFileWriter(Object obj) {
    // A file writer anywhere behind the object answers true; providers of providers and single
    // providers are searched recursively.
    if (obj instanceof WildCardFileWriter) {
      return true;
    }
    else if (obj instanceof OutputProviderProvider) {
      Iterator<OutputProvider> it = ((OutputProviderProvider)obj).getOutputProviders();
      while (it.hasNext()) {
        OutputProvider op = it.next();
        if (hasFileWriter(op)) {
          return true;
        }
      }
    }
    else if (obj instanceof OutputProvider) {
      // With op typed as OutputProvider, the call resolves to the overload below.
      OutputProvider op = (OutputProvider)obj;
      if (hasFileWriter(op)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Recurses an output provider out to all end-point connections.
   */
  private boolean hasFileWriter(OutputProvider provider) {
    // A provider named for messages does not count, so a message sink alone does not switch to
    // past tense.
    if (provider instanceof NamedOutputProvider &&
        ((NamedOutputProvider)provider).
          getOutputProviderName().equals(STR_MESSAGES)) {
      return false;
    }
    Iterator<?> it = provider.getOutputs();
    while (it.hasNext()) {
      Object obj = it.next();
      if (hasFileWriter(obj)) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Numeric attributes must parse as an integer after one trailing "%" is removed, so "50%"
   * passes, while "wide" and an empty value are reported.
   */
  private void checkAttributeValue(BeginAnchor tag, String attr, StringBuffer attrValue) {
	  if (isNumberAttribute(tag, attr)) {
		  String value = attrValue.toString();
		  String oldValue = value;
		  if (value.endsWith("%") && value.length() > 0) {
			  value = value.substring(0, value.length() - 1);
		  }
		  
		  try {
			  Integer.parseInt(value);
		  } catch(NumberFormatException e) {
			  logError(tag, WebtoolConstants.get("illegal.non.numeric.compound", oldValue, attr));
		  }
	  }	  
  }
  
	/**
	 * Looks up the tag by name in the HTML dictionary and the attribute ignoring case; only a
	 * NumberProperty counts as numeric.
	 */
	private boolean isNumberAttribute(BeginAnchor tag, String attr) {
		if (dictionary != null) {
			AnyNode anyNode = dictionary.lookup(tag.getName());
			if (anyNode instanceof Node) {
				Node node = (Node)anyNode;
				Property prop = node.findIgnoreCase(attr);
				if (prop instanceof NumberProperty) {
					return true;
				}
			}
		}

		return false;
	}	
	
	/**
	 * Encodes '<' in a value unless it starts server code: "<%", "<?", or text up to the next ':'
	 * that HTMLUtil.hasJSPTag accepts for the recorded prefixes. A '<' as the last character is
	 * kept. Returns true only when &lt; was written.
	 */
	private boolean handleLessThan(String body, int i, StringBuffer result, StringBuffer value) {
		// A '<' is encoded unless it is last or followed by '?' or '%'; e.g. value "a<b" becomes
		// "a&lt;b", while "<%=x%>" is kept.
		boolean safeToSubstitute = false;
		
		if (body.length() > i + 1) {
		  safeToSubstitute = body.charAt(i + 1) != '?' && body.charAt(i + 1) != '%';
		}
		
		// if there's a prefix, check to see it's not a JSP tag.
		if (safeToSubstitute) {
			// The text up to the next ':' anywhere later in the body is checked for a known JSP
			// tag prefix.
			int index = body.indexOf(':', i);
			if (index > -1) {
				safeToSubstitute = !HTMLUtil.hasJSPTag(body.substring(i, index), pseudoCodeNames, 0);
			}
		}
		
		if (safeToSubstitute) {
			result.append("&lt;"); //$NON-NLS-1$
			value.append("&lt;"); //$NON-NLS-1$
		} else {
			result.append('<');
			value.append('<');
		}
		
		return safeToSubstitute;
	}

  /**
   * Reports only when the tool is configured to report errors.
   */
  @Override
  public boolean report(ErrorContext error, boolean fatal, boolean useBuffer) {
    // When the tool is not set to report errors every report, including change messages, is
    // dropped and false is returned.
    if (((HTMLCleanup)tool).getReportErrors()) {
      return super.report(error, fatal, useBuffer);
    }
    else {
      return false;
    }
  }

  /**
   * Unlinks a node from the chain starting at its parent.
   * @param node to remove
   */
  private void removeNode(HTMLNode node) {
	  if (node != null) {
		  // Walks from the node's parent to find the node linking to it; if none is found the
		  // chain is left unchanged.
		  HTMLNode previous = getPreviousNode(node.getParent(), node);
		  if (previous != null) {
			  previous.setNext(node.getNext());
		  }
	  }
  }

  /**
   * Returns true if the provided name is a valid XML name, i.e. does not contain invalid characters
   * or leading numbers, periods or dashes. Otherwise returns false.
   */
  private static boolean isValidXmlName(String name) {
    // A null name is never valid.
    return name != null? name.matches(VALID_XML_NAME_REGEX) : false;
  }

}
