/*
 * Builds and checks text extractions from parsed HTML pages. Nodes taken from one DOM are matched
 * to nodes of another by their locationindex attribute, and for text nodes by matching text among
 * the equivalent element's children. A user's text selection is cut into one extraction per
 * spanned text node, and each gets a validation type chosen from where the selection starts and
 * ends. At test time validateValue asks an ExpectedValueProvider for the expected value and
 * compares it with the actual page value under the extraction's validation type, returning either
 * a message string or a MiscError tagged with the extraction's linkable ID. Custom failure
 * messages have ${ActualValue} and ${ExpectedValue} resolved through an inline VariableResolver.
 */
package webtool.html.extract;

import com.ellelia.api.UserMethodException;
import com.ellelia.file.FileUtil;
import com.ellelia.html.HTMLUtil;
import com.ellelia.tool.BatchContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.StringUtil;
import com.ellelia.util.Util;
import com.ellelia.util.VariableResolver;
import com.ellelia.util.VariableResolverUtil;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.text.ParseException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.ranges.Range;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import melririx.common.html.HTMLDomParserConfigurator;

import webtool.app.WebtoolConstants;
import webtool.data.ExtractedTestValue;
import webtool.errview.ErrorContext;
import webtool.errview.MiscError;
import webtool.html.RendererDocument;
import webtool.site.AuxString;
import webtool.site.WebItemReference;

/**
 * All members are static and the only fields are constant placeholder strings, so no state is
 * shared between calls and the methods can be called in any order.
 */
public class ExtractionUtil {

  /**
   * Placeholders that a custom validation message may contain;
   * getExpectedAndActualVariableResolver replaces them with the page's actual value and the
   * expected value.
   */
  public static final String NL_ACTUAL_VALUE_FROM_PAGE = "${ActualValue}";
  public static final String NL_EXPECTED_VALUE = "${ExpectedValue}";

  /**
   * Bytes are decoded with the given encoding before parsing, so a wrong encoding shows up as
   * wrong text in the DOM rather than as a parse error.
   */
  public static Document createDocumentFromStream(InputStream stream, String encoding) throws IOException, SAXException {
    Reader reader = FileUtil.createReader(stream, encoding);
    return createDocumentFromReader(reader);
  }
  
  /**
   * A new parser and configurator are made on every call, so parses do not share state.
   */
  public static Document createDocumentFromReader(Reader reader) throws IOException, SAXException {
    HTMLDomParserConfigurator config = new HTMLDomParserConfigurator();
    HTMLDOMParser parser = new HTMLDOMParser(config);
    parser.parse(new InputSource(reader));
    return parser.getDocument();
  }
  
  /**
   * The target document is whichever one the user's extraction creator builds for this node;
   * createDocument returns null when that document is a RendererDocument.
   */
  public static Node getEquivalentNode(Node node, ExtractionUser user) {
    return getEquivalentNode(node, createDocument(user, node));
  }

  /**
   * Gets the node in the given document that has the same locationindex attribute
   * as the node passed in.
   * @param node a node with a locationindex attribute, or a Text node whose parent element
   * has a locationindex attribute.
   * @param htmlDoc the document in which we look for nodes.
   * @return a node with a matching locationindex attribute, or null if none is found.
   */
  public static Node getEquivalentNode(Node node, Document htmlDoc) {
    // A node that already belongs to the target document is its own equivalent, so no search is
    // made.
    if(node != null && node.getOwnerDocument() == htmlDoc) {
      return node;
    }
    Node search = node;
    // Text nodes carry no attributes, so the lookup uses the parent element's locationindex and
    // then picks a matching child below.
    boolean isText = node instanceof Text;
    if(isText) {
      search = node.getParentNode();
    }
    String locationIndex = getLocationIndexFromNode(search);
    Node equivalentNode = getNodeWithLocationIndex(htmlDoc, locationIndex);
    // For example, a Text "Total" under a td with locationindex 12 finds the td marked 12 in
    // htmlDoc, then returns its child whose text is also "Total"; if no child matches, the td
    // itself is returned.
    if(equivalentNode != null && isText) {
      // Prefer the child whose text matches the text of the original node
      NodeList children = equivalentNode.getChildNodes();
      for(int i = 0; i < children.getLength(); i++) {
        Node child = children.item(i);
        String childText = XMLUtil.getText(child);
        // Both sides are normalized on each pass so that a non-breaking space on one side still
        // matches a plain space on the other.
        if (childText != null) { // normalize HTML whitespace such as &nbsp;
          childText = HTMLUtil.replaceHTMLWhitespace(childText);
        }
        String nodeText = XMLUtil.getText(node);
        if(nodeText != null) { // normalize HTML whitespace such as &nbsp;
          nodeText = HTMLUtil.replaceHTMLWhitespace(nodeText);
        }
        if(StringUtil.equals(childText, nodeText)) {
          equivalentNode = child;
          break;
        }
      }
    }
    return equivalentNode;
  }

