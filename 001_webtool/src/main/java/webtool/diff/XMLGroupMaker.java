package webtool.diff;

import com.ellelia.util.StringUtil;
import com.ellelia.xml.XMLUtil;
import com.ellelia.xml.convert.ConversionMessage;
import com.ellelia.xml.convert.DataModel;
import com.ellelia.xml.convert.EmptyConversionMessage;
import com.ellelia.xml.xpath.XPathUtil;
import com.ellelia.xtest.common.progress.depr.EmptyProgressMonitor;
import com.ellelia.xtest.common.progress.depr.IParasoftProgressMonitor;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.apache.xpath.objects.XObject;
import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.SAXException;

import webtool.xml.JDOMUtil;

public class XMLGroupMaker<E> {

  private Map<E, ConversionMessage> _extractedMsgs = new HashMap<>();

  private IMessageExtractor<E> _extractor;
  private boolean _contiguousOnly = true;
  private boolean _useOperationNames = false;

  public XMLGroupMaker(IMessageExtractor<E> extractor, boolean contiguousOnly) {
    this(extractor, contiguousOnly, false);
  }

  public XMLGroupMaker(IMessageExtractor<E> extractor, boolean contiguousOnly, boolean useOperationNames) {
    _extractor = extractor;
    setContiguousOnly(contiguousOnly);
    setUserOperationNames(useOperationNames);
  }

  /**
   * Put the messages into a List of consolidated groups.
   * @return List of Group objects
   */
  public List<Group> group(List<E> messages) {
    // Starts with one empty group. Its first addIfMember always succeeds, so empty input returns a
    // single empty group.
    Vector<Group> groupList = new Vector<>();
    groupList.add(new Group());

    // Now iterate over the test messages and assign them to groups.
    for (E message : messages) {

      // If it's not in any group, it will look like a new group, so we
      // must keep track of it's status with this variable.
      boolean addedToExistingGroup = false;

      if (!_contiguousOnly) {
        // The message can appear anywhere, so check them all.
        for (Group g : groupList) {
          if (g.addIfMember(message)) {
            addedToExistingGroup = true;
            break;
          }
        }
      }
      else {
        // We need a contiguous set, so only try to add it to the last group.
        Group g = groupList.lastElement();
        addedToExistingGroup = g.addIfMember(message);
      }

      if (!addedToExistingGroup) {
        // Didn't find an existing group for it, so start another one.
        Group group = new Group();
        // Always succeeds, because a new group accepts its first message unconditionally.
        group.addIfMember(message);
        groupList.add(group);
      }
    }

    return groupList;
  }

  public void setContiguousOnly(boolean contiguous) {
    _contiguousOnly = contiguous;
  }

  public void setUserOperationNames(boolean pva) {
    _useOperationNames = pva;
  }

  public static List<XMLDifference> diffRequests(Element req1, Element req2) {
    try {
      Element el = JDOMDiffUtil.getDiffElement(req1, req2, null, true, true, false, null, null);
      return parseResult(el);
    }
    catch (JDOMException e) {
      Logger.getLogger().warn(e.getMessage(), e);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      Logger.getLogger().warn(e.getMessage(), e);
      return null;
    }
    catch (IOException e) {
      Logger.getLogger().warn(e.getMessage(), e);
      return null;
    }
    return Collections.emptyList();
  }

  public static List<XMLDifference> diffRequests(String[] requests) {
    // Only the first two entries are compared.
    return diffRequests(requests[0], requests[1]);
  }

  /**
   * Massages the given XML strings into a single XML document, if possible. The first
   * request is used as the base; nodes inserted in later requests are added to the
   * corresponding parent node of the base document.
   * @param requests
   * @return a merger Document instance composed of the request XML strings, or null if there is a serious error.
   */
  public static Document mergeRequests(String[] requests) {
    return mergeRequests(requests, EmptyProgressMonitor.INSTANCE);
  }

