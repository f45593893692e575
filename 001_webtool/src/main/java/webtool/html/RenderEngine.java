/*
 * Walks a parsed HTML document as a visitor, writing its text as word-wrapped plain text to a
 * Writer and, when an error output is set, checking tag structure and reporting problems. render
 * resets all state, sends each node to the matching visit method, flushes the last buffered word,
 * then reports required end tags that are still open. Start and end tags keep a per-tag-id depth
 * count that drives the nesting checks, the suppression of HEAD content and the final missing-tag
 * check. Text is gathered character by character into a word buffer that doWord writes out. The
 * visit methods cannot throw IOException, so they store it in pushed, and render rethrows it after
 * that node.
 */
package webtool.html;

import com.ellelia.html.BeginAnchor;
import com.ellelia.html.BeginAnchorOL;
import com.ellelia.html.EndAnchor;
import com.ellelia.html.HTMLComment;
import com.ellelia.html.HTMLConstants;
import com.ellelia.html.HTMLData;
import com.ellelia.html.HTMLNode;
import com.ellelia.html.HTMLSpecial;
import com.ellelia.html.HTMLText;
import com.ellelia.html.HTMLUtil;
import com.ellelia.html.HTMLVisitor;

import java.io.IOException;
import java.io.Writer;

import webtool.app.WebtoolConstants;
import webtool.errview.ErrorOutput;
import webtool.site.WebItem;

/**
	This class is used to format an HTML document as 
	plaintext, with word wrapping. It is somewhat 
	like an "HTML '-dump' engine".
*/
class RenderEngine implements HTMLConstants, HTMLVisitor {
  // Localized strings
  private static final String STR_IMPROPER_NESTING = WebtoolConstants.get("improper.nesting");
  private static final String STR_MISSING_EXPECTED_TAG = WebtoolConstants.get("missing.expected.tag");
  private static final String STR_REDUNDANT_TAG = WebtoolConstants.get("redundant.tag");
  private static final String STR_UNUSED_TAG = WebtoolConstants.get("unused.tag");
  private static final String STR_ACCESSIBILITY   = WebtoolConstants.get("accessibility");
  private static final String STR_COMMON_MISUSE   = WebtoolConstants.get("common.misuse");
  private static final String STR_DATA_INPUT      = WebtoolConstants.get("data.input");
  private static final String STR_DYNAMIC_CONTENT = WebtoolConstants.get("dynamic.content");
  private static final String STR_LOCALIZATION    = WebtoolConstants.get("localization");
  private static final String STR_PERFORMANCE     = WebtoolConstants.get("performance");
  private static final String STR_PORTABILITY     = WebtoolConstants.get("portability");
  private static final String STR_PRESENTATION    = WebtoolConstants.get("presentation");
  private static final String STR_NAVIGATION      = WebtoolConstants.get("navigation");
  private static final String STR_SECURITY        = WebtoolConstants.get("security");
  private static final String STR_STYLE           = WebtoolConstants.get("style");

  // Other Strings
  private static final String NL_MUST_HAVE_MATCHING = "> must have matching end tag </";
  private static final String NL_NESTED_IN_SELF = "> nested in self";
  private static final String NL_YOU_MAY_ONLY_BODY = "You may only have one <BODY> tag per document.";
  private static final String NL_CONFLICTING_TAGS = "Conflicting tags: ";
  private static final String NL_H1 = "<H1>";
  private static final String NL_H2 = "<H2>";
  private static final String NL_H3 = "<H3>";
  private static final String NL_H4 = "<H4>";
  private static final String NL_H5 = "<H5>";
  private static final String NL_H6 = "<H6>";
  private static final String NL_YOU_MAY_ONLY_HEAD = "You may only have one <HEAD> tag per document.";
  private static final String NL_YOU_MAY_ONLY_HTML = "You may only have one <HTML> tag per document.";

  private static final String NL_ALT = "alt";
  private static final String NL_HAS_NO_MATCHING = "> has no matching <";
  private static final String NL_CANNOT_HAVE_END = "> cannot have an end tag </";
  
