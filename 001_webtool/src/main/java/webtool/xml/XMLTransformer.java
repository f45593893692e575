package webtool.xml;

import com.ellelia.api.Context;
import com.ellelia.data.DataSourceException;
import com.ellelia.gui.ToolControl;
import com.ellelia.reporting.Test;
import com.ellelia.scripting.ExpectedArgs;
import com.ellelia.scripting.ExpectedArgsOverrideProvider;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.NamedOutputProvider;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolDescriptor;
import com.ellelia.tool.ToolManager;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.xml.XMLUtil;
import com.ellelia.xml.xpath.XPathUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpressionException;

import org.apache.axis_mod.utils.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import webtool.app.WebtoolConstants;
import webtool.mime.DefaultMIMETypeProvider;
import webtool.mime.MIMEType;
import webtool.packet.ScriptingFriendlyTextUsable;
import webtool.packet.TextUsable;
import webtool.tool.ErrorOutputBatchContext;

/**
 * The XMLTransformer extracts portions of an XML document using XPath notation.
 * The XPaths can be filtered lists, such as are produced by the XMLTransformer
 * GUI, or loose XPaths.
 * 
 */
public class XMLTransformer extends XMLOutputTool implements NamedOutputProvider, ExpectedArgsOverrideProvider,
        DefaultMIMETypeProvider {
    private static final String DEFAULT_TOOL_NAME = "XML Transformer";

    private static final String STR_XML_INPUT_DID = WebtoolConstants.get("xml.input.did.not");

    private static final String STR_TRANSFORMED_XML = WebtoolConstants.get("transformed.xml");

    private static final String XMLTRANSFORMER_ID = "XMLTransformer";

    private static final String ROOT_OPEN_TAG = "<root>\n";

    private static final String ROOT_CLOSE_TAG = "</root>";

    private static final String VALUE_PREFIX = "extracted_value-";

    private static final String CHILD_NODE_STEP = "child::node()";

    private static final String TEXT_STEP = "text()";

    private static final String OUTPUT_IDENTIFIER = "XML Transformer Output";

    private static final String[] IGNORE_ITEMS = { "*", ".", "-", "=", "\"", "[", "]", "(", ")", " " };

    private static final int VERSION = 3;

    private boolean showAsXML = false;

    private boolean enableGenericElementNames = false;

    private List<RelocatableBranch> outputTools = new ArrayList<RelocatableBranch>();

    private transient ToolManager toolManager;

    public static final String DEFAULT_ICON = "XMLTransformer";

    public XMLTransformer() {
        this(DEFAULT_TOOL_NAME);
    }

    public XMLTransformer(String toolName) {
        super(toolName, XMLTRANSFORMER_ID);
    }

    protected BatchContext createBatchContext(BatchUsable b, boolean isShared, int batchIndex, Context context, Test test,
            BatchContext topBC) throws InterruptedException {
        // Every batch gets an ErrorOutputBatchContext. endBatch and processXPaths cast to that
        // type, so a different context type would fail with a ClassCastException.
        return new ErrorOutputBatchContext(isShared, context, test, topBC, null, this);
    }

    public boolean endBatch(BatchContext b, Context context, boolean isOK) throws InterruptedException {
        ErrorOutputBatchContext bc = (ErrorOutputBatchContext) b;
        // For booleans &= does not short-circuit, so finish() runs even when isOK is already
        // false. Outputs are written only after finishing, and batches end last. Any step that
        // fails makes the result false.
        isOK &= bc.finish();
        isOK = bc.writeToOutputs(outputTools, context, isOK);
        if (!bc.endBatches(context, isOK)) {
            isOK = false;
        }
        return isOK;
    }

    // Mode 0 is a loose XPath.
    private boolean hasDeprecatedLooseXPaths() {
        boolean ret = false;
        for (int i = 0; i < selectedXPaths.size(); i++) {
            SelectedXPath selectedXPath = (SelectedXPath) selectedXPaths.get(i);
            int mode = selectedXPath.getMode();
            if (mode == 0) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Alterations are applied before the root element is read, so extraction sees the altered
     * document. Each XPath appends either its value or a not-found message. The joined text is
     * stored locally and then written to the file outputs.
     */
    protected boolean processXPaths(ErrorOutputBatchContext bc, Context context, Document doc, boolean isOK)
            throws InterruptedException, DataSourceException, IOException, SAXException,
            ParserConfigurationException, TransformerException, XPathExpressionException {
        processAlterations(doc, bc);
        Element element = doc.getDocumentElement();
        StringBuilder extractedXML = new StringBuilder();
        if (showAsXML) {
            extractedXML.append(ROOT_OPEN_TAG);
        }
        List<String> paths = null;
        List<Node> values = null;
        // Paths and nodes are collected once, in matching order, and shared by every loose XPath
        // in the loop below.
        if (hasDeprecatedLooseXPaths()) {
            paths = new ArrayList<String>();
            values = new ArrayList<Node>();
            collectPathValues(element, paths, values);
        }

        int numFound = 0;
        for (int i = 0; i < selectedXPaths.size(); i++) {
            String returnValue = null;
            SelectedXPath selectedXPath = (SelectedXPath) selectedXPaths.get(i);
            String path = resolveValue(selectedXPath.getXPath(), bc);
            int target = selectedXPath.getTarget();
            int mode = selectedXPath.getMode();
            if (mode == 0) {
                // loose XPath: take the first collected node whose path matches
                if (paths != null && values != null) {
                    Iterator<String> it = paths.iterator();
                    Iterator<Node> it2 = values.iterator();
                    while (it.hasNext() && it2.hasNext()) {
                        String newPath = it.next();
                        Node newValue = it2.next();
                        // Both paths have backslashes trimmed before matching. The first match
                        // with a non-null node wins.
                        if (XPathUtil.matchXPath(trimBackSlashes(newPath), trimBackSlashes(path), false)
                                && newValue != null) {
                            numFound++;
                            returnValue = extractNodeValue(target, newValue, bc);
                            break;
                        }
                    }
                } else {
                    // hasDeprecatedLooseXPaths returns true whenever a mode 0 XPath exists, so
                    // both lists are set in that case.
                    AppLogger.firewall("Should not be null!!");
                }
            } else if (mode == 1) {
                try {
                    NodeList list = null;
                    String evaluatedValue = null;
                    // Paths that do not yield a node list are retried as string expressions. If
                    // that also fails, the first error is rethrown, reported as fatal below, and
                    // this XPath produces the not-found text.
                    try {
                        list = evaluateXPathNodeList(doc, path);
                    } catch (XPathExpressionException e1) {
                        try {
                            evaluatedValue = evaluateXPathString(doc, path);
                        } catch (XPathExpressionException e2) {
                            throw e1;
                        }
                    }
                    if (list != null) {
                        int listLength = list.getLength();
                        // With target 0, an empty list means nothing was found. The other targets
                        // count as found even when the list is empty.
                        if (target == 0) { // the target is a value
                            if (listLength > 0) {
                                numFound++;
                                // Content option 0 joins each node's value with newlines and adds
                                // no trailing newline, so three nodes a, b and c give "a\nb\nc".
                                if (selectedXPath.getContentOption() == 0) {
                                    StringBuilder sb = new StringBuilder();
                                    for (int j = 0; j < listLength; ++j) {
                                        Node newValue = list.item(j);
                                        String nodeValue = extractNodeValue(target, newValue, bc);
                                        sb.append(nodeValue);
                                        if (j < (listLength - 1)) {
                                            sb.append("\n");
                                        }
                                    }
                                    returnValue = sb.toString();
                                } else {
                                    returnValue = extractNodeValue(list, bc);
                                }
                            }
                        } else {
                            numFound++;
                            if (canonicalizeOutput) {
                                returnValue = canonicalizeNodeList(bc, list);
                            } else {
                                returnValue = XMLUtil.toString(list);
                            }
                        }
                    } else if (evaluatedValue != null) {
                        // A non-null string result counts as found, even when it is empty.
                        numFound++;
                        returnValue = evaluatedValue;
                    }
                } catch (XPathExpressionException e) {
                    bc.reportFatalError(e);
                }
            } else {
                AppLogger.firewall(STR_BAD_XPATH_MODE);
            }
            if (returnValue != null) {
                if (showAsXML) {
                    // In XML mode each value becomes its own element line. getXMLElement already
                    // ends that line with a newline.
                    returnValue = getXMLElement(path, mode, returnValue, i);

                } else {
                    if (extractedXML.length() > 0) {
                        // add newlines to break up multiple xml nodes,
                        // making them less likely to appear connected.
                        extractedXML.append('\n');
                    }
                }
                extractedXML.append(returnValue);
            } else {
                extractedXML.append(STR_XML_INPUT_DID + " " + path);
            }
        }
        if (showAsXML) {
            extractedXML.append(ROOT_CLOSE_TAG);
        }

        String text;
        // With no XPaths selected, the altered root element is output whole and numFound stays 0.
        if (selectedXPaths.size() == 0) {
            text = XMLUtil.toString(element);
        } else {
            text = extractedXML.toString();
        }
        TextUsable usable = getTextUsableForOutput(text, numFound);

        // Save a reference of the transformed XML in the local Tool environment
        bc.getTopBatchContext().putLocal("TransformedXML", text);
        return bc.doFileOutputs(this, usable, context, isOK);
    }

    // Try to set the type to XML if the results aka text is XML, but take no
    // measure if it is not XML.
    private TextUsable getTextUsableForOutput(String text, int numContainerXPaths) {
        TextUsable usable = new ScriptingFriendlyTextUsable();
        usable.setText(StringUtil.getNotNullString(text));
        usable.setIdentifier(OUTPUT_IDENTIFIER);

        if (showAsXML) {
            usable.setType(MIMEType.TEXT_XML);
        } else {

            // Try and determine whether or not we should set the
            // type to XML. Simply try and determine whether the
            // text starts with a < and ends with a >. If so assume
            // it's XML. Only check this if the XPaths only selected
            // one text node since otherwise it is unlikely all the
            // XPaths extracted a single node.
            if ((numContainerXPaths <= 1) && (text != null)
                    && (passesSimpleXMLCheck(text) || passesSimpleXMLCheck(text.trim()))) {
                usable.setType(MIMEType.TEXT_XML);
            }

        }
        return usable;
    }

    /**
     * Looks only at the first and last characters, so "<a>x" fails and "<b>text</c>" passes. This
     * is not a well-formedness check.
     */
    private boolean passesSimpleXMLCheck(String text) {
        boolean passes = false;
        if (text.startsWith("<") && text.endsWith(">")) {
            passes = true;
        }
        return passes;
    }

    /**
     * Returns whether the output of tool should be displayed as XML. If this
     * value is false the output will be the XPath selection without any present
     * structure.
     * 
     * @return true if the output is displayed as XML
     */
    public boolean getShowAsXML() {
        return showAsXML;
    }

    /**
     * Sets whether the output of tool should be displayed as XML. If this value
     * is false the output will be the XPath selection without any present
     * structure.
     * 
     * @param bool
     */
    public void setShowAsXML(boolean bool) {
        showAsXML = bool;
    }

    /**
     * The list stores the tool created from the branch, not the branch itself. A null tool, or one
     * equal to an existing entry, is ignored.
     */
    public void addOutput(RelocatableBranch output) {
        Tool tool = getToolManager().createTool(output);
        if (tool != null) {
            if (!outputTools.contains(tool)) {
                outputTools.add(tool);
            }
        }

    }

    /**
     * index follows List.add, so a value outside 0..size throws IndexOutOfBoundsException.
     */
    public void addOutput(RelocatableBranch output, int index) {
        Tool tool = getToolManager().createTool(output);
        if (tool != null) {
            if (!outputTools.contains(tool)) {
                outputTools.add(index, tool);
            }
        }
    }

    /**
     * An output is valid when a tool can be created from it and that tool accepts an empty XML
     * text usable.
     */
    public boolean isValidOutput(Object output) {
        boolean isValid = false;
        if (getToolManager().canCreateToolFrom(output)) {
            // The toolManager field is set by the getToolManager() call in the condition above.
            Tool tool = toolManager.createTool(output);
            ToolUsable usable = new TextUsable("", expectedType());
            if (tool != null) {
                isValid = tool.accepts(usable);
            }
        }
        return isValid;
    }

    /**
     * Create a new tool Branch as an output of this tool.
     * 
     * @param outputType
     *            the type of output to create
     * @return the fully constructed RelocatableBranch
     */
    public RelocatableBranch createOutput(Object outputType) {
        return getToolManager().createTool(outputType);
    }

    public Iterator<RelocatableBranch> getOutputs() {
        return outputTools.iterator();
    }

    /**
     * Get the possible outputs for this tool.
     * 
     * @param currentOutputs
     * @return descriptors of the tools that can be outputs
     */
    public Iterator<ToolDescriptor> getPossibleOutputs(Vector<?> currentOutputs) {
        List<ToolDescriptor> v = new ArrayList<ToolDescriptor>();
        Iterator<?> it = getToolManager().getToolDescriptors();
        while (it.hasNext()) {
            ToolDescriptor td = (ToolDescriptor) it.next();
            Class<?> tdClass = td.getDescribedClass();
            if (XMLToolOutputProviderHelper.isXMLToolOutputProvider(tdClass)) {
                v.add(td);
            }
        }
        return v.iterator();
    }

    /**
     * Remove the specified output.
     * 
     * @param output
     *            the RelocatableBranch to remove
     */
    public void removeOutput(RelocatableBranch output) {
        outputTools.remove(output);
    }

    public void removeOutputs() {
        outputTools.clear();
    }

    public String getOutputProviderName() {
        return STR_TRANSFORMED_XML;
    }

    /**
     * True if any output tool is an enabled success indicator, and false when there are no
     * outputs.
     */
    public boolean isSuccessIndicator() {
        boolean indicator = false;
        Iterator<RelocatableBranch> itr = getOutputs();
        while (itr.hasNext()) {
            Tool tool = (Tool) itr.next();
            if (tool.isEnabledSuccessIndicator()) {
                indicator = true;
                break;
            }
        }
        return indicator;
    }

    private MIMEType expectedType() {
        return MIMEType.TEXT_XML;
    }

    /**
     * The field is transient, so it is null after deserialization and is fetched again here on
     * first use.
     */
    private ToolManager getToolManager() {
        if (toolManager == null) {
            toolManager = (ToolManager) AppFeatureProvider.getAppFeature(ToolManager.class);
        }
        return toolManager;
    }

    private String getXMLElement(String path, int mode, String value, int xpathIndex) {
        String name = null;
        int index = -1;
        // Resolve the name of the element in the following priority
        // 1. name determined by the last step of xpath in either full or loose
        // xpath modes. However avoid overriding
        // the default name when the path contains a wildcard character,

        // 2. name determined by "local-name(.) = "<provided local name>""
        // clause

        if (mode == 0) {
            index = path.lastIndexOf("/");
            name = path.substring(index + 1);
            index = name.lastIndexOf("@");
            name = name.substring(index + 1);
        } else {
            index = path.lastIndexOf('@');
            if (index > -1 && index < (path.length() + 1) && path.indexOf('*', index) == -1) {
                name = path.substring(index + 1);
            }
            if (name == null) {
                index = path.lastIndexOf('/');
                if (ifUseGenericElementNames(path, index)) {
                    name = path.substring(index + 1);
                }
            }
            if (name == null) {
                String localNameExpr = "local-name(.)=\"";
                index = path.lastIndexOf(localNameExpr);
                if (index > -1) {
                    int nameBeginIndex = index + localNameExpr.length();
                    int nameEndIndex = path.indexOf("\"", nameBeginIndex);
                    if (nameEndIndex > 0) {
                        name = path.substring(nameBeginIndex, nameEndIndex);
                    }
                }
            }
        }
        // Characters listed in IGNORE_ITEMS are removed, so "ns:item[1]" becomes "ns:item1". With
        // no name found, xpathIndex 0 gives "extracted_value-1".
        if (name != null) {
            for (int i = 0; i < IGNORE_ITEMS.length; i++) {
                name = StringUtil.replace(name, IGNORE_ITEMS[i], "");
            }
        } else {
            // Set a generic element name
            name = VALUE_PREFIX + String.valueOf(xpathIndex + 1);
        }

        // The value is XML-escaped but the name is not. Each element is indented by two spaces and
        // ends with a newline.
        return new StringBuilder("  <").append(name).append(">").append(XMLUtils.xmlEncodeString(value)).append("</")
                .append(name).append(">\n").toString();
    }

    /**
     * Returns false when a '*' or '"' appears at or after index. With generic names disabled, it
     * also returns false when a child::node() or text() step follows index, so "/a/b/text()" is
     * rejected.
     */
    private boolean ifUseGenericElementNames(String path, int index) {
        // Determine if generic element names are allowed for the given xpath.
        // However non loose xpaths with a wildcard character are
        // disallowed.

        if ((index < (path.length() + 1)) && (path.indexOf('*', index) == -1) && (path.indexOf('"', index) == -1)) {
            if (!enableGenericElementNames) {
                if ((path.indexOf(CHILD_NODE_STEP, index) != -1) || (path.indexOf(TEXT_STEP, index) != -1)) {
                    return false;
                }
            } else {
                return true;
            }
            return true;
        }
        return false;

    }

    /**
     * Set a flag for using generic element names when creating an xml output
     * 
     * @param useGEN
     *            true to use generic names
     */
    public void setEnableGenericElementNames(boolean useGEN) {
        this.enableGenericElementNames = useGEN;
    }

    public ToolControl getNewControl() {
        return new XMLTransformerControl(this);
    }

    /**
     * Equality covers the superclass state, showAsXML and the output tools in order. It does not
     * include enableGenericElementNames.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof XMLTransformer)) {
            return false;
        }
        XMLTransformer other = (XMLTransformer) obj;
        if (super.equals(obj) && (showAsXML == other.showAsXML) && outputTools.equals(other.outputTools)) {
            return true;
        }
        return false;
    }

    /**
     * The field order here must match readExternal: version byte, superclass state, generic-name
     * flag, showAsXML, output count, then each tool.
     */
    protected void writeExternal(SerializationOutput out) throws IOException {
        // write the version
        out.writeByteVersion(VERSION);

        // call the super
        super.writeExternal(out);
        out.writeBoolean(enableGenericElementNames, "enableGenericElementNames");
        out.writeBoolean(showAsXML, "showAsXML");
        out.writeInt(outputTools.size(), "outputToolsSize");
        Iterator<RelocatableBranch> outputs = outputTools.iterator();
        while (outputs.hasNext()) {
            Tool tool = (Tool) outputs.next();
            tool.writeOn(out);
        }
    }

    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        // read the version
        byte version = in.readByteVersion();
        if (version < 1 || version > VERSION) {
            throw new UnsupportedVersion(version);
        }

        // clear the output tools
        outputTools.clear();

        // call super.readExternal(in)
        super.readExternal(in);
        // Streams older than version 3 carry no flag and get true, while new instances default to
        // false.
        if (version < 3) {
            this.enableGenericElementNames = true;
        }

        // read the fields present in this version
        int numOutputs;
        // The cases fall through on purpose. Version 3 reads all three fields, version 2 skips the
        // flag, and version 1 reads only the outputs, in writeExternal order.
        switch (version) {
        case 3:
            enableGenericElementNames = in.readBoolean("enableGenericElementNames");
        case 2:
            showAsXML = in.readBoolean("showAsXML");
        case 1:
            numOutputs = in.readInt("outputToolsSize");
            for (int i = 0; i < numOutputs; i++) {
                outputTools.add(Tool.readFrom(in, this));
            }
        }
    }

    public String getReplaceableName() {
        return DEFAULT_TOOL_NAME;
    }

    public String getCustomName(AbstractXPathConfiguration config) {
        return "";
    }

    protected String getExternalToolName() {
        return XMLTRANSFORMER_ID;
    }

    public ExpectedArgs getExpectedArgs() {
        return XMLTransformerExpectedArgs.getInstance();
    }

    public MIMEType getDefaultMIMEType() {
        return MIMEType.TEXT_XML;
    }

}
