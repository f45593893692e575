package webtool.html.extract;

import com.ellelia.html.HTMLData;
import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

import webtool.site.AuxDataHolder;

/**
 * An extraction creator may be used to create a new Extraction or return a
 * list of possible Extractions that could be defined for a particular
 * node in an HTML document.
 * <p>
 * An ExtractionCreator is bound to a particular document, as defined by an
 * ExtractionUser.  It may be seen as a single source for creating Extractions
 * within a particular document.
 * 
 * @see ExtractionUser
 * @see Extraction
 *
 */

public class ExtractionCreator {
    public static final String NL_LOCATION = "locationindex";
    
    /*
     * Constants for setting up the tree display and finding particular 
     * elements from actual document using an XPathContext.
     */
    private static final String NL_BODY = "body",
    							NL_CLEAN_HTML = "cleanHTML",
    							NL_FORM = "form",
    							NL_ID = "id",
    							NL_NAME = "name",
    							NL_TABLE = "table",
    							NL_TEXT = "text()";

    /* Bits that determine XPath creation. */
    public static boolean USE_ID = true;
    /**
     * These flags are static and shared. Changing them alters both segment creation and which
     * nodes end an XPath.
     */
    public static boolean USE_NAME = false;                
    
    /**
     * An interface to handle low-level operations such as creating XML Documents
     * from streams of HTML.  The ExtractionCreator can use this accessor
     * to get HTML streams, if required.
     */
    protected ExtractionUser user;
    
  
    /**
     * Constructor which creates an ExtractionCreator bound to
     * a particular document via an ExtractionUser.
     * 
     * @param user The object that enables manipulation of HTML and XML into
     * Documents that then enable an Extraction to be created.
     */
    public ExtractionCreator(ExtractionUser user) {
        this.user = user;
    }

    /**
     * Create an Extraction given a node from a document.
     * 
     * @param node  A node in an HTML Document, which the yet-to-be-created
     * Extraction should refer to.
     * @param context A list of nodes with the first node on the list matching
     * the root node and the last node on the list matching node.  If not null,
     * this list may be used to create partial relative paths against local
     * links in the document, if possible.
     * @return a new property defining the <code>node</code> parameter.
     */
    public Extraction createExtraction(Node node, List<Node> context) {
        return new Extraction(node, user, context);
    }

    /**
     * Create an extraction given a node from a Document and its XPath.
     * 
     * @param node  The node we're trying to select.
     * @param xpath The XPath that refers to the node.
     * @return An Extraction referring to the given node with the given XPath.
     */
    public Extraction createExtraction(Node node, String xpath) {
        return new Extraction(node, xpath, user);
    }
    
    /**
     * Create an empty extraction.
     * 
     * @return An empty Extraction.
     */
    public Extraction createEmptyExtraction() {
        return new Extraction("", "", "");
    }
    
    /**
     * @param node	A node that is selected in a tree display of an HTML
     * document object model.
     * @param context A list of nodes with the first node on the list matching
     * the root node and the last node on the list matching node.  If not null,
     * this list may be used to create partial relative paths against local
     * links in the document, if possible.
     * @return A vector of possible Extractions that may be defined for the
     * selected node value. 
     */
    public Vector<Extraction> createPossibleExtractions(Node node,
            List<Node> context) {

        Vector<Extraction> extractions = new Vector<Extraction>();
        Iterator<Node> it = XMLUtil.getTextChildren(node).iterator();
        // The base path points at the node itself, and each option appends a text() or @attribute
        // step to it.
        String baseXPath = createXPath(node, context) + "/";

        // text nodes                    
        while (it.hasNext()) {
            // Text children are listed first, then the node's original attributes.
            Text text = (Text) it.next();
                                
            extractions.add(createExtraction(text,
                    baseXPath + createSegment(text)));
        }
                        
        // attributes
        it = ExtractionUtil.getOriginalAttributes(node).iterator();

        while (it.hasNext()) {
            Attr attr = (Attr) it.next();
                                
            extractions.add(createExtraction(attr,
                    baseXPath + createSegment(attr)));
        }
                        
        return extractions;
    }