  // Special strings. Don't allow anyone to translate
  // these HTML-specific entities.
  private static final String NL_NBSP = "&nbsp;";

  /**
   * Public aliases of the localized titles, passed as the title of each reported error.
   */
  public static final String IMPROPER_NESTING = STR_IMPROPER_NESTING;
  public static final String MISSING_TAG = STR_MISSING_EXPECTED_TAG;
  public static final String REDUNDANT_TAG = STR_REDUNDANT_TAG;
  public static final String UNUSED_TAG = STR_UNUSED_TAG;

  /**
   * Category lists attached to each reported error; C_PERFORM_PRESENT and C_PERFORM_STYLE carry
   * two categories each.
   */
  public static final String[] C_ACCESSIBILITY = {STR_ACCESSIBILITY};
  public static final String[] C_COMMON_MISUSE = {STR_COMMON_MISUSE};
  public static final String[] C_DATA_INPUT = {STR_DATA_INPUT};
  public static final String[] C_DYNAMIC_CONTENT = {STR_DYNAMIC_CONTENT};
  public static final String[] C_LOCALIZATION = {STR_LOCALIZATION};
  public static final String[] C_PERFORM = {STR_PERFORMANCE};
  public static final String[] C_PORTABLE = {STR_PORTABILITY};
  public static final String[] C_PRESENT = {STR_PRESENTATION};
  public static final String[] C_NAVIGATION = {STR_NAVIGATION};
  public static final String[] C_SECURITY = {STR_SECURITY};
  public static final String[] C_STYLE = {STR_STYLE};
  public static final String[] C_PERFORM_PRESENT = {STR_PERFORMANCE, STR_PRESENTATION};
  public static final String[] C_PERFORM_STYLE =   {STR_PERFORMANCE, STR_STYLE};

  // HELP text needs improvement.
  public static final String HELP_NYI = "";
  /**
   * When logOutput is null, every check and report below is skipped and only the text is rendered;
   * page is only passed into each error.
   */
  WebItem page = null;
  ErrorOutput logOutput = null;

  SimpleHTMLRenderer config;
  /**
   * width is the wrap limit, copied from config on each reset; col counts the columns used on the
   * current output line.
   */
  int width,
      col;
  /**
   * Holds the characters of the current word not yet written; inWord is set while doText is
   * filling it.
   */
  StringBuffer word;
  Writer out;
  boolean inWord;
  /**
   * First IOException caught inside a visit method; render throws it right after the node that
   * raised it.
   */
  IOException pushed;
   
  /**
   * Per-tag flags indexed by HTMLNode tag id; every array has 175 slots, so each tag id must be
   * below 175.
   */
  boolean[] noNesting;
  boolean[] reportOrphanedEndTag;
  boolean[] reportAnyEndTag;
  boolean[] tagBreaksFlow;
  boolean[] endTagRequired;
  
  /**
   * Number of currently open start tags per tag id, raised by start tags and lowered by end tags
   * but never below zero.
   */
  int[] depth = new int[175];
  /**
   * Counts of BODY, HEAD and HTML start tags, used for the one-per-document checks.
   */
  int ctBODY, ctHEAD, ctHTML;

  String hr;