  /**
   * Return the node containing given locationIndex.
   * @param htmlDoc the dom document.
   * @param locationIndex the location index used to find the node within the given dom document.
   * @return the node containing given location index otherwise, null if not found.
   */
  public static Node getNodeWithLocationIndex(Document htmlDoc, String locationIndex) {
    // Returns null for a null document, for no matching node, and when several nodes match but
    // none qualifies under the rule below.
    Node ret = null;
    if(htmlDoc != null) {
      Vector<Node> nodes = new Vector<Node>();
      // collectNodes walks depth first in document order, so "first" below means first in the
      // page.
      collectNodes(htmlDoc.getDocumentElement(), locationIndex, nodes);
      int size = nodes.size();
      if(size == 1) {
        ret = nodes.elementAt(0);
      }
      else if(size > 1) {
        /*
           More than one node can have the same locationindex,
           we take the first node that has text children or
           attributes other than locationindex.
           */
        for(Iterator<Node> it = nodes.iterator(); it.hasNext();) {
          Node node = it.next();
          Vector<Node> children = XMLUtil.getTextChildren(node);
          // getOriginalAttributes leaves out locationindex itself, so a node whose only attribute
          // is the marker does not qualify on attributes.
          if ((children != null && children.size() > 0) || getOriginalAttributes(node).size() > 0) {
            ret = node;
            break;
          }
        }
      }
    }
    return ret;
  }
  
  // adds to nodes vector
  private static void collectNodes(Node node, String locationIndex, Vector<Node> nodes) {
    // Per the DOM standard getAttributes is null for nodes other than elements, such as text and
    // comments, so those are never collected but their children are still walked.
    NamedNodeMap map = node.getAttributes();
    if(map != null) {
      Node attr = map.getNamedItem("locationindex");
      // A null locationIndex never matches, because equals(null) is false.
      if(attr != null && attr.getNodeValue().equals(locationIndex)) {
        nodes.add(node);
      }
    }
    NodeList list = node.getChildNodes();
    for(int i = 0; i < list.getLength(); i++) {
      Node temp = list.item(i);
      collectNodes(temp, locationIndex, nodes);
    }
  }
  
  /**
   * For an attribute the index is read from its owner element; per the DOM standard getAttribute
   * gives an empty string, not null, when the attribute is absent.
   */
  public static String getLocationIndexFromNode(Node node) {
    String ret = null;
    if(node instanceof Attr) {
      Element owner = ((Attr) node).getOwnerElement();
      ret = owner.getAttribute("locationindex");
    }
    else if(node instanceof Element) {
      ret = ((Element) node).getAttribute("locationindex");
    }
    else {
      // Any other node type is logged through the firewall and null is returned.
      AppLogger.firewall("Unexpected node type: " + Util.debugString(node));  
    }
    return ret;
  }
  
  /**
   * Checks to see if the passed node is included in the user selected range
   */
  public static boolean nodeIsInSelection(Node node, Range selection) {
    // The range is cloned so the caller's selection is not moved; the clone is widened so a
    // boundary inside a text node moves out to that text's parent element.
    Range elementSelection = selection.cloneRange();
    Node startNode = elementSelection.getStartContainer();
    if(startNode instanceof Text) {
      startNode = startNode.getParentNode();
      // For example, a selection starting in the middle of the text of a td is moved to just
      // before the td, so the td itself then counts as inside the selection.
      elementSelection.setStartBefore(startNode);
    }
    Node endNode = elementSelection.getEndContainer();
    if(endNode instanceof Text) {
      endNode = endNode.getParentNode();
      elementSelection.setEndAfter(endNode);
    } 
    // A second clone is used only to get a range object of the same document, which is then set to
    // span exactly the node.
    Range nodeRange = selection.cloneRange();
    nodeRange.selectNode(node);
    // START_TO_START at most 0 means the selection starts at or before the node; END_TO_END at
    // least 0 means it ends at or after it, so the node must lie fully inside.
    if(elementSelection.compareBoundaryPoints(Range.START_TO_START, nodeRange) <= 0 &&
        elementSelection.compareBoundaryPoints(Range.END_TO_END, nodeRange) >= 0) {
      return true;
    }
    return false;
  }
  
