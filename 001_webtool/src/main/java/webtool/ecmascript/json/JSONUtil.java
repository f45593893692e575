package webtool.ecmascript.json;

import FESI.Data.ArrayPrototype;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.ellelia.xtest.common.text.UString;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import webtool.ecmascript.json.gui.JSONTreeNode;
import webtool.ecmascript.json.gui.JSONTreeNodeFactory;

public class JSONUtil {
  private static final String NL_OPEN_BRACE_BREAK = "{\n";
  private static final String NL_BREAK = "\n";
  private static final String NL_BREAK_CLOSE_BRACE = "\n}";
  private static final String NL_COMMA_SPACE = ", ";
  private static final String NL_QUOTE_COLON_SPACE = "\": ";
  private static final String NL_QUOTE = "\"";
  private static final String NL_START_BRACKET = "[";
  private static final String NL_CLOSE_BRACKET = "]";
  private static final String NL_OPEN_PARANTHESIS = "(";
  private static final String NL_CLOSE_PARANTHESIS = ")";
  public static final String NL_THIS = "this";

  private static final ThreadLocal<Evaluator> _evaluatorTL = new ThreadLocal<Evaluator>() {
    @Override
    protected Evaluator initialValue() {
      return new Evaluator();
    }
  };

  /**
   * This method wraps a JSON statement in parenthesis if it is not already wrapped.
   */
  public static String getWrappedJSONStatement(final String JSONStatement) {
    String ret = JSONStatement;
    if (UString.isNonEmptyStringTrimmed(ret)) {
      if (!ret.startsWith(NL_OPEN_PARANTHESIS)) {
        ret = NL_OPEN_PARANTHESIS + ret;
      }
      if (!ret.endsWith(NL_CLOSE_PARANTHESIS)) {
        ret = ret + NL_CLOSE_PARANTHESIS;
      }
    }
    return ret;
  }

  /**
   * Generates JSONTreeNodes based on the JSON statement that the Evaluator evaluates.
   * 
   * @param JSONStatement
   * @return a JSONTreeNode object
   */
  public static JSONTreeNode createNodes(final String JSONStatement) {
    String stmt = getWrappedJSONStatement(JSONStatement);
    try {
      return JSONTreeNodeFactory.createNode(JSONValueFactory.createValue(stmt));
    }
    catch (EcmaScriptException e) {
      return JSONTreeNodeFactory.createNode(null);
    }
  }

