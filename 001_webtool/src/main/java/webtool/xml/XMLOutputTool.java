/*
 * Provides the shared base for tools that take XML from a tool input, evaluate user-selected XPath
 * expressions against it, and either extract node values or alter the matched nodes. doApply
 * parses the input through getXml and stores the text in xmlMessage as the sample document. It
 * then passes the DOM to the subclass's processXPaths, which can build on evaluateXPathNodeList,
 * extractNodeValue and processAlterations. The two selected-path lists and the empty-element and
 * missing-element settings are shared state that shapes both XPath evaluation and the serialized
 * form. collectPaths walks the sample document to offer candidate paths, and readExternal converts
 * settings stored by older format versions into the current lists.
 */
package webtool.xml;

import com.ellelia.api.Context;
import com.ellelia.data.DataSource;
import com.ellelia.data.DataSourceException;
import com.ellelia.file.WriteContext;
import com.ellelia.gui.ToolControl;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchVariableResolver;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.IReplaceableConstants;
import com.ellelia.util.Replaceable;
import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VariableResolverUtil;
import com.ellelia.xml.XMLUtil;
import com.ellelia.xml.xpath.XPathFactoryCache;

import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.Canonicalizer;
import org.apache.xml.security.c14n.InvalidCanonicalizerException;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import webtool.app.WebtoolConstants;
import webtool.data.WritableColumn;
import webtool.errview.ExceptionError;
import webtool.errview.MiscError;
import webtool.mime.MIMEType;
import webtool.packet.TextUsable;
import webtool.site.WebItemReference;
import webtool.tool.ErrorOutputBatchContext;
import webtool.tool.InputUsable;
import webtool.tool.ObjectUsable;
import webtool.tool.WebTool;
import webtool.tool.WebtoolUtil;
import webtool.traffic.Message;
import webtool.util.WebtoolCommonUtil;

/**
 * Subclasses must supply processXPaths, getNewControl, getExternalToolName and getCustomName;
 * everything else here works on the shared path lists and the sample message.
 */
public abstract class XMLOutputTool extends WebTool implements Replaceable, IXPathContainer {

	private static final String STR_DOES_NOT_ACCEPT = WebtoolConstants.get("does.not.accept.this");
	protected static final String STR_BAD_XPATH_MODE = WebtoolConstants.get("bad.xpath.mode");
	protected static final String STR_ENTIRE_ELEMENT = WebtoolConstants.get("entire.element");
	protected static final String STR_CONTENT_ONLY = WebtoolConstants.get("content.only");

	protected static final String STR_LOOSE_XPATH = WebtoolConstants.get("loose.xpath");
	protected static final String STR_STRICT_XPATH = WebtoolConstants.get("strict.xpath");

	protected static final String STR_VALUE = WebtoolConstants.get("value");
	protected static final String STR_APPEND_VALUE = WebtoolConstants.get("append");
	protected static final String STR_PREPEND_VALUE = WebtoolConstants.get("prepend");
	protected static final String STR_REPLACE_VALUE = WebtoolConstants.get("replace.with");

	/**
	 * Indexed by attributeMode; any mode other than NO_ATTRIBUTES makes collectPaths add attribute
	 * paths as well as element paths.
	 */
	private static final String NL_NO_ATTRIBUTES = "No attributes";
	private static final String NL_SOME_ATTRIBUTES = "Some attributes";
	private static final String NL_XMLNS = "xmlns";
	private static final String NL_TYPE = "type";
	private static final String NL_HREF = "href";
	/**
	 * Local names of SOAP framing elements whose attributes collectAttributesPaths never offers;
	 * they are compared case-insensitively.
	 */
	private static final String NL_ENVELOPE = "Envelope";
	private static final String NL_BODY = "Body";
	private static final String NL_HEADER = "Header";

	private static final String NL_CANONICALIZE = "canonicalizeOutput";

	/**
	 * Literal fragments that writeExtractedXPaths and writeAlterXPaths assemble into the
	 * SelectedXPaths and XPath markup of the auxiliary data.
	 */
	private static final String NL_XPATH1 = "<XPath";
	private static final String NL_XPATH2 = "</XPath>";
	private static final String NL_ALTER = " alter=\"";
	private static final String NL_SELECTED_XPATHS_SELECT = "<SelectedXPaths type='select'>";
	private static final String NL_SELECTED_XPATHS_ALTER = "<SelectedXPaths type='alter'>";
	private static final String NL_SELECTED_XPATHS2 = "</SelectedXPaths>";
	private static final String NL_EXPECTED_XML = "ExpectedXML";

	private static final String NL_NAME = "name";

	/**
	 * Suffixes joined to getExternalToolName() by getExternalName to name each serialized path
	 * record; reading and writing must use the same names.
	 */
	private static final String NL_EXTRACT_XPATH_EXTERNAL_NAME = "ExtractXPath";
	private static final String NL_ALTER_XPATH_EXTERNAL_NAME = "AlterXPath";

	/**
	 * Regex forms of the text() and child::node() steps, where the parentheses are escaped to
	 * match literally; getXPathExpression removes every occurrence of them when
	 * extractEmptyElements is on.
	 */
	private static final String NL_XPATH_TEXT = "/text\\(\\)";
	private static final String NL_XPATH_CHILD_NODE = "/child::node\\(\\)";

	/**
	 * Format version that writeExternal writes first; readExternal rejects any stored version
	 * below 1 or above this value.
	 */
	private static final int VERSION = 14;
	private static final int NO_ATTRIBUTES = 0;

	/**
	 * Target codes used by extractNodeValue: CONTENT_ONLY returns a node's inner value, while any
	 * other value serializes the whole node.
	 */
	protected static final int CONTENT_ONLY = 0;
	protected static final int ENTIRE_ELEMENT = 1;

	protected static final int LOOSE_XPATH = 0;
	protected static final int STRICT_XPATH = 1;

	/**
	 * processAlterations checks only APPEND_VALUE and PREPEND_VALUE, so REPLACE_VALUE and any
	 * other code replace the content.
	 */
	protected static final int APPEND_VALUE = 0;
	protected static final int PREPEND_VALUE = 1;
	protected static final int REPLACE_VALUE = 2;

	/**
	 * The shared arrays below are handed out directly by their getters, so their order must stay
	 * in step with the integer codes above.
	 */
	private static final String[] attributeModes = new String[] { NL_NO_ATTRIBUTES, NL_SOME_ATTRIBUTES };

