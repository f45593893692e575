package webtool.xml.builder;

import com.ellelia.gui.ControlFactory;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.IReplaceableConstants;
import com.ellelia.util.ReadyProvider;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SearchField;
import com.ellelia.util.Searchable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;
import com.ellelia.util.resources.ResourceVisitor;
import com.ellelia.xml.DTDErrorHandler;
import com.ellelia.xml.DTDException;

import java.awt.Component;
import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.DefaultJDOMFactory;
import org.jdom.input.SAXBuilder;

import webtool.data.pentest.IterableParameter;
import webtool.data.pentest.IterableParameterContainer;
import webtool.tool.IErrorOutputBatchContext;
import webtool.xml.JDOMUtil;
import webtool.xml.builder.pentest.IterableXMLNode;
import webtool.xml.builder.pentest.IterableXMLNodeSet;

/**
 * The xml builder provides a graphical interface for creating XML documents.
 * XML documents are comprised of a prolog and the XML content itself. The
 * XMLBuilder allows showing and hiding the prolog, it also allows changing the
 * character encoding in the prolog. The XMLBuilder internally uses a tree to
 * represent the XML content, but it can provide a tree view or a graphical
 * construction view (similar to a selectable tree). The data source can be
 * connected to the xml to parametrize content.
 */
public class XMLBuilder implements
                       ReadyProvider,
                       ControlFactory,
                       IterableParameterContainer,
                       RelocatableBranch,
                       Searchable
{
    /**
     * attemptFix inserts NL_FOO right after the '<' of this marker, so "< SOAP-ENV" becomes "<foo
     * SOAP-ENV", and after the "</" of the first "</>", which becomes "</foo>".
     */
    private static final String NL_SOAP_ENV = "< SOAP-ENV";
    private static final String NL_FOO = "foo";
    private static final String NL_NEW_ELEMENT = "<NewElement />";
    private static final String NL_PROLOG1 = "<?xml version=\"1.0\" encoding=\"";
    private static final String NL_PROLOG2 = "\"?>";
    /**
     * Both readFrom and readExternal reject versions outside 1..VERSION, and writeExternal always
     * writes VERSION. Raising it needs a matching case in the readExternal switch.
     */
    private static final int VERSION = 5;
    /**
     * These statics seed the view flags of every new instance, and the setters update them. A new
     * builder therefore starts with the last choice made in any builder.
     */
    private static boolean lastShowAttr = false;
    private static boolean lastShowNS = false;
    private static boolean lastBeautify = true;

    private Branch parentBranch;
    private XMLTreeModel xmlTreeModel;
    private Document document;

    private boolean includeProlog = true;
    private boolean editable = true;
    private boolean showAttr = lastShowAttr;
    private boolean showNS = lastShowNS;
    private boolean beautify = lastBeautify;
    
    private boolean showTreeOnly = false;

    private String _doctypeDeclaration = null;
    
    /** The encoding of the prolog, if it is used. */
    private transient String prologEncoding = "UTF-8";

    /** Performance optimization. */
    private transient int lastMessageSize = 0;

    public XMLBuilder() {}

    public XMLBuilder(Branch parentBranch) {
        this.parentBranch = parentBranch;
    }

    public XMLBuilder(String xmlDoc, Branch parentBranch) {
        this(xmlDoc, true, parentBranch);
    }

    public XMLBuilder(String xmlDoc, boolean showProlog, Branch parentBranch) {
        this(xmlDoc, showProlog, true, true, false, parentBranch);
    }

    /**
     * The flags are assigned before setContent because createXMLTreeModel passes editable,
     * showAttr and showNS into the new root node. Beautify is not a parameter and keeps
     * lastBeautify.
     */
    public XMLBuilder(String xmlDoc, boolean showProlog, boolean editable, boolean showAttributes, boolean showNamespaces, Branch parentBranch) {
        this.showAttr = showAttributes;
        this.showNS = showNamespaces;
        this.editable = editable;
        this.includeProlog = showProlog;
        this.parentBranch = parentBranch;
        setContent(xmlDoc);
    }

    public void setParentBranch(Branch parnetBranch) {
        this.parentBranch = parnetBranch;
    }

    public Branch getParentBranch() {
        return parentBranch;
    }

    public boolean setContent(String xmlDoc) throws DTDException {
        return setContent(xmlDoc, false);
    }
    
    /**
     * A null document clears the doctype rather than keeping the previous one.
     */
    private void parseDoctypeDeclaration(Document document) {
        
        if (document == null) {
            _doctypeDeclaration = null;
            return;
        }
        DocType type = document.getDocType();
        if (type != null)
            _doctypeDeclaration = type.getSerializedForm();
        else
            _doctypeDeclaration = null;
    }
        

    /**
     * Builds a document from an XML string. Will replace the document
     * currently contained in this XMLBuilder.
     *
     * @param xmlDoc The document in XML markup
     * @param softset If true, tries to keep the parameterization of the
     * current nodes in the new nodes.
     * @return True iff the document was parsed successfully.
     */
    public boolean setContent(String xmlDoc, boolean softset) throws DTDException
    {
        Set<String> currentColumns = Collections.emptySet();
        return setContent(xmlDoc, softset, currentColumns);
    }

    /**
     * Returns true only when the input parsed, either directly or after attemptFix. When it can't
     * be repaired, the tree is rebuilt from the NL_NEW_ELEMENT placeholder and false is returned.
     * False with an unchanged tree occurs only when even the placeholder failed.
     */
    public boolean setContent(String xmlDoc, boolean softset, Set<String> currentColumns) throws DTDException
    {
        Map<String, String> params = new TreeMap<String, String>();
        // Existing parameterization must be collected before parsing, because createXMLTreeModel
        // below replaces the root node it lives on.
        if (softset && xmlTreeModel != null)
        {
            xmlTreeModel.getRootXMLNode().addParameterized(params);
        }
    
        SAXBuilder builder = JDOMUtil.getExternalEntityIgnoringBuilder();
        builder.setIgnoringElementContentWhitespace(true);
        builder.setFactory(new DefaultJDOMFactory());

        document = null;
        boolean fixed = false;
        // A null input is parsed as empty text. That fails, so it ends in attemptFix and the
        // placeholder element.
        if (xmlDoc == null) {
            xmlDoc = "";
        }
        try {
            document = builder.build(new StringReader(xmlDoc));
            fixed = true;
            parseDoctypeDeclaration(document);
        } catch (JDOMException ex) {
            fixed = attemptFix(xmlDoc, builder);
        }
        if (document == null) {
            // Couldn't parse and unable to fix.
            return false;
        }

        createXMLTreeModel(document);

        // Parameters are reapplied only when the new content really parsed and there is something
        // to apply. A placeholder tree is never parameterized.
        if ((softset == true) && (xmlTreeModel != null) && fixed && (!params.isEmpty() || (currentColumns != null && !currentColumns.isEmpty()))){
            xmlTreeModel.getRootXMLNode().attemptParameterize(params, currentColumns);
        }
        return fixed;
    }

    /**
     * Sets whether the serialization includes a prolog or not. The prolog
     * is part of an XML document but not part of the XML itself.
     */
    public void setIncludeProlog(boolean showProlog) {
        includeProlog = showProlog;
    }

    /**
     * Creates the xml tree model using a JDOM document.
     *
     * @param document The JDOM document.
     */
    private void createXMLTreeModel(Document document) {
        org.jdom.Element rootElement = document.getRootElement();
        XMLElementNode rootTreeNode = new XMLElementNode(rootElement,
                editable, showAttr, showNS, this);
        // An existing model is reused and only its root is swapped, so controls already holding
        // this model see the new content.
        if (xmlTreeModel != null) {
            xmlTreeModel.setRoot(rootTreeNode);
        }
        else {
            xmlTreeModel = new XMLTreeModel(rootTreeNode);
        }
        rootTreeNode.setXMLTreeModel(xmlTreeModel);
    }

    /**
     * @see ControlFactory#createControl
     */
    public XMLBuilderControl createControl(Component callback)
    {
        XMLBuilderControl xc = new XMLBuilderControl(this, callback);
        return xc;
    }
    
    /**
     * @see ControlFactory#createControl
     */
    public Component createControl()
    {
        return createControl(null);
    }

    public XMLTreeModel getXMLTreeModel() {
        return xmlTreeModel;
    }

    public Document getDocument() {
        return document;
    }

    /**
     * @see com.ellelia.util.ReadyProvider
     */
    public boolean isReady() {
        if (xmlTreeModel != null) {
            return true;
        }

        return false;
    }

    /**
     * Determines whether the provided data source is used by parameters
     * in this XMLBuilder.
     *
     * @param usedSourceColumns Used columns in the data source.
     * @return Whether the provided data source is used or not.
     */
    public boolean isUsingDataSource(Set<String> usedSourceColumns) {
        // Like serialize, the view setters, getSearchFields and getIterableParameter, this
        // requires a tree model; call only when isReady() is true.
        return xmlTreeModel.getRootXMLNode().isUsingDataSource(usedSourceColumns);
    }

    /**
     * Returns the document in xml markup.
     *
     * @param bc The batch context.
     * @return The xml content string.
     */
    public String serialize(IErrorOutputBatchContext bc)
    {
        return serialize(bc, false);
    }

    public String serialize(IErrorOutputBatchContext bc, boolean stubBadValues)
    {
        // The buffer starts at the last message size plus 1000 characters of headroom.
        XMLBuilderSerializationContext sc = new XMLBuilderSerializationContext(bc,
                stubBadValues, lastMessageSize + 1000);
        addPrologEtc(sc.getStringBuilder());

        XMLElementNode node = xmlTreeModel.getRootXMLNode();
        node.serialize(sc, "", false);

        return sc.getStringBuilder().toString();
    }
    
    public String serialize() {
        return serialize(false);
    }    

    public String serialize(boolean stubBadValues) {
        return serialize(null, stubBadValues);
    }
    
    /**
     * Prologs are not part of XML trees or documents, so we must add
     * them separately.
     *
     * @param sb The StringBuilder thus far containing the xml content.
     */
    private void addPrologEtc(StringBuilder sb)
    {
        // The prolog comes first and the doctype after it; line breaks are added only when
        // beautifying. With the default encoding this writes <?xml version="1.0"
        // encoding="UTF-8"?>.
        if (includeProlog) {
            sb.append(NL_PROLOG1);
            sb.append(prologEncoding);
            sb.append(NL_PROLOG2);
            if (beautify) {
                sb.append('\n');
            }
        }
        
        if (StringUtil.hasContent(_doctypeDeclaration)) {
            sb.append(_doctypeDeclaration);
            if (beautify) {
                sb.append('\n');
            }
        }
    }

    /**
     * Attempts to find and fix formating problems in xml data.
     * @param faultyInput The faulty xml data.
     * @param builder The jdom builder for parsing the xml data.
     * @return True if the fix was successful, false if not.
     */
    private boolean attemptFix(String faultyInput, SAXBuilder builder) {
        // Sets the document field itself. It ends up as either the repaired input or, on any parse
        // or DTD failure, the placeholder element. The lexical handler stays installed on the
        // passed builder.
        StringBuilder input = new StringBuilder(faultyInput);

        boolean fixed = false;
        int loc = input.toString().indexOf(NL_SOAP_ENV);

        if (loc != -1) {
            input.insert(loc + 1, NL_FOO);
            loc = input.toString().indexOf("</>");
            if (loc != -1)
                input.insert(loc + 2, NL_FOO);
        }

        try {
            builder.setLexicalHandler(new DTDErrorHandler());
            document = builder.build(new StringReader(input.toString()));
            fixed = true;
        } catch (JDOMException ex) {
            try {
                document = builder.build(new StringReader(NL_NEW_ELEMENT));
            } catch (JDOMException ex1) {
                AppLogger.logException(ex1);
            }
            fixed = false;
        } catch (DTDException ex) {
            AppLogger.logException(ex);
            try {
                document = builder.build(new StringReader(NL_NEW_ELEMENT));
            } catch (JDOMException ex1) {
                AppLogger.logException(ex1);
            }
            fixed = false;
        }

        return fixed;
    }

    /**
     * Is this document editable (is the content user editable) ?
     *
     * @return True iff the document is editable.
     */
    public boolean isEditable() {
        return editable;
    }

    /**
     * Sets whether this document is editable.
     *
     * @param editable Whether this document is editable or not.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Show attributes for element control.
     *
     * @param show Whether to show attributes or not.
     */
    public void setShowAttributes(boolean show) {
        // The root node is updated before the fields, so this throws without a tree model and then
        // leaves both flags unchanged.
        xmlTreeModel.getRootXMLNode().setShowAttributes(show);
        this.showAttr = show;
        lastShowAttr = show;
    }

    public boolean getShowAttributes() {
        return showAttr;
    }

    /**
     * Show namespaces for element control.
     *
     * @param show Whether to show namespaces or not.
     */
    public void setShowNamespaces(boolean show) {
        xmlTreeModel.getRootXMLNode().setShowNamespaces(show);
        showNS = show;
        lastShowNS = show;
    }

    public boolean getShowNamespaces() {
        return showNS;
    }

    /**
     * Determines if the document will be beautified.
     *
     * @param b True iff the document will is to be beautified.
     * False indicates non-beauified.
     */
    public void setBeautify(boolean b) {
        xmlTreeModel.getRootXMLNode().setBeautify(b);
        beautify = b;
        lastBeautify = b;
    }

    public boolean getBeautify() {
        return beautify;
    }

    /**
     * Determines whether to show only the tree portion of the Builder control.
     *
     * @param b The boolean
     */
    public void setShowTreeOnly(boolean b) {
        this.showTreeOnly = b;
    }

    public boolean getShowTreeOnly() {
        return showTreeOnly;
    }

    /**
     * Returns true if obj represents the same XMLBuilder as this one.
     *
     * @param obj Object to test equality.
     * @return False if not the same XMLBuilder.
     */
    public boolean equals(Object obj)
    {
        // Only beautify, prolog inclusion, the tree model and the doctype take part. Editable, the
        // other view flags and the prolog encoding do not.
        if (!(obj instanceof XMLBuilder) ) {
            return false;
        }

        XMLBuilder theObj = (XMLBuilder) obj;

        if (beautify == theObj.beautify &&
            includeProlog == theObj.includeProlog &&
                Util.equals(xmlTreeModel, theObj.xmlTreeModel) &&
                doctypeEquals(theObj) ) {
            return true;
        }

        return false;
    }

    /**
     * A null doctype and one without content count as equal. Two doctypes with content must match
     * exactly.
     */
    private boolean doctypeEquals(XMLBuilder other) {
        if (!StringUtil.equals(_doctypeDeclaration, other._doctypeDeclaration)) {
            if (StringUtil.hasContent(_doctypeDeclaration) || StringUtil.hasContent(other._doctypeDeclaration)) {
                return false;
            }
            
        }
        return true;
    }

    /**
     * The class is instantiated by name, so a subclass is restored as itself and needs an
     * accessible no-argument constructor. The parent branch is set before readExternal because
     * nodes are read with this builder as their owner.
     */
    public static XMLBuilder readFrom(SerializationInput in, Branch parnetBranch) throws IOException, ClassNotFoundException
    {
        in.startClass();
        int version = in.readIntVersion();
        if (version > VERSION || version < 1) {
            throw new UnsupportedVersion(version);
        }
        String className = in.readClassName();
        XMLBuilder ret;
        try {
            Class clazz = Class.forName(className);
            ret = (XMLBuilder) clazz.newInstance();
        } catch (InstantiationException ex) {
            throw new IOException(ex.getMessage() );
        } catch (IllegalAccessException ex) {
            throw new IOException(ex.getMessage() );
        }
        ret.setParentBranch(parnetBranch);

        ret.readExternal(in);
        in.endClass();
        return ret;
    }

     protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
     {
         // The cases fall through so newer streams also read every field older ones had, in the
         // order writeExternal writes them. Version 1 reads no builder fields, and a version 3
         // stream defaults beautify to false, version 4 and later to true.
         int version = in.readByteVersion();
         if (version > VERSION || version < 1) {
             throw new UnsupportedVersion(version);
         }

         XMLElementNode rootNode;

         switch (version)
         {
            case 5:
                _doctypeDeclaration = in.readUTF("doctype", (String) null);
                // fall through
            case 4:
            case 3:
                beautify = in.readBoolean("beautify", (version >= 4) ? true : false);
                // fall through
            case 2:
                setIncludeProlog(in.readBoolean("includeProlog", true));
                // fall through
            case 1:
                break;
            default:
                throw new UnsupportedVersion(version);
         }

         // The namespace and attribute flags are restored from the root node, not from the stream
         // fields. setBeautify then pushes beautify down the tree and into lastBeautify.
         rootNode = (XMLElementNode) XMLNode.readFrom(in, this);

         xmlTreeModel = new XMLTreeModel(rootNode);
         rootNode.setXMLTreeModel(xmlTreeModel);
         showNS = rootNode.getShowNamespaces();
         showAttr = rootNode.getShowAttributes();
         setBeautify(beautify);
     }

     public void writeOn(SerializationOutput out) throws IOException
     {
         out.startClass(this);
         out.writeIntVersion(VERSION);
         out.writeClassName();
         writeExternal(out);
         out.endClass();
     }

     protected void writeExternal(SerializationOutput out) throws IOException
     {
         // This field order must stay in step with the read order in readExternal. The prolog
         // encoding is never written, so a restored builder uses UTF-8.
         out.writeByteVersion(VERSION);
         out.writeUTF(_doctypeDeclaration, "doctype", null);
         out.writeBoolean(beautify, "beautify", true);
         out.writeBoolean(includeProlog, "includeProlog", true);
         xmlTreeModel.getRootXMLNode().writeOn(out);
     }

     public String getPrologEncoding() {
         return prologEncoding;
     }

     /**
      * Sets the character encoding of the prolog (typically "ISO-8859-1" or "UTF-8").
      *
      * @param prologCharacterEncoding String representation of character encoding.
      */
     public void setPrologEncoding(String prologCharacterEncoding) {
         // A null or empty encoding is ignored and the previous encoding is kept.
         if (StringUtil.hasContent(prologCharacterEncoding)) {
            prologEncoding = prologCharacterEncoding;
         }
     }

     public IterableParameter getIterableParameter() {
         IterableParameter ret = null;
         XMLElementNode rootNode = xmlTreeModel.getRootXMLNode();
         // A root with children is iterated as a set of nodes; a childless root is iterated on its
         // own.
         if (rootNode.getChildCount() > 0) {
             ret = new IterableXMLNodeSet(rootNode);
         }
         else {
             ret = new IterableXMLNode(rootNode);
         }
         return ret;
     }

     /**
      * Gets the XML doctype declaration. If the doctype section was
      * not present in the parsed input, this property will be null.
      *
      * @return An XML doctype declaration.
      */
     public String getDoctypeDeclaration() {
         return _doctypeDeclaration;
     }

     /**
      * Sets the XML doctype declaration that is written after the prolog.
      *
      * @param dt The new document type declaration.
      * @see #getDoctypeDeclaration
      */
     public void setDoctypeDeclaration(String dt)
     {
         _doctypeDeclaration = dt;
     }

    
     public List<SearchField> getSearchFields() {
         return xmlTreeModel.getRootXMLNode().getSearchFields();
     }

     public static List<String> getSearchFieldNames() {
         return Arrays.asList(IReplaceableConstants.FORM_XML);
     }

    
     public void accept(ResourceVisitor visitor) {
         if (xmlTreeModel != null) {
             xmlTreeModel.accept(visitor);
         }
     }
}