  /**
   * Maps both ends of the browser selection into the creator's document, gathers the text nodes
   * between them, cuts the selected text from the first and last, and hands these to the private
   * overload; returns null whenever no non-empty text is selected.
   */
  public static Vector<Extraction> createExtractions(ExtractionUser user, 
                                                     Range selection,
                                                     List<Node> contextNodes) {
    Node selectionStart = selection.getStartContainer();
    Document htmlDoc = createDocument(user, selectionStart);
    selectionStart = getEquivalentNode(selectionStart, htmlDoc);
    Node selectionEnd = selection.getEndContainer();
    selectionEnd = getEquivalentNode(selectionEnd, htmlDoc);
    if (selectionStart != null) {
      int startOffset = selection.getStartOffset();
      int endOffset = selection.getEndOffset();
      Vector<Node> textNodes = null;
      
      // With both ends known, every text node between them is collected; an empty result means the
      // range holds no text.
      if (selectionEnd != null) {
        // Get all the text nodes before and after the selected one(s)
        textNodes = XMLUtil.getSpannedTextNodes(selectionStart, selectionEnd, htmlDoc);
        if (textNodes == null || textNodes.size() <= 0) {
          return null;
        }

        // fix the start and end offsets
        if (!(selectionStart instanceof Text)) {
          selectionStart = textNodes.firstElement();
          startOffset = 0;
        }
        if (!(selectionEnd instanceof Text)) {
          selectionEnd = textNodes.lastElement();
          // The length is taken after entity decoding because the substrings below are cut from
          // decoded text.
          endOffset = HTMLUtil.processCharacterEntities(XMLUtil.getText(selectionEnd)).length();
        }
      }
      else if (selectionStart instanceof Text) {
        // Only the start is known: the selection covers this single text node
        textNodes = new Vector<Node>();
        textNodes.add(selectionStart);
        selectionEnd = selectionStart;
        endOffset = HTMLUtil.processCharacterEntities(XMLUtil.getText(selectionStart)).length();
      }
      else {
        // No text was selected
        return null;
      }

      if (textNodes != null && textNodes.size() > 0) {
        // Get the text on the selected nodes
        String startNodeText = XMLUtil.getText(selectionStart);
        String endNodeText = XMLUtil.getText(selectionEnd);
        startNodeText = HTMLUtil.processCharacterEntities(startNodeText);
        endNodeText = HTMLUtil.processCharacterEntities(endNodeText);

        // The last condition rejects a collapsed selection, which is the same node with equal
        // offsets and so holds no characters.
        if(startNodeText != null && endNodeText != null && startOffset > -1 && endOffset > -1
            && (selectionStart != selectionEnd || startOffset != endOffset)) {
          String selectedStartNodeText = null;
          String selectedEndNodeText = null;
          
          // Cut out the selected part of the start and end texts
          if(selectionStart == selectionEnd) {
            selectedStartNodeText = startNodeText.substring(startOffset, endOffset);
            selectedEndNodeText = selectedStartNodeText;
          } 
          else {
            selectedStartNodeText = startNodeText.substring(startOffset);
            selectedEndNodeText = endNodeText.substring(0, endOffset);
          }

          // Whitespace is normalized the same way as each node's own text in the private overload,
          // so that the equals and endsWith tests there compare like with like.
          selectedStartNodeText = HTMLUtil.replaceHTMLWhitespace(selectedStartNodeText);
          selectedStartNodeText = StringUtil.collapseWhitespace(selectedStartNodeText);
          selectedEndNodeText = HTMLUtil.replaceHTMLWhitespace(selectedEndNodeText);
          selectedEndNodeText = StringUtil.collapseWhitespace(selectedEndNodeText);

          return createExtractions(user, textNodes, selectedStartNodeText, selectedEndNodeText, 
                                   contextNodes);
        }
      }
    }
    
    return null;
  }
  
