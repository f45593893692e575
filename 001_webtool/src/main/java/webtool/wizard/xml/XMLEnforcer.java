package webtool.wizard.xml;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.ellelia.tool.BatchContext;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import webtool.mime.MIMEType;
import webtool.site.WebItem;
import webtool.tool.DataProvider;
import webtool.wizard.Chooser;
import webtool.wizard.DefaultLookup;
import webtool.wizard.Engine;
import webtool.wizard.GenericClientCreator;
import webtool.wizard.GenericEnforcer;
import webtool.wizard.Lookup;
import webtool.wizard.RuleEnforcer;
import webtool.wizard.SingleEnforcer;
import wizard.node.AnyNode;
import wizard.rule.NodeComponent;

/**
 * Enforces rules written with an XML dictionary: the input is parsed to a DOM, element nodes
 * match types named "&lt;name&gt;" (the type "Element" matches every element), "@name" properties
 * read attributes, "Body" holds the child nodes and "Attributes" the attribute nodes.
 */
public class XMLEnforcer extends GenericEnforcer {

    private static final String NL_XML = "XML";
    private static final String NL_BODY = "Body";
    private static final String NL_ATTRIBUTES = "Attributes";
    /**
     * Written first by writeExternal. readExternal refuses any other value with UnsupportedVersion
     * before it reads the superclass state.
     */
    private static final int VERSION = 1;

    public XMLEnforcer(Engine engine, RuleEnforcer enforcer) {
        super(engine, enforcer);
        creator = new XMLCreator(this);
    }

    /**
     * Only the MIME type decides. The usable is not looked at, and a null type is refused.
     */
    public boolean accepts(ToolUsable usable, MIMEType type) {
        return type != null && type.isXML();
    }

    public MIMEType getDefaultType() {
        return MIMEType.TEXT_XML;
    }

    public String getName() {
        return NL_XML;
    }