  public static Document mergeRequests(String[] requests, IParasoftProgressMonitor monitor) {
    if (requests == null || requests.length == 0) {
      return null;
    }

    Map<String, Element> elementMap = new HashMap<String, Element>();
    try {
      Document doc = buildDocument(requests[0]);
      Element el1 = JDOMUtil.getElement(requests[0]);
      // The first request is the base. Its DOM copy is what gets modified and returned.
      elementMap.put(requests[0], el1);

      for (int i = 1; i < requests.length; i++) {
        try {
          Element el2;
          // The cache is keyed by the request text, so repeated identical requests are parsed only
          // once.
          if (elementMap.containsKey(requests[i])) {
            el2 = elementMap.get(requests[i]);
          }
          else {
            el2 = JDOMUtil.getElement(requests[i]);
            elementMap.put(requests[i], el2);
          }
          List<XMLDifference> diffs = diffRequests(el1, el2);
          if (diffs == null || diffs.isEmpty()) {
            continue;
          }

          for (XMLDifference diff : diffs) {
            // Only inserts are merged. Deletes, renames, changed values and similar differences
            // leave the base document unchanged.
            if (diff.isSimilar() || diff.getOperation() == null || !diff.getOperation().equals("insert")) {
              continue;
            }
            String xpath1 = diff.getXpath();
            // Parses the current request again for each insert. A parse failure gives a null
            // document, and the difference is then skipped as a missing child.
            Document doc2 = buildDocument(requests[i]);
            XObject o = eval(doc2, processXpath(xpath1));
            if (o == null) {
              // missing source node
              Logger.getLogger().warn("Missing child node for " + xpath1);
              continue;
            }
            // Drops the last path step to get the parent, e.g. "/a/b/c[2]" gives "/a/b". An
            // attribute path "/a/b/@id" gives "/a/b".
            String xpath2 = xpath1.substring(0, xpath1.lastIndexOf("/"));
            XObject parent = eval(doc, processXpath(xpath2));
            if (parent == null) {
              // missing destination node
              Logger.getLogger().warn("Missing parent node for " + xpath2);
              continue;
            }
            NodeIterator it = parent.nodeset();
            Node n = it.nextNode();
            if (n == null) {
              continue;
            }
            // Moves the node out of doc2 into the base document so it can be attached there.
            Node m = doc.adoptNode(o.nodeset().nextNode());
            if (m == null) {
              continue;
            }
            // Attributes cannot be appended as children, so they are set on the parent element
            // instead.
            if (m instanceof Attr && n instanceof org.w3c.dom.Element) {
              ((org.w3c.dom.Element) n).setAttributeNode((Attr) m);
            }
            else {
              n.appendChild(m);
            }
            n = it.nextNode();
          }
          // Re-reads the merged document so the next request is diffed against everything merged
          // so far, not against the first request alone.
          el1 = JDOMUtil.getElement(XMLUtil.serialize(doc));
        }
        catch (JDOMException e) {
          Logger.getLogger().warn(e.getMessage(), e);
        }
        catch (TransformerException e) {
          Logger.getLogger().warn(e.getMessage(), e);
        }
        finally {
          // Reports one unit per request after the first, even when that request failed to parse
          // or merge.
          monitor.worked(1);
        }
      }
      return doc;
    }
    catch (JDOMException e) {
      Logger.getLogger().warn(e.getMessage(), e);
    }
    return null;
  }

  public static String processXpath(String xpath) {
    // adjusting of the xpath using XPathUtil, to get nodeset
    return XPathUtil.addLocalNameToXPath(XPathUtil.removeSelfNode(xpath));
  }

  private static XObject eval(Document doc, String xpath) {
    // Returning null here and on an XPath error makes callers treat the node as missing and skip
    // that difference.
    if (doc == null) {
      return null;
    }
    try {
      return XPathAPI.eval(doc.getDocumentElement(), xpath);
    }
    catch (TransformerException e) {
      Logger.getLogger().error("Failed to execute the XPath", e);
    }
    return null;
  }

  private static Document buildDocument(String request) {
    try {
      return XMLUtil.buildDocument(new StringReader(request));
    }
    catch (IOException e) {
      Logger.getLogger().error("This should never happen", e);
    }
    catch (ParserConfigurationException e) {
      Logger.getLogger().error("Internal error: something is wrong with DOM", e);
    }
    catch (SAXException e) {
      Logger.getLogger().error("Request message is not well-formed XML", e);
    }
    return null;
  }

  public static List<XMLDifference> diffRequests(String request1, String request2) {
    return diffRequests(request1, request2, new HashMap<String, Element>());
  }

  // Parsed elements are cached in elementMap to avoid parsing the same request twice.
  public static List<XMLDifference> diffRequests(String request1, String request2, Map<String, Element> elementMap) {
    try {
      Element e1 = null;
      Element e2 = null;
      if (elementMap.containsKey(request1)) {
        e1 = elementMap.get(request1);
      }
      else {
        e1 = JDOMUtil.getElement(request1);
        elementMap.put(request1, e1);
      }
      if (elementMap.containsKey(request2)) {
        e2 = elementMap.get(request2);
      }
      else {
        e2 = JDOMUtil.getElement(request2);
        elementMap.put(request2, e2);
      }
      return diffRequests(e1, e2);
    }
    catch (JDOMException e) {
      Logger.getLogger().warn(e.getMessage(), e);
    }
    return Collections.emptyList();
  }