  /**
   * Makes one extraction per non-blank text node in the span, choosing its validation type from
   * the node's position: the first node is matched against the selected start text, the last
   * against the selected end text, and middle nodes keep EQUALS with no fixed expected value.
   */
  private static Vector<Extraction> createExtractions(ExtractionUser user,
                                                      Vector<Node> nodes, 
                                                      String startNodeText,
                                                      String endNodeText,
                                                      List<Node> contextNodes) {
    Vector<Extraction> extractions = new Vector<Extraction>();
    int length = nodes.size();
    for(int i = 0; i < length; ++ i) {
      // Every element must be a Text node; the public overload only passes nodes gathered as text.
      Text text = (Text) nodes.elementAt(i);
      String textValue = XMLUtil.getText(text);
      if (textValue != null) {
        textValue = convertHTML(textValue);
        textValue = textValue.trim();
      }
      // Blank nodes are skipped, so the returned vector can be shorter than the span, or empty.
      if(StringUtil.isWhitespace(textValue)) {
         continue;
      }
      ValidationType validationType = ValidationType.EQUALS;
      String expectedValue = null;
      
      // An empty cut from the first node means the selection began at its very end, so the node
      // gets no extraction.
      if (i == 0) {
        if (startNodeText.length() == 0) {
          continue;
        }
        // For a single node the checks run in this order, so text that both starts and ends with
        // the selection gets ENDS_WITH; for example "Total 42 items" with "42" selected matches
        // none of the first three and gets CONTAINS.
        if (length == 1) {
          if (textValue.equals(startNodeText)) {
            validationType = ValidationType.EQUALS;
          }
          else if (textValue.endsWith(startNodeText)) {
            validationType = ValidationType.ENDS_WITH;
          }
          else if (textValue.startsWith(startNodeText)) {
            validationType = ValidationType.STARTS_WITH;
          }
          else {
            validationType = ValidationType.CONTAINS;
          }
        }
        else if (textValue.equals(startNodeText)) {
          validationType = ValidationType.EQUALS;
        }
        else {
          validationType = ValidationType.ENDS_WITH;
        }
        expectedValue = startNodeText;
      }
      else if (i == length - 1) {
        if (endNodeText.length() == 0) { 
          continue;
        }
        if (textValue.equals(endNodeText)) {
          validationType = ValidationType.EQUALS;
        }
        else {
          validationType = ValidationType.STARTS_WITH;
        }
        expectedValue = endNodeText;
      }
        
      Extraction extraction = 
        user.getExtractionCreator().createExtraction(text, contextNodes);
      extraction.setValidationType(validationType);
  
      // Middle nodes leave the creator's default expected value untouched.
      if(expectedValue != null)
         extraction.getExpectedValue().setFixedValue(expectedValue);
  
      extractions.add(extraction);
    }

    return extractions;
  }

  /**
   * Without a user an empty vector is returned rather than null, so callers can iterate the result
   * directly.
   */
  public static Vector<Extraction> createPossibleExtractions(Node node, 
                                                             ExtractionUser user,
                                                             List<Node> contextNodes) {
    Vector<Extraction> ret = null;
    if (user != null) {
      ret = user.getExtractionCreator().createPossibleExtractions(node, contextNodes);
    }
    else {
      ret = new Vector<Extraction>();
    }
    return ret;
  }
  
  /**
   * Create a xpath for the specific node.
   * @param node the specific node to create xpath.
   * @param user the user
   * @param contextNodes a list that contains the frame element that are parent
   *        of the current node.
   * @return the xpathExpressions
   */
  public static String createXPath(Node node, ExtractionUser user, List<Node> contextNodes) {
    String ret = null;
    if(user != null) {
      ret = user.getExtractionCreator().createXPath(node, contextNodes);
    }
    return ret;
  }

  /**
   * Adjust the value of the extraction according to its text boundaries
   * @param extraction the extraction whose the value needs to be adjusted.
   * @param value the value to be adjusted.
   * @return the adjusted value.
   */
  public static String adjustValue(Extraction extraction, String value) {
    // Whitespace is normalized before any boundary is applied, so boundaries work on the same
    // collapsed text that the extractions were built from.
    if (value != null && extraction != null) {
      value = HTMLUtil.replaceHTMLWhitespace(value);
      value = StringUtil.collapseWhitespace(value);
      if(extraction.getUseTextBoundaries()) {
        ExtractedTestValue boundaryValue = extraction.getBoundaryValue();
        if(boundaryValue != null) {
          value = boundaryValue.getValue(value);
        }
      }
    }
    return value;
  }
  