  /**
   * Load a string and check if it is valid JSON
   * 
   * @param json
   * @return returns true if the passed string is valid JSON
   */
  public static boolean isValidJSON(String json) {
    ESValue value = null;
    try {
      value = evaluate(json);
    }
    catch (EcmaScriptException e) {
      // ignored: the input is not valid JSON
    }
    if (value != null) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Attempt to make the JSON string look nicer. Will not work on an improperly formatted JSON string.
   * 
   * @param jsonString
   *          The JSON string to beautify
   * @return returns the beautified string of the original input
   */
  public static String attemptBeautify(String jsonString) {

    StringBuffer prettyString = new StringBuffer();
    char curChar = 's'; // random char (ignored)
    int numIndent = 0; // indent level counter
    int i = 0;
    boolean insideQuotes = false; // used to keep track of whether we are inside a "" quote block
    boolean escaped = false; // true when the previous char inside quotes was an escaping backslash

    if (!isValidJSON(jsonString)) {
      return jsonString;
    }

    // Remove whitespace chars outside quotes
    jsonString = JSONUtil.removeWhite(jsonString);

    // Build the pretty representation by iterating through the string
    for (i = 0; i < jsonString.length(); i++) {

      curChar = jsonString.charAt(i);
      // Check to see if we are inside a set of quotes --> ignore stuff we find
      if (curChar == '"' && !escaped)
        insideQuotes = !insideQuotes;
      escaped = insideQuotes && curChar == '\\' && !escaped;

      if (!insideQuotes) { // if we are not inside quotes

        if (curChar == '{' || curChar == '[') { // increase indent level

          numIndent++;
          prettyString.append(curChar);
          prettyString.append('\n');
          prettyString.append(JSONUtil.spaces(numIndent, 4, numIndent));

        }
        else if (curChar == '}' || curChar == ']') { // decrease indent level

          numIndent--;
          prettyString.append('\n');
          prettyString.append(JSONUtil.spaces(numIndent, 4, numIndent));
          prettyString.append(curChar);

        }
        else if (curChar == ',') { // go to new line

          prettyString.append(curChar);
          prettyString.append('\n');
          prettyString.append(JSONUtil.spaces(numIndent, 4, numIndent)); // indented to the right value

        }
        else if (curChar == ':') {
          // pad the : w/ singles spaces on each side
          prettyString.append(" ");
          prettyString.append(curChar);
          prettyString.append(" ");
        }
        else if (curChar == ' ') { // We are not inside quotes and have found white space, remove it

          // Only add the char if the previous char is not ' '
          if (i > 0 && jsonString.charAt(i - 1) != ' ')
            prettyString.append(curChar);
        }
        else { // Just add whatever chars are not special
          prettyString.append(curChar);
        }

      }
      else { // Inside quotes: append the char unchanged
        prettyString.append(curChar);
      }

    } // for()

    return prettyString.toString();

  } // attemptbeautify()

  /*
   * Removes white space chars outside quotes from the provided string
   */
  private static String removeWhite(String text) {
    int i = 0;
    boolean insideQuotes = false;
    boolean escaped = false;
    StringBuffer cleanString = new StringBuffer();
    char curChar = ' ';

    for (i = 0; i < text.length(); i++) {

      curChar = text.charAt(i);

      // Check to see if we are inside a set of quotes --> ignore stuff we find
      if (curChar == '"' && !escaped)
        insideQuotes = !insideQuotes;
      escaped = insideQuotes && curChar == '\\' && !escaped;

      if (!insideQuotes) { // remove the white space
        if (curChar == ' ' || curChar == '\n' || curChar == '\t' || curChar == '\r' || curChar == '\t') {
          // Do nothing....removing whitespace
        }
        else { // its not a wihte space char, add it back in!

          cleanString.append(curChar);
        }

      }
      else { // do nothing, we are inside quotes don't touch anything
        cleanString.append(curChar);
      }

    } // for

    return cleanString.toString();

  } // removeWhite();

  /*
   * Recursively generates a StringBuffer of spaces; with numIndents equal to totalNumIndents it holds numIndents * numSpaces spaces.
   * Ex: spaces(2, 4, 2) produces 8 spaces.
   */
  public static StringBuffer spaces(int numIndents, int numSpaces, int totalNumIndents) {

    if (numIndents > 0 && numSpaces > 0)
      return spaces(numIndents - 1, numSpaces, totalNumIndents).append(" ");
    else if (totalNumIndents > 0 && numSpaces > 0)
      return spaces(totalNumIndents, numSpaces - 1, totalNumIndents);
    else
      return new StringBuffer();
  }

  public static List<JSONExtractionIdentifier> getListJSONStatement(JSONTreeNode node) {
    List<JSONExtractionIdentifier> _list = new Vector<JSONExtractionIdentifier>();
    // Generate the list for complete JSON statement in JSONExtractionIdentifier list
    if (node != null && node.getValue() != null) {
      if (!node.isRoot()) {
        // When the current node is not the root
        JSONTreeNode parentNode = (JSONTreeNode) node.getParent();

        _list.add(0, JSONExtractionNodeUtil.createJSONExtractionNode(node.getValue(), parentNode.getValue()));

        while (parentNode != null && !parentNode.isRoot()) {

          _list.add(0, JSONExtractionNodeUtil.createJSONExtractionNode(parentNode.getValue(), ((JSONTreeNode) parentNode.getParent()).getValue()));

          parentNode = (JSONTreeNode) parentNode.getParent();
        }

      }
      else {
        // When the current node is root node
        _list.add(0, JSONExtractionNodeUtil.createJSONExtractionNode(node.getValue(), null));
      }
    }
    return _list;
  }

  /**
   * Evaluate the JSON content, wrapped in parentheses if it is not already.
   * 
   * @param input
   *          -- the JSON content to be evaluated
   * @return an ESValue object of a root node
   * @throws EcmaScriptException
   */
  public static ESValue evaluate(final String input) throws EcmaScriptException {
    return _evaluatorTL.get().evaluate(getWrappedJSONStatement(input));
  }

  /**
   * Evaluate the JSON content and extraction, return a string result.
   * 
   * @param input
   *          the content to be evaluated
   * @param extraction
   *          the JSONExtraction used to evaluate
   * @return the evaluation of the statement as a <code>String</code>
   * @throws EcmaScriptException
   */
  public static String evaluateToString(final String input, final JSONExtraction extraction) throws EcmaScriptException {
    String ret = null;
    final ESValue value = JSONUtil.evaluate(JSONUtil.evaluate(input), extraction.getJsonStatement());
    if (value != null)
      if (value instanceof ESObject) {
        ret = toString((ESObject) value);
      }
      else {
        ret = value.toString();
      }
    return ret;
  }

  /**
   * Evaluate JSON content and the JSON statement to return an ESValue.
   * @param input the content to be evaluated
   * @param evalString the JSON statement to evaluate
   * @return ESValue
   * @throws EcmaScriptException
   */
  public static ESValue evaluate(final String input, final String evalString) throws EcmaScriptException {
    return JSONUtil.evaluate(JSONUtil.evaluate(input), evalString);
  }

  /**
   * Evaluate the JSON statement to return an ESValue.
   * @param value the content to be evaluated
   * @param evalString statement to evaluate
   * @return ESValue
   * @throws EcmaScriptException
   */
  public static ESValue evaluate(final ESValue value, final String evalString) throws EcmaScriptException {
    ESValue ret = null;
    if (value != null) {
      if (value instanceof ESObject) {

        String jsonStatement = evalString;
        // statements on an array are prefixed with 'this'
        if (!NL_THIS.equals(evalString) && (value instanceof ArrayPrototype)) {
          jsonStatement = NL_THIS + evalString;
        }
        ret = _evaluatorTL.get().evaluate(jsonStatement, (ESObject) value, true);
      }
    }
    return ret;
  }

  private static String toString(final ESObject value) throws EcmaScriptException {
    final StringBuffer ret = new StringBuffer();

    // if this is an array
    boolean isArray = false;
    if (value instanceof ArrayPrototype) {
      isArray = true;
    }

    if (isArray) {
      ret.append(NL_START_BRACKET);
    }
    else {
      ret.append(NL_OPEN_BRACE_BREAK);
    }

    for (final Enumeration<?> properties = value.getProperties(false); properties.hasMoreElements();) {
      String key = properties.nextElement().toString();
      ESValue property = value.getProperty(key, key.hashCode());
      if (isArray) {
        // if property is primitive
        if (property.isPrimitive()) {
          // if property is a string
          if (property instanceof ESString) {
            ret.append(NL_QUOTE).append(escapeString(property.toString())).append(NL_QUOTE);
          }
          // other primitive
          else {
            ret.append(property.toString());
          }
        }
        // if property is not primitive, i.e. ArrayPrototype or ObjectPrototype
        else {
          if (property instanceof ArrayPrototype || property instanceof ObjectPrototype) {
            ret.append(toString((ESObject) property));
          }
          // other non-primitive value
          else {
            ret.append(property.toString());
          }
        }
      }
      else {
        // if property is primitive
        if (property.isPrimitive()) {
          ret.append(NL_QUOTE).append(key).append(NL_QUOTE_COLON_SPACE);
          // if property is a string
          if (property instanceof ESString) {
            ret.append(NL_QUOTE).append(escapeString(property.toString())).append(NL_QUOTE);
          }
          // other primitive
          else {
            ret.append(property.toString());
          }
        }
        // if property is not primitive, i.e. ArrayPrototype or ObjectPrototype; other values are skipped
        else {
          if (property instanceof ArrayPrototype || property instanceof ObjectPrototype) {
            ret.append(NL_QUOTE).append(key).append(NL_QUOTE_COLON_SPACE).append(toString((ESObject) property));
          }
        }
      }

      if (properties.hasMoreElements()) {
        ret.append(NL_COMMA_SPACE);
        if (!isArray) {
          ret.append(NL_BREAK);
        }

      }
    }

    if (isArray) {
      ret.append(NL_CLOSE_BRACKET);
    }
    else {
      ret.append(NL_BREAK_CLOSE_BRACE);
    }

    return ret.toString();
  }

  private static String escapeString(final String text) {
    final StringBuffer out = new StringBuffer();
    for (int i = 0; i < text.length(); i++) {
      final char c = text.charAt(i);
      if (c == '"' || c == '\\') {
        out.append('\\').append(c);
      }
      else {
        out.append(c);
      }
    }
    return out.toString();
  }

}