  /**
   * Builds the rule tables once per engine; per-document state is set later by reset.
   */
  RenderEngine(SimpleHTMLRenderer config) {
    noNesting = new boolean[175];
    reportOrphanedEndTag = new boolean[175];
    reportAnyEndTag = new boolean[175];
    tagBreaksFlow = new boolean[175];
    endTagRequired = new boolean[175];
    this.config = config;
    word = new StringBuffer();

    // Defaults: nesting allowed, orphaned end tags reported, end tags accepted, every tag ends the
    // current word, no end tag required; the listed ids below override these.
    for (int i = 0; i < 175; i++) {
        noNesting[i] = false;
        reportOrphanedEndTag[i] = true;
        reportAnyEndTag[i] = false;
        tagBreaksFlow[i] = true;
        endTagRequired[i] = false;
    }
    
    // tags that must not be nested in themselves
    noNesting[3] = true;
    noNesting[27] = true;
    noNesting[61] = true;
    noNesting[62] = true;
    noNesting[63] = true;
    noNesting[64] = true;
    noNesting[65] = true;
    noNesting[66] = true;
    noNesting[67] = true;
    noNesting[70] = true;
    
    // orphaned end tags of these tags are not reported
    reportOrphanedEndTag[124] = false;
    
    // These tags don't need end tags,
    // so any end tag is reported.
    reportAnyEndTag[77] = true;
    reportAnyEndTag[78] = true;
    reportAnyEndTag[79] = true;
    reportAnyEndTag[80] = true;
    reportAnyEndTag[81] = true;
    reportAnyEndTag[82] = true;
    reportAnyEndTag[83] = true;
    reportAnyEndTag[84] = true;
    reportAnyEndTag[85] = true;
    reportAnyEndTag[86] = true;
    reportAnyEndTag[87] = true;
    reportAnyEndTag[92] = true;
    reportAnyEndTag[100] = true;
    reportAnyEndTag[108] = true;
    reportAnyEndTag[167] = true;

    // tags that don't end the current word
    tagBreaksFlow[3] = false;
    tagBreaksFlow[17] = false;
    tagBreaksFlow[23] = false;
    tagBreaksFlow[51] = false;
    tagBreaksFlow[56] = false;
    tagBreaksFlow[112] = false;
    tagBreaksFlow[130] = false;
    tagBreaksFlow[135] = false;
    tagBreaksFlow[149] = false;
    tagBreaksFlow[137] = false;
    tagBreaksFlow[142] = false;
    tagBreaksFlow[147] = false;
    tagBreaksFlow[148] = false;
    tagBreaksFlow[150] = false;
    tagBreaksFlow[151] = false;
    tagBreaksFlow[163] = false;
    tagBreaksFlow[164] = false;

    // tags whose start tag must be closed by an end tag
    endTagRequired[60] = true;
    endTagRequired[114] = true;
    endTagRequired[149] = true;
    endTagRequired[161] = true;
    endTagRequired[46] = true;
    endTagRequired[48] = true;
    endTagRequired[107] = true;
    endTagRequired[119] = true;
    endTagRequired[165] = true;
    endTagRequired[31] = true;
    endTagRequired[53] = true;
    endTagRequired[58] = true;
    endTagRequired[93] = true;
    endTagRequired[96] = true;
    endTagRequired[121] = true;
    endTagRequired[138] = true;
    endTagRequired[156] = true;
    endTagRequired[103] = true;
    endTagRequired[105] = true;
    endTagRequired[33] = true;
    endTagRequired[153] = true;
    endTagRequired[11] = true;
    endTagRequired[115] = true;
    endTagRequired[118] = true;
    endTagRequired[137] = true;
    endTagRequired[139] = true;
    endTagRequired[9] = true;
    endTagRequired[21] = true;
    endTagRequired[26] = true;
    endTagRequired[34] = true;
    endTagRequired[56] = true;
    endTagRequired[61] = true;
    endTagRequired[62] = true;
    endTagRequired[63] = true;
    endTagRequired[64] = true;
    endTagRequired[65] = true;
    endTagRequired[66] = true;
    endTagRequired[73] = true;
    endTagRequired[74] = true;
    endTagRequired[95] = true;
    endTagRequired[101] = true;
    endTagRequired[110] = true;
    endTagRequired[112] = true;
    endTagRequired[128] = true;
    endTagRequired[130] = true;
    endTagRequired[145] = true;
    endTagRequired[168] = true;
    endTagRequired[3] = true;
    endTagRequired[4] = true;
    endTagRequired[7] = true;
    endTagRequired[17] = true;
    endTagRequired[23] = true;
    endTagRequired[25] = true;
    endTagRequired[36] = true;
    endTagRequired[38] = true;
    endTagRequired[44] = true;
    endTagRequired[45] = true;
    endTagRequired[51] = true;
    endTagRequired[72] = true;
    endTagRequired[88] = true;
    endTagRequired[91] = true;
    endTagRequired[135] = true;
    endTagRequired[136] = true;
    endTagRequired[142] = true;
    endTagRequired[147] = true;
    endTagRequired[148] = true;
    endTagRequired[151] = true;
    endTagRequired[150] = true;
    endTagRequired[163] = true;
    endTagRequired[164] = true;
    endTagRequired[166] = true;
    
    // Without a configured rule, builds width-1 dashes so the rule fits on one line: width 80
    // gives 79 dashes, and doWord then sees 0 + 79 + 1 = 80, which is not over 80, so it does not
    // wrap.
    if (config.hr == null) {
      StringBuffer b = new StringBuffer();

      for (int i = 0; i < (config.width - 1); i++) {
        b.append('-');
      }

      hr = b.toString();
    } else {
      hr = config.hr;
    }
    
  }