    /**
     * A new factory is made on each call. Configuration and SAX errors are rethrown as IOException
     * with the same message and cause, so apply handles a single exception type. The finally
     * closes the reader on success and failure alike.
     */
    private Document parse(Reader reader) throws IOException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            return f.newDocumentBuilder().parse(new InputSource(reader));
        } catch (ParserConfigurationException e) {
            throw new IOException(e.getMessage(), e);
        } catch (SAXException e) {
            throw new IOException(e.getMessage(), e);
        } finally {
            reader.close();
        }
    }

    public boolean apply(ToolUsable input, BatchContext bc) throws InterruptedException {
        Object item = input.getSpecific();
        Document doc;
        try {
            // WebItem and File are tested on the specific object, and DataProvider on the input
            // itself, in that order. Any other input is not checked and counts as passed.
            if (item instanceof WebItem) {
                doc = parse(((WebItem)item).getReader(bc));
            } else if (item instanceof File) {
                doc = parse(new java.io.FileReader((File)item));
            } else if (input instanceof DataProvider) {
                doc = parse(((DataProvider)input).getReader(bc));
            } else {
                return true;
            }
        } catch (IOException e) {
            report(0, e.getMessage());
            return false;
        }
        return check(doc);
    }

    public boolean check(Document doc) throws InterruptedException {
        boolean ret = true;
        // bootstrap runs before the enforcers are fetched. enforcers[i] is taken to belong to
        // rules[i].
        bootstrap();
        SingleEnforcer[] enforcers = getEnforcers();
        for (int i = 0; i < rules.length; i++) {
            if (rules[i] != null && rules[i].isEnabled()) {
                try {
                    // For each rule: make it current, then reset, search the document and run the
                    // collectors, in that order.
                    setCurrentRule(rules[i]);
                    enforcers[i].reset();
                    enforcers[i].search(doc);
                    enforcers[i].doCollectors();
                } catch (InterruptedException e) {
                    throw e;
                } catch (RuntimeException e) {
                    AppLogger.logException(e);
                    ret = false;
                }
            }
        }
        return ret;
    }

    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        int version = in.readByteVersion();
        if (version != VERSION) {
            throw new UnsupportedVersion(version);
        }
        super.readExternal(in);
    }

    protected void writeExternal(SerializationOutput out) throws IOException {
        out.writeByteVersion(VERSION);
        super.writeExternal(out);
    }

    private static final String NL_ELEMENT = "Element";

    /**
     * The dictionary name of a DOM node: "&lt;a&gt;" for element a, and Text, Comment, Attribute,
     * Document, DocumentType, Entity, EntityReference or Notation for the other kinds.
     */
    static String dictionaryName(Node n) {
        // Elements are bracketed so they cannot clash with the fixed names: element Text gives
        // "<Text>", while a text node gives "Text". CDATA sections count as Text. Any other kind,
        // such as a processing instruction, falls back to its node name.
        switch (n.getNodeType()) {
            case Node.ELEMENT_NODE:
                return "<" + n.getNodeName() + ">";
            case Node.TEXT_NODE:
            case Node.CDATA_SECTION_NODE:
                return "Text";
            case Node.COMMENT_NODE:
                return "Comment";
            case Node.ATTRIBUTE_NODE:
                return "Attribute";
            case Node.DOCUMENT_NODE:
                return "Document";
            case Node.DOCUMENT_TYPE_NODE:
                return "DocumentType";
            case Node.ENTITY_NODE:
                return "Entity";
            case Node.ENTITY_REFERENCE_NODE:
                return "EntityReference";
            case Node.NOTATION_NODE:
                return "Notation";
            default:
                return n.getNodeName();
        }
    }

    static class XMLCreator extends GenericClientCreator {

        XMLCreator(XMLEnforcer enforcer) {
            super(enforcer);
        }

        /**
         * A node is accepted when any type of the component matches it in one of three ways: the
         * type has exactly the node's dictionary name, the type is "Element" and the node is an
         * element, or the type is a group that finds the name. Comparison is case-sensitive. For
         * example, types "<item>" and "Element" both accept element item, and neither accepts a
         * comment.
         */
        protected Chooser createChooser(final NodeComponent nc) {
            return new Chooser() {
                public boolean accept(Object node) {
                    if (!(node instanceof Node)) {
                        return false;
                    }
                    Node n = (Node)node;
                    String name = dictionaryName(n);
                    for (AnyNode type : nc.getTypes()) {
                        if (type.getName().equals(name)
                            || (n.getNodeType() == Node.ELEMENT_NODE && type.getName().equals(NL_ELEMENT))) {
                            return true;
                        }
                        if (type instanceof wizard.node.GroupNode
                            && ((wizard.node.GroupNode)type).lookup(name) != null) {
                            return true;
                        }
                    }
                    return false;
                }
            };
        }

        public Lookup createLookup(final String property) {
            if (property == null || property.length() == 0) {
                return null;
            }
            return new DefaultLookup() {
                protected void test(Object obj) {
                    // Non-DOM values leave the value unset, as do property names that none of the
                    // branches below know.
                    if (!(obj instanceof Node)) {
                        return;
                    }
                    Node n = (Node)obj;
                    // "@id" on <a id="x"> gives "x". A missing attribute, or a node without
                    // attributes, gives null.
                    if (property.startsWith("@")) {
                        NamedNodeMap attributes = n.getAttributes();
                        Node a = attributes == null ? null : attributes.getNamedItem(property.substring(1));
                        setValue(a == null ? null : a.getNodeValue());
                    } else if (property.equals(NL_BODY)) {
                        setValue(children(n));
                    } else if (property.equals(NL_ATTRIBUTES)) {
                        // The attribute nodes come in the map's own order, which DOM does not tie
                        // to document order.
                        List<Node> list = new ArrayList<Node>();
                        NamedNodeMap attributes = n.getAttributes();
                        for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
                            list.add(attributes.item(i));
                        }
                        setValue(list);
                    } else if (property.equals("name")) {
                        setValue(n.getNodeName());
                    } else if (property.equals("value")) {
                        // The text of the node and all its descendants, concatenated.
                        setValue(n.getTextContent());
                    }
                }
            };
        }

        /**
         * Copies the live NodeList into a list, so every child of every kind, text and comments
         * included, is returned in document order.
         */
        static List<Node> children(Node n) {
            List<Node> list = new ArrayList<Node>();
            NodeList nl = n.getChildNodes();
            for (int i = 0; i < nl.getLength(); i++) {
                list.add(nl.item(i));
            }
            return list;
        }

        /** A document stands for all its element nodes, in document order. */
        public Collection<?> expand(Object value) {
            // Only the root element and the elements below it are collected. Text, comments and
            // nodes outside the root are left out, and a document without a root element gives an
            // empty list.
            if (value instanceof Document) {
                List<Node> all = new ArrayList<Node>();
                collect(((Document)value).getDocumentElement(), all);
                return all;
            }
            return super.expand(value);
        }

        /**
         * Depth-first, each element before its child elements: <a><b/>t<c><d/></c></a> gives a, b,
         * c, d. Recursion depth follows nesting depth.
         */
        private static void collect(Node n, List<Node> all) {
            if (n == null) {
                return;
            }
            all.add(n);
            for (Node c : children(n)) {
                if (c.getNodeType() == Node.ELEMENT_NODE) {
                    collect(c, all);
                }
            }
        }
    }
}