  /**
   * Validate the actual value with the expected value according to the given
   * expected value provider.
   * @param currentExtraction current extraction
   * @param value the value will be compared to the expected value to confirm
   *        whether there is an error.
   * @param bc the batch context.
   * @param valueProvider the ExpectedValueProvider
   * @return the generated error message if any error is discovered.
   * @throws UserMethodException from the expected value provider.
   */
  public static String validateValue(Extraction currentExtraction, String value, BatchContext bc,
                                     ExpectedValueProvider valueProvider) throws UserMethodException {
    // A Boolean expected value fails only when it is false and a true one passes with no check of
    // the value; a String goes through the validation type; any other type gives null, which
    // counts as a pass.
    Object expected = valueProvider.getExpectedValue(currentExtraction);
    String msg = null;
    String prop = currentExtraction.getPropertyName();
    String extractionName = currentExtraction.getName();
    if(expected instanceof Boolean) {
      if(!((Boolean) expected).booleanValue()) {
        Object[] obj = { extractionName, prop };
        msg = WebtoolConstants.get("incorrect.expected.value.for.found.type", obj);
      }
    }
    else if(expected instanceof String) {
      msg = validateStringValue(currentExtraction, extractionName, value, 
                                (String) expected, prop, bc);
    }
    return msg;
  }

  /**
   * Validate the actual value with the expected value according to the given
   * expected value provider.
   * @param currentExtraction current extraction
   * @param actualValue the actual value to be compared to the expected value to confirm
   *        whether there is an error.
   * @param bc the batch context.
   * @param valueProvider the ExpectedValueProvider
   * @param xpath the xpath of the specific error.
   * @param ref the WebItemReference.
   * @return the generated error message if any error is discovered.
   * @throws UserMethodException from the expected value provider.
   */
  public static ErrorContext validateValue(Extraction currentExtraction, String actualValue,
                                           BatchContext bc, ExpectedValueProvider valueProvider,
                                           String xpath, WebItemReference ref) throws UserMethodException {
    // Same decision as the String-returning overload, but a failure becomes a MiscError holding a
    // view-detail message with the xpath, and an expected value of any other type is logged.
    ErrorContext ret = null;
    Object expected = valueProvider.getExpectedValue(currentExtraction);
    String prop = currentExtraction.getPropertyName();
    String extractionName = currentExtraction.getName();
    if(expected instanceof Boolean) {
      if(!((Boolean) expected).booleanValue()) {
        Object[] obj = { extractionName, prop };
        // With default messages the fixed found-type text is used; otherwise the extraction's
        // custom message is resolved with "false" as the expected value.
        String generalMessage = currentExtraction.isUseDefault() ? 
            WebtoolConstants.get("incorrect.expected.value.for.found.type", obj) :
              getExtractionMessage(currentExtraction, actualValue, String.valueOf(false), obj, bc);
        String viewDetailMessage = getExtractionViewDetailMessage(new Object[] { extractionName,
                                                                               xpath,
                                                                               prop,
                                                                               actualValue,
                                                                               (Boolean) expected });
        return createMiscErrorWithLinkableId(ref, 0, generalMessage, null, viewDetailMessage, null,
                                             currentExtraction);
      }
    }
    else if(expected instanceof String) {
      ret = validateStringValue(currentExtraction, extractionName, actualValue,  
                                (String) expected, prop, xpath, ref, bc);
    }
    else {
      Logger.getLogger().error("expected value is neither boolean or string");
    }
    return ret;
  }  
  
  private static MiscError createMiscErrorWithLinkableId(WebItemReference ref, int line,
                                                         String generalMessage, String detail,
                                                         String viewDetailMessage, String help,
                                                         Extraction currentExtraction) {
    MiscError error = new MiscError(ref, 0, generalMessage, null, viewDetailMessage, null);
    error.putErrorData("LinkableId", new AuxString(currentExtraction.getLinkableID()));
    return error;
  }
  
