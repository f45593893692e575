/*
 * Reads a dictionary XML file into a tree of groups and nodes with their properties, plus flat
 * lists of languages, MIME types and named choice sets, and writes that model back out in the same
 * element layout. Each read goes through parse, which turns every XML or parser setup failure into
 * an IOException. readFile walks the Dictionary element's direct children and builds the tree
 * recursively through readEntry and readProperty. The static getEnforcerAttributes and
 * supportsAutoCreation look at a file's top element or its Enforcer child without building a
 * dictionary. validate and lookup then work on the tree under root.
 */
package wizard.node;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.AttributeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributeListImpl;

import wizard.autocreate.AutoCreationContext;

/**
 * The node dictionary of one rule engine: the node types (grouped), their properties, the
 * languages and choice sets, and the enforcer element naming the class that checks sources
 * against rules written with this dictionary. A dictionary is a plain XML file:
 * <pre>
 * &lt;Dictionary name="HTML" codeTarget="MelriRix"&gt;
 *   &lt;Enforcer name="webtool.wizard.html.HTMLEnforcer" codeTarget="MelriRix"/&gt;
 *   &lt;Language name="HTML"/&gt;
 *   &lt;MIMEType name="text/html"/&gt;
 *   &lt;ChoiceSet name="align"&gt;&lt;Choice value="left"/&gt;&lt;/ChoiceSet&gt;
 *   &lt;Group name="HTML"&gt;
 *     &lt;Node name="A"&gt;&lt;Property name="href" kind="string"/&gt;&lt;/Node&gt;
 *   &lt;/Group&gt;
 * &lt;/Dictionary&gt;
 * </pre>
 */
public class NodeDictionary {

    /**
     * Tag and attribute names of the file format. Parsing is namespace-unaware, so they are
     * compared literally, case included.
     */
    private static final String NL_EXTENSION = "cwd";
    private static final String NL_DICTIONARY = "Dictionary";
    private static final String NL_ENFORCER = "Enforcer";
    private static final String NL_LANGUAGE = "Language";
    private static final String NL_MIME_TYPE = "MIMEType";
    private static final String NL_CHOICE_SET = "ChoiceSet";
    private static final String NL_CHOICE = "Choice";
    private static final String NL_GROUP = "Group";
    private static final String NL_NODE = "Node";
    private static final String NL_PROPERTY = "Property";
    private static final String NL_TYPE = "Type";
    private static final String NL_NAME = "name";
    private static final String NL_VALUE = "value";
    private static final String NL_KIND = "kind";
    private static final String NL_LANGUAGES = "languages";
    private static final String NL_DESCRIPTION = "description";
    private static final String NL_INDIRECT = "indirect";
    private static final String NL_CHOICES = "choices";
    private static final String NL_CODE_TARGET = "codeTarget";
    private static final String NL_APPLY_TO_ALL_XML = "applyToAllXML";
    private static final String NL_GENERATED_FROM = "generatedFrom";
    private static final String NL_AUTO_CREATE = "autoCreate";
    private static final String NL_LOAD_CPYTHON = "loadCPython";
    private static final String NL_CODE_COMPONENTS = "enableCodeComponents";
    private static final String NL_TRUE = "true";

    /**
     * Taken from the Dictionary name attribute when read, and kept equal to the root group's name
     * by the constructor and setName.
     */
    private String name;
    private File file;
    /**
     * Comes from the Dictionary element, or from the first Enforcer element that has one when the
     * Dictionary element gives none.
     */
    private String codeTarget;
    private String generatedFrom;
    private boolean applyToAllXML;
    private boolean autoCreation;
    private boolean loadCPython;
    private boolean enableCodeComponents;
    /**
     * The element still belongs to the parsed document, so writeExternal has to import it before
     * appending it to a new document.
     */
    private Element enforcerElement;
    private final Vector<String> languageNames = new Vector<String>();
    private final Vector<String> mimeTypes = new Vector<String>();
    /**
     * Keyed by choice set name. A later set with the same name replaces an earlier one, both in
     * readFile and in addChoiceSet.
     */
    private final Hashtable<String, Vector<String>> choiceSets = new Hashtable<String, Vector<String>>();
    private GroupNode root;