	/**
	 * Attribute local names that collectAttributesPaths skips, compared ignoring case.
	 */
	private static final String[] excludedAttributes = new String[] { NL_XMLNS, NL_TYPE };

	private static final String[] targets = new String[] { STR_CONTENT_ONLY, STR_ENTIRE_ELEMENT };

	private static final String[] xpathModes = new String[] { STR_LOOSE_XPATH, STR_STRICT_XPATH };
	private static final String[] alterations = new String[] { STR_APPEND_VALUE, STR_PREPEND_VALUE, STR_REPLACE_VALUE };

	protected static final String INVALID_XML = WebtoolConstants.get("invalid.xml.input") + ": ";
	/**
	 * Cap on how many paths collectPaths gathers; it is checked only after an element path is
	 * added, so attribute paths can push the list past it.
	 */
	private static final int DEFAULT_SIZE = 256;

	/**
	 * Sample XML edited in the tool's view; it is compared by equals and serialized only when
	 * saveExpectedXML is set.
	 */
	protected Message xmlMessage;
	protected List<SelectedXPath> selectedXPaths = new ArrayList<SelectedXPath>();
	protected List<SelectedAlterXPath> selectedAlterXPaths = new ArrayList<SelectedAlterXPath>();
	protected int attributeMode;
	protected boolean compositeMode = false;
	protected boolean canonicalizeOutput = false;
	protected boolean saveExpectedXML = false;
	protected boolean extractEmptyElements = false;
	protected String emptyElementReplacement = "";
	protected boolean extractMissingElements = false;
	protected String missingElementReplacement = "";
	protected boolean allowAlteration = false;

	/**
	 * Compiled expressions are kept per thread because JAXP XPathExpression objects are not
	 * thread-safe; the key is the path after getXPathExpression has stripped text() steps.
	 */
	protected transient ThreadLocal<Map<String, XPathExpression>> xpathExpressionCache = new ThreadLocal<Map<String, XPathExpression>>() {
		@Override
		protected Map<String, XPathExpression> initialValue() {
			return new TreeMap<String, XPathExpression>();
		}
	};

	public XMLOutputTool(String name, String icon) {
		super(name, icon);
		// The message is created here and replaced by readExternal when a saved message is
		// restored.
		initXMLMessage();
		attributeMode = NO_ATTRIBUTES;
	}