  public static VariableResolver getExpectedAndActualVariableResolver(final String actualValue,
                                                                      final String expectedValue) {
    return new VariableResolver() {

      // A name matches when it occurs anywhere inside the placeholder string, and the expected
      // placeholder is tested first; any other name resolves to an empty string.
      public Object getValue(String name, Branch branch) {
        String expectedValueName = NL_EXPECTED_VALUE;
        String actualValueName = NL_ACTUAL_VALUE_FROM_PAGE;

        if (expectedValueName.contains(name)) {
          return expectedValue;
        }
        else if (actualValueName.contains(name)) {
          return actualValue;
        }
        else {
          return "";
        }
      }
    };
  }
  
  /**
   * Wraps the string check: with no message it returns null, and on a failure it builds a
   * MiscError whose view-detail text, for MATCHES_COLOR, also shows the accepted colour range and
   * the colour mapping file name.
   */
  private static ErrorContext validateStringValue(Extraction currentExtraction, String extractionName, 
                                                  String actualValue, String expectedValue, String prop, 
                                                  String xpath, WebItemReference ref, BatchContext bc) {
    ErrorContext ret = null;
    String generalMessage = validateStringValue(currentExtraction, extractionName, actualValue,
                                                expectedValue, prop, bc);
    if(generalMessage != null) {
      String viewDetailMessage = null;
      if(currentExtraction.getValidationType().equals(ValidationType.MATCHES_COLOR)) {
        ColorValidator colorValidator = ColorValidator.getInstance();
        String colorRange = colorValidator.getRangeAsString(expectedValue);
        Object[] obj = new Object[] {extractionName, prop, actualValue, colorRange, expectedValue, 
                                     colorValidator.getMappingFileName()};
        viewDetailMessage = WebtoolConstants.get("incorrect.expected.color.for.matchescolor.type.viewdetail", obj);
      }
      else {
        viewDetailMessage = getExtractionViewDetailMessage(new Object[] { extractionName,
                                                                          xpath,
                                                                          prop,
                                                                          actualValue,
                                                                          expectedValue });
      }
      return createMiscErrorWithLinkableId(ref, 0, generalMessage, null, viewDetailMessage, null,
                                           currentExtraction);
    }
    return ret;
  }
  
  /**
   * Returns null when the check passes, otherwise the failure message built from obj, which holds
   * the name, property, actual value and expected value in that order.
   */
  private static String validateStringValue(Extraction currentExtraction, String extractionName, 
                                            String actualValue, String expectedValue, String prop, 
                                            BatchContext bc) {
    ValidationType validationType = currentExtraction.getValidationType();
    Object[] obj = { extractionName, prop, actualValue, expectedValue };
    String message = null;
    switch(validationType) {
    case EQUALS:
      // StringUtil.equals is used for the null-tolerant comparison, since the actual value may be
      // null.
      if(!StringUtil.equals(actualValue, expectedValue)) {
        message = getExtractionMessage(currentExtraction, actualValue, expectedValue, obj, bc);
      }
      break;
    case CONTAINS:
      // A null actual value fails CONTAINS. The expected value cannot be null here because the
      // caller checked it with instanceof String.
      if(actualValue == null || actualValue.indexOf(expectedValue) < 0) {
        message = getExtractionMessage(currentExtraction, actualValue, expectedValue, obj, bc);
      }
      break;
    case STARTS_WITH:
      if(!StringUtil.startsWith(actualValue, expectedValue)) {
        message = getExtractionMessage(currentExtraction, actualValue, expectedValue, obj, bc);
      }
      break;
    case ENDS_WITH:
      if(!StringUtil.endsWith(actualValue, expectedValue)) {
        message = getExtractionMessage(currentExtraction, actualValue, expectedValue, obj, bc);
      }
      break;
    // This type inverts the check: it fails when the actual value equals the expected one.
    case IS_NOT_PRESENT:
      if(StringUtil.equals(actualValue, expectedValue)) {
        message = getExtractionMessage(currentExtraction, actualValue, expectedValue, obj, bc);
      }
      break;
    case MATCHES_COLOR:
      // An exact string match passes at once; only differing strings go through the colour
      // validator.
      if (!StringUtil.equals(actualValue, expectedValue)) {
        ColorValidator colorValidator = ColorValidator.getInstance();
        // An expected value the validator does not recognise as a colour is itself reported, with
        // the mapping file name, instead of comparing the two values.
        if(colorValidator.isValidColor(expectedValue)) {
          if(!colorValidator.matchesColor(expectedValue, actualValue)) {
            message = getExtractionMessage(currentExtraction, actualValue, expectedValue, obj, bc);
          }
        }
        else {
          Object[] errorMes = new Object[] { extractionName, expectedValue, colorValidator.getMappingFileName() }; 
          message = currentExtraction.isUseDefault() ? WebtoolConstants.get("is.not.a.valid.color", errorMes) :
               getExtractionMessage(currentExtraction, actualValue, expectedValue, errorMes, bc);
        }
      }
      break;
    default:
      // Unknown validation types are only logged, so they count as passing.
      AppLogger.firewall("Unexpected type: " + validationType);
      break;
    }
    return message;
  }

