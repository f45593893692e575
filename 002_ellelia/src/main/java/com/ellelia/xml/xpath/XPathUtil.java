/*
 * Builds, rewrites, shortens and matches XPath expressions held as strings, and evaluates them
 * with the JAXP XPath API. Most methods only edit text, built from the constant fragments declared
 * at the top. Every method that compiles or evaluates gets its factory from
 * XPathFactoryCache.getFactory() and makes a new XPath object for that call. The readable forms
 * come from getShortXPath/getShortXPathSegments for single paths and from getShortXPathBoolean for
 * conditions joined by "and". Each of those conditions goes to getShortXPathBooleanSingle. The
 * class keeps no state of its own; every member is static.
 */
package com.ellelia.xml.xpath;

import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;
import com.ellelia.xml.NodeListUtil;
import com.ellelia.xml.XMLConstants;
import com.ellelia.xml.XMLUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XPathUtil {

  /**
   * Records which quote character a section of a literal holds in quoteLiteralString; NONE means
   * no quote has been seen yet in that section.
   */
  private static enum QuoteType { NONE, SINGLE, DOUBLE }

  /**
   * Text fragments used to build and recognize XPath strings; NL_AND is compared
   * case-insensitively in getShortXPathBoolean.
   */
  private static final String NL_AND = "and";
  private static final String NL_NL = "\r\n";
  private static final String NL_SLASH = "/";
  private static final String NL_OPEN = "[";
  private static final String NL_CLOSE = "]";
  private static final String NL_SLASH_TEXT_FUNCTION = "/text()";
  private static final String NL_ALL_CHILDREN_LOOSE = "/*";
  private static final String NL_ALL_CHILDREN_STRICT = "/child::*";
  /**
   * Prefix of an attribute step written as a local-name test, searched for by getSuffix.
   */
  private static final String NL_AT_LOCAL_NAME = "/@*[local-name(.)=\"";
  private static final String NL_STAR_LOCAL_NAME = "*[local-name(.)=\"";
  private static final String NL_CHILD_NODE_FUNCTION = "/child::node()";
  private static final String NL_CHILD_TEXT_FUNCTION = "/child::text()";
  private static final String NL_TEXT_FUNCTION = "text()";
  private static final String NL_SLASH_LOCAL_NAME = "/*[local-name(.)=\"";
  private static final String NL_NORMALIZE_SPACE_FORMAT = "normalize-space(%s)";

  private static final String NL_COUNT_FUNCTION = "count(";
  private static final String NL_LOCAL_NAME = "local-name(";
  private static final String NL_STRING = "string(";
  private static final String NL_SELFNODE = "self::node()[1]";
  private static final String NL_QUOTE = "\"";

  private static final String NL_CONCAT_FUNCTION = "concat(";

  private static final String NL_EQUALS = "=";
  private static final String NL_END_EQUALS = ")=\"";
  private static final String NL_COUNT = "count";

  private static final String NL_INDEX_ONE = "[1]";

  /**
   * Yields local-name(xpath)="value"; the value goes between the double quotes without any
   * escaping.
   */
  public static String getLocalNameFunction(String xpath, String value) {
    return wrapAsXpathFunction(NL_LOCAL_NAME, xpath, value);
  }

  public static String getStringFunction(String xpath, String value) {
    return wrapAsXpathFunction(NL_STRING, xpath, value);
  }

  /**
   * Concatenates function, xpath, the text )=" , the value and a closing quote, so ("string(",
   * "/a", "x") gives string(/a)="x".
   */
  private static String wrapAsXpathFunction(String function, String xpath, String value) {
    StringBuilder sb = new StringBuilder();
    sb.append(function);
    sb.append(xpath);
    sb.append(NL_END_EQUALS);
    sb.append(value);
    sb.append(NL_QUOTE);
    return sb.toString();
  }

  /**
   * Appends text()="value" after a slash, and adds the slash only when the path lacks one: "/a"
   * and "/a/" both give /a/text()="v". If either argument is null, the path comes back unchanged.
   */
  public static String getTextFunction(String xpath, String value) {
    String ret = xpath;

    if (xpath != null && value != null) {
      StringBuilder sb = new StringBuilder(xpath);
      if (!xpath.endsWith(NL_SLASH)) {
        sb.append(NL_SLASH);
      }
      sb.append(NL_TEXT_FUNCTION);
      sb.append(NL_EQUALS); //$NON-NLS-1$
      sb.append(NL_QUOTE);
      sb.append(value);
      sb.append(NL_QUOTE);

      ret = sb.toString();
    }
    return ret;
  }

  /**
   * Validate an xpath expression.
   * 
   * @param xpathExpression
   *          - a String that represents an XPath expression.
   * @return null if the xpath expression is valid. Otherwise it returns
   *         the reason for invalidity.
   */
  public static String validate(String xpathExpression) {
    String ret = null;
    try {
      // Compiling checks syntax only, so no document is needed; a bad expression surfaces as
      // XPathExpressionException.
      XPath xpath = XPathFactoryCache.getFactory().newXPath();
      xpath.compile(xpathExpression);
    } catch (XPathExpressionException e) {
      // The exception's own message comes first, then its cause's message, then a localized text
      // from XMLConstants, so a failure never returns null.
      ret = e.getMessage();
      if(ret == null) {
        Throwable t = e.getCause();
        if(t != null)
          ret = t.getMessage();
      }
      if(ret == null)
        ret = XMLConstants.get("unable.to.compile.xpath.expression", new Object[] { xpathExpression }); //$NON-NLS-1$
    }
    return ret;
  }

  /**
   * Evaluates with a null context item, so only expressions that need no document give a useful
   * answer, as normalizeSpace relies on. Any exception is logged, and the result, possibly null,
   * goes through StringUtil.getNotNullString.
   */
  public static String evaluate(String xpath) {
    String ret = null;
    try {
      XPathFactory xPathFactory = XPathFactoryCache.getFactory();
      ret = xPathFactory.newXPath().evaluate(xpath, (Object)null);
    } catch (Exception e) {
      AppLogger.logException(e);
    }
    return StringUtil.getNotNullString(ret);
  }

  /**
   * Parses the XML text as the evaluation source. Unlike the one-argument form, a failure is
   * logged and null is returned as is.
   */
  public static String evaluate(String xpath, String xml) {
    String ret = null;
    try {
      XPathFactory xPathFactory = XPathFactoryCache.getFactory();
      ret = xPathFactory.newXPath().evaluate(xpath, new InputSource(new StringReader(xml)));

    } catch (Exception e) {
      AppLogger.logException(e);
    }
    return ret;
  }

  /**
   * Match a specific xpath against a general xpath using wildcard comparison.
   * 
   * The specific xpath might contain the wildcard ?. The general xpath might contain
   * the wildcards //, * and ?.
   * 
   * @param specific
   * @param general
   * @param recursive
   *          true means a general xpath also matches the descendants of what it matches
   * @return true if the specific xpath matches the general one
   */
  public static boolean matchXPath(String specific, String general, boolean recursive) {
    // A null on either side is reported through AppLogger.firewall and counts as no match.
    if (specific == null || general == null) {
      AppLogger.firewall("got a null XPath to match: " + specific + "\n" + general);
      return false;
    }
    // A general path of "/" matches every specific path when recursive, and otherwise only "/"
    // itself.
    if (general.equals(NL_SLASH)) {
      if (recursive || specific.equals(general)) {
        return true;
      } else {
        return false;
      }
    }
    // Drops a trailing self::node()[1] step from both paths so that they compare by the path they
    // select.
    general = removeSelfNode(general);
    specific = removeSelfNode(specific);

    //remove last NL_SLASH
    if (general.length() > 1 && general.endsWith(NL_SLASH)) {
      general = general.substring(0, general.length() - 1);
    }
    if (specific.length() > 1 && specific.endsWith(NL_SLASH)) {
      specific = specific.substring(0, specific.length() - 1);
    }

    // i walks specific and j walks general. wild is set after a '*' in general. superWild is set
    // after a "//", and then the next general token may match at any depth; rollbackIndex marks
    // where that token starts in general.
    int i = 0;
    int j = 0;
    boolean wild = false;
    boolean superWild = false;
    int rollbackIndex = 0;
    while (i < specific.length()) {
      // Tries the general token from rollbackIndex up to its next slash against each specific step
      // in turn. A '/' in specific restarts the token. A mismatch restarts it and skips specific
      // to its next '/'. Example: general "//b" and specific "/a/b": 'a' fails, the '/' restarts
      // the token, 'b' matches, and both strings are used up, so the result is true.
      if (superWild) {
        superWild = false;
        rollbackIndex = j;
        //find the next token in general
        int endIndex = general.indexOf(NL_SLASH, j);
        if (endIndex == -1) {
          endIndex = general.length();
        }
        while (j < endIndex && i < specific.length()) {
          if (specific.charAt(i) == '/') {
            i++;
            j = rollbackIndex;
          } else if (specific.charAt(i) == general.charAt(j) || specific.charAt(i) == '?'
              || general.charAt(j) == '?') {
            i++;
            j++;
          } else {
            j = rollbackIndex;
            i++;
            //move to next /
            while (i < specific.length() && specific.charAt(i) != '/') {
              i++;
            }
          }
        }
        continue;
      }
      // Skips specific characters until one equals general[j] or is '/', then steps past it in
      // both strings and leaves wild mode. Example: general "/a*c" and specific "/abc": 'b' is
      // skipped and 'c' ends wild mode.
      if (wild) {
        if (j < general.length() && specific.charAt(i) == general.charAt(j) || specific.charAt(i) == '/') {
          //if matched, then terminate wild mode
          j++;
          i++;
          wild = false;
        } else {
          i++;
        }
        continue;
      }
      // General is used up while specific still has text; the check after the loop decides.
      if (j >= general.length()) {
        break;
      }
      // A plain non-slash character matches itself, and '?' in general matches any one character;
      // slashes are handled further down.
      if (specific.charAt(i) == general.charAt(j) && general.charAt(j) != '/' || general.charAt(j) == '?') {
        i++;
        j++;
        continue; //skip when general hits '?'
      }
      //general.charAt(j) is not ?, specific.charAt(i)
      if (general.charAt(j) == '*') {
        wild = true;
        j++;
        while (j < general.length() && (general.charAt(j) == '?' || general.charAt(j) == '*')) {
          j++;
        }
        if (j == general.length()) {
          //check the general is */ or */*
          if (j - 2 > 0 && general.charAt(j - 2) == '/' || specific.indexOf('/', i) == -1 || recursive
              && general.startsWith(NL_SLASH)) {
            //if wildchar is at the end, match all the rest of the string
            return true;
          }
          return false;
        }
        continue;
      } else if (general.charAt(j) != specific.charAt(i) || general.charAt(j) != '/') {
        return false;
      } else if (general.charAt(j) == '/') {
        // A second slash in general starts a "//" token, which is handled in superWild mode on the
        // next pass.
        if (j + 1 < general.length() && general.charAt(j + 1) == '/') {
          j++;
          superWild = true;
        }
        j++;
        i++;
      } else {
        return false;
      }
    }
    // Leftover specific text matches only when recursive and it starts a new step: recursive "/a"
    // matches "/a/b" but not "/ab".
    if (i < specific.length()) {
      // general ran out before specific
      return recursive && specific.charAt(i) == '/';
    }
    if (j >= general.length()) {
      return true;
    }
    // only trailing wildcards may remain in general
    wild = general.charAt(j) == '*' || wild;
    while (wild) {
      j++;
      if (j >= general.length()) {
        break;
      }
      wild = general.charAt(j) == '*' || general.charAt(j) == '?';
    }
    return wild;
  }

  /**
   * Cuts a trailing self::node()[1] together with the one character before it, normally its slash,
   * so "/a/self::node()[1]" becomes "/a". It does nothing when the step is not at the very end or
   * starts at index 0.
   */
  public static String removeSelfNode(String xpath) {
    String ret = xpath;
    if (xpath != null) {
      final int selfNodeIndex = xpath.lastIndexOf(NL_SELFNODE);
      if (selfNodeIndex > 0 && xpath.endsWith(NL_SELFNODE)) {
        ret = xpath.substring(0, selfNodeIndex - 1);
      }
    }
    return ret;
  }

  public static String addLocalNameToXPath(String xpath) {
    String ret = xpath;
    if (xpath != null) {
      StringBuilder newXpath = new StringBuilder();
      int index = xpath.indexOf(NL_SLASH);
      int nextIndex = xpath.indexOf(NL_SLASH, index + 1);
      while (index != -1 && nextIndex != -1) {
        newXpath.append(NL_SLASH);
        if (nextIndex > index + 1) {
          String subString = xpath.substring(index + 1, nextIndex);
          String localNameAdded = wrapLocalName(subString);
          newXpath.append(localNameAdded);
        }
        index = nextIndex;
        nextIndex = xpath.indexOf(NL_SLASH, index + 1);
      }
      // The step after the last slash has no closing slash, so the loop above leaves it to be
      // handled here.
      if (index != -1 && nextIndex == -1 && xpath.length() > index) {
        String subString = xpath.substring(index + 1);
        newXpath.append(NL_SLASH);
        String localNameAdded = wrapLocalName(subString);
        newXpath.append(localNameAdded);
      }
      return newXpath.toString();
    }
    return ret;
  }

  private static String wrapLocalName(String segment) {
    // Blank and attribute steps are returned unchanged, since a local-name test on elements would
    // not select attributes.
    if (segment == null || segment.trim().length() == 0 || segment.startsWith("@")) {
      return segment;
    }
    String ret = segment.trim();
    int index = ret.indexOf(NL_OPEN);
    // Splits the name from a predicate only when '[' follows a non-empty name and comes before the
    // first ']'; otherwise the whole trimmed step becomes the name.
    if (index > 0 && index < ret.indexOf(NL_CLOSE)) {
      return NL_STAR_LOCAL_NAME + ret.substring(0, index) + NL_QUOTE + NL_CLOSE + ret.substring(index);
    } else {
      return NL_STAR_LOCAL_NAME + ret + NL_QUOTE + NL_CLOSE;
    }
  }

  public static String getShortXPath(String xPath) {
    String ret[] = getShortXPathSegments(xPath);
    // Joins prefix, name and suffix into one string, for example "../b[3]".
    return ret[0] + ret[1] + ret[2];
  }
  
  // Get short xpath as three segments: prefix, mid section, and suffix
  public static String[] getShortXPathSegments(String xPath) {
    if (!StringUtil.hasContent(xPath)) {
      return new String[] { "", "", "" }; //$NON-NLS-1$ //$NON-NLS-2$
    }
    String originalXPath = xPath;

    //Long version
    String prefix = ""; //$NON-NLS-1$
    String suffix = ""; //$NON-NLS-1$
    int start = xPath.lastIndexOf(NL_STAR_LOCAL_NAME);
    int firstStart = xPath.indexOf(NL_STAR_LOCAL_NAME);
    if (start > -1) {
      if (start != firstStart) {
        prefix = "../"; // parent indicator //$NON-NLS-1$
      } else {
        prefix = ""; //$NON-NLS-1$
      }
      xPath = xPath.substring(start + NL_STAR_LOCAL_NAME.length());
      // put node name first and position last
      suffix = getSuffix(xPath);
      
      //remove everything from the ending quote on
      int end = xPath.indexOf("\""); //$NON-NLS-1$
      if (end > 0) {
        xPath = xPath.substring(0, end);
      }
      if (originalXPath.endsWith(NL_ALL_CHILDREN_STRICT)
        || originalXPath.endsWith(NL_ALL_CHILDREN_LOOSE)) {
        suffix += NL_ALL_CHILDREN_LOOSE;
      }
    } else {
      //remove last "text()"
      if (!NL_TEXT_FUNCTION.equals(xPath) && xPath.endsWith(NL_TEXT_FUNCTION)) {
        // Removes "text()" plus the one character before it, normally its slash; a path that is
        // only "text()" is kept.
        xPath = xPath.substring(0, xPath.length() - NL_TEXT_FUNCTION.length() - 1);
      }
      if (originalXPath.endsWith(NL_ALL_CHILDREN_STRICT)
        || originalXPath.endsWith(NL_ALL_CHILDREN_LOOSE)) {
        suffix += NL_ALL_CHILDREN_LOOSE;
        // Cuts off the all-children step itself, now recorded in the suffix.
        xPath = xPath.substring(0, xPath.lastIndexOf(NL_SLASH));
      }
      // Keeps only the last step. "../" is shown unless that step was the only one, directly under
      // the root slash.
      start = xPath.lastIndexOf(NL_SLASH);
      if (start > -1) {
        xPath = xPath.substring(start + 1, xPath.length());
        if (start == 0) {
          prefix = ""; //$NON-NLS-1$
        } else {
          prefix = "../"; //$NON-NLS-1$
        }
      }
      //remove namespaces
      start = xPath.indexOf(':');
      if (start > -1) {
        boolean isAttr = xPath.contains("@"); //$NON-NLS-1$
        xPath = xPath.substring(start + 1, xPath.length());
        if (isAttr) {
          xPath = '@' + xPath;
        }
      }
    }
    return new String[] { prefix, xPath, suffix.toString() };
  }

  /**
   * Splits a condition at each top-level "and" and shortens each part. The parts are joined with
   * CRLF, so `count(/a)=1 and string(/b)="c"` gives two lines.
   */
  public static String getShortXPathBoolean(String xPath) {
    if (!StringUtil.hasContent(xPath)) {
      return ""; //$NON-NLS-1$
    }
    final StringBuilder ret = new StringBuilder();
    List<Integer> andIndexes = new Vector<Integer>();

    int predicateDepth = 0;
    for (int i = 0; i < xPath.length(); i++) {
      // Jumps to the matching closing quote so that an "and" inside a literal is ignored; an
      // unclosed quote skips to the end.
      if (xPath.charAt(i) == '\'') {
        do {
          i++;
        } while (i < xPath.length() && xPath.charAt(i) != '\'');
      } else if (xPath.charAt(i) == '\"') {
        do {
          i++;
        } while (i < xPath.length() && xPath.charAt(i) != '\"');
      } else if (xPath.charAt(i) == '[') {
        predicateDepth++;
      } else if (xPath.charAt(i) == ']') {
        predicateDepth--;
      } else if (i + NL_AND.length() < xPath.length() - 1
          && xPath.substring(i, i + NL_AND.length()).toLowerCase().equals(NL_AND) && predicateDepth == 0
          && (i == 0 || !isNameChar(xPath.charAt(i - 1))) && !isNameChar(xPath.charAt(i + NL_AND.length()))) {
        andIndexes.add(i);
      }
    }

    int lastIndex = 0;
    for (Integer andIndex : andIndexes) {
      if (ret.length() > 0) {
        ret.append(NL_NL);
      }
      // The first part starts at 0. Each later part starts after the previous "and" plus one
      // separator character, normally a space.
      int afterAnd = lastIndex == 0 ? lastIndex : lastIndex + NL_AND.length() + 1;
      ret.append(getShortXPathBooleanSingle(xPath.substring(afterAnd, andIndex)));
      lastIndex = andIndex;
    }

    if (ret.length() > 0) {
      ret.append(NL_NL);
    }
    // The last part runs from just after the final "and" and its separator, or is the whole string
    // when there is no "and".
    int last = andIndexes.size() > 0 ? andIndexes.get(andIndexes.size() - 1) + NL_AND.length() + 1 : 0;
    ret.append(getShortXPathBooleanSingle(xPath.substring(last)));
    return ret.toString();
  }

  private static boolean isNameChar(char ch) {
    // Characters treated as part of a name, so "band" or "and-x" never split a condition.
    return Character.isLetterOrDigit(ch) || ch == '_' || ch == '-' || ch == '.' || ch == ':';
  }

  /**
   * Moves to the quote just before the last one and returns the text of the last quoted pair: for
   * a"x"="v" it gives "v". It returns null when there are fewer than two double quotes.
   */
  private static String getQuotedText(String subPath) {
    int firstValueQuote = subPath.indexOf(NL_QUOTE);
    int endValueQuote = subPath.lastIndexOf(NL_QUOTE);
    int nextFirstValueQuote = firstValueQuote;
    while (nextFirstValueQuote < endValueQuote) {
      firstValueQuote = nextFirstValueQuote;
      nextFirstValueQuote = subPath.indexOf(NL_QUOTE, firstValueQuote + 1);
    }
    if (firstValueQuote < endValueQuote && firstValueQuote >= 0 && endValueQuote >= 0) {
      return subPath.substring(firstValueQuote + 1, endValueQuote);
    } else {
      return null;
    }
  }

  /**
   * Takes the text after the last '=', strips surrounding double quotes and one trailing ']':
   * `="v"]` gives "v" and `=3]` gives "3". It returns an empty string when nothing follows an '='.
   */
  private static String getLastEqualsValue(String subPath) {
    int equalIndex = subPath.lastIndexOf(NL_EQUALS);
    if (equalIndex > -1 && equalIndex + 1 < subPath.length()) {
      String value = subPath.substring(equalIndex + 1).trim();
      if (value.startsWith(NL_QUOTE)) {
        value = value.substring(value.indexOf(NL_QUOTE) + 1, value.lastIndexOf(NL_QUOTE));
      }
      if (value.endsWith(NL_CLOSE)) {
        value = value.substring(0, value.length() - 1);
      }
      return value;
    }
    return "";
  }

  /**
   * Turns one condition into "node = value", with optional "count(...)", "child N of " or "child
   * of " around it. Input it cannot read is returned trimmed but otherwise as it came.
   */
  private static String getShortXPathBooleanSingle(String xPath) {
    xPath = xPath.trim();
    if (!StringUtil.hasContent(xPath)) {
      return ""; //$NON-NLS-1$
    }
    
    String NL_CHILD = "child ";
    String NL_OF = " of ";
    
    boolean isCount = xPath.startsWith(NL_COUNT);
    boolean isLocal = xPath.startsWith(NL_LOCAL_NAME);
    
    StringBuilder ret = new StringBuilder();
    
    String node = ""; //$NON-NLS-1$
    String value = ""; //$NON-NLS-1$
    int start = xPath.lastIndexOf(NL_SLASH_LOCAL_NAME);
    if (start > -1) {
      String subPath = xPath.substring(start + NL_SLASH_LOCAL_NAME.length());
      int end = subPath.indexOf(NL_QUOTE);
      if (end > 0) {
        node = subPath.substring(0, end);
        subPath = subPath.substring(end + 1);
        String quoted = getQuotedText(subPath);
        if (quoted == null) {
          value = getLastEqualsValue(subPath);
        } else if (subPath.contains("count")) {
          node += "/" + quoted;
          isCount = true;
          value = getLastEqualsValue(subPath);
        } else {
          value = quoted;
        }
      }
      String NL_CHILD_PREDICATE = "/*[";
      int indexBegin = subPath.lastIndexOf(NL_CHILD_PREDICATE);
      if (indexBegin > 0) {
        int indexEnd = subPath.indexOf(']', indexBegin);
        if (indexEnd > 0 && indexEnd < subPath.length() && subPath.length() > indexBegin + NL_CHILD_PREDICATE.length()) {
          String indexStr = subPath.substring(indexBegin + NL_CHILD_PREDICATE.length(), indexEnd);
          ret.append(NL_CHILD + indexStr + NL_OF);
          isLocal = false;
        }
      }
    } else {
      // Short form: needs a ')' and then an '=' after it; the value is read from that '=' onward.
      int end = xPath.indexOf(')');
      if (end < 0) {
        return xPath;
      }
      int equalIdx = xPath.indexOf('=', end);
      if (equalIdx < 0) {
        return xPath;
      }
      value = getLastEqualsValue(xPath.substring(equalIdx));
      int nodeEnd, nodeStart;
      if (isLocal) {
        nodeEnd = xPath.lastIndexOf("/*[");
        nodeStart = xPath.lastIndexOf('/', nodeEnd-1) + 1;
        if (nodeStart < 0 || nodeEnd <= nodeStart) {
          return xPath;
        }
        // Skips a leading '*' and ':' so that a step written as "*:name" shows only the name.
        if (xPath.charAt(nodeStart) == '*') {
          nodeStart++;
        }
        if (xPath.charAt(nodeStart) == ':') {
          nodeStart++;
        }
        int endBracket = xPath.indexOf(']', nodeEnd);
        if (endBracket < 0) {
          return xPath;
        }
        String number = xPath.substring(nodeEnd + 3, endBracket);
        ret.append("child ").append(number).append(" of ");
        isLocal = false;
      } else {
        // For count(), the node is the last step before the first ')': count(/a/b)=2 gives
        // "count(b) = 2".
        if (isCount) {
          nodeStart = xPath.lastIndexOf('/', end) + 1;
          nodeEnd = end;
        } else {
          // Otherwise the node is the step before the last "/text" ahead of the first ')':
          // string(/a/b/text())="x" gives "b = x".
          nodeEnd = xPath.lastIndexOf("/text", end);
          nodeStart = xPath.lastIndexOf('/', nodeEnd-1) + 1;
        }
      }
      // nodeStart is 0 when no slash was found before the node, which also counts as unreadable.
      if (nodeStart <= 0 || nodeEnd <= nodeStart) {
        return xPath; // Don't know how to interpret this xpath
      }
      node = xPath.substring(nodeStart, nodeEnd);
    }
    if (isLocal) {
      ret.append("child of ");
    }
    if (isCount) {
      ret.append("count(");
    }
    ret.append(node);
    if (isCount) {
      ret.append(")");
    }
    ret.append(" = ").append(value);
    return ret.toString();
  }

  private static String getSuffix(String name) {
    StringBuilder suffix = new StringBuilder();
    //check for named attributes
    int start = name.lastIndexOf(NL_AT_LOCAL_NAME);
    if (start > 0) {
      String temp = name.substring(start + NL_AT_LOCAL_NAME.length());
      int end = temp.indexOf(NL_QUOTE);
      if (end > 0) {
        suffix.append('@' + temp.substring(0, end));
      }
    } else {
      start = name.lastIndexOf('@');
      if (start > 0) {
        suffix.append(name.substring(start, name.length()));
      }
    }
    //check for indexed xpaths
    start = name.lastIndexOf('[');
    if (start > 0) {
      int end = name.lastIndexOf(']');
      if (end > 0) {
        String value = name.substring(start + 1, end);
        try {
          int index = Integer.parseInt(value);
          suffix.append("[" + index + "]");
        } catch (NumberFormatException nfe) {
          //not a position substitution
        }
      }
    }
    return suffix.toString();
  }

  public static boolean isAttribute(String xPath) {
    int index = xPath.length() - 1;
    boolean betweenBrackets = false;
    while (index >= 0) {
      char ch = xPath.charAt(index);
      if (ch == ']') {
        betweenBrackets = true;
      } else if (ch == '[') {
        betweenBrackets = false;
      } else if (!betweenBrackets) {
        if (ch == '/') {
          return false;
        } else if (ch == '@') {
          return true;
        }
      }
      index--;
    }
    return false;
  }

  public static String makeXPathSpecific(String xPath) {
    // Add the array index [1] for all xpath steps that do not have an
    // index already

    String ret = xPath.trim();
    // A path that does not compile is returned untouched, and so is one whose rewrite does not
    // compile.
    String result = validate(ret);
    if (result != null) {
      return xPath;
    }
    int stepStartIndex = 0;
    boolean completeStepFound = false;
    boolean betweenBrackets = false;
    StringBuilder sb = new StringBuilder();
    final int xPathLength = ret.length();
    for (int index = 0; index < xPathLength; index++) {
      final char ch = ret.charAt(index);
      // A step ends at a '/' outside brackets, except at the step's first or second character, so
      // a leading "/" or a "//" does not make an empty step.
      if (ch == '/' && !betweenBrackets && stepStartIndex != index && (stepStartIndex + 1) != index) {
        completeStepFound = true;
      } else if (ch == '[') {
        betweenBrackets = true;
      } else if (ch == ']') {
        betweenBrackets = false;
      }
      if (completeStepFound) {
        // The complete step is from stepStartIndex to index - 1
        String step = ret.substring(stepStartIndex, index);

        // Add the number 1 at the end of the step if it is not already there
        sb.append(appendArrayIndexOneToStep(step));

        completeStepFound = false;
        stepStartIndex = index;
      }
    }
    // The final step is copied as it is, without an added index: "/a/b[2]/c" becomes
    // "/a[1]/b[2]/c".
    sb.append(ret.substring(stepStartIndex));
    ret = sb.toString();
    result = validate(ret);
    if (result != null) {
      return xPath;
    }
    return ret;
  }

  /**
   * If the last part is an array index like [0] or [12], then don't change the
   * step. If there is no array index, then add [1] at the end.
   * 
   * @param step
   * @return a step that ends with an array index
   */
  private static String appendArrayIndexOneToStep(String step) {
    // Reads the text between the last '[' and the step's final character as the index. "b[2]"
    // stays as it is, while "b" and "b[@x='1']" get "[1]" added.
    int lastPredicateStartIndex = step.lastIndexOf('[');
    if (lastPredicateStartIndex != -1) {
      String arrayIndexStr = step.substring(lastPredicateStartIndex + 1, step.length() - 1);
      try {
        Integer.parseInt(arrayIndexStr);
        return step;
      } catch (NumberFormatException nfe) {
        return step + NL_INDEX_ONE;
      }
    }
    return step + NL_INDEX_ONE;
  }

  /**
   * For element paths, replaces a trailing numeric index with nthElement, or with 1 when
   * nthElement is not an integer. So ("/a/b[3]", "5") gives "/a/b[5]". Attribute paths come back
   * unchanged.
   */
  public static String replaceArrayIndexOfXPath(String xpath, String nthElement) {
    String ret = xpath;
    if (!isAttribute(xpath)) {
      String baseXPath = removeArrayIndex(xpath);
      String newArrayIndex = nthElement;
      try {
        Integer.parseInt(newArrayIndex);
      } catch (NumberFormatException nfe) {
        newArrayIndex = "1"; //$NON-NLS-1$
      }
      ret = baseXPath + "[" + newArrayIndex + "]"; //$NON-NLS-1$ //$NON-NLS-2$
    }
    return ret;
  }

  public static String removeContentSuffixes(String xpath) {
    String ret = xpath;
    // Removes at most one trailing content step, checking /text() first, then /child::node(), then
    // /child::text(); attribute paths are left as they are.
    if (!isAttribute(ret)) {
      if (ret.endsWith(NL_SLASH_TEXT_FUNCTION)) {
        ret = ret.substring(0, ret.length() - NL_SLASH_TEXT_FUNCTION.length());
      } else if (ret.endsWith(NL_CHILD_NODE_FUNCTION)) {
        ret = ret.substring(0, ret.length() - NL_CHILD_NODE_FUNCTION.length());
      } else if (ret.endsWith(NL_CHILD_TEXT_FUNCTION)) {
        ret = ret.substring(0, ret.length() - NL_CHILD_TEXT_FUNCTION.length());
      }
    }
    return ret;
  }

  public static String removeArrayIndex(String xPath) {
    String ret = xPath;

    int closeIndex = ret.lastIndexOf(NL_CLOSE);
    int startIndex = ret.lastIndexOf(NL_OPEN);

    // Strips the final [...] only when the path ends with it and its content parses as an integer:
    // "/a/b[2]" gives "/a/b", and "/a/b[@id]" is unchanged.
    if (ret.length() - 1 == closeIndex && startIndex < closeIndex) {
      String arrayIndex = ret.substring(startIndex + 1, closeIndex);

      try {
        Integer.parseInt(arrayIndex);
        ret = ret.substring(0, startIndex);
      } catch (NumberFormatException nfe) {
        //not an array index
      }
    }
    return ret;
  }

  public static String getXPathElementValue(String xml, String xpath) {
    // Adds /text() so that an element path yields its text. Attribute paths and count()
    // expressions already give a value, so they are left alone.
    if (!xpath.endsWith(NL_SLASH_TEXT_FUNCTION) && !XPathUtil.isAttribute(xpath) && !isCountFunction(xpath)) {
      xpath += NL_SLASH_TEXT_FUNCTION;
    }

    try {
      Node root = XMLUtil.buildDocument(new StringReader(xml));
      XPathFactory xPathFactory = XPathFactoryCache.getFactory();
      String val = xPathFactory.newXPath().evaluate(xpath, root);
      // An empty result, a parse failure and an evaluation failure all return null.
      if (StringUtil.hasContent(val)) {
        return val;
      }
    } catch (Exception e) {
      // Cannot parse xml
    }
    return null;
  }

  public static String getXPathElementName(String xml, String xpath) {
    String ret = null;
    try {
      Node root = XMLUtil.buildDocument(new StringReader(xml));
      XPathFactory xPathFactory = XPathFactoryCache.getFactory();

      // Only the first node of the result set is used.
      NodeList list = (NodeList)xPathFactory.newXPath().evaluate(xpath, root, XPathConstants.NODESET);
      if (list.getLength() > 0) {
        Node node = list.item(0);
        // Go up tree until a node with a local name is found
        while (ret == null && node != null) {
          ret = node.getLocalName();
          node = node.getParentNode();
        }
      }
    } catch (Exception e) {
      // Cannot parse xml
    }
    return ret;
  }

  /**
   * Convert a literal string into an XPath literal
   * <p>
   * If the string has no single or double quote characters, it can be quoted with either a single
   * or a double quote. If it has one or the other, quote it with the other. If it has both single and
   * double quotes, form an XPath concat() function.
   * 
   * @param text the literal string to quote.
   * @return the xpath representation of the literal string.
   */
  public static String quoteLiteralString(String text) {
    if (text == null) {
      return text;
    }
    List<Integer> offsets = new ArrayList<Integer>();
    List<QuoteType> types = new ArrayList<QuoteType>();
    types.add(QuoteType.NONE);

    // Determine the number of strings to concat, and how to quote each of them.
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '\'') {
        // If we are in a double quoted section, then a single quote character needs a new section.
        if (types.get(types.size() - 1) == QuoteType.DOUBLE) {
          offsets.add(i);
          types.add(QuoteType.SINGLE);
        } else {
          types.set(types.size() - 1, QuoteType.SINGLE);
        }
      } else if (text.charAt(i) == '\"') {
        // If we are in a single quoted section, then a double quote character needs a new section.
        if (types.get(types.size() - 1) == QuoteType.SINGLE) {
          offsets.add(i);
          types.add(QuoteType.DOUBLE);
        } else {
          types.set(types.size() - 1, QuoteType.DOUBLE);
        }
      }
    }
    // Add the end of the text as a quote offset.
    offsets.add(text.length());

    // Build the quoted string.
    StringBuilder sb = new StringBuilder();
    int start = 0;
    if (offsets.size() > 1) {
      sb.append(NL_CONCAT_FUNCTION);
      char quote;
      int i = 0;
      // Write the concat() arguments
      for (i = 0; i < offsets.size() - 1; i++) {
        // A section holding double quotes is wrapped in single quotes; any other section is
        // wrapped in double quotes.
        quote = types.get(i) == QuoteType.DOUBLE ? '\'' : '"';
        int end = offsets.get(i);
        sb.append(quote).append(text.substring(start, end)).append(quote).append(", ");
        start = end;
      }
      // Write the last argument
      quote = types.get(i) == QuoteType.DOUBLE ? '\'' : '"';
      sb.append(quote).append(text.substring(start, text.length())).append(quote);
      sb.append(')');
    } else {
      char quote = types.get(0) == QuoteType.DOUBLE ? '\'' : '"';
      sb.append(quote).append(text).append(quote);
    }
    return sb.toString();
  }

  public static int xpathIndexOf(NodeList list, Node node) {
    int listIndex = NodeListUtil.indexOf(list, node);
    // Turns the 0-based list index into a 1-based XPath position; negative values are returned
    // unchanged.
    int xpathIndex = listIndex >= 0 ? listIndex + 1 : listIndex;
    return xpathIndex;
  }

  /**
   * Verify that the given xpath is unambiguous for a given context node
   * 
   * @param contextNode
   * @param xpath
   * @param expectedNode
   * @return true if the given xpath is unambiguous for the given context node. false otherwise.
   */
  public static boolean isUnambiguous(Node contextNode, String xpath, Node expectedNode) {
    NodeList result = null;
    try {
      XPathFactory xPathFactory = XPathFactoryCache.getFactory();
      // A failed evaluation is logged and leaves result null, which is still handed to
      // NodeListUtil.contentEquals.
      result = (NodeList)xPathFactory.newXPath().evaluate(xpath, contextNode, XPathConstants.NODESET);
    } catch (Exception e) {
      AppLogger.logException(e);
    }
    return NodeListUtil.contentEquals(result, expectedNode);
  }

  public static String normalizeSpace(String text) {
    // Quotes the text as an XPath literal and evaluates normalize-space() with no context. This
    // trims the text and collapses whitespace runs, so "  a   b " gives "a b".
    String unnormalizedLiteral = XPathUtil.quoteLiteralString(text);
    String xpath = String.format(NL_NORMALIZE_SPACE_FORMAT, unnormalizedLiteral);
    return XPathUtil.evaluate(xpath);
  }

  /**
   * Basic version of getting the xpath. Needs to verify uniqueness.
   * 
   * @param elem
   * @return loose version of an xpath using no namespace information.
   */
  public static String getLooseXPath(Element elem) {
    if (elem == null) {
      return null;
    }
    Node parent = elem.getParentNode();
    // An element whose parent is not an element, such as the document element, starts the path.
    if (parent == null || parent.getNodeType() != Node.ELEMENT_NODE) {
      return XPathUtil.NL_SLASH + elem.getLocalName();
    }

    Element parentElem = (Element)parent;
    List<Element> list = XMLUtil.getElementChildren(parentElem);
    if (list.size() > 1) {
      int counter = 1;
      int index = 0;
      for (Element sibling : list) {
        if (sibling == elem) {
          // Found itself, save its index
          index = counter;
        } else if (sibling.getLocalName().equals(elem.getLocalName())) {
          counter++;
        }
      }
      if (counter > 1) {
        // There exists another element of the same name
        return getLooseXPath((Element)parent) + NL_SLASH + elem.getLocalName() + NL_OPEN + index + NL_CLOSE;
      } else {
        // This is the only element of the same name, no index needed
        return getLooseXPath((Element)parent) + NL_SLASH + elem.getLocalName();
      }
    } else {
      // This is the only element, no index needed
      return getLooseXPath((Element)parent) + NL_SLASH + elem.getLocalName();
    }
  }

  /**
   * Drops the last slash and everything after it: "/a/b" gives "/a", and "/a" gives an empty
   * string. Text with no slash is returned unchanged.
   */
  public static String removeLastSegment(String xpath) {
    if (xpath.contains(NL_SLASH)) {
      return xpath.substring(0, xpath.lastIndexOf(NL_SLASH));
    } else {
      return xpath;
    }
  }

  public static boolean isCountFunction(String xpath) {
    // True only when "count(" starts the string at index 0.
    if (xpath != null && xpath.indexOf(NL_COUNT_FUNCTION) == 0) {
      return true;
    }
    return false;
  }

  public static boolean isLocalFunction(String xpath) {
    // True only when "local-name(" starts the string at index 0.
    if (xpath != null && xpath.indexOf(NL_LOCAL_NAME) == 0) {
      return true;
    }
    return false;
  }

  /**
   * Removes the leading "count(" and the last character, taken as the closing parenthesis:
   * "count(/a/b)" gives "/a/b".
   */
  public static String removeCountFunction(String xpath) {
    String ret = xpath;
    if (xpath != null && xpath.indexOf(NL_COUNT_FUNCTION) == 0) {
      ret = xpath.substring(NL_COUNT_FUNCTION.length(), xpath.length() - 1);
    }
    return ret;
  }
}