  /**
   * Clears every per-document field so one engine can render several documents in turn.
   */
  void reset() {
    width = config.width;
    word.setLength(0);
    inWord = false;
    pushed = null;
    col = 0;
    
    for (int i = 0; i < 175; i++) {
      depth[i] = 0;
    }
    ctBODY = 0;
    ctHTML = 0;
    ctHEAD = 0;
  }

  /**
    Renders the document as wrapped plain text
    and reports tag problems.
  */
  void render(HTMLData data, Writer out) throws IOException {
    // Must run first, so depths and counts from an earlier document cannot leak into this one.
    reset();
    this.out = out;

    // Visits nodes in document order through getNext; the check of pushed stops the walk at the
    // first write failure.
    for (HTMLNode node = data.top(); node != null; node = node.getNext()) {
      node.accept(this);

      if (pushed != null) {
        throw pushed;
      }
    }

    // flush last word
    doWord();
    
    // See if any required end tags are missing.
    if (logOutput != null) {
      // Reports each required tag id that is still open once, with no node, so logError gives it
      // line number -1.
      for (int i = 0; i < 175; i++) {
        if (endTagRequired[i] && depth[i] > 0) {
          String tag = HTMLNode.getString(i).toUpperCase();
          logError(null,
            "<" + tag + NL_MUST_HAVE_MATCHING + tag + ">.",
            MISSING_TAG, C_PRESENT, HELP_NYI);
        }
      }
    }
  }

  /** converts 2 or more into 1. */
  int unit(int x){
    // Lets the heading check count open levels rather than nesting depth: depths 2 and 1 give 1 +
    // 1 = 2.
    return (x > 1 ? 1 : x);
  }

  /** Write to output */
  void write(char c) throws IOException {
    // With no Writer set, output is silently dropped while the checks still run.
    if (out != null) {
      out.write(c);
    }
  }

  void write(String s) throws IOException {
    if (out != null) {
      out.write(s);
    }
  }

  /**
   * Flushes the pending word first so it lands on the line being closed; a newline is written only
   * if the line has text, so with col 0 and blankLine true exactly one newline is written.
   */
  void breakLine(boolean blankLine) throws IOException {
    doWord();

    if (col > 0) {
      write('\n');
    }

    if (blankLine) {
      write('\n');
    }

    col = 0;
  }

  /**
   * Turns an IOException into pushed, because the visitor method cannot throw it.
   */
  public void visit(BeginAnchor beginAnchor) {
    try {
      _visit(beginAnchor);
    } catch (IOException ex) {
      pushed = ex;
    }
  }