	/**
	 * Resets xmlMessage to an empty, editable text/xml message with no headers that is shown only
	 * as a tree; readExternal also calls it when no message is restored.
	 */
	private void initXMLMessage() {
		xmlMessage = new Message(0, 1);
		xmlMessage.setContent("");
		xmlMessage.setEditable(true);
		xmlMessage.setHeadersAvailable(false);
		xmlMessage.setMimeType(MIMEType.TEXT_XML);
		xmlMessage.setSelectedViewIndex(-1);
		xmlMessage.setShowTreeOnly(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see webtool.xml.IXPathContainer#getSelectedXPath(int)
	 */
	@Override
	public SelectedXPath getSelectedXPath(int index) {
		return selectedXPaths.get(index);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see webtool.xml.IXPathContainer#getSelectedAlterXPath(int)
	 */
	@Override
	public SelectedAlterXPath getSelectedAlterXPath(int index) {
		return selectedAlterXPaths.get(index);
	}

	/**
	 * A MIME type is accepted only when it reports itself as XML.
	 */
	public boolean accepts(MIMEType type) {
		return type.isXML();
	}

	public boolean accepts(ToolUsable input) {
		// Object, input and text usables are accepted whatever their type, so getXml must cope
		// with them; the static canAccept below is stricter.
		return accepts(getType(input)) || input instanceof ObjectUsable || input instanceof InputUsable || input instanceof TextUsable;
	}

	public static boolean canAccept(ToolUsable usable) {
		return getType(usable).isXML();
	}

	/**
	 * The batch context must be an ErrorOutputBatchContext, because the cast fails otherwise. Read
	 * and parse errors are only logged and then treated as no XML, which shows a message and
	 * returns false. Errors raised while processing paths are reported to the context and leave
	 * success as true.
	 */
	public boolean doApply(ToolUsable input, BatchContext batchContext, Context context) throws InterruptedException {
		ErrorOutputBatchContext bc = (ErrorOutputBatchContext) batchContext;
		boolean success = true;

		String error = XMLConstants.get("error.read.xml");
		XmlResult xmlResult = null;
		try {
			xmlResult = getXml(input, batchContext, true);
		} catch (IOException e) {
			Logger.getLogger().info(error + e.getMessage());
		} catch (ParserConfigurationException e) {
			Logger.getLogger().info(error + e.getMessage());
		} catch (SAXException e) {
			Logger.getLogger().info(error + e.getMessage());
		}
		if (xmlResult == null) {
			AppLogger.showMessage(this.getName() + " " + STR_DOES_NOT_ACCEPT);
			return false;
		}
		// Skipped in high-performance mode, so the sample text is not rewritten on each applied
		// input.
		if (!WebtoolUtil.requireHighPerformance(this)) {
			setXMLText(xmlResult.getXmlStr());
		}
		Document doc = xmlResult.getDoc();

		// processXPaths runs only for a non-empty document with at least one extract or alter
		// path; otherwise the result stays true.
		if (doc != null && doc.hasChildNodes()) {
			if (selectedXPaths.size() > 0 || selectedAlterXPaths.size() > 0) {
				try {
					success = processXPaths(bc, context, doc, success);
				} catch (DataSourceException dse) {
					bc.report(new MiscError(this.getReference(bc), -1, dse.getMessage(), null, dse.getDetails(), null), true);
				} catch (ParserConfigurationException pce) {
					bc.report(new MiscError(this.getReference(bc), -1, INVALID_XML + pce.getMessage(), null, null), true);
				} catch (SAXException se) {
					bc.report(new MiscError(this.getReference(bc), -1, INVALID_XML + se.getMessage(), null, null), true);
				} catch (IOException e) {
					bc.report(new ExceptionError(this.getReference(bc), e), true);
				} catch (TransformerException e) {
					bc.reportFatalError(e);
				} catch (XPathExpressionException e) {
					bc.reportFatalError(e);
				}
			}
		}
		return success;
	}

	/**
	 * Returns null here, so errors reported by doApply carry no item reference unless a subclass
	 * overrides this.
	 */
	protected WebItemReference getReference(BatchContext bc) {
		return null;
	}

	/**
	 * Receives the running success flag and returns the updated flag, which doApply passes back as
	 * its result.
	 */
	protected abstract boolean processXPaths(ErrorOutputBatchContext bc, Context context, Document doc, boolean success) throws InterruptedException, DataSourceException, IOException, ParserConfigurationException,
			SAXException, XPathExpressionException, TransformerException;

	/**
	 * For each alter path, the value is resolved against the batch context and the path is
	 * evaluated with the empty and missing element handling of evaluateXPathNodeList. Element
	 * matches get a text node appended, inserted first, or set as their only child. Other matches,
	 * such as attributes or text, have their value concatenated or replaced. If
	 * extractMissingElements is on and nothing matches, the single node returned is detached, so
	 * the document stays unchanged.
	 */
	protected void processAlterations(Document doc, BatchContext bc) throws IOException, XPathExpressionException {
		for (int i = 0; i < selectedAlterXPaths.size(); i++) {
			SelectedAlterXPath selectedAlterXPath = selectedAlterXPaths.get(i);
			String path = selectedAlterXPath.getXPath();
			String value = selectedAlterXPath.getValue().getValue(bc);
			int alter = selectedAlterXPath.getAlteration();

			NodeList list = evaluateXPathNodeList(doc, path);
			for (int e = 0; e < list.getLength(); e++) {
				Node node = list.item(e);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					if (alter == APPEND_VALUE) {
						node.appendChild(doc.createTextNode(value));
					} else if (alter == PREPEND_VALUE) {
						if (!node.hasChildNodes()) {
							node.appendChild(doc.createTextNode(value));
						} else {
							node.insertBefore(doc.createTextNode(value), node.getFirstChild());
						}
					} else {
						// Replace mode removes every child, including element children, and leaves
						// exactly one text node holding the value.
						NodeList children = node.getChildNodes();
						// walk backwards since the child list is live
						for (int c = children.getLength() - 1; c >= 0; c--) {
							node.removeChild(children.item(c));
						}
						node.appendChild(doc.createTextNode(value));
					}
				} else {
					if (alter == APPEND_VALUE) {
						node.setNodeValue(node.getNodeValue() + value);
					} else if (alter == PREPEND_VALUE) {
						node.setNodeValue(value + node.getNodeValue());
					} else {
						node.setNodeValue(value);
					}
				}
				// Merges the new text node with neighbouring text, so appending "y" to <a>x</a>
				// leaves one text node "xy" instead of two.
				node.normalize();
			}
		}
	}

	public boolean hasNonErrorOutput() {
		return false;
	}

	public int hasErrorOutput() {
		return 1;
	}

	/**
	 * Hashes the name only; equals also requires equal names, so equal tools hash alike.
	 */
	public int hashCode() {
		return this.getName().hashCode();
	}

	public boolean isSuccessIndicator() {
		return false;
	}

	/**
	 * Collects paths without values, using the caller's attribute and composite modes.
	 */
	public void collectPaths(Element element, List<String> paths, int attMode, boolean useComposite) {
		collectPaths(element, paths, null, false, attMode, useComposite);
	}

	/**
	 * Uses the tool's own modes; each value is added together with its path, so values.get(i)
	 * belongs to paths.get(i) when both lists start out aligned.
	 */
	public void collectPathValues(Element element, List<String> paths, List<Node> values) {
		collectPaths(element, paths, values, true, attributeMode, compositeMode);
	}

	/**
	 * Collect all non-composite elements that do not have an "href" attribute
	 * 
	 * @param element
	 * @param paths
	 * @param values
	 * @param getValues
	 * @param attMode
	 * @param useComposites
	 */
	private void collectPaths(Element element, List<String> paths, List<Node> values, boolean getValues, int attMode, boolean useComposites) {
		// Attribute paths of this element are added before any path of its children.
		if (attMode != NO_ATTRIBUTES) {
			collectAttributesPaths(element, paths, values, getValues);
		}
		if (element.hasChildNodes()) {
			NodeList nodes = element.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if (node instanceof Element) {
					Element child = (Element) node;
					// getAttribute returns "" when the attribute is absent, so only children
					// without an href attribute are visited, and a skipped child's whole subtree
					// is skipped with it.
					if (child.getAttribute(NL_HREF).length() == 0) {
						collectPaths(child, paths, values, getValues, attMode, useComposites);
						// Order is post-order: for <a><b><c/></b></a> walked from a, c's path is
						// added first and b's follows only in composite mode. The start element
						// never gets its own element path.
						addPath(child, paths, values, getValues, useComposites);
						// The return ends only this level, but each enclosing level checks the
						// size again after its own addPath and returns as well.
						if (paths.size() >= DEFAULT_SIZE) {
							return;
						}
					}
				}
			}
		}
		return;
	}

	/**
	 * Leaf elements, which have no element descendants even when they hold text, are always added;
	 * composite elements are added only when useComposites is true, and a value is recorded only
	 * when a path is.
	 */
	private void addPath(Element element, List<String> paths, List<Node> values, boolean getValues, boolean useComposites) {
		boolean addPath = false;
		NodeList list = element.getElementsByTagName("*");
		if (list.getLength() > 0) {
			if (useComposites) {
				addPath = true;
				if (getValues) {
					values.add(element);
				}
			}
		} else {
			addPath = true;
			if (getValues) {
				values.add(element);
			}
		}
		if (addPath) {
			String str = getUniquePath(element, paths);
			paths.add(str);
		}
	}

	/** Collect valid attributes */
	private void collectAttributesPaths(Element element, List<String> paths, List<Node> values, boolean getValues) {
		// The element path is made unique against the paths gathered so far, so it can carry a
		// number suffix. Each attribute path is that element path followed by "@" and the
		// attribute's local name.
		String elementName = getUniquePath(element, paths);
		String localName = element.getLocalName();
		if (StringUtil.equalsIgnoreCase(localName, NL_ENVELOPE) || StringUtil.equalsIgnoreCase(localName, NL_BODY) || StringUtil.equalsIgnoreCase(localName, NL_HEADER)) {
			// Don't show attributes for SOAP messages
			return;
		}

		NamedNodeMap atts = element.getAttributes();
		for (int i = 0; i < atts.getLength(); i++) {
			Node att = atts.item(i);
			String attName = att.getLocalName();
			if (!isExcludedAttribute(attName)) {
				String name = elementName + "@" + attName;
				paths.add(name);
				if (getValues) {
					values.add(att);
				}
			}
		}
	}

	private boolean isExcludedAttribute(String name) {
		for (String excludedAttribute : XMLOutputTool.excludedAttributes) {
			if (excludedAttribute.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Appends a counter starting at 2 until the path is new; if "p" and "p2" already exist, the
	 * result is "p3".
	 */
	private String getUniquePath(Element element, List<String> existingPaths) {
		String origStr = XMLUtil.getPath(element);
		String ret = origStr;
		int i = 2;
		while (existingPaths.contains(ret)) {
			ret = origStr + Integer.toString(i);
			i++;
		}
		return ret;
	}

	/**
	 * These static getters return the shared arrays themselves, not copies.
	 */
	protected static String[] getTargets() {
		return targets;
	}

	protected static String[] getXPathModes() {
		return xpathModes;
	}

	protected static String[] getAlterations() {
		return alterations;
	}

	/**
	 * Set the current XML to be parsed if not null.
	 */
	public boolean setXMLText(String text) {
		// Blank text and text equal to the current content are ignored and return false; true
		// means the message content changed.
		if (text == null || text.trim().length() == 0) {
			return false;
		}
		if (StringUtil.equals(xmlMessage.getStringContent(), text)) {
			return false;
		}
		// An empty message has its selected view index set to 1 and then back to -1 before the
		// content is stored.
		if (!xmlMessage.hasContent()) {
			xmlMessage.setSelectedViewIndex(1);
			xmlMessage.setSelectedViewIndex(-1);
		}
		xmlMessage.setContent(text);
		return true;
	}

	public boolean getCanonicalizeOutput() {
		return canonicalizeOutput;
	}

	public void setCanonicalizeOutput(boolean canonicalize) {
		canonicalizeOutput = canonicalize;
	}

	public boolean getSaveExpectedXML() {
		return saveExpectedXML;
	}

	public void setSaveExpectedXML(boolean saveExpectedXML) {
		this.saveExpectedXML = saveExpectedXML;
	}

	/**
	 * Tries to extract the paths using the xmlMessage. Adds extracted paths to
	 * paths.
	 * 
	 * @param paths
	 * @param attMode
	 * @param compositeMode
	 */
	protected void addPaths(List<String> paths, int attMode, boolean compositeMode) {
		try {
			Document doc = XMLUtil.buildDocument(new StringReader(xmlMessage.getStringContent()));
			collectPaths(doc.getDocumentElement(), paths, attMode, compositeMode);
		} catch (ParserConfigurationException pce) {
			AppLogger.showMessage(INVALID_XML + pce.getMessage());
		} catch (SAXException se) {
			AppLogger.showMessage(INVALID_XML + se.getMessage());
		} catch (IOException ioe) {
			AppLogger.showMessage(INVALID_XML + ioe.getMessage());
		}
	}

	/**
	 * Return the number of selected paths.
	 * 
	 * @return the number of selected paths.
	 */
	public int getExtractPathsSize() {
		return selectedXPaths.size();
	}

	public int getAlterPathsSize() {
		return selectedAlterXPaths.size();
	}

	/**
	 * Add to the selected paths if it can be added
	 * 
	 * @param selected
	 * @param column
	 *            ignored
	 */
	public boolean addSelectedExtract(SelectedXPath selected, WritableColumn column) {
		return addSelectedExtract(selected);
	}

	/**
	 * The path is added only when XMLOutputToolUtil.canAddSelectedXPath accepts it against the
	 * existing list; the return tells the caller whether the list grew.
	 */
	public boolean addSelectedExtract(SelectedXPath selected) {
		boolean ret = XMLOutputToolUtil.canAddSelectedXPath(selected, selectedXPaths);
		if (ret) {
			selectedXPaths.add(selected);
		}
		return ret;
	}

	public boolean addSelectedAlter(SelectedAlterXPath selected) {
		boolean ret = XMLOutputToolUtil.canAddSelectedXPath(selected, selectedAlterXPaths);
		if (ret) {
			selectedAlterXPaths.add(selected);
		}
		return ret;
	}

	public int indexOfExtractXPath(SelectedXPath xpath) {
		return selectedXPaths.indexOf(xpath);
	}

	/**
	 * Both remove methods follow List.remove(int) and throw for an index out of range.
	 */
	public void removeExtractPath(int index) {
		selectedXPaths.remove(index);
	}

	public void removeAlterPath(int index) {
		selectedAlterXPaths.remove(index);
	}

	protected void setAttributeMode(int mode) {
		attributeMode = mode;
	}

	public int getAttributeMode() {
		return attributeMode;
	}

	public String[] getAttributeModes() {
		return attributeModes;
	}

	/**
	 * Whether paths of composite elements are collected too
	 */
	public boolean getCompositeMode() {
		return compositeMode;
	}

	/**
	 * Set composite mode to true or false
	 */
	public void setCompositeMode(boolean bool) {
		compositeMode = bool;
	}

	public abstract ToolControl getNewControl();

	public Message getXMLMessage() {
		return xmlMessage;
	}

	/**
	 * The name, xmlMessage, attributeMode, selected extract paths and selected
	 * alter paths are compared for equality.
	 */
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof XMLOutputTool)) {
			return false;
		}
		XMLOutputTool other = (XMLOutputTool) obj;
		// Lists compare in order by their elements' equals. Canonicalization, composite mode and
		// the empty and missing element settings are not compared, so tools that differ only in
		// those count as equal.
		if (this.name.equals(other.name) && this.xmlMessage.equals(other.xmlMessage) &&
				this.attributeMode == other.attributeMode && this.selectedXPaths.equals(other.selectedXPaths) && this.selectedAlterXPaths.equals(other.selectedAlterXPaths)) {
			return true;
		}
		return false;

	}

	/**
	 * With CONTENT_ONLY, a character-data node gives its own value. Any other node gives its first
	 * child's value, or "" when it has no children. When that value is null because the first
	 * child is an element, all children are serialized and joined. For <a><b/>x</a> this gives
	 * "<b/>x", while <a>hi<b/></a> gives only "hi". Any other target serializes the whole node.
	 */
	protected String extractNodeValue(int target, Node node, ErrorOutputBatchContext bc) {
		String value = null;
		if (target == CONTENT_ONLY) {
			if (node instanceof CharacterData) {
				value = ((CharacterData) node).getNodeValue();
			} else {
				Node child = node.getFirstChild();
				value = (child == null) ? "" : child.getNodeValue();
			}
			if (value == null) {
				NodeList childNodes = node.getChildNodes();
				int length = childNodes.getLength();
				if (length > 0) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < length; i++) {
						Node inside = childNodes.item(i);
						String nodeString;
						// Only element children are canonicalized; text and other nodes are always
						// serialized with XMLUtil.toString.
						if (canonicalizeOutput && (inside.getNodeType() == Node.ELEMENT_NODE)) {
							nodeString = canonicalizeNode(bc, inside);
						} else {
							nodeString = XMLUtil.toString(inside);
						}

						sb.append(nodeString);
					}
					value = sb.toString();
				}
			}
		} else {
			// A canonicalization failure is reported to bc and yields null here.
			if (canonicalizeOutput && (node.getNodeType() == Node.ELEMENT_NODE)) {
				value = canonicalizeNode(bc, node);
			} else {
				value = XMLUtil.toString(node);
			}
		}
		return value;
	}

	/**
	 * A list holding exactly one character-data node returns its raw value unescaped; otherwise
	 * each node is serialized and joined, and an empty list gives "".
	 */
	protected String extractNodeValue(NodeList nodeList, ErrorOutputBatchContext bc) {
		int listLength = nodeList.getLength();
		if ((listLength == 1) && (nodeList.item(0) instanceof CharacterData)) {
			return nodeList.item(0).getNodeValue();
		}

		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < listLength; i++) {
			Node inside = nodeList.item(i);
			String nodeString;
			if (canonicalizeOutput && (inside.getNodeType() == Node.ELEMENT_NODE)) {
				nodeString = canonicalizeNode(bc, inside);
			} else {
				nodeString = XMLUtil.toString(inside);
			}

			sb.append(nodeString);
		}

		return sb.toString();
	}

	/**
	 * Canonicalizes every node in turn and returns null instead of an empty string when nothing
	 * was produced.
	 */
	protected String canonicalizeNodeList(ErrorOutputBatchContext bc, NodeList list) {
		StringBuilder sb = new StringBuilder();

		for (int n = 0; n < list.getLength(); n++) {
			Node node = list.item(n);
			sb.append(canonicalizeNode(bc, node));
		}

		return ((sb.length() > 0) ? sb.toString() : null);
	}

	/**
	 * Uses exclusive canonicalization with comments kept. Namespace declarations are completed on
	 * the node before its subtree is canonicalized, and the bytes are then turned into a string.
	 * On failure, the error is reported to bc as fatal and null is returned.
	 */
	protected String canonicalizeNode(ErrorOutputBatchContext bc, Node node) {
		try {
			Canonicalizer canonicalizer = Canonicalizer.getInstance(Canonicalizer.ALGO_ID_C14N_EXCL_WITH_COMMENTS);

			XMLUtil.declareMissingNamespaces(node, node);

			byte[] bytes = canonicalizer.canonicalizeSubtree(node);
			return WebtoolCommonUtil.getEncodedString(bytes);
		} catch (InvalidCanonicalizerException e) {
			e.printStackTrace();
			bc.reportFatalError(e);
		} catch (CanonicalizationException e) {
			e.printStackTrace();
			bc.reportFatalError(e);
		}

		return null;
	}

	/**
	 * Reads only the superclass's stored state and none of this class's fields.
	 */
	protected void oldReadExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
	}

	/**
	 * Field order must mirror the reads in readExternal, starting from its VERSION case. Each
	 * replacement string is written only when its flag is set. The message-present flag is always
	 * written, but the message itself only when saveExpectedXML is also set, which matches the
	 * condition readExternal applies.
	 */
	protected void writeExternal(SerializationOutput out) throws IOException {
		out.writeByteVersion(VERSION);

		super.writeExternal(out);

		out.writeBoolean(allowAlteration, "allowAlteration");
		out.writeBoolean(extractMissingElements, "extractMissingElements");
		if (extractMissingElements) {
			out.writeString(missingElementReplacement, "missingElementReplacement");
		}
		out.writeBoolean(extractEmptyElements, "extractEmptyElements");
		if (extractEmptyElements) {
			out.writeString(emptyElementReplacement, "emptyElementReplacement");
		}

		out.writeInt(selectedXPaths.size(), "selectedXPathsSize");
		for (int i = 0; i < selectedXPaths.size(); i++) {
			SelectedXPath selectedXPath = (SelectedXPath) selectedXPaths.get(i);
			selectedXPath.writeOn(out, getExternalName(getExternalToolName(), NL_EXTRACT_XPATH_EXTERNAL_NAME));
		}

		out.writeInt(selectedAlterXPaths.size(), "selectedAlterXPathsSize");
		for (int i = 0; i < selectedAlterXPaths.size(); i++) {
			SelectedAlterXPath selectedAlterXPath = (SelectedAlterXPath) selectedAlterXPaths.get(i);
			selectedAlterXPath.writeOn(out, getExternalName(getExternalToolName(), NL_ALTER_XPATH_EXTERNAL_NAME));
		}

		out.writeBoolean(saveExpectedXML, "saveExpectedXML");
		out.writeBoolean(canonicalizeOutput, "canonicalizeOutput");
		out.writeBoolean((xmlMessage != null), "xmlMessage");
		if (saveExpectedXML && xmlMessage != null) {
			xmlMessage.writeOn(out);
		}
		out.writeBoolean(compositeMode, "compositeMode");
		out.writeInt(attributeMode, "attributeMode");
	}

	/**
	 * Joins prefix and suffix with an underscore, so "Tool" and "ExtractXPath" give
	 * "Tool_ExtractXPath"; a null prefix gives null.
	 */
	private String getExternalName(String prefix, String suffix) {
		if (prefix != null) {
			prefix += '_' + suffix;
		}
		return prefix;
	}

	protected abstract String getExternalToolName();

	/**
	 * Reads the tool, converting settings stored by older versions.
	 */
	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		// Versions outside 1 to VERSION throw UnsupportedVersion before any other field is read.
		byte version = in.readByteVersion();
		if (version < 1 || version > VERSION) {
			throw new UnsupportedVersion(version);
		}

		super.readExternal(in);
		// Files older than version 9 have no saveExpectedXML field, so a saved sample message is
		// kept for them.
		saveExpectedXML = true; // The default is true before version 9.

		List<String> extractPaths = new ArrayList<String>();
		List<Integer> selectedTargets = new ArrayList<Integer>();
		List<Integer> selectedXPathModes = new ArrayList<Integer>();
		// The cases have no breaks on purpose: reading enters at the stored version and falls
		// through every older case. Fields read from version 10 onward are the newest ones first,
		// as writeExternal writes them, while older fields follow in the order they were stored.
		// The three local lists gather pre-version-10 data that is combined after the switch.
		switch (version) {
		case VERSION:
			// Passing false also clears the alter list, which is still empty because no alter
			// paths have been read yet.
			setAllowAlteration(in.readBoolean("allowAlteration"));
		case 13:
			// A null missing-element replacement becomes the four-character string "null".
			extractMissingElements = in.readBoolean("extractMissingElements");
			if (extractMissingElements) {
				missingElementReplacement = in.readString("missingElementReplacement");
				if (missingElementReplacement == null) {
					missingElementReplacement = "null";
				}
			}
		case 11:
		case 12:
			extractEmptyElements = in.readBoolean("extractEmptyElements");
			// Version 11 stored the empty-element replacement unconditionally, while version 12
			// and later store it only when the flag is set.
			if (version < 12 || extractEmptyElements) {
				emptyElementReplacement = in.readString("emptyElementReplacement");
			}
			if (extractEmptyElements && emptyElementReplacement == null) {
				emptyElementReplacement = "null";
			}
		case 10:
			int size = in.readInt("selectedXPathsSize");
			for (int i = 0; i < size; i++) {
				SelectedXPath selectedXPath = SelectedXPath.readFrom(in, this, getExternalName(getExternalToolName(), NL_EXTRACT_XPATH_EXTERNAL_NAME));
				selectedXPaths.add(selectedXPath);
			}
			size = in.readInt("selectedAlterXPathsSize");
			for (int i = 0; i < size; i++) {
				SelectedAlterXPath selectedAlterXPath = SelectedAlterXPath.readFrom(in, getExternalName(getExternalToolName(), NL_ALTER_XPATH_EXTERNAL_NAME));
				selectedAlterXPaths.add(selectedAlterXPath);
			}
		case 9:
			saveExpectedXML = in.readBoolean("saveExpectedXML");
		case 8:
			canonicalizeOutput = in.readBoolean("canonicalizeOutput");
		case 7:
			// With no stored message, or with saveExpectedXML off, a fresh empty message is
			// created so that later code can call xmlMessage methods.
			if (in.readBoolean("xmlMessage") && saveExpectedXML) {
				xmlMessage = Message.readFrom(in, null);
			} else {
				initXMLMessage();
			}
		case 6:
			// Versions 6 to 9 stored alter paths as separate fields, which are turned into
			// SelectedAlterXPath objects here.
			if (version < 10) {
				size = in.readInt("selectedAlterXPathsSize");
				for (int i = 0; i < size; i++) {
					String path = in.readUTF("path");
					int mode = in.readInt("mode");
					int alteration = in.readInt("alteration");
					String alterValue = in.readUTF("alterValue");
					selectedAlterXPaths.add(new SelectedAlterXPath(path, mode, alteration, alterValue));
				}
			}
		case 5:
			if (version < 10) {
				size = in.readInt("selectedXPathModesSize");
				for (int i = 0; i < size; i++) {
					int mode = in.readInt("mode");
					// Any stored mode other than LOOSE_XPATH is read as strict.
					if (mode == LOOSE_XPATH) {
						selectedXPathModes.add(new Integer(LOOSE_XPATH));
					} else {
						selectedXPathModes.add(new Integer(STRICT_XPATH));
					}
				}
			}
		case 4:
			// Versions 4 to 6 stored the sample as a long string.
			if (version < 7) {
				xmlMessage.setContent(in.readLongString("xmlMessage"));
				if (xmlMessage == null) {
					xmlMessage.setContent("");
				}
			}
		case 3:
			if (version < 10) {
				size = in.readInt("selectedTargetsSize");
				for (int i = 0; i < size; i++) {
					int target = in.readInt("target");
					// Any stored target other than CONTENT_ONLY is read as ENTIRE_ELEMENT.
					if (target == CONTENT_ONLY) {
						selectedTargets.add(new Integer(CONTENT_ONLY));
					} else {
						selectedTargets.add(new Integer(ENTIRE_ELEMENT));
					}
				}
			}
		case 2:
			compositeMode = in.readBoolean("compositeMode");
		case 1:
			attributeMode = in.readInt("attributeMode");
			// Versions 1 to 3 stored the sample as a UTF string after attributeMode.
			if (version < 4) {
				xmlMessage.setContent(in.readUTF("xmlMessage"));
				if (xmlMessage == null) {
					xmlMessage.setContent("");
				}
			}
			if (version < 10) {
				size = in.readInt("extractPathsSize");
				for (int i = 0; i < size; i++) {
					String path = in.readUTF("path");
					extractPaths.add(path);
				}
			}
			break;
		}

		// The fix-ups below run only when the restored sample has content, because targets for
		// files older than version 3 are inferred from that sample.
		if (xmlMessage.hasContent()) {
			// Before version 5 all paths use loose XPath mode
			if (version < 5) {
				int size = extractPaths.size();
				for (int i = 0; i < size; i++) {
					selectedXPathModes.add(new Integer(LOOSE_XPATH));
				}
			}
			// Not available before version 3, update
			if (version < 3) {
				// The leaf element paths of the sample, with no attributes and no composites,
				// decide the targets: an attribute path or a path matching a leaf gets
				// CONTENT_ONLY, and any other path gets ENTIRE_ELEMENT.
				List<String> paths = new ArrayList<String>();
				addPaths(paths, NO_ATTRIBUTES, false);
				int size = extractPaths.size();
				for (int i = 0; i < size; i++) {
					String selectedPath = extractPaths.get(i);
					if (selectedPath.indexOf("@") != -1) { // is attribute
						selectedTargets.add(new Integer(CONTENT_ONLY));
					} else {
						boolean contentOnly = paths.contains(selectedPath);
						if (contentOnly) {
							selectedTargets.add(new Integer(CONTENT_ONLY));
						} else {
							selectedTargets.add(new Integer(ENTIRE_ELEMENT));
						}
					}
				}
			}
		}

		if (version < 10) {
			// Stops at the shortest of the three lists, so an old path without a matching mode and
			// target is not restored.
			for (int i = 0; i < extractPaths.size() && i < selectedXPathModes.size() && i < selectedTargets.size(); i++) {
				String extractPath = (String) extractPaths.get(i);
				Integer mode = (Integer) selectedXPathModes.get(i);
				Integer target = (Integer) selectedTargets.get(i);

				selectedXPaths.add(new SelectedXPath(extractPath, target.intValue(), mode.intValue(), 0, 0, 1));
			}
		}
	}

	/**
	 * Removes at most one trailing and then one leading '/'; "/a/b/" becomes "a/b", "//a" becomes
	 * "/a", and null becomes "".
	 */
	protected static String trimBackSlashes(String path) {
		if (path != null) {
			path = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
			return path.startsWith("/") ? path.substring(1) : path;
		}
		return "";
	}

	@Override
	public boolean getAllowAlteration() {
		return allowAlteration;
	}

	public void setAllowAlteration(boolean allowAlteration) {
		this.allowAlteration = allowAlteration;
		// Turning alteration off replaces the alter list with a new empty list.
		if (!this.allowAlteration) {
			setSelectedAlterXPaths(new ArrayList<SelectedAlterXPath>());
		}
	}

	public WritableColumn getWritableColumn(int index) {
		return null;
	}

	public void writeConfigurationAttributes(Writer out, WriteContext wc) throws IOException {
		out.write(XMLUtil.getAttribute(NL_CANONICALIZE, canonicalizeOutput));
	}

	/**
	 * The ExpectedXML element is always written, then the extract group and then the alter group,
	 * each only when it has entries.
	 */
	public void writeAuxiliaryData(Writer out, WriteContext wc) throws IOException {
		out.write(XMLUtil.createElement(NL_EXPECTED_XML, xmlMessage.getStringContent()));
		writeExtractedXPaths(out);
		writeAlterXPaths(out);
	}

	private void writeExtractedXPaths(Writer out) throws IOException {
		if (selectedXPaths.size() > 0) {
			out.write(NL_SELECTED_XPATHS_SELECT);
			for (int index = 0; index < selectedXPaths.size(); index++) {
				SelectedXPath path = (SelectedXPath) selectedXPaths.get(index);
				out.write(NL_XPATH1);
				// getWritableColumn returns null in this class, so a name attribute appears only
				// when a subclass supplies a column.
				Object column = getWritableColumn(index);
				if (column != null) {
					out.write(XMLUtil.getAttribute(NL_NAME, column.toString()));
				}
				out.write(">");
				out.write(XMLUtil.toXML(path.getXPath(), true));
				out.write(NL_XPATH2);
			}

			out.write(NL_SELECTED_XPATHS2);
		}
	}

	private void writeAlterXPaths(Writer out) throws IOException {
		// Alter paths are written only while alteration is allowed, and the attribute holds the
		// alteration string followed by the escaped display value, or nothing when the alteration
		// string is null.
		if (getAllowAlteration() && selectedAlterXPaths.size() > 0) {
			out.write(NL_SELECTED_XPATHS_ALTER);
			for (int index = 0; index < selectedAlterXPaths.size(); index++) {
				SelectedAlterXPath path = (SelectedAlterXPath) selectedAlterXPaths.get(index);
				out.write(NL_XPATH1);
				out.write(NL_ALTER);
				String pathString = path.getAlterationAsString();
				if (pathString != null) {
					out.write(pathString);
					out.write(XMLUtil.toXML(path.getValue().getDisplayValue(), true));
				}
				out.write("\"");
				out.write(">");
				out.write(XMLUtil.toXML(path.getXPath(), true));
				out.write(NL_XPATH2);
			}

			out.write(NL_SELECTED_XPATHS2);
		}
	}

	/**
	 * Builds one search field per extract path and then per alter path; each field reads and
	 * writes the XPath of the live configuration object, so a replace edits the tool directly.
	 */
	public List<SearchField> getSearchFields() {
		List<SearchField> fields = new ArrayList<SearchField>();
		List<AbstractXPathConfiguration> xpaths = new ArrayList<AbstractXPathConfiguration>();
		xpaths.addAll(selectedXPaths);
		xpaths.addAll(selectedAlterXPaths);

		for (final AbstractXPathConfiguration xpath : xpaths) {
			SearchField field = new SearchField(IReplaceableConstants.XPATH) {
				public String getValueName() {
					return XMLOutputTool.this.getCustomName(xpath);
				}

				@Override
				public String getValue() {
					return xpath.getXPath();
				}

				@Override
				public void setValue(String s) {
					xpath.setXPath(s);
				}
			};
			fields.add(field);
		}
		return fields;
	}

	public List<String> getSearchFieldNames() {
		return Arrays.asList(new String[] { IReplaceableConstants.XPATH });
	}

	public abstract String getCustomName(AbstractXPathConfiguration xpath);

	public boolean isDataSource() {
		return false;
	}

	public List<String> getReplaceHistory() {
		return new ArrayList<String>();
	}

	public String getEmptyElementReplacement() {
		return emptyElementReplacement;
	}

	public void setEmptyElementReplacement(String emptyElementReplacement) {
		this.emptyElementReplacement = emptyElementReplacement;
	}

	public boolean getExtractEmptyElements() {
		return extractEmptyElements;
	}

	public void setExtractEmptyElements(boolean extractEmptyElements) {
		this.extractEmptyElements = extractEmptyElements;
	}

	public boolean getIgnoreMissingElements() {
		return extractMissingElements;
	}

	public void setExtractMissingElements(boolean extractMissingElements) {
		this.extractMissingElements = extractMissingElements;
	}

	public void setMissingElementReplacement(String missingElementReplacement) {
		this.missingElementReplacement = missingElementReplacement;
	}

	public String getMissingElementReplacement() {
		return missingElementReplacement;
	}

	public void setSelectedXPaths(List<SelectedXPath> xpaths) {
		if (xpaths != null) {
			this.selectedXPaths = xpaths;
		} else {
			this.selectedXPaths.clear();
		}
	}

	public void setSelectedAlterXPaths(List<SelectedAlterXPath> xpaths) {
		if (xpaths != null) {
			this.selectedAlterXPaths = xpaths;
		} else {
			this.selectedAlterXPaths.clear();
		}
	}

	/**
	 * Returns if one of the paths uses one of the columns
	 * 
	 * @param columnsSet
	 *            a set of columns
	 * @return whether any selected path uses one of the columns
	 */
	protected boolean isUsingDataSource(Set<String> columnsSet) {
		// A null column set never counts as used.
		if (columnsSet == null) {
			return false;
		}

		for (SelectedXPath xpath : selectedXPaths) {
			if (xpath.isUsingDataSource(columnsSet)) {
				return true;
			}
		}

		for (SelectedAlterXPath xpath : selectedAlterXPaths) {
			if (xpath.isUsingDataSource(columnsSet)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean canAcceptDataSource() {
		return true;
	}

	@Override
	public void addDataSources(TopBatchContext context) {
		String dataSourceName = getDataSourceName();
		// The named data source is added only when the no-argument isUsingDataSource also holds
		// and the lookup finds it. Writable sources are added regardless, and then the superclass
		// adds its own.
		if (dataSourceName != null && isUsingDataSource()) {
			DataSource source = getDataSource(dataSourceName);
			if (source != null) {
				context.addDataSource(source);
			}
		}
		List<DataSource> writableDS = getUsedWritableDataSources();
		if (writableDS != null) {
			for (DataSource ds : writableDS) {
				context.addDataSource(ds);
			}
		}
		super.addDataSources(context);
	}

	@Override
	public boolean directlyUsesDataSource(String name) {
		if ((StringUtil.equals(name, getDataSourceName()) && isUsingDataSource()) || super.directlyUsesDataSource(name)) {
			return true;
		}
		return false;
	}

	/**
	 * Any exception during variable resolution gives back the unresolved input unchanged.
	 */
	protected String resolveValue(String xpath, BatchContext bc) {
		try {
			return VariableResolverUtil.resolve(xpath, new BatchVariableResolver(bc), this);
		} catch (Exception e) {
			return xpath;
		}
	}

	/**
	 * A missing-element result is checked first and replaced by a single placeholder text node.
	 * Otherwise, when empties are enabled, a path ending in "/text()" is mapped back from the
	 * elements it matched, because getXPathExpression compiled it without that step.
	 */
	protected NodeList evaluateXPathNodeList(Document doc, String path) throws XPathExpressionException {
		XPathExpression expression = getXPathExpression(doc, path);
		NodeList list = (NodeList) expression.evaluate(doc, XPathConstants.NODESET);
		if (extractMissingElements && (list == null || list.getLength() == 0)) {
			return ignoreMissingElements(doc);
		}
		if (extractEmptyElements) {
			return configureNodeListForEmpties(list, path);
		}
		return list;
	}

	/**
	 * Returns the XPath string value of the first match, after the same empty-element
	 * substitution, which edits the document.
	 */
	protected String evaluateXPathString(Document doc, String path) throws XPathExpressionException {
		XPathExpression expression = getXPathExpression(doc, path);
		return expression.evaluate(doc);
	}

	private XPathExpression getXPathExpression(Document doc, String path) throws XPathExpressionException {
		String newPath = path;
		// With empties enabled, "/a/b/text()" is compiled as "/a/b", so elements with no text
		// still match and can receive a replacement; both forms share one cache entry.
		if (extractEmptyElements && newPath != null) {
			newPath = newPath.replaceAll(NL_XPATH_TEXT, "");
			newPath = newPath.replaceAll(NL_XPATH_CHILD_NODE, "");
		}
		Map<String, XPathExpression> expressionCache = xpathExpressionCache.get();
		XPathExpression expression = expressionCache.get(newPath);
		if (expression == null) {
			XPath xpath = XPathFactoryCache.getFactory().newXPath();
			expression = xpath.compile(newPath);
			expressionCache.put(newPath, expression);
		}
		// Runs on every lookup, not only on compilation, and edits the document before the caller
		// evaluates.
		substituteForEmpties(doc, expression);
		return expression;
	}

	/**
	 * Evaluates the expression once more and gives each matched element with no children a text
	 * node holding the replacement, and each matched non-element node whose value is "" the
	 * replacement value. Elements filled this way are no longer empty, so a repeated call adds
	 * nothing.
	 */
	private void substituteForEmpties(Document doc, XPathExpression expression) throws XPathExpressionException {
		if (extractEmptyElements) {
			NodeList list = (NodeList) expression.evaluate(doc, XPathConstants.NODESET);
			for (int i = 0; i < list.getLength(); i++) {
				Node node = list.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					if (!node.hasChildNodes()) {
						node.appendChild(doc.createTextNode(emptyElementReplacement));
					}
				} else {
					if (StringUtil.equals(node.getNodeValue(), "")) {
						node.setNodeValue(emptyElementReplacement);
					}
				}
			}
		}
	}

	/**
	 * Applies only when the original path ends with the literal "/text()". For <r><b/><b>x</b></r>
	 * and "/r/b/text()", the elements b are matched, the empty one already holds the replacement
	 * text, and the result is both first text children. Non-element matches are dropped, and when
	 * no text child is found the element list is returned unchanged.
	 */
	private NodeList configureNodeListForEmpties(NodeList nl, String path) {
		String NL_TEXT = "/text()";
		if (path != null && path.endsWith(NL_TEXT) && extractEmptyElements) {
			final List<Node> nodes = new ArrayList<Node>();
			for (int i = 0; i < nl.getLength(); i++) {
				Node n = nl.item(i);
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					Node child = n.getFirstChild();
					if (child instanceof CharacterData) {
						nodes.add(child);
					}
				}
			}
			if (!nodes.isEmpty()) {
				nl = new NodeList() {

					public Node item(int index) {
						return nodes.get(index);
					}

					public int getLength() {
						return nodes.size();
					}
				};
			}
			return nl;
		}

		return nl;
	}

	/**
	 * A one-entry list whose item returns the same detached text node holding
	 * missingElementReplacement for any index.
	 */
	private NodeList ignoreMissingElements(final Document doc) {
		return new NodeList() {
			private Node empty = doc.createTextNode(missingElementReplacement);

			public int getLength() {
				return 1;
			}

			public Node item(int index) {
				return empty;
			}
		};
	}
}