  private static String getExtractionViewDetailMessage(Object[] obj) {
    return WebtoolConstants.get("extraction.viewed.detail.message", obj);
  }

  private static String getExtractionMessage(Extraction extraction, String actualValue,
                                             String expectedValue, Object[] obj, BatchContext bc) {
    // Default messages come from the validation type itself; custom ones have the value
    // placeholders resolved and are prefixed with the extraction name and " - ".
    if (extraction.isUseDefault()) {
      return extraction.getValidationType().getFailureMessage(obj);
    }
    else {
      VariableResolver variableResolver = getExpectedAndActualVariableResolver(actualValue, expectedValue);
      String actualMessage = extraction.getValidationMessage();
      // If resolving fails, the error is logged and the custom message is used with its
      // placeholders left in.
      try {
        actualMessage = VariableResolverUtil.resolve(actualMessage, variableResolver, bc.getTool());
      }
      catch (ParseException e) {
        Logger.getLogger().error("Failed to resolve variable in extraction message", e);
      }
      return new StringBuilder().append(extraction.getName()).append(" - ").append(actualMessage).toString();
    }
  }

  /**
   * A RendererDocument yields null, so callers such as getEquivalentNode then find no equivalent
   * node.
   */
  public static Document createDocument(ExtractionUser user, Node node) {
    Document doc = user.getExtractionCreator().createDocument(node);
    if(!(doc instanceof RendererDocument)) {
      return doc;
    }
    return null;
  }

  /**
   * Returns every attribute except locationindex, and an empty vector for nodes without
   * attributes.
   */
  public static Vector<Node> getOriginalAttributes(Node node){
    Vector<Node> ret = new Vector<Node>();
    NamedNodeMap nodeMap = node.getAttributes();
    if(nodeMap != null) {
      for (int i=0; i<nodeMap.getLength(); i++) {
         Node attr = nodeMap.item(i);
         if(!"locationindex".equals(attr.getNodeName())) {
           ret.add(attr);
         }
      }
      return ret;
    }
    return ret;
  }
  
  /**
   * True only for exactly one match; a null document or an expression that XPathAPI cannot
   * evaluate gives false instead of an exception.
   */
  public static boolean isUnique(String xpath, Document doc) {
    if(doc != null) {
      try{
        NodeList list = XPathAPI.selectNodeList(doc, xpath);
        if(list.getLength() == 1){
          return true;
        }
        return false;
      }
      catch(TransformerException e){
        return false;
      }
    }
    return false;
  }
  
  public static String getAttributeValue(Node node, String name) {
    String value = null;
    NamedNodeMap attrs = node.getAttributes();
    if(attrs != null) {
      // Per the DOM standard the items of an attribute map are Attr nodes, so the cast holds.
      Attr attr = (Attr) attrs.getNamedItem(name);
      if(attr != null) {
        value = attr.getValue();
      }
    }
    return value;
  }
  
  /**
   * Entities are decoded first so that an encoded non-breaking space becomes a character that the
   * whitespace replacement then turns into a plain space before runs are collapsed; null comes
   * back as null.
   */
  public static String convertHTML(String html) {
    String converted = html;
    if(converted != null) {
      converted = HTMLUtil.processCharacterEntities(converted);
      // There are several ways to represent a non-breaking space in HTML
      // so we replace them all with a simple space character
      converted = HTMLUtil.replaceHTMLWhitespace(converted);
      converted = StringUtil.collapseWhitespace(converted);    
    }
    return converted;
  }

}