  void _visit(BeginAnchor beginAnchor) throws IOException {
    int id = beginAnchor.getID();
    
    // Tags whose flag is false keep the word buffer open, so text on both sides of them joins into
    // a single word.
    if (tagBreaksFlow[id]) {
      try {
        doWord();
      } catch (IOException ex) {
        pushed = ex;
        // On a write failure, returns before the depth update and the checks for this tag.
        return;
      }
    }

    // Raised before the nesting check, so a depth above 1 means an enclosing tag of the same id is
    // still open.
    depth[id] += 1;

    if (logOutput != null) {
      // test for nesting of identical tags
      if (noNesting[id] && depth[id] > 1) {
        logError(beginAnchor,
          "<" + beginAnchor.getTag().toUpperCase() + NL_NESTED_IN_SELF,
          IMPROPER_NESTING,
          C_STYLE,
          HELP_NYI);
      }
    }

    switch (id) {

    case 27: // BODY
      // a BODY start closes an open HEAD
      if (depth[67] > 0) {
        // Clearing HEAD's depth lets doWord resume output even when </HEAD> never appears.
        depth[67] = 0;
      }
      ctBODY += 1;
      if (logOutput != null && ctBODY > 1) {
        logError(beginAnchor,
          NL_YOU_MAY_ONLY_BODY,
          REDUNDANT_TAG, C_PERFORM_PRESENT, HELP_NYI);
      }
      break;

    // Tag id 30 ends the current line without adding a blank line.
    case 30:
      breakLine(false);

      break;
      
    case 61: // H1
    case 62: // H2
    case 63: // H3
    case 64: // H4
    case 65: // H5
    case 66: // H6
      // only one heading level may be open at a time
      if (logOutput != null) {
      // Counts the heading levels now open, the one just started included; with H1 and H2 both
      // open, tags is 2 and the message reads "Conflicting tags: <H1><H2>".
      int tags = unit(depth[61]) + unit(depth[62]) + unit(depth[63])
        + unit(depth[64]) + unit(depth[65]) + unit(depth[66]);
        if (tags > 1) {
        StringBuffer b = new StringBuffer(NL_CONFLICTING_TAGS);
        if (depth[61] > 0) b.append(NL_H1);
        if (depth[62] > 0) b.append(NL_H2);
        if (depth[63] > 0) b.append(NL_H3);
        if (depth[64] > 0) b.append(NL_H4);
        if (depth[65] > 0) b.append(NL_H5);
        if (depth[66] > 0) b.append(NL_H6);
          logError(beginAnchor,
          b.toString(),
            REDUNDANT_TAG, C_PERFORM_PRESENT, HELP_NYI);
        }
      }
      break;
    case 67: // HEAD
      ctHEAD += 1;
      if (logOutput != null && ctHEAD > 1) {
        logError(beginAnchor,
          NL_YOU_MAY_ONLY_HEAD,
          REDUNDANT_TAG, C_PERFORM_STYLE, HELP_NYI);
      }
      break;

    // The rule is written as a single word between blank lines, so it stands on its own line.
    case 69: // horizontal rule
      breakLine(true);
      doWord(hr);
      breakLine(true);

      break;

    case 70: // HTML
      ctHTML += 1;
      if (logOutput != null && ctHTML > 1) {
        logError(beginAnchor,
          NL_YOU_MAY_ONLY_HTML,
          REDUNDANT_TAG, C_PERFORM_STYLE, HELP_NYI);
      }
      break;
      
    case 76: // image: render its alt text
      // Alt text goes through doWord, so it wraps like other text; an image without an alt value
      // adds nothing.
      if (config.showAlt) {
        String alt = beginAnchor.tokenValue(NL_ALT);

        if (alt != null) {
          doWord(alt);
        }
      }

      break;

    // Overlap is set when the anchor is a BeginAnchorOL with a non-null overlap; it decides
    // whether the closing break adds a blank line.
    case 124:
      boolean overlap = false;
      if (beginAnchor instanceof BeginAnchorOL)
        if (((BeginAnchorOL)beginAnchor).getOverlap() != null)
          overlap = true;
      
      // a start tag without end tag is a line break
      if (beginAnchor.getEnd() == null) {
        // With no end tag, the first breakLine(true) ends the line and adds a blank line, and the
        // second, now at col 0, adds one more newline.
        overlap = true;
        breakLine(true);
      }
      
      breakLine(overlap);

      break;
    }
  }

  /**
   * Same IOException hand-off as the start-tag visitor.
   */
  public void visit(EndAnchor endAnchor) {
    try {
      _visit(endAnchor);
    } catch (IOException ex) {
      pushed = ex;
    }
  }