  private static List<XMLDifference> parseResult(Element el) {
    List<XMLDifference> bin = new ArrayList<>();
    List<?> children = el.getChildren();
    if (children != null) {
      for (Object obj : children) {
        // Only element children are read. Text and other content at this level is ignored.
        if (obj instanceof Element) {
          populateRequestDifference((Element) obj, null, bin);
        }
      }
    }
    return bin;
  }

  private static void populateRequestDifference(Element el, XMLDifference diff, List<XMLDifference> bin) {
    if (diff == null) {
      diff = new XMLDifference();
    }
    XMLDifference sub = null;

    String name = el.getName();
    String newRequestValue = el.getAttributeValue("Operation");
    // Each Position element starts a new difference, and its children are passed this one, so
    // later From/To/Content elements fill in the difference that was just added to bin.
    if ("Position".equals(name)) {
      // We have position node, so we will make new XMLDifference()
      // everything after Position changes will be added to this new XMLDifference()
      diff = new XMLDifference();
      bin.add(diff);
      Attribute a = el.getAttribute("XPath");
      diff.setXpath(a.getValue());
    }
    else if ("From".equals(name)) {
      diff.setFrom(el.getText());
    }
    else if ("To".equals(name)) {
      diff.setTo(el.getText());
    }
    else if ("Content".equals(name)) {
      // we can not get the value of attribute on Element.getValue()!
      Attribute a = el.getAttribute("Operation");
      diff.setOperation(a.getValue());
    }
    else if ("insert".equals(newRequestValue)) {
      sub = new XMLDifference();
      sub.setOperation(newRequestValue);
      String childIndex = el.getAttributeValue("Child");
      List<Element> list = el.getChildren();
      // Builds the inserted child's path from the parent position, e.g. parent "/a/b", child "c"
      // and Child="2" give "/a/b/c[2]". If neither branch matches, the entry is added with no
      // xpath.
      if (list.size() == 1) {
        Element e = list.get(0);
        sub.setXpath(diff.getXpath() + "/" + e.getName() + "[" + childIndex + "]");
      }
      else if ("Attribute".equals(name)) {
        sub.setXpath(diff.getXpath() + "/@" + el.getAttributeValue("Name"));
      }

      // WARNING no recursive iteration on children -- different parsing in case of insert
      bin.add(sub);
      // Insert and delete entries are final: their children are not walked, so nested
      // From/To/Content never reach this entry.
      return;
    }
    else if ("delete".equals(newRequestValue)) {
      sub = new XMLDifference();
      sub.setOperation(newRequestValue);
      // remove the [1], [2], [3]... at the end of xpath
      String xpath = diff.getXpath();
      if (xpath == null) {
        return;
      }
      // Drops the last index predicate, so "/a/b[3]" becomes "/a/b". A position starting with "["
      // is left as it is.
      int i = xpath.lastIndexOf("[");
      if (i > 0) {
        xpath = xpath.substring(0, i);
      }
      sub.setXpath(xpath);

      // WARNING no recursive iteration on children -- different parsing in
      // case of delete!
      bin.add(sub);
      return;
    }
    else if ("ElementName".equals(name)) {
      // A changed element name is recorded as a rename on the current position's difference.
      diff.setOperation("rename");
      diff.setChanged(el.getAttributeValue("Changed"));
    }
    List<?> children = el.getChildren();
    if (children != null) {
      for (Object obj : children) {
        if (obj instanceof Element) {
          populateRequestDifference((Element) obj, diff, bin);
        }
      }
    }
    return;
  }

  private ConversionMessage getExtractedMessage(E message) {
    // Results are cached by the message's equals/hashCode. A null result is not reused and is
    // extracted again on the next call.
    ConversionMessage convertedMsg = _extractedMsgs.get(message);
    if (convertedMsg == null) {
      convertedMsg = _extractor.getMessage(message);
      _extractedMsgs.put(message, convertedMsg);
    }
    return convertedMsg;
  }

  public class Group {
    private static final String SOAP_XPATH = "/*[local-name()=\"Envelope\"]/*[local-name()=\"Body\"]/*[1]";
    private static final String NON_SOAP_XPATH = "/*[1]";

    private boolean equals = true;
    private List<E> messages = new LinkedList<>();

    public boolean isEquals() {
      return equals;
    }