    /**
     * Create an XPath for the given node based on the Creator's Document.
     * Note that no special names or locating xPaths are used by the Creator.
     *
     * @param node  A node in the Creator's Document to create an XPath for.
     * @param context A list of nodes with the first node on the list matching
     * the root node and the last node on the list matching node.  If not null,
     * this list may be used to create partial relative paths against local
     * links in the document, if possible.
     * @return An XPath for the given node in the Creator's Document.
     */
    public String createXPath(Node node, List<Node> context) {
        if (node == null) {
            return null;
        }
                
        String xpath = null;
        Node temp = node;
        // Uniqueness of a candidate path is checked against this document, not the one the node
        // came from.
        Document doc = ExtractionUtil.createDocument(user, node);
                
        // The walk goes upward and prepends one segment per level. It stops at the first
        // terminating node whose "//" path matches exactly one node, or else at the root with an
        // absolute "/" path. For example: //form[@id='f']/input[2].
        while (temp != null) {
            String segment = createSegment(temp);

            if (xpath != null) {
                xpath = segment + "/" + xpath;
            } else {
                xpath = segment;
            }

            if (isTerminatingNode(temp)
                    && ExtractionUtil.isUnique("//" + xpath, doc)) {

                return "//" + xpath;
            } else if (isRoot(temp)) {
                return "/" + xpath;
            }
                        
            if (temp instanceof Attr) {
                // An attribute has no parent node, so the walk continues from its owner element.
                temp = ((Attr) temp).getOwnerElement();
            } else {
                temp = temp.getParentNode();
            }
        }
                        
        // This is reached only if the walk runs out of nodes before a root or a unique anchor.
        return null;
    }

    /**
     * Create a representation of the HTML associated with this Creator.
     * 
     * @return A representation of the HTML associated with this Creator.
     */
    public Document createDocument(Node node) {
        Document cleanHTML = null;
        AuxDataHolder holder = null;

        // A built document is cached under cleanHTML in the holder and reused until resetHTML
        // clears it.
        if (user instanceof AuxDataHolder) {
            holder = (AuxDataHolder) user;

            TransientAuxDocument auxDoc = (TransientAuxDocument) 
                holder.getData(NL_CLEAN_HTML);

            if (auxDoc != null) {
                cleanHTML = auxDoc.getDocument();
            }
        }
        
        // Only an HTMLExtractionUser can supply the HTML stream to build the document from.
        if (user instanceof HTMLExtractionUser && cleanHTML == null) {
            try {
                HTMLData data = ((HTMLExtractionUser) user).getIndexedHTMLData();

                if (data != null) {
                    cleanHTML =
                        ExtractionUtil.createDocumentFromStream(
                                data.getStream(), data.getEncoding());

                    if (holder != null) {
                        holder.putData(NL_CLEAN_HTML, 
                                new TransientAuxDocument(cleanHTML));
                    }
                }
            } catch (IOException ioe) {
                // On read or parse failure the error is logged and null is returned, and nothing
                // is cached.
                AppLogger.logException(ioe);
            } catch (SAXException saxe) {
                AppLogger.logException(saxe);
            }
        }
        
        return cleanHTML;
    }
    
    /**
     * Reset all extractions with the HTML they reference so that we can pull 
     * in more HTML or deal with new HTML data.
     */
    public void resetHTML() {
        // Clearing the cache makes the next createDocument call rebuild from the current HTML.
        if (user instanceof AuxDataHolder) {
            ((AuxDataHolder) user).clearData(NL_CLEAN_HTML);
        }
    }

    /*
     * Return a valid XPath segment for the given node, which could be
     * identified by name or id or if the last resort, index.
     */
    private String createSegment(Node node) {
        if (node instanceof Attr) {
            // Attributes are addressed as "@name" and never take a position index.
            return "@" + getXPathSegment(node);
        } else if (node instanceof Text) {
            return NL_TEXT + getIndexString(node);
        } else {
            // Look up the id or name.
            String id = ExtractionUtil.getAttributeValue(node, NL_ID);
            String name = ExtractionUtil.getAttributeValue(node, NL_NAME);

            // An id is preferred over a name. Position is the last resort, e.g. "td[3]".
            if (USE_ID && id != null) {
                return getAttrIdentifiedSegment(node, NL_ID, id);
            } else if (USE_NAME && name != null) {
                return getAttrIdentifiedSegment(node, NL_NAME, name);
            } else {
                return getXPathSegment(node) + getIndexString(node);
            }
        }
    }