  void _visit(EndAnchor endAnchor) throws IOException {
    String tag = endAnchor.getTag();
    // The id comes from the tag text, unlike start tags, which carry their id.
    int id = HTMLNode.getTagID(tag);
    
    if (tagBreaksFlow[id]) {
      try {
        doWord();
      } catch (IOException ex) {
        pushed = ex;
        return;
      }
    }
    // A matched end tag closes one level; otherwise the tag is an orphan, reported unless its flag
    // was cleared.
    if (depth[id] > 0){
      depth[id] -= 1;
    } else {
      // report attempted use of end tag without a matching beginning tag.
      if (reportOrphanedEndTag[id] && logOutput != null) {
        String TAG = tag.toUpperCase();
        logError(endAnchor,
          "</" + TAG + NL_HAS_NO_MATCHING + TAG + ">.",
          UNUSED_TAG, C_PERFORM_PRESENT, HELP_NYI);
      }
    }

    // Checked apart from matching, so an unneeded end tag is reported even when a start tag was
    // open.
    if (logOutput != null) {
      // report attempted close using an end-tag that is not needed.
      if (reportAnyEndTag[id]) {
        String TAG = tag.toUpperCase();
        logError(endAnchor,
          "</" + TAG + NL_CANNOT_HAVE_END + TAG + ">.",
          UNUSED_TAG, C_PERFORM_STYLE, HELP_NYI);
      }
    }
    
    switch (id) {

    // The end of tag id 124 closes the line and adds a blank line.
    case 124:
      breakLine(true);

      break;    
    }
  }

  /**
   * The word buffer is not flushed here, so text on both sides of a comment joins into one word.
   */
  public void visit(HTMLComment comment) {
    // skip comments.
  }
  /**
   * Rescans from the start after each cut until no entity remains.
   */
  public static String cleanNBSP (String s) {
    int x;
    // Each "&nbsp;" (6 characters) is cut out, joining its neighbours: "a&nbsp;b" becomes "ab".
    while ((x = s.indexOf(NL_NBSP)) != -1) {
      s = s.substring(0, x) + s.substring(x + 6);
    }
    return s;
  }

  void doWord(String word) throws IOException {
    // nothing inside HEAD is rendered
    if (depth[67] > 0) return;

    // strip "&nbsp;" entities, then decode the remaining entities
    word = cleanNBSP(word);
    word = HTMLUtil.processCharacterEntities(word);
    
    // wrap: start next line with word
    if ((col + word.length() + 1) > width) {
      // A word longer than width still goes on a fresh line unbroken, so such a line exceeds
      // width.
      if (col > 0) {
        write('\n');
      }
      col = 0;
      write(word);
      col = word.length();
      // no wrap
    } else {
      if (col > 0) {
        write(' ');
      }

      write(word);
      // Adds the word length plus one for a separator: starting at col 0, "ab" makes col 3.
      col += (word.length() + 1);
    }
  }

  /**
   * Does nothing when the buffer is empty, so breakLine and render can call it freely.
   */
  void doWord() throws IOException {
    if (word.length() == 0) {
      return;
    }

    doWord(word.toString());
    word.setLength(0);
    inWord = false;
  }

  /**
   * A word is not ended at the end of a text node, so it can continue into the next text node;
   * only whitespace as judged by HTMLUtil.isValidWhitespace ends a word.
   */
  void doText(String s) throws IOException {
    int i;

    for (i = 0; i < s.length(); i++) {
      char c = s.charAt(i);

      // if separator do word
      if (HTMLUtil.isValidWhitespace(c)) {
        if (inWord) {
          doWord();
        }
      } else {
        // otherwise append to word buffer
        word.append(c);
        inWord = true;
      }
    }
  }

  /**
   * Same IOException hand-off as the tag visitors.
   */
  public void visit(HTMLText text) {
    try {
      doText(text.getBody());
    } catch (IOException ex) {
      pushed = ex;
    }
  }

  /**
   * Special nodes produce no output and leave the current word open.
   */
  public void visit(HTMLSpecial special) {
  }

  // generate an error message

  void logError(HTMLNode node, String message, String title, String[] cat, String help) {
    
    if (logOutput != null) {
      int lineNumber = -1;
  
      if (node != null) {
        lineNumber = node.getLine();
      }
      
      logOutput.report(new HTMLRenderError(page, lineNumber, message, title, cat, help));
    }
  }
}