    public boolean addIfMember(E message) {
      // The first message defines the group: later messages are compared only against it.
      if (messages.isEmpty()) {
        // This is the first message, so add it no matter what.
        messages.add(message);
        return true;
      }

      // Check to see if this message belongs here.
      ConversionMessage existingMsg = getExtractedMessage(messages.get(0));
      // An empty extraction on either side never joins an existing group, so such a message always
      // ends up alone.
      if (existingMsg instanceof EmptyConversionMessage) {
        return false;
      }
      ConversionMessage newMsg = getExtractedMessage(message);
      if (newMsg instanceof EmptyConversionMessage) {
        return false;
      }

      // With a model manager, data models are compared. Without one, root operation names are
      // compared. When operation names are off, the diff result decides.
      if (_useOperationNames) {
        if (_extractor.getModelManager() != null) {
          // Use message type.
          if (!addIfSameMessageType(existingMsg, newMsg)) {
            return false;
          }
        }
        else {
          // Use operation name.
          if (!addIfSameOperation(existingMsg.getString(), newMsg.getString())) {
            return false;
          }
        }
      }
      else {
        // Look for similarities.
        if (!similar(existingMsg.getString(), newMsg.getString())) {
          return false;
        }
      }

      // If we get here, then we found a match, so just add the message to this group.
      messages.add(message);

      // Track whether all messages in the group are identical.
      equals = equals && StringUtil.equals(existingMsg.getString(), newMsg.getString());

      return true;
    }

    private boolean similar(String req1, String req2) {
      Element el1 = null;
      Element el2 = null;
      try {
        el1 = JDOMUtil.getElement(req1);
        el2 = JDOMUtil.getElement(req2);
      }
      catch (JDOMException e) {
        Logger.getLogger().warn(e.getMessage(), e);
        return false;
      }
      List<XMLDifference> bin = diffRequests(el1, el2);
      // No differences, or only differences marked similar, count as the same kind of message. A
      // parse or diff failure counts as different.
      if (bin == null) {
        return false;
      }
      if (bin.size() == 0) {
        return true;
      }
      if (bin != null && bin.size() > 0) {
        for (XMLDifference diff : bin) {
          if (!diff.isSimilar()) {
            return false;
          }
        }
      }
      return true;
    }

    /**
     * Compares the new message operation with the one of the group's first message.
     * @param existingStr
     * @param newStr
     * @return true if both messages can be parsed and have the same operation
     */
    private boolean addIfSameOperation(String existingStr, String newStr) {
      // If the existing message has no content, don't include it.
      if (!StringUtil.hasContent(existingStr)) {
        return false;
      }

      Document existingDoc = buildDocument(existingStr);
      if (existingDoc == null) {
        return false;
      }

      // If we can't parse the new one, don't include it either.
      Document newDoc = buildDocument(newStr);
      if (newDoc == null) {
        return false;
      }

      // SOAP detection looks only at the existing message, and the same XPath is then applied to
      // both documents.
      return compareOperations(XMLUtil.isSoapEnvelope(existingStr), existingDoc, newDoc);
    }

    private boolean addIfSameMessageType(ConversionMessage existingMsg, ConversionMessage newMsg) {
      DataModel existingModel = existingMsg.getDataModel();
      DataModel newModel = newMsg.getDataModel();
      if (existingModel != null && newModel != null) {
        // Return if the message types are identical.
        return existingModel.equals(newModel);
      }
      else {
        // Only return true if both are null.
        return (existingModel == null && newModel == null);
      }
    }

    /**
     * Compares operation of two messages. Different operations give "false" output.
     * @param soapMessages
     * @param existingDoc
     * @param newDoc
     * @return true if both operation names are found and equal
     */
    private boolean compareOperations(boolean soapMessages, Document existingDoc, Document newDoc) {
      String existingOperation = getOperationName(soapMessages, existingDoc);
      if (existingOperation == null) {
        return false;
      }
      String newOperation = getOperationName(soapMessages, newDoc);
      if (newOperation == null) {
        return false;
      }
      return existingOperation.equals(newOperation);
    }

    private String getOperationName(boolean soapMessages, Document doc) {
      try {
        // Identify the operation of the XML string.
        String xpath_operation = soapMessages ? SOAP_XPATH : NON_SOAP_XPATH;
        XObject eval = XPathAPI.eval(doc, xpath_operation);
        NodeList nodelist = eval.nodelist();
        if (nodelist == null || nodelist.getLength() < 1) {
          return null;
        }
        Node n = nodelist.item(0);
        return n.getLocalName();
      }
      catch (TransformerException e) {
        Logger.getLogger().error("Error finding operation element", e);
      }
      return null;
    }

    /**
     * @return List of Ex. Messages that are in this group.
     */
    public List<E> getMessages() {
      return messages;
    }

  }

}