    public NodeDictionary(String name) {
        this.name = name;
        // The root is a group with no parent, so getPath on its direct children returns the bare
        // child name and the dictionary name never shows in a path.
        root = new GroupNode(null, name, new Selection(Selection.ALL));
    }

    /** The extension of dictionary files, without the dot. */
    public static String getFileExtension() {
        return NL_EXTENSION;
    }

    /**
     * Both ParserConfigurationException and SAXException become IOException, so callers catch one
     * type. Only parse errors get the file prefixed to the message.
     */
    private static Document parse(File file) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            return builder.parse(file);
        } catch (ParserConfigurationException e) {
            throw new IOException(e.getMessage(), e);
        } catch (SAXException e) {
            throw new IOException(file + ": " + e.getMessage(), e);
        }
    }

    /**
     * Looks at direct children only, in document order, and returns the first match, so a nested
     * element with the same tag is never found.
     */
    private static Element firstChild(Element parent, String tag) {
        for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && tag.equals(((Element)n).getTagName())) {
                return (Element)n;
            }
        }
        return null;
    }

    /**
     * The attributes of the file's Enforcer element (name, codeTarget, ...), or null when it has
     * none. Only this element is looked at, so engines can be listed without building every
     * dictionary.
     */
    public static AttributeList getEnforcerAttributes(File file) throws IOException {
        // The whole file is still parsed, but none of the groups, nodes or properties are built.
        Element enforcer = firstChild(parse(file).getDocumentElement(), NL_ENFORCER);
        if (enforcer == null) {
            return null;
        }
        // Every attribute is given the SAX type CDATA, since the DOM gives no declared types here.
        AttributeListImpl list = new AttributeListImpl();
        NamedNodeMap attributes = enforcer.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            org.w3c.dom.Node a = attributes.item(i);
            list.addAttribute(a.getNodeName(), "CDATA", a.getNodeValue());
        }
        return list;
    }

    /**
     * Whether the dictionary in this file allows rules to be created from a sample. A file that
     * cannot be read does not.
     */
    public static boolean supportsAutoCreation(File file) {
        if (file == null) {
            return false;
        }
        try {
            // Only the exact string "true" counts. A missing attribute is read as an empty string,
            // so it yields false, and so do "True" and "yes".
            return NL_TRUE.equals(parse(file).getDocumentElement().getAttribute(NL_AUTO_CREATE));
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads a whole dictionary. Its name is the file's Dictionary name attribute, or the file name
     * without extension.
     */
    public static NodeDictionary readFile(File file) throws IOException {
        // A file with a root element other than Dictionary fails with an IOException before any
        // field is set.
        Element top = parse(file).getDocumentElement();
        if (!NL_DICTIONARY.equals(top.getTagName())) {
            throw new IOException(file + ": <" + NL_DICTIONARY + "> expected");
        }
        String dictionaryName = top.getAttribute(NL_NAME);
        // DOM returns an empty string for a missing attribute, so the length check covers both a
        // missing and an empty name.
        if (dictionaryName.length() == 0) {
            dictionaryName = file.getName();
            int dot = dictionaryName.lastIndexOf('.');
            // Requiring dot > 0 keeps a name that only starts with a dot whole. For example,
            // html.cwd gives html and a.b.cwd gives a.b.
            if (dot > 0) {
                dictionaryName = dictionaryName.substring(0, dot);
            }
        }
        NodeDictionary dict = new NodeDictionary(dictionaryName);
        dict.file = file;
        dict.codeTarget = emptyToNull(top.getAttribute(NL_CODE_TARGET));
        dict.generatedFrom = emptyToNull(top.getAttribute(NL_GENERATED_FROM));
        // Flags are true only for the exact value "true". Anything else, or a missing attribute,
        // leaves them false.
        dict.applyToAllXML = NL_TRUE.equals(top.getAttribute(NL_APPLY_TO_ALL_XML));
        dict.autoCreation = NL_TRUE.equals(top.getAttribute(NL_AUTO_CREATE));
        dict.loadCPython = NL_TRUE.equals(top.getAttribute(NL_LOAD_CPYTHON));
        dict.enableCodeComponents = NL_TRUE.equals(top.getAttribute(NL_CODE_COMPONENTS));
        // Only direct element children are handled. Text, comments and unknown tags are skipped,
        // so unknown elements are dropped silently.
        for (org.w3c.dom.Node n = top.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            Element e = (Element)n;
            String tag = e.getTagName();
            // With several Enforcer elements the last one is kept as enforcerElement, while
            // codeTarget comes from the first one that has a non-empty value.
            if (NL_ENFORCER.equals(tag)) {
                dict.enforcerElement = e;
                if (dict.codeTarget == null) {
                    dict.codeTarget = emptyToNull(e.getAttribute(NL_CODE_TARGET));
                }
            } else if (NL_LANGUAGE.equals(tag)) {
                // A Language or MIMEType without a name attribute is stored as an empty string.
                // These lists are not checked for duplicates here.
                dict.languageNames.addElement(e.getAttribute(NL_NAME));
            } else if (NL_MIME_TYPE.equals(tag)) {
                dict.mimeTypes.addElement(e.getAttribute(NL_NAME));
            } else if (NL_CHOICE_SET.equals(tag)) {
                Vector<String> values = new Vector<String>();
                // getElementsByTagName collects Choice elements at any depth under the set, in
                // document order.
                NodeList choices = e.getElementsByTagName(NL_CHOICE);
                for (int i = 0; i < choices.getLength(); i++) {
                    values.addElement(((Element)choices.item(i)).getAttribute(NL_VALUE));
                }
                dict.choiceSets.put(e.getAttribute(NL_NAME), values);
            } else if (NL_GROUP.equals(tag) || NL_NODE.equals(tag)) {
                // readEntry already passes the parent to the constructor, and add sets the group
                // again, so the parent link is the same either way.
                dict.root.add(readEntry(dict.root, e));
            }
        }
        return dict;
    }

    private static String emptyToNull(String s) {
        return (s == null || s.length() == 0) ? null : s;
    }

    private static Selection readLanguages(Element e) {
        String s = e.getAttribute(NL_LANGUAGES);
        // An empty or non-numeric languages attribute falls back to Selection.ALL instead of
        // failing the read.
        if (s.length() == 0) {
            return new Selection(Selection.ALL);
        }
        try {
            return new Selection(Integer.parseInt(s));
        } catch (NumberFormatException ex) {
            return new Selection(Selection.ALL);
        }
    }

    /**
     * Recurses through nested Group elements and builds the subtree depth first, so children keep
     * their document order. Any IOException from an unknown property kind aborts the whole
     * readFile.
     */
    private static AnyNode readEntry(GroupNode parent, Element e) throws IOException {
        String entryName = e.getAttribute(NL_NAME);
        Selection langs = readLanguages(e);
        AnyNode entry;
        if (NL_GROUP.equals(e.getTagName())) {
            GroupNode group = new GroupNode(parent, entryName, langs);
            // Only direct Group and Node children are read. Any other child element of a group is
            // ignored.
            for (org.w3c.dom.Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    String tag = ((Element)n).getTagName();
                    if (NL_GROUP.equals(tag) || NL_NODE.equals(tag)) {
                        group.add(readEntry(group, (Element)n));
                    }
                }
            }
            entry = group;
        } else {
            Node node = new Node(parent, entryName, langs);
            // Unlike the group branch, this collects Property elements at any depth under the Node
            // element.
            NodeList props = e.getElementsByTagName(NL_PROPERTY);
            for (int i = 0; i < props.getLength(); i++) {
                node.addProperty(readProperty((Element)props.item(i)));
            }
            entry = node;
        }
        // The description is never null here, because getAttribute returns an empty string when
        // the attribute is missing.
        entry.setDescription(e.getAttribute(NL_DESCRIPTION));
        return entry;
    }

    private static Property readProperty(Element e) throws IOException {
        String propName = e.getAttribute(NL_NAME);
        String kind = e.getAttribute(NL_KIND);
        Selection langs = readLanguages(e);
        Property p;
        // Kind names are compared case-sensitively. For example, kind="Number" matches none of the
        // branches and throws.
        if ("number".equals(kind)) {
            p = new NumberProperty(propName, langs);
        } else if ("choice".equals(kind)) {
            p = new ChoiceProperty(propName, langs, e.getAttribute(NL_CHOICES));
        } else if ("node".equals(kind)) {
            NodeProperty np = new NodeProperty(propName, langs);
            // indirect is true only for the exact value "true". The Type names are stored as
            // written and are checked only by validate.
            np.setIndirect(NL_TRUE.equals(e.getAttribute(NL_INDIRECT)));
            NodeList types = e.getElementsByTagName(NL_TYPE);
            for (int i = 0; i < types.getLength(); i++) {
                np.addType(((Element)types.item(i)).getAttribute(NL_NAME));
            }
            p = np;
        } else if (kind.length() == 0 || "string".equals(kind)) {
            p = new StringProperty(propName, langs);
        } else {
            throw new IOException("Unknown property kind: " + kind);
        }
        p.setDescription(e.getAttribute(NL_DESCRIPTION));
        return p;
    }

    /**
     * Writes this dictionary to the file in the format readFile reads.
     */
    public void writeExternal(File output) throws IOException {
        try {
            // Builds a fresh DOM in the same order readFile expects: Dictionary attributes,
            // Enforcer, Language, MIMEType, ChoiceSet, then the entries.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element top = doc.createElement(NL_DICTIONARY);
            doc.appendChild(top);
            top.setAttribute(NL_NAME, name);
            if (codeTarget != null) {
                top.setAttribute(NL_CODE_TARGET, codeTarget);
            }
            if (generatedFrom != null) {
                top.setAttribute(NL_GENERATED_FROM, generatedFrom);
            }
            // The four flags are always written, as "true" or "false", while readFile treats only
            // "true" as set.
            top.setAttribute(NL_APPLY_TO_ALL_XML, String.valueOf(applyToAllXML));
            top.setAttribute(NL_AUTO_CREATE, String.valueOf(autoCreation));
            top.setAttribute(NL_LOAD_CPYTHON, String.valueOf(loadCPython));
            top.setAttribute(NL_CODE_COMPONENTS, String.valueOf(enableCodeComponents));
            if (enforcerElement != null) {
                // importNode with deep=true copies the Enforcer element and all its content into
                // the new document. Appending the original node directly would fail, because it
                // belongs to another document.
                top.appendChild(doc.importNode(enforcerElement, true));
            }
            for (String lang : languageNames) {
                Element e = doc.createElement(NL_LANGUAGE);
                e.setAttribute(NL_NAME, lang);
                top.appendChild(e);
            }
            for (String type : mimeTypes) {
                Element e = doc.createElement(NL_MIME_TYPE);
                e.setAttribute(NL_NAME, type);
                top.appendChild(e);
            }
            // The set names are sorted through a TreeSet, so the output does not depend on the
            // Hashtable's iteration order.
            for (String setName : new java.util.TreeSet<String>(choiceSets.keySet())) {
                Element e = doc.createElement(NL_CHOICE_SET);
                e.setAttribute(NL_NAME, setName);
                for (String value : choiceSets.get(setName)) {
                    Element c = doc.createElement(NL_CHOICE);
                    c.setAttribute(NL_VALUE, value);
                    e.appendChild(c);
                }
                top.appendChild(e);
            }
            // Only the root's children are written. The root itself is not, and readFile recreates
            // it from the dictionary name.
            for (Enumeration<AnyNode> en = root.getChildren(); en.hasMoreElements(); ) {
                top.appendChild(writeEntry(doc, en.nextElement()));
            }
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            // The stream is closed in finally, so a failing transform does not leave the file
            // open. Transformer errors surface as IOException.
            OutputStream out = new FileOutputStream(output);
            try {
                t.transform(new DOMSource(doc), new StreamResult(out));
            } finally {
                out.close();
            }
        } catch (ParserConfigurationException e) {
            throw new IOException(e.getMessage(), e);
        } catch (TransformerException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Mirrors readEntry. Groups recurse over their children, and every non-group entry is treated
     * as a Node. Attributes are set after the children are appended, which does not change the
     * resulting XML.
     */
    private static Element writeEntry(Document doc, AnyNode entry) {
        Element e;
        if (entry instanceof GroupNode) {
            e = doc.createElement(NL_GROUP);
            for (Enumeration<AnyNode> en = ((GroupNode)entry).getChildren(); en.hasMoreElements(); ) {
                e.appendChild(writeEntry(doc, en.nextElement()));
            }
        } else {
            e = doc.createElement(NL_NODE);
            for (Property p : ((Node)entry).getProperties()) {
                Element pe = doc.createElement(NL_PROPERTY);
                pe.setAttribute(NL_NAME, p.getName());
                pe.setAttribute(NL_KIND, p.getKind());
                pe.setAttribute(NL_LANGUAGES, p.getLanguages().toString());
                // An empty description is left out. readEntry reads the missing attribute back as
                // an empty string, so the value survives a round trip.
                if (p.getDescription().length() > 0) {
                    pe.setAttribute(NL_DESCRIPTION, p.getDescription());
                }
                // The choices attribute is written only when a set name exists, while indirect is
                // always written for node properties.
                if (p instanceof ChoiceProperty && ((ChoiceProperty)p).getChoiceSet() != null) {
                    pe.setAttribute(NL_CHOICES, ((ChoiceProperty)p).getChoiceSet());
                }
                if (p instanceof NodeProperty) {
                    NodeProperty np = (NodeProperty)p;
                    pe.setAttribute(NL_INDIRECT, String.valueOf(np.isIndirect()));
                    for (Enumeration<String> types = np.getTypes(); types.hasMoreElements(); ) {
                        Element te = doc.createElement(NL_TYPE);
                        te.setAttribute(NL_NAME, types.nextElement());
                        pe.appendChild(te);
                    }
                }
                e.appendChild(pe);
            }
        }
        e.setAttribute(NL_NAME, entry.getName());
        e.setAttribute(NL_LANGUAGES, entry.getLanguages().toString());
        if (entry.getDescription().length() > 0) {
            e.setAttribute(NL_DESCRIPTION, entry.getDescription());
        }
        return e;
    }

    /**
     * Checks that the dictionary can be used: a name, no two nodes of one name, node properties
     * that list only known nodes, and choice properties whose set exists.
     */
    public boolean validate() {
        if (name == null || name.length() == 0) {
            return false;
        }
        Vector<Node> nodes = new Vector<Node>();
        // Only Node entries take part in the checks, so groups may repeat names.
        root.collectNodes(nodes);
        Set<String> names = new HashSet<String>();
        for (Node node : nodes) {
            // Set.add returns false for a name it already holds. Names compare case-sensitively,
            // so A and a are both allowed.
            if (!names.add(node.getName())) {
                return false;
            }
        }
        for (Node node : nodes) {
            for (Property p : node.getProperties()) {
                if (p instanceof NodeProperty) {
                    for (Enumeration<String> types = ((NodeProperty)p).getTypes(); types.hasMoreElements(); ) {
                        // A Type may name either a node or a group, since lookup finds both. The
                        // method returns false at the first problem it meets.
                        if (lookup(types.nextElement()) == null) {
                            return false;
                        }
                    }
                } else if (p instanceof ChoiceProperty) {
                    String set = ((ChoiceProperty)p).getChoiceSet();
                    // A choice property with no set name, or an empty one, passes. Only a named
                    // set that is missing fails.
                    if (set != null && set.length() > 0 && !choiceSets.containsKey(set)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * The node or group with this name, or null.
     */
    public AnyNode lookup(String nodeName) {
        if (nodeName == null) {
            return null;
        }
        AnyNode found = root.lookup(nodeName);
        // root.lookup returns the root when nodeName equals the dictionary's own name. That result
        // is turned into null, so only real entries are ever returned.
        return found == root ? null : found;
    }

    /** The top group, holding every entry of the dictionary. */
    public GroupNode getRoot() {
        return root;
    }

    /** Every node of the dictionary, depth first. */
    public Vector<Node> getNodes() {
        // A new vector is built on each call, so callers may change it without touching the tree.
        Vector<Node> nodes = new Vector<Node>();
        root.collectNodes(nodes);
        return nodes;
    }

    public void addChoiceSet(String setName, Enumeration values) {
        Vector<String> v = new Vector<String>();
        while (values.hasMoreElements()) {
            // Each value goes through String.valueOf, so a null element is stored as the string
            // "null".
            v.addElement(String.valueOf(values.nextElement()));
        }
        choiceSets.put(setName, v);
    }

    /** The values of the named choice set, or null. */
    public Vector<String> getChoiceSet(String setName) {
        return choiceSets.get(setName);
    }

    public void addMIMETypes(Enumeration types) {
        while (types.hasMoreElements()) {
            String type = String.valueOf(types.nextElement());
            // Types already present are skipped, so the first-added type stays first and remains
            // the default MIME type.
            if (!mimeTypes.contains(type)) {
                mimeTypes.addElement(type);
            }
        }
    }

    public Enumeration<String> getMIMETypes() {
        return mimeTypes.elements();
    }

    /** The first MIME type the dictionary lists, or text/plain. */
    public String getDefaultMIMEType() {
        return mimeTypes.isEmpty() ? "text/plain" : mimeTypes.firstElement();
    }

    public Vector<String> getLanguageNames() {
        // Returns the field itself, not a copy, so any change made by a caller changes this
        // dictionary.
        return languageNames;
    }

    /** The Enforcer element of the file, holding the engine's settings, or null. */
    public Element getEnforcerElement() {
        return enforcerElement;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        // Also renames the root group, keeping the root name equal to the dictionary name. lookup
        // relies on this to filter the root out.
        root.setName(name);
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getCodeTarget() {
        return codeTarget;
    }

    public String getGeneratedFrom() {
        return generatedFrom;
    }

    public void setGeneratedFrom(String generatedFrom) {
        this.generatedFrom = generatedFrom;
    }

    /** A dictionary generated from a source can be generated again from it. */
    public boolean isRegeneratable() {
        // An empty generatedFrom counts as not generated, the same as null.
        return generatedFrom != null && generatedFrom.length() > 0;
    }

    public boolean isApplyToAllXML() {
        return applyToAllXML;
    }

    public void setApplyToAllXML(boolean applyToAllXML) {
        this.applyToAllXML = applyToAllXML;
    }

    public boolean supportsAutoCreation() {
        return autoCreation;
    }

    public boolean loadCPython() {
        return loadCPython;
    }

    public boolean getEnableCodeComponents() {
        return enableCodeComponents;
    }

    /**
     * A context that builds a rule of this dictionary from a sample.
     */
    public AutoCreationContext createAutoCreationContext() {
        return new AutoCreationContext(this);
    }

    public String toString() {
        return name;
    }
}