    /*
     * Return whether the given node serves as a terminating node, i.e. is
     * distinct enough so that prepending an XPath with "//" will bring us to
     * the given node.
     */
    private boolean isTerminatingNode(Node node) {
        // Id or name, when enabled, makes a node a candidate anchor. So do table, form and body in
        // any case. The caller still requires the resulting path to be unique.
        if (USE_ID && ExtractionUtil.getAttributeValue(node, NL_ID) != null
                || USE_NAME && ExtractionUtil.getAttributeValue(node, NL_NAME) != null) {
            return true;
        } else {
            String name = node.getNodeName();

            if (StringUtil.equalsIgnoreCase(name, NL_TABLE) || 
                StringUtil.equalsIgnoreCase(name, NL_FORM) ||
                StringUtil.equalsIgnoreCase(name, NL_BODY)) {

                return true;
            } else {
                return false;
            }
        }
    }

    /*
     * Return whether the given non-attribute node is a root, i.e. has no
     * parent or has a Document as its parent.
     */
    private boolean isRoot(Node node) {
        // An attribute is never a root. Any other node is a root when it has no parent or its
        // parent is the Document.
        if (!(node instanceof Attr)) {
            Node parent = node.getParentNode();

            if (parent != null && !(parent instanceof Document)) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Return the portion of the XPath that corresponds to the Node.
     *
     * @param node - The Node that we're building on the xPath for
     * @return A String for the Node
     */
    private String getXPathSegment(Node node) {
        StringBuffer sb = new StringBuffer();

        // In strict mode a non-empty namespace URI is prefixed to the node name.
        if (Extraction.strictXPath) {
            String namespace = node.getNamespaceURI();

            if (namespace != null && namespace.length() > 0) {
                sb.append(namespace + ":");
            }
        }

        sb.append(node.getNodeName());
        return sb.toString();
    }

    /**
     * Return a String for indexing self in parent document, eg., [1], etc.
     *
     * @param node
     * @return The bracketed index, or an empty string if the node has no index.
     */
    private String getIndexString(Node node) {
        int elemIndex = getIndex(node);

        // A position is written only when getIndex found same-named siblings, so unique children
        // get no brackets.
        if (elemIndex > 0) {
            return "[" + elemIndex + "]";
        } else {
            return "";
        }
    }

    /**
     * Return an XPath segement for the given node.  This segment is for cases
     * where an attribute helps us identify the node so we can create an XPath
     * of the form
     * 
     * xxx[@attr='value'] 
     * 
     * where xxx and attr are node names and value is a value for the 
     * 'attr' attribute of element 'xxx'.
     * 
     * @param node  The node to identify by an attribute
     * @param attr  An attribute name
     * @param value The value of the given attribute, that together with the
     * attribute name will uniquely identify the given node.
     */
    private String getAttrIdentifiedSegment(Node node, String attr,
            String value) {
                    
        StringBuffer sb = new StringBuffer();
        // Quote with double quotes when the value itself holds an apostrophe
        char quote = value.indexOf('\'') >= 0 ? '"' : '\'';

        sb.append(getXPathSegment(node));
        sb.append("[@");
        sb.append(attr);
        sb.append("=");
        sb.append(quote);
        sb.append(value);
        sb.append(quote);
        sb.append("]");

        return sb.toString();
    }

    /*
     * Return the 1-based index of the node among its siblings of the same
     * name, or -1 if the node is a root or has no such siblings.
     */
    private int getIndex(Node node) {
        boolean repeated = false;
        int elemIndex = -1;
                
        if (isRoot(node)) {
            return elemIndex;
        }
        
        Node parent = node.getParentNode();			
        NodeList siblings = parent.getChildNodes();
        int num = 1;
                
        for (int i = 0; i < siblings.getLength(); i++) {
            Node sibling = siblings.item(i);
                        
            // Text nodes share the name "#text", so a text() index counts only Text siblings. With
            // siblings p, div, p(node), p the node gets index 2, because counting stops mattering
            // once the node is met.
            if (sibling.getNodeName().equals(node.getNodeName()) 
                    && sibling != node) {
                repeated = true;
                num++;
            } else if (sibling == node) {
                elemIndex = num;
            }
        }
                
        if (repeated) { 
            return elemIndex;
        } else {
            return -1;
        }
    }
}
