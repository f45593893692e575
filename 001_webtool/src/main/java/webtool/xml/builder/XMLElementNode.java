package webtool.xml.builder;

import com.ellelia.data.DataSourceException;
import com.ellelia.data.ToolControlDataSourceUser;
import com.ellelia.file.FileUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.ComboEnumeration;
import com.ellelia.util.EnumerationIterator;
import com.ellelia.util.IReplaceableConstants;
import com.ellelia.util.NameProvider;
import com.ellelia.util.NamedObject;
import com.ellelia.util.NamedObjectProvider;
import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UniqueNameProvider;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;
import com.ellelia.util.resources.ResourceVisitor;
import com.ellelia.xml.XMLUtil;
import com.ellelia.xml.xpath.XPathBasicNode;

import java.awt.Component;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.IllegalAddException;
import org.jdom.IllegalNameException;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.DefaultJDOMFactory;
import org.jdom.input.SAXBuilder;

import webtool.tool.IErrorOutputBatchContext;
import webtool.util.WebtoolCommonUtil;
import webtool.xml.JDOMUtil;
import webtool.xml.XMLConstants;

/**
 * XMLElementNode a tree node used to handle XMLElement data
 */
public class XMLElementNode extends XMLNode implements NameProvider,NamedObjectProvider
{
	private static final String NL_LT = "&lt;";
	private static final String NL_GT = "&gt;";
	private static final String NL_AMP = "&amp;";
	private static final String NL_ATTEMPTED_ADD_UNKNOWN = "Attempted to add an unknown XML node";
	private static final String NL_INCONSISTENT_TREE_MODEL = "inconsistent tree model and JDOM";
	private static final String NL_UNKNOWN_NODE_TYPE = "Unknown node type: ";
	private static final String NL_LAST_INDEX = "[*]";
	private static final String NL_INDEX = "[*]/";
	private static final String NL_NEW_ELEMENT = "NewElement";
	private static final String NL_NEW_ATTRIBUTE = "NewAttribute";
	private static final String NL_VALUE = " value";
	private static final String NL_NEW_NAMESPACE = "NewNamespace";
	private static final String NL_HTTP = "http://";
	private static final String NL_URI = "URI";

	/**
	 * The stream format version written by writeExternal; readExternal accepts 1 up to this value.
	 */
	private static final int VERSION = 3; 
	
	/**
	 * Indicates that a XMLElementNodes children should not be encoded. This is 
	 * the default behavior.
	 */
	public static final int NO_ENCODE = 0;
	
	/**
	 * Indicates that a XMLElementNodes children should be encoded
	 */
	public static final int ENCODE = 1;

	/**
	 * Indicates that a XMLElementNodes children should be encoded becuause their parent was encoded
	 */
	public static final int ENCODE_FROM_PARENT = 2;	

	/**
	 * Indicates whether new XMLElementNodes should have the encoded children property set
	 */
	private static final int DEFAULT_ENCODE_CHILDREN = NO_ENCODE;

	private static final String LT = "<";
	private static final String GT = ">";
	private static final String LTE = "&lt;";
	private static final String GTE = "&gt;";

	/** Maximum length of the returned xpath branching point before it is truncated */
	private static final int stringLengthLimit = 25;
	
	/**
	 * Supplies the names used by addNewElement, addNewAttribute and addNewNamespace.
	 */
	private UniqueNameProvider unProvider;
	/**
	 * <code>List</code> containing all of the children XMLNamespaceNodes of this node
	 */
	private List<XMLNamespaceNode> namespaceNodes;
	/**
	 * <code>List</code> containing all of the children XMLAttributeNodes of this node
	 */
	private List<XMLAttributeNode> attributeNodes;

	// cache for better performance
	private List<XMLElementNode> elementNodesCache = null;
	private List<XMLAttributeNode> attributeNodesCache = null;
	private List<XMLNamespaceNode> namespaceNodesCache = null;

	/** Whether or not this Node should show its attributes */
	private boolean showAttributes = false; 
	/** Whether or not this Node should show its namespaces */
	private boolean showNamespaces = false; 
	
	/**
	 * Whether or not the children XMLElementNodes of this node should be encoded
	 * (one of NO_ENCODE, ENCODE or ENCODE_FROM_PARENT).
	 */
	private int encodeChildren = NO_ENCODE;

	/**
	 * Whether or not this Node's value should be encoded
	 */
	private boolean encodeValue = true;

	/**
	 * Whether or not the serialized output of this Node should be indented
	 */
	private boolean beautify = true;
	
	/**
	 * Constructor for only UI needs
	 * 
	 */
	public XMLElementNode()
	{
		this.namespaceNodes = new ArrayList<XMLNamespaceNode>();
		this.attributeNodes = new ArrayList<XMLAttributeNode>();
		this.unProvider = new UniqueNameProvider(this);
	}

	/**
	 * Constructor for a XMLElementNode
	 * @param element the element to create a node from
	 * @param branch the branch to add the node to
	 */
	public XMLElementNode(Element element,Branch branch)
	{
		this(element, true, false, false, branch);
	}
	
	/**
	 * Constructor for a XMLElementNode
	 * @param element the element to create a node from
	 * @param editable indicates whether this node is modifiable
	 * @param branch the branch to add the node to
	 */
	public XMLElementNode(Element element,boolean editable, boolean showAttributes, boolean showNamespaces, Branch branch)
	{
		super(element);
		this.parentBranch = branch;
		this.showAttributes = showAttributes;
		this.showNamespaces = showNamespaces;
		this.editable = editable;
		this.unProvider = new UniqueNameProvider(this);
		this.namespaceNodes = new ArrayList<XMLNamespaceNode>();
		this.attributeNodes = new ArrayList<XMLAttributeNode>();

		// Namespaces are added before attributes, and both before child elements. When shown, the
		// tree keeps that order, and moveUp, addAttribute and setShowAttributes compute positions
		// from it.
		Namespace ns = element.getNamespace();

		if (shouldAddNamespace(this, element,ns))
		{
			XMLNamespaceNode node = new XMLNamespaceNode(ns);
			node.setEditable(editable);
			node.setXMLTreeModel(treeModel);
			if(showNamespaces)
				super.add(node);
			else
			{
				// Hidden nodes are not tree children, so their parent link is set by hand.
				node.setParent(this);
				this.namespaceNodes.add(node);
			}
		}

		List namespaces = element.getAdditionalNamespaces();
		if (!namespaces.isEmpty())
		{
			for (Iterator itr = namespaces.iterator(); itr.hasNext();)
			{
				Namespace n = (Namespace)itr.next();

				if (shouldAddNamespace(this, element,n))
				{
					XMLNamespaceNode node = new
					XMLNamespaceNode(n);
					node.setXMLTreeModel(treeModel);
					node.setEditable(editable);
					if(showNamespaces)
						super.add(node);
					else
					{
						node.setParent(this);
						this.namespaceNodes.add(node);
					}
					resetCache();
				}
			}
		}

		// add the attributes
		List attributes = element.getAttributes();
		if (!attributes.isEmpty())
		{
			for (Iterator itr = attributes.iterator(); itr.hasNext();)
			{
				XMLAttributeNode node = new XMLAttributeNode((Attribute)itr.next());
				node.setXMLTreeModel(treeModel);
				node.setEditable(editable);
				if(showAttributes)
					super.add(node);
				else
				{
					node.setParent(this);
					this.attributeNodes.add(node);
				}
				resetCache();
			}
		}
		
		if (element.hasChildren())
		{
			// this node has children:
			// for each child that is of type Element, construct a XMLElementNode
			// and add it to our list of children
			for (Iterator itr = element.getChildren().iterator();itr.hasNext();)
			{
				Element child = (Element)itr.next();
				XMLElementNode node = new XMLElementNode(child,editable, showAttributes, showNamespaces, this);
				if(encodeChildren == ENCODE_FROM_PARENT)
					node.setEncodeChildren(ENCODE_FROM_PARENT);
				node.setXMLTreeModel(treeModel);
				super.add(node);
				resetCache();
			}
		}
		else
		{
			// this node does not have children: 'logical' last node
			// however, aside from here, these nodes appear the same as other nodes
			// in the xml tree.
			Element ee = getEncodedElement(element.getText());
			// The parsed element exists only in the tree model; the JDOM element keeps its
			// original text. This is why readExternal, writeExternal and serialize handle ENCODE
			// nodes separately.
			if (ee != null) 
			{
				// an element was created from this node
				// enable encoding
				setEncodeChildren(XMLElementNode.ENCODE);
				// add the element to the tree
				XMLElementNode node = new XMLElementNode(ee,editable, showAttributes, showNamespaces, this);
				node.setEncodeChildren(ENCODE_FROM_PARENT);
				node.setXMLTreeModel(treeModel);
				super.add(node);
				resetCache();
			}
		}
	}

	/**
	 * Returns true if a nodes namespace is one that should be displayed in the current tree context. 
	 * False is returned if the namespace is already declared on the node or one of the element's ancestors,
	 * or if it has an empty URI on a root element.
	 */
	private static boolean shouldAddNamespace(XMLElementNode toNode, Element e, Namespace ns)
	{
		if (ns == null)
			return false;
		
		boolean ret = true;
		Element parent = e.getParent();
		
		// The node's own namespace nodes are checked first, so one node never receives the same
		// namespace twice.
		List<XMLNamespaceNode> nsNodes = toNode.getNamespaceNodes();
		for (int i = 0; i < nsNodes.size(); i++)
		{
			XMLNamespaceNode node = nsNodes.get(i);
			if (XMLNamespaceNode.equals(node.getNamespace(), ns))
			{
				return false;
			}
		}

		// A non-root element defers to the ancestor walk; the empty-URI rule applies only at the
		// root.
		if (parent != null)
			ret &= shouldAddNamespace2(parent, ns);
		else
		{
			if (ns.getURI().length() == 0)
				return false;
			else
				return ret;
		}
		return ret;
	}

	/**
	 * Walks from e up to the root. A match with an ancestor's own namespace or one of its declared
	 * namespaces hides ns, and reaching the root without a match shows it. Two unprefixed
	 * namespaces with different URIs show ns at once, because the inner default redeclares the
	 * outer one.
	 */
	private static boolean shouldAddNamespace2(Element e, Namespace ns)
	{
		if (XMLNamespaceNode.equals(e.getNamespace(), ns))
			return false;
		
		if ((e.getNamespacePrefix().length() == 0) && (ns.getPrefix().length() == 0) && (!StringUtil.equals(e.getNamespaceURI(), ns.getURI())))
			return true;
		else
		{
			List namespaces = e.getAdditionalNamespaces();
			if (!namespaces.isEmpty())
			{
				for (Iterator itr = namespaces.iterator(); itr.hasNext();)
				{
					Namespace ns2 = (Namespace)itr.next();

					if (XMLNamespaceNode.equals(ns2, ns))
					{
						return false;
					}
				}
				
			}
		}
		
		Element parent = e.getParent();
		
		if (parent != null)
			return shouldAddNamespace2(parent, ns);
		else
			return true;

	}

	/**
	 * Text containing "<" is tried as embedded XML. "&" is escaped first, so bare ampersands parse
	 * and the "&lt;" added next is not escaped twice. "< " is escaped because a less-than followed
	 * by a space cannot start a tag. For example, "<a>x & y</a>" becomes "<a>x &amp; y</a>" and
	 * parses to an element a with text "x & y". A parse failure reported as JDOMException gives
	 * null, and the text stays a plain value.
	 */
	private Element getEncodedElement(String content)
	{
		if (content != null)
		{
			if (content.indexOf(LT) > -1)
			{
				String ret = StringUtil.replace(content,"&",NL_AMP);
				ret = StringUtil.replace(ret,LT + StringUtil.STR_SPACE,NL_LT + StringUtil.STR_SPACE);

				SAXBuilder builder = new SAXBuilder();
				builder.setIgnoringElementContentWhitespace(true);
				builder.setFactory(new DefaultJDOMFactory());
				// do not resolve external entities from the element content
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

				Document document = null;

				try {
					document = builder.build(new StringReader(ret));
					Element ee = document.getRootElement();
					// The root is detached from its throwaway document so that a new
					// XMLElementNode can own it.
					ee.detach();
					return ee;
				} 
				catch (JDOMException e)	{ return null; }
			}
		}
		return null;
	}
	
	/**
	 * Get the wrapped Element
	 * @return Element contained by this node
	 */ 
	public Element getElement()
	{
		return (Element)this.getUserObject();
	}
	/**
	 * Override NamedObject.getName
	 * @return String containing the name of the element contained in this node 
	 */ 
	public String getName()
	{
		return ((Element)getElement()).getName();
	}
	/**
	 * Override NamedObject.getValue
	 * @return String containing the Text value of the element contained in this node 
	 */ 
	public String getValue()
	{
		return getValue(false);
	}

	/**
	 * returns the value or a place holder string that has the name of any associated parameterized value.
	 * @param stubValues - is true then a place holder is returned if there is an associated parameteried value column.
	 * @return String containing the Text value of the element contained in this node or a value stub. stub format is dependent
	 * on the WebtoolCommonUtil.makeStubMarker method
	 */
	public String getValue(boolean stubValues)
	{
		if(stubValues && valueColumnName != null)
			return WebtoolCommonUtil.makeStubMarker("Parameterized: " + valueColumnName);
		else
			return (getElement()).getText();		
	}

	
	/**
	 * Override NamedObject.getPrefix
	 * @return String containing the prefix of the element contained in this node 
	 */ 
	public String getPrefix()
	{
		return (getElement()).getNamespacePrefix();
	}

	/**
	 * Override NamedObject.getNamespaceURI
	 * @return String containing the namespace uri of the element contained in this node 
	 */ 
	public String getNamespaceURI()
	{
		return getElement().getNamespaceURI();
	}

	/**
	 * Every child is tried even after one fails; the result is true only if all succeeded.
	 */
	public boolean attemptResolveValue(IErrorOutputBatchContext context) throws DataSourceException
	{
		boolean ret = super.attemptResolveValue(context);
		for (Enumeration e = children(); e.hasMoreElements();)
		{
			XMLNode child = (XMLNode)e.nextElement();
			ret &= child.attemptResolveValue(context);
		}
		return ret;
	}

	public void attemptSetVariableValues(IErrorOutputBatchContext context)
	{
		super.attemptSetVariableValues(context);
		for (Enumeration e = children(); e.hasMoreElements();)
		{
			XMLNode child = (XMLNode)e.nextElement();
			child.attemptSetVariableValues(context);
		}		
	}
 
	
	/** 
	 * @see NamedObject#isUsingDataSource
	 */
	public boolean isUsingDataSource(Set columns)
	{
		if(super.isUsingDataSource(columns))
			return true;
		// otherwise look at the children
		List<XMLElementNode> elemChildren = getElementNodeChildren();
		for(XMLElementNode child: elemChildren)
		{
			if(child.isUsingDataSource(columns))
				return true;
		}
		List<XMLAttributeNode> attrChildren = getAttributeNodes();
		for(XMLAttributeNode child: attrChildren)
		{
			if(child.isUsingDataSource(columns))
				return true;
		}
		List<XMLNamespaceNode> nsChildren = getNamespaceNodes();
		for(XMLNamespaceNode child: nsChildren)
		{
			if(child.isUsingDataSource(columns))
				return true;
		}
		return false;
	}

	/**
	 * Override
	 * @return String the name of the element contained in this node
	 */
	public String toString()
	{
		return getName();
	}
	/**
	 * Adds the object to this nodes contained Element
	 * @param obj contains an Attribute, Namespace or Element
	 */
	public void add(Object obj)
	{
		if (obj instanceof Element)
			addElement((Element)obj);
		else if (obj instanceof Attribute)
			addAttribute((Attribute)obj);
		else if (obj instanceof Namespace)
			addNamespace((Namespace)obj);
		else
			AppLogger.firewall(NL_ATTEMPTED_ADD_UNKNOWN);
		
		resetCache();
	}
	
	/**
	 * Add a generic Node
	 * @param node XMLNode
	 */
	public void addChild(XMLNode node)
	{
		// Only element nodes are attached to the JDOM element here. Namespace and attribute nodes
		// go into the tree or the hidden lists alone.
		if(node instanceof XMLNamespaceNode)
		{
			if(showNamespaces)
				super.add(node);
			else
			{
				node.setParent(this);
				this.namespaceNodes.add((XMLNamespaceNode)node);
			}
		}
		else if(node instanceof XMLAttributeNode)
		{
			if(showAttributes)
				super.add(node);
			else
			{
				node.setParent(this);
				this.attributeNodes.add((XMLAttributeNode)node);
			}
		}
		else
		{
			((XMLElementNode)node).setShowAttributes(showAttributes);
			((XMLElementNode)node).setShowNamespaces(showNamespaces);
			this.getElement().addContent(((XMLElementNode)node).getElement());
			super.add(node);
		}
		resetCache();
		node.setXMLTreeModel(treeModel);
	}
	
	/**
	 * Adds a new element to this element node of the tree
	 * @return XMLElementNode reference
	 */
	public XMLElementNode addNewElement()
	{
		// A new child of encoded content is encoded too, and it takes this node's show flags.
		String newName = getUniqueName(NL_NEW_ELEMENT, null, null);
		Element component = new Element(newName);
		XMLElementNode newNode = addElement(component);
		if(getEncodeChildren() != XMLElementNode.NO_ENCODE)
			newNode.setEncodeChildren(ENCODE_FROM_PARENT);
		newNode.setShowAttributes(getShowAttributes());
		newNode.setShowNamespaces(getShowNamespaces());
		resetCache();
		return newNode;
	}
	
	/**
	 * Adds an Element to the tree under this node
	 * @param element an Element reference
	 * @return XMLElementNode reference
	 */
	public XMLElementNode addElement(Element element)
	{
		XMLElementNode xmlElementNode = new XMLElementNode(element,this);
		xmlElementNode.setXMLTreeModel(treeModel);
		xmlElementNode.setShowAttributes(showAttributes);
		xmlElementNode.setShowNamespaces(showNamespaces);
		xmlElementNode.setBeautify(beautify);
		super.add(xmlElementNode);
		getElement().addContent(element);
		resetCache();
		return xmlElementNode;
	}
	
	/**
	 * Removes an XMLElementNode from its tree
	 * @param elementNode XMLElementNode reference
	 */
	public void removeElement(XMLElementNode elementNode)
	{
		// Both the JDOM content and the tree node are removed, so the two stay in step.
		Element elem = elementNode.getElement();
		getElement().removeContent(elem);
		remove(elementNode);
		resetCache();
	}
	
	/** 
	 * Moves the given child element up a position in the tree
	 */
	public void moveUp(XMLElementNode node)
	{
		// getIndex counts the shown namespace and attribute nodes that sit before the elements.
		// The offset skips them, so the first element child cannot move. For example, two shown
		// namespaces and one shown attribute give offset 3, and an element at tree index 3 stays
		// put.
		int index = getIndex(node);
		int offset = 0;
		if (showNamespaces)
			offset += getNamespaceNodes().size();
		if (showAttributes)
			offset += getAttributeNodes().size();
		if (index < 1 + offset)
			return;
		
		resetCache();
		Element parent = getElement();
		List children = parent.getChildren();
		int childIndex = children.indexOf(node.getElement());
		if(childIndex < 1)
		{
			AppLogger.firewall(NL_INCONSISTENT_TREE_MODEL);
			return;
		}
		
		// JDOM's getChildren list is live, so this reorders the element in the document as well.
		// The tree node is then reinserted one place earlier to match.
		children.remove(childIndex);
		children.add(childIndex - 1,node.getElement());
		insert(node, index - 1);
		
	}
	/** 
	 * Moves the given child element down a position in the tree
	 */
	public void moveDown(XMLElementNode node)
	{
		// index of the XMLElementNode in the tree model
		int index = getIndex(node);

		if (node.getNextSibling() == null)	// already at the very bottom
			return;
		
		resetCache();
		Element parent = getElement();
		List children = parent.getChildren();
		int childIndex = children.indexOf(node.getElement());
		if(childIndex < 0 || childIndex > children.size() - 2)
		{
			AppLogger.firewall(NL_INCONSISTENT_TREE_MODEL);
			return;
		}
		
		// The same live-list swap as in moveUp, one place later.
		children.remove(childIndex);
		children.add(childIndex + 1,node.getElement());
		insert(node, index + 1);
		
	}

	/**
	 * Adds a new attribute to this element node of the tree
	 * @return XMLAttributeNode reference
	 */
	public XMLAttributeNode addNewAttribute()
	{
		String newName = getUniqueName(NL_NEW_ATTRIBUTE, null, null);
		// The value is the new name followed by " value".
		Attribute attr = new Attribute(newName,newName + NL_VALUE);
		return addAttribute(attr);
	}
	
	/**
	 * Adds an Attribute to the tree under this node
	 * @param attribute an Attribute reference
	 * @return XMLAttributeNode reference
	 */
	public XMLAttributeNode addAttribute(Attribute attribute)
	{
		XMLAttributeNode attributeNode = new XMLAttributeNode(attribute);
		addAttribute(attributeNode);
		return attributeNode;
	}

	public void addAttribute(XMLAttributeNode attributeNode)
	{
		attributeNode.setXMLTreeModel(treeModel);
		if(showAttributes)
		{
			// A shown attribute goes after all shown namespaces and existing attributes, before
			// the first element child. The index is read from the cache, which is reset only after
			// the insert.
			int index = getAttributeNodes().size();
			if (showNamespaces)
				index += getNamespaceNodes().size();
			super.insert(attributeNode, index);
		}
		else
		{
			attributeNode.setParent(this);
			this.attributeNodes.add(attributeNode);
		}
		resetCache();
		// The node is placed in the tree before the JDOM call, and a rejected attribute is only
		// logged. JDOM's setAttribute replaces an existing attribute with the same name and
		// namespace.
		try
		{
			getElement().setAttribute((Attribute)attributeNode.getUserObject());
		}
		catch(IllegalAddException e)
		{
			AppLogger.logException(e);
		}
	}
	
	/**
	 * Removes an Attribute from the node
	 * @param attributeNode XMLAttributeNode reference
	 */
	public void removeAttribute(XMLAttributeNode attributeNode)
	{
		Attribute attr = attributeNode.getAttribute();
		getElement().removeAttribute(attr.getName(), attr.getNamespace());
		if(showAttributes)
			remove(attributeNode);
		else
			this.attributeNodes.remove(attributeNode);
		resetCache();
	}
	
	/**
	 * Adds a new namespace to this element node of the tree
	 * @return XMLNamespaceNode reference
	 */
	public XMLNamespaceNode addNewNamespace()
	{
		String newName = getUniqueName(NL_NEW_NAMESPACE, null, null);
		Namespace ns = Namespace.getNamespace(newName,NL_HTTP + newName + NL_URI);
		return addNamespace(ns);
	}
	
	/**
	 * Adds a Namespace to the tree under this node
	 * @param namespace a Namespace reference
	 * @return XMLNamespaceNode reference
	 */
	public XMLNamespaceNode addNamespace(Namespace namespace)
	{
		XMLNamespaceNode nsNode = new XMLNamespaceNode(namespace);
		addNamespace(nsNode);
		return nsNode;
	}

	public void addNamespace(XMLNamespaceNode nsNode)
	{
		nsNode.setXMLTreeModel(treeModel);
		// Shown namespaces sit at the front of the tree children, so the new one goes after the
		// last of them.
		if(showNamespaces)
			super.insert(nsNode, getNamespaceNodes().size());
		else
		{
			nsNode.setParent(this);
			this.namespaceNodes.add(nsNode);
		}
		resetCache();
		try
		{
			getElement().addNamespaceDeclaration((Namespace)nsNode.getUserObject());
		}
		catch(IllegalAddException e)
		{
			AppLogger.logException(e);
		}
	}
	
	/**
	 * Removes a namespace from this element and, optionally, from its child elements.
	 * Attributes using the namespace's prefix are moved to no namespace.
	 * @param namespaceNode reference
	 */
	public void removeNamespace(XMLNamespaceNode namespaceNode, boolean removeFromChildren)
	{
		// remove the namespace from the JDOM element
		Namespace ns = namespaceNode.getNamespace();

		// Removing a declaration does not change the element's own namespace, so an element in ns
		// is first moved to no namespace.
		if (this.getElement().getNamespace().equals(ns))
			this.getElement().setNamespace(Namespace.NO_NAMESPACE);

		this.getElement().removeNamespaceDeclaration(ns);

		if(showNamespaces)
		{
			if (isNodeChild(namespaceNode))
				remove(namespaceNode);
		}
		else
			this.namespaceNodes.remove(namespaceNode);
		
		resetCache();
		// Attributes with a matching prefix are moved to no namespace at every level visited.
		// Child elements are visited only when removeFromChildren is true.
		for (Enumeration enumr = children(); enumr.hasMoreElements();)
		{
			Object node = enumr.nextElement();
			if (removeFromChildren && (node instanceof XMLElementNode))
			{
				XMLElementNode eNode = (XMLElementNode)node;
				eNode.removeNamespace(namespaceNode,removeFromChildren);
			}
			else if (node instanceof XMLAttributeNode)
			{
				Attribute attr = ((XMLAttributeNode)node).getAttribute();
				if (StringUtil.equals(ns.getPrefix(), attr.getNamespacePrefix()))
					attr.setNamespace(Namespace.NO_NAMESPACE);
			}
		}
	}
	
	/** 
	 * @see NamedObject#createControl
	 */
	public Component createControl(ToolControlDataSourceUser toolControl)
	{
		return createControl(toolControl, true);
	}

	/** 
	 * @see NamedObject#createControl
	 */
	public Component createControl(boolean createTabs)
	{
		return createControl(null, createTabs);
	}
	
	/** 
	 * @see NamedObject#createControl
	 */
	public Component createControl(ToolControlDataSourceUser toolControl, boolean createTabs)
	{
		// The last argument is true when attributes or namespaces are hidden from the tree.
		return new XMLElementControl(this, toolControl, !showAttributes || !showNamespaces);
	}
	
	/**
	 * Gets a list of available namespace prefixes for this node
	 * @return List of namespace prefixes
	 */ 
	public List<String> getAvailablePrefixes()
	{
		// Own non-empty prefixes come first, then those of each ancestor. Duplicates are removed
		// only within one level. STR_NO_PREFIX is added once, at the root, so it is always last.
		List<String> prefixes = new ArrayList<String>();
		
		List<XMLNamespaceNode> nsNodes = getNamespaceNodes();

		for (int i = 0; i < nsNodes.size(); i++)
		{
			XMLNamespaceNode nsNode = nsNodes.get(i);
			Namespace ns = nsNode.getNamespace();
			String prefix = ns.getPrefix();
			if (!prefixes.contains(prefix) && (prefix.length() > 0))
			{
				prefixes.add(prefix);
			}
		} 

		XMLElementNode parent = getXMLElementParent();
		if(parent != null)
			prefixes.addAll(parent.getAvailablePrefixes());
		else
		{
			prefixes.add(STR_NO_PREFIX);
		}

		return prefixes;
	}
	/**
	 * @see NamedObject#setName
	 */ 
	public void setName(String name) throws IllegalNameException
	{
		getElement().setName(name);
	}
	/**
	 * @see NamedObject#setValue
	 */ 
	public void setValue(String value)
	{
        // cannot set the XML value of an element which has children
	    if (!getElement().hasChildren()) {
	        getElement().setText(value);
	    }
	}
	/**
	 * @see NamedObject#setPrefix
	 */ 
	public void setPrefix(String prefix)
	{
		// The no-prefix marker maps to the empty prefix, and the URI comes from JDOMUtil.getURI
		// for that prefix.
		if(STR_NO_PREFIX.equals(prefix))
			prefix = StringUtil.STR_EMPTY;
		String uri = JDOMUtil.getURI(getElement(),prefix);	// determine uri
		Namespace ns = Namespace.getNamespace(prefix,uri);
		getElement().setNamespace(ns);
		insureNamespaceConsistency();
	}
	
	/**
	 * Change the <code>Namespace</code> of an Element.
	 * If the old namespace is one of the element's additional namespaces, the new namespace is declared
	 * in its place.
	 * @param oldNamespace old namespace
	 * @param newNamespace new namespace
	 * @return true if this element had a namespace and it was set
	 */
	public boolean setNamespace(Namespace oldNamespace, Namespace newNamespace)
	{
		Element element = getElement();
		Namespace ns = element.getNamespace();
		boolean changed = false;
		
		if (XMLNamespaceNode.equals(ns, oldNamespace))	// matches parent, simply replace
		{
			element.setNamespace(newNamespace);
			changed = true;
		}
		else	// does not match parent, may have declared namespaces - need some tricks
		{
			// get the additional list of namespaces and find matches
			List namespaces = element.getAdditionalNamespaces();
			if ((namespaces != null) && (!namespaces.isEmpty()))
			{
				Namespace namespaceToChange = null;

				for (Iterator itr = namespaces.iterator(); itr.hasNext();)
				{
					Namespace namespace = (Namespace)itr.next();
	
					if (XMLNamespaceNode.equals(namespace, oldNamespace))
					{
						namespaceToChange = namespace;
					}
				}

				if (namespaceToChange != null) 
				{
					// found a match, change the namespace on the node			
					changed = true;
					
					// The exception is swallowed only when newNamespace has no prefix and the
					// element's own prefix is also empty; any other case is rethrown.
					try {
						// add the new namespace to the element as additional
						element.addNamespaceDeclaration(newNamespace);
					} catch(IllegalAddException iae) {
						// an illegal add exception occurs if attempting to set a declared namespace with a prefix 
						// to an undeclared namepsace - for example:
						//    <foo xmlns:a="bar">				-- with a == "bar"
						//      <a:bar>textnode</a:bar>			-- <a:bar> will be == ":bar", overwriting "bar" as the prefix for the element	
						// allow for the declared prefix on 'element'
						if (!StringUtil.equals(newNamespace.getPrefix(), StringUtil.STR_EMPTY) || !StringUtil.equals(element.getNamespacePrefix(), newNamespace.getPrefix())) 
							throw iae;
						element.setNamespace(newNamespace);						// set the element namespace to the newly declared one
					}
					
					element.removeNamespaceDeclaration(namespaceToChange);	// remove the old as an additional
				}
			 }
		}
		
		// namespace is changed on the data model
		// iterate over the children to make any changes
		for (Enumeration enumr = children(); enumr.hasMoreElements();)
		{
			Object node = enumr.nextElement();
			if (changed && (node instanceof XMLNamespaceNode)) // look for declared namespaces that match the old and change them
			{
				XMLNamespaceNode namespaceNode = (XMLNamespaceNode)node;
				if(XMLNamespaceNode.equals(namespaceNode.getNamespace(), oldNamespace))
					namespaceNode.setUserObject(newNamespace);
			}
			else if (node instanceof XMLElementNode) // check for them on sub elements
			{
				XMLElementNode elementNode = (XMLElementNode)node;
				elementNode.setNamespace(oldNamespace, newNamespace);
			}
			else if (node instanceof XMLAttributeNode)
			{
				XMLAttributeNode attributeNode = (XMLAttributeNode)node;
				if(XMLNamespaceNode.equals(attributeNode.getAttribute().getNamespace(), oldNamespace))
					attributeNode.getAttribute().setNamespace(newNamespace);
			}
		}
		
		// if namespace set, make sure the namespace nodes are declared and remove a declaration in jdom which is not
		// in the tree
		if(changed)
		{
			insureNamespaceConsistency();
		}
		
		return changed;
	}
	
	/**
	 * Declares the first namespace node on the element, ignoring a rejected declaration. It then
	 * removes at most one additional declaration that matches no namespace node and is not the
	 * element's own namespace.
	 */
	private void insureNamespaceConsistency()
	{
		resetCache();
		// make sure that the first namespace node is declared on the element
		List<XMLNamespaceNode> nsNodes = getNamespaceNodes();
		
		Element e = getElement();
		if (nsNodes.size() > 0)
		{
			XMLNamespaceNode nsNode = nsNodes.get(0);
			Namespace n = nsNode.getNamespace();
			try
			{
				e.addNamespaceDeclaration(n);
			}
			catch (IllegalAddException ex){}
		}
		
		// remove a namespace declaration that has no representation in the tree
		List nsList = e.getAdditionalNamespaces();
		Iterator itr = nsList.iterator();
		nsNodes = getNamespaceNodes();
		Namespace nsToRemove = null;
		boolean contains = false;
		while (itr.hasNext())
		{
			Namespace ns = (Namespace)itr.next();
			contains = false;
			for (int k = 0; k < nsNodes.size(); k++)
			{
				XMLNamespaceNode nsNode = nsNodes.get(k);
				Namespace childNs = nsNode.getNamespace();
				if (XMLNamespaceNode.equals(childNs, ns))
				{
					contains = true;
					break;
				}
			}
			if ((!contains) && (!XMLNamespaceNode.equals(ns, e.getNamespace())))
			{
				nsToRemove = ns;
				break;
			}
		}
		
		if (nsToRemove != null)
			e.removeNamespaceDeclaration(nsToRemove);
	}

	/**
	 * Namespaces used in this subtree but declared nowhere in it. Each child's result is merged
	 * and stripped of namespaces declared by this node's namespace nodes. This node's own needs
	 * are added last and are filtered inside getNeededNamespaces.
	 */
	public Collection getUndeclaredNamespaces()
	{
		HashSet namespaces = new HashSet();

		List<XMLElementNode> children = getElementNodeChildren();
		for (Iterator<XMLElementNode> itr = children.iterator(); itr.hasNext();)
		{
			XMLElementNode child = itr.next();
			namespaces.addAll(child.getUndeclaredNamespaces());
			removeDeclaredNamespaces(namespaces);
		}

		namespaces.addAll(getNeededNamespaces());

		return namespaces;
	}

	/**
	 * Matching is by prefix only. Attribute namespaces are collected only when the element itself
	 * has a prefix. The element's namespace is needed when it is prefixed and no namespace node
	 * carries that prefix.
	 */
	private HashSet getNeededNamespaces()
	{
		HashSet namespaces = new HashSet();

		List<XMLAttributeNode> attributes = getAttributeNodes();
		List<XMLNamespaceNode> declared = getNamespaceNodes();

		for (int i = 0; i < attributes.size(); i++)
		{
			XMLAttributeNode attrNode = attributes.get(i);
			Namespace ns = attrNode.getAttribute().getNamespace();

			boolean add = true;
			for (int j = 0; j < declared.size(); j++)
			{
				XMLNamespaceNode nsNode = declared.get(j);
				Namespace ns2 = nsNode.getNamespace();

				if (ns2.getPrefix().equals(ns.getPrefix()))
				{
					add = false;
					break;
				}
			}

			if (add && (getElement().getNamespacePrefix().length() > 0))
				namespaces.add(ns);
		}

		boolean add = true;
		for (int j = 0; j < declared.size(); j++)
		{
			XMLNamespaceNode nsNode = declared.get(j);
			Namespace ns = nsNode.getNamespace();
			if (StringUtil.equals(ns.getPrefix(), getElement().getNamespacePrefix()))
			{
				add = false;
				break;
			}
		}

		if (add && (getElement().getNamespacePrefix().length() > 0))
			namespaces.add(getElement().getNamespace());

		return namespaces;
	}
	
	private void removeDeclaredNamespaces(HashSet vec)
	{
		List<XMLNamespaceNode> declared = getNamespaceNodes();
		for (int i = 0; i < declared.size(); i++)
		{
			XMLNamespaceNode nsNode = declared.get(i);
			Namespace ns = nsNode.getNamespace();
			for (Iterator itr = vec.iterator(); itr.hasNext();)
			{
				Namespace ns2 = (Namespace)itr.next();
				if (XMLNamespaceNode.equals(ns, ns2))
				{
					itr.remove();
				}
			}
		}
	}
	
	/**
	 * Fetches the list of child elements
	 * @return the List of element children
	 */ 
	public List<XMLElementNode> getElementNodeChildren()
	{
		// A filtered copy of the tree children that goes stale until resetCache runs. The cache
		// itself is returned to callers.
		if(elementNodesCache == null)
		{
			if(super.children != null)
			{
				List<XMLElementNode> ret;
				ret = new ArrayList<XMLElementNode>(super.children.size());
			
				for(Object child: super.children)
				{
					if(child instanceof XMLElementNode)
						ret.add((XMLElementNode)child);
				}
				elementNodesCache = ret;
			}
			else
			{
				elementNodesCache = new ArrayList<XMLElementNode>(0);
			}
		}
		return elementNodesCache;
	}
	
	/**
	 * Fetches the list of child attributes
	 * @return the List of attribute children
	 */ 
	public List<XMLAttributeNode> getAttributeNodes()
	{
		// When attributes are hidden, the cache is the live private list, so additions show
		// through. When shown, it is a filtered copy of the tree children, and every change to
		// them must call resetCache.
		if(attributeNodesCache == null)
		{
			if(showAttributes)
			{
				if(super.children != null)
				{
					List<XMLAttributeNode> ret = new ArrayList<XMLAttributeNode>(super.children.size());
					for(Object child: super.children)
					{
						if(child instanceof XMLAttributeNode)
							ret.add((XMLAttributeNode)child);
					}
					attributeNodesCache = ret;
				}
				else
					attributeNodesCache = new ArrayList<XMLAttributeNode>(0);
			}
			else
				attributeNodesCache = attributeNodes;
		}
		return attributeNodesCache;
	}

	/**
	 * Fetches the list of child namespaces
	 * @return the List of namespace children
	 */ 
	public List<XMLNamespaceNode> getNamespaceNodes()
	{
		// Same aliasing rule as getAttributeNodes: the live hidden list, or a copy that resetCache
		// must clear.
		if(namespaceNodesCache == null)
		{
			if(showNamespaces)
			{
				if (super.children != null)
				{
					List<XMLNamespaceNode> ret
						= new ArrayList<XMLNamespaceNode>(super.children.size());
					for(Object child: super.children)
					{
						if(child instanceof XMLNamespaceNode)
							ret.add((XMLNamespaceNode)child);
					}
					namespaceNodesCache = ret;
				}
				else
					namespaceNodesCache = new ArrayList<XMLNamespaceNode>(0);
			}
			else
				namespaceNodesCache = namespaceNodes;
		}
		return namespaceNodesCache;
	}

	/**
	 * Get children nodes by class.
	 * @deprecated
	 */
	@Deprecated
	public List<XMLNode> getNodes(Class<? extends XMLNode> c)
	{
		Enumeration enumr = children();
		List<XMLNode> vec = new ArrayList<XMLNode>(getChildNodeCount());
		while (enumr.hasMoreElements())
		{
			Object node = enumr.nextElement();
			if (c.isInstance(node))
			{
				vec.add((XMLNode)node);
			}
		}
		return vec;
	}
	
	/**
	 * Implements Enumeration interface:
	 */
	public Enumeration children()
	{
		// When both kinds are shown, the tree holds everything. Otherwise hidden namespaces come
		// first, then hidden attributes, then tree children. writeExternal, childrenEquals and the
		// recursive walks rely on that order. The hidden lists are copied, so changes to them
		// during enumeration do not affect it.
		if(showNamespaces && showAttributes)
			return super.children();
		Enumeration[] enums = new Enumeration[3];
		enums[0] = new Vector<XMLNamespaceNode>(namespaceNodes).elements();
		enums[1] = new Vector<XMLAttributeNode>(attributeNodes).elements();
		enums[2] = super.children();
		return new ComboEnumeration(enums);
	}
	
	/**
	 * Implements NamedObjectProvider interface:
	 */
	public Iterator getNamedObjects()
	{
		return new EnumerationIterator(children());
	}
	
	/**
	 * Gets an exact count of all of the contained objects, not just objects contained by the tree
	 * @return int count of child elements + child attributes + child namespaces
	 */ 
	public int getChildNodeCount()
	{
		// Matches the number of nodes children() yields.
		return getChildCount() + this.namespaceNodes.size() + this.attributeNodes.size();
	}

	/**
	 * @see UniqueNameProvider#getUniqueName
	 */ 
	public String getUniqueName(String name, NamedObject namedObject, String separator)
	{
		return unProvider.getUniqueName(name, namedObject, separator);
	}

	public void setXMLTreeModel(XMLTreeModel treeModel)
	{
		this.treeModel = treeModel; 
		for (Enumeration enumr = children(); enumr.hasMoreElements();)
		{
			 XMLNode child = (XMLNode)enumr.nextElement();
			 child.setXMLTreeModel(treeModel);
		}
	}
	
	/**
	 * Sets whether or not the children XMLElementNodes of this node should
	 * be encoded/ not encoded. Children of a node set to ENCODE are set to ENCODE_FROM_PARENT.
	 * @param encode whether or not the children of this node should be encoded
	 */
	public void setEncodeChildren(int encode)
	{
		// ENCODE marks the direct children ENCODE_FROM_PARENT, and each of them passes that value
		// on. The whole subtree below an ENCODE node is therefore encoded, and NO_ENCODE clears
		// the whole subtree.
		encodeChildren = encode;
		List<XMLElementNode> children = getElementNodeChildren();
		for (int i = 0; i < children.size(); i++)
		{
			XMLElementNode child = children.get(i);
			if(encode == ENCODE)
			{
				child.setEncodeChildren(ENCODE_FROM_PARENT);
			}
			else
			{
				child.setEncodeChildren(encode);
			}
		}
	}
	
	/**
	 * Gets whether or not the children XMLElementNodes of this node are encoded
	 * @return whether or not the children XMLElementNodes of this node are encoded
	 */
	public int getEncodeChildren()
	{
		return encodeChildren;
	}
		
	/**
	 * Sets whether or not this node's value should be escaped during the serialization process.
	 * @param encode whether or not the data of this node should be encoded
	 */
	public void setEncodeValue(boolean encode)
	{
		encodeValue = encode;
	}
	
	/**
	 * Gets whether or not this node's data is encoded.
	 * @return whether or not this node's data is encoded.
	 */
	public boolean getEncodeValue()
	{
		return encodeValue;
	}
	
	/**
	 * Whether this element node has any siblings. 
	 * 
	 * @return whether this element node has siblings
	 */
	public boolean hasSiblings()
	{
		if (isRoot())
			return false;

		List siblings = getSiblings();
		if (siblings.size() > 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Gets a List of XMLElementNodes that are children of this node's parent
	 * @return List
	 */
	public List<XMLElementNode> getSiblings()
	{
		// Returns a new list without this node, so callers may change it without touching the
		// cache. A node with no element parent gets an empty list.
		List<XMLElementNode> siblings = null;
		List<XMLElementNode> ret = null;
		XMLElementNode parent = getXMLElementParent();
		if (parent != null)
			siblings = parent.getElementNodeChildren();

		if(siblings == null)
			ret = new ArrayList<XMLElementNode>(0);
		else
		{
			ret = new ArrayList<XMLElementNode>(siblings.size());
			ret.addAll(siblings);
			ret.remove(this);
		}
		return ret;
	}
	
	/**
	 * Returns the xpath branching point for this node.
	 * i.e. the xpath within a document over which the elements are different.
	 * 
	 * @return String the xpath branching point
	 */ 
	public String getXPathBranchingPoint()
	{
		return getXPathBranchingPoint(getXMLElementParent());
	}

	/**
	 * Example: for root/order/item/name, where order and item both have same-named siblings, a
	 * call from name gives "order[*]/item[*]"; the root never counts. A chain with no repeats
	 * gives "". If only a higher ancestor repeats, the result ends with "/". Results longer than
	 * 25 characters are cut to 25 and get "..." appended.
	 */
	public String getXPathBranchingPoint(XMLElementNode parentEl)
	{
		String ret = StringUtil.STR_EMPTY;
		
		if(parentEl == null)
			return ret;
		if(parentEl.hasSiblingWithSameName())
		{
			ret += parentEl.getName() + NL_LAST_INDEX;
		}
		parentEl = parentEl.getXMLElementParent();
		while(parentEl != null)
		{
			if(parentEl.hasSiblingWithSameName())
			{
				ret = parentEl.getName() + NL_INDEX + ret;
			}
			parentEl = parentEl.getXMLElementParent();
		}
		
		if(ret.length() > stringLengthLimit)
			return ret.substring(0, stringLengthLimit) + "...";
		else
			return ret;
	}
	
	/**
	 * Compares name and namespace URI, while isRepeated compares names only. The root never has
	 * siblings.
	 */
	private boolean hasSiblingWithSameName()
	{
		if(!isRoot())
		{
			List children = getSiblings();
			for (Iterator itr = children.iterator(); itr.hasNext();)
			{
				XMLElementNode sibling = (XMLElementNode)itr.next();
				if(sibling.getName().equals(getName())
					&& sibling.getNamespaceURI().equals(getNamespaceURI()))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Determines whether a given XMLElementNode is a sibling of this element node.
	 * 
	 * @param elementNode
	 * @return whether the element node passed in is a sibling 
	 */
	public boolean isSiblingOf(XMLElementNode elementNode)
	{
		boolean isSiblingElement = false;
		
		if (isRoot())
			return false;
		
		XMLElementNode parentNode = getXMLElementParent();
		XMLElementNode siblingParentNode = elementNode.getXMLElementParent();
		
		if (parentNode != null)
		{
			isSiblingElement = parentNode.equals(siblingParentNode);
		}
		
		return isSiblingElement;
	}
	
	/**
	 * Determines whether this XMLElementNode is encoded or not
	 */
	public boolean isEncoded()
	{
		// Only descendants of an ENCODE node count; the ENCODE node itself is written as real
		// markup.
		if(getEncodeChildren() == ENCODE_FROM_PARENT)
		{
			return true;
		}
		else
			return false;
	}
	
	protected String getEncodedWarnTitle()
	{
		return XMLConstants.get("warning.element.xpath");
	}
	
	protected String getEncodedWarnMessage()
	{
		StringBuilder myString = new StringBuilder();
		myString.append(XMLConstants.get("cannot.extract.element.xpath"));
		myString.append(getName());
		myString.append(XMLConstants.get("endquote.newline"));
		myString.append(XMLConstants.get("extract.instructions.0.element"));
		return myString.toString();
	}

	/**
	 * Whether this node is part of a repeated sequence if elements.
	 * 
	 * @return whether this node is one of a repeated sequence
	 */
	public boolean isRepeated()
	{
		List siblings = getSiblings();
		for (Iterator itr = siblings.iterator(); itr.hasNext();)
		{
			XMLNode sibling = (XMLNode)itr.next();
			if(getName().equals(sibling.getName()))
			{
				return true;
			}
		}
		return false;
	}

	public XPathBasicNode getXPath()
	{
		return getXPath(false);
	}
	
	public XPathBasicNode getXPath(boolean addIndicesOnlyWhenNeeded)
	{
		return getXPath(true, false, addIndicesOnlyWhenNeeded);
	}

	
	/**
	 * Gets a basic XPath instance for this element node.
	 * 
	 * @return XPathBasicNode 
	 */
	private XPathBasicNode getXPath(boolean sameElement, boolean coverAllOccurrences, boolean addIndicesOnlyWhenNeeded)
	{

		// An ancestor whose children are ENCODE yields null. The caller then falls back to its own
		// node, so paths inside encoded content start at the topmost encoded child instead of the
		// document root.
		if (!sameElement)
		{
			if (encodeChildren == ENCODE)
				return null;
		}
		XPathBasicNode node = new XPathBasicNode();
		node.setNamespace(getNamespaceURI());
		node.setForceNamespace(siblingHasNamespace());
		node.setName(getName());
		if (!isRoot())	// root
		{
			// Ancestors get an index only when coverAllOccurrences is false. With
			// addIndicesOnlyWhenNeeded set, only elements repeated by name get one.
			if ((!coverAllOccurrences || sameElement) && (!addIndicesOnlyWhenNeeded || isRepeated()))
			{
				int index = getIndex();

				// the getIndex method returns -1 if this element is not repeated
				// however, here we want to specify the index, so we convert -1 to 1
				if (index < 1)
					index = 1;

				node.setIndex(index); 
			}
		}
		
		XMLElementNode parent = getXMLElementParent();
		if (parent != null)
		{
 			XPathBasicNode parentNode = parent.getXPath(false, coverAllOccurrences, addIndicesOnlyWhenNeeded);
			if (parentNode != null)
			{
				parentNode.addChild(node);
				return parentNode;
			}
			else
			{
				Logger.getLogger().warn("Parent XPath is null, falling back to current node");
				return node;
			}
			
		}
		else 
		{
			if (!isRoot())
			Logger.getLogger().warn("Null parent despite the node not being root!");
			return node;
		}
	}	
	
	/**
	 * Returns a simple XPath which does not have any indices.
	 * 
	 * @return XPathBasicNode containing the xpath to this elementNode.
	 */	
	public XPathBasicNode getGenericXPath()
	{
		return getXPath(true, true, false);		
	}
	
	/**
	 * Indices are added only for repeated elements, and namespaces are stripped. A null path
	 * becomes an empty XPathBasicNode.
	 */
	public XPathBasicNode getDiffIgnoreXPath()
	{
		XPathBasicNode xpath = getXPath(true, false, true);
		if (xpath == null)
			return new XPathBasicNode();
		else
		{
			xpath.removeNamespace();
			return xpath;
		}
	}	
	
	/**
	 * Gets the index of this node. The index returned is not 0 based and 
	 * defaults to -1 if there is a single such node instance.
	 *   
	 * @return int index of this element within those of the same name
	 */ 
	public int getIndex()
	{
		return getIndex(true);
	}
	
	/**
	 * Returns a 1-based position among the siblings. With onlyIfRepeated true, only same-named
	 * siblings are counted, and -1 is returned when no other sibling shares the name. Element
	 * children [a, b, a(this), c] give 2, and [a(this), b] gives -1. With onlyIfRepeated false,
	 * every element sibling counts, so [x, y, this] gives 3.
	 */
	public int getIndex(boolean onlyIfRepeated)
	{
		boolean repeated = !onlyIfRepeated;
		// -1 is the default XPath index for a single instance
		int elemIndex = -1;
		
		if (isRoot())
			return elemIndex;
		
		XMLElementNode parent = getXMLElementParent();
		if(parent == null)
		{
			AppLogger.firewall("Null parent despite the node not being root!");
			return elemIndex;
		}
		
		List<XMLElementNode> siblings = parent.getElementNodeChildren();
		int num = 1;
		for (int i = 0; i < siblings.size(); i++) 
		{
			XMLElementNode sibling = siblings.get(i);
			if((onlyIfRepeated && !sibling.getName().equals(getName()))
				|| sibling == this)
			{
				if (sibling == this)
				{
					elemIndex = num;
				}
			}
			else 
			{
				repeated = true;
				num += 1;
			}
		}
		
		return repeated ? elemIndex : -1;
	}
	
	/**
	 * The sibling list includes this node, so a node with its own URI forces the namespace as
	 * well.
	 */
	private boolean siblingHasNamespace()
	{
		XMLElementNode parent = getXMLElementParent();
		if (parent == null)
			return false;
		String nodeName = getName();
		List<XMLElementNode> siblings = parent.getElementNodeChildren();
		for (XMLElementNode sibling : siblings)
		{
			if (StringUtil.equals(sibling.getName(), nodeName) && StringUtil.hasContent(sibling.getNamespaceURI()))
				return true;
		}
		return false;
	}

	/** 
	 * Serialize this node
	 * 
	 * @param context serialization context holding the output buffer
	 * @param indent String indicating how far this EL should be set
	 * @param encoded boolean indicating whether this EL is encoded or not
	 */
	public void serialize(XMLBuilderSerializationContext context, String indent, boolean encoded)
	{
		// An excluded node writes nothing, not even an empty tag.
		if(isExcluded(context))
			return;
		StringBuilder sb = context.getStringBuilder();

		final String lt;
		final String gt;
		// Nodes inside encoded content write &lt; and &gt; for their tags, so the nested markup
		// becomes text of the ENCODE ancestor. For example, an ENCODE node a with a child b
		// holding 1 writes <a>&lt;b&gt;1&lt;/b&gt;</a>, apart from indentation and value escaping.
		if (encodeChildren == ENCODE_FROM_PARENT)
		{
			lt = LTE;
			gt = GTE;
		}
		else 
		{
			lt= LT;
			gt= GT;
		}
		
		if (beautify) sb.append(indent);
		sb.append(lt);
		if (getPrefix().length() > 0)
		{
			sb.append(getPrefix());
			sb.append(StringUtil.CH_COLON);
		}

		String name = getName(context);
		sb.append(name);

		// append namespace nodes and attributes to string buffer writing
		List<XMLNamespaceNode> namespaces = getNamespaceNodes();
		for (int i = 0; i < namespaces.size(); i++)
		{
			XMLNamespaceNode ns = namespaces.get(i);
			ns.serialize(context, indent, encoded);		
		}
		
		List<XMLAttributeNode> attributes = getAttributeNodes();
		for (int i = 0; i < attributes.size(); i++)
		{
			XMLAttributeNode attr = attributes.get(i);
			if (encodeChildren == ENCODE_FROM_PARENT)
				attr.serialize(context, indent, true);
			else
				attr.serialize(context, indent, false);
		}
		
		// append child elements
		List<XMLElementNode> elements = getElementNodeChildren();
		if (elements.size() > 0)
		{
			sb.append(gt);
			// Line breaks and indentation are written only around plain children; encoded content
			// stays on one line.
			if (beautify && encodeChildren == NO_ENCODE) sb.append(StringUtil.CH_NL);
			for (int i = 0; i < elements.size(); i++)
			{
				XMLElementNode elem = elements.get(i);
				if (elem.encodeChildren == ENCODE_FROM_PARENT)
				{
					// Encoded children get no indent, so no whitespace enters the encoded text.
					elem.serialize(context, StringUtil.STR_EMPTY, true);
				}
				else
				{
					elem.serialize(context, indent + StringUtil.STR_SPACE, false); // recurse to handle children of children
					if (beautify) sb.append(StringUtil.CH_NL);
				}
			}
			
			if (beautify && encodeChildren == NO_ENCODE) sb.append(indent);
			sb.append(lt);
			sb.append(StringUtil.CH_SLASH);
			if (getPrefix().length() > 0)
			{
				sb.append(getPrefix());
				sb.append(StringUtil.CH_COLON);
			}
			sb.append(name);
			sb.append(gt);
		}
		else  // element is a logical child node
		{
			// escape the value if value encoding or children encoding is enabled
			String value = getValue(context);
			if (encodeValue || (encodeChildren != NO_ENCODE))
				value = XMLUtil.toXML(value, true);
			
			// An empty value gives the short form, such as <a/>, or /&gt; when encoded.
			if(value.isEmpty())
			{
				//if value is empty use short-hand XML syntax
				sb.append(StringUtil.CH_SLASH);
				sb.append(gt);
			}
			else
			{
				sb.append(gt);
				sb.append(value);
				sb.append(lt);
				sb.append(StringUtil.CH_SLASH);
				if (getPrefix().length() > 0)
				{
					sb.append(getPrefix());
					sb.append(StringUtil.CH_COLON);
				}
				sb.append(name);
				sb.append(gt);
			}	
		}
	}
	
	public void setShowAttributes(boolean show)
	{
		if(showAttributes == show)
			return;
		// Descendants switch first. The attribute nodes are collected through children() while the
		// flag still has its old value, so the flag may change only at the end.
		List<XMLNode> elemChildren = getNodes(XMLElementNode.class);
		for (int i = 0; i < elemChildren.size(); i++)
		{
			XMLElementNode child = (XMLElementNode)elemChildren.get(i);
			child.setShowAttributes(show);
		}
		List<XMLNode> attrChildren = getNodes(XMLAttributeNode.class);
		int index = 0;
		if(showNamespaces)
			index = getNodes(XMLNamespaceNode.class).size();
		if(show)
		{
			// Inserting at one index in reverse keeps the original order and places attributes
			// right after any shown namespaces. The manual parent link from the hidden list is
			// cleared before insertion.
			for (int i = attrChildren.size() - 1; i >= 0; i--)
			{
				XMLAttributeNode attr = (XMLAttributeNode)attrChildren.get(i);
				attr.setParent(null);
				super.insert(attr, index);
			}
			this.attributeNodes.clear();
		}
		else
		{
			for (int i = 0; i < attrChildren.size(); i++)
			{
				XMLAttributeNode attr = (XMLAttributeNode)attrChildren.get(i);
				super.remove(attr);
				attr.setParent(this);
				this.attributeNodes.add(attr);
			}
		}
		resetCache();
		
		showAttributes = show;
	}

	public boolean getShowAttributes()
	{
		return showAttributes;
	}

	public void setShowNamespaces(boolean show)
	{
		if(showNamespaces == show)
			return;
		List<XMLNode> elemChildren = getNodes(XMLElementNode.class);
		for (int i = 0; i < elemChildren.size(); i++)
		{
			XMLElementNode child = (XMLElementNode)elemChildren.get(i);
			child.setShowNamespaces(show);
		}
		List<XMLNode> nsChildren = getNodes(XMLNamespaceNode.class);
		if(show)
		{
			// Inserting at 0 in reverse keeps the original order and puts namespaces before
			// everything else.
			for (int i = nsChildren.size() - 1; i >= 0; i--)
			{
				XMLNamespaceNode ns = (XMLNamespaceNode)nsChildren.get(i);
				ns.setParent(null);
				super.insert(ns, 0);
			}
			this.namespaceNodes.clear();
		}
		else
		{
			for (int i = 0; i < nsChildren.size(); i++)
			{
				XMLNamespaceNode ns = (XMLNamespaceNode)nsChildren.get(i);
				super.remove(ns);
				ns.setParent(this);
				this.namespaceNodes.add(ns);
			}
		}
		showNamespaces = show;
		resetCache();
	}
	
	public boolean getShowNamespaces()
	{
		return showNamespaces;
	}
	
	public void setBeautify(boolean b)
	{
		if(beautify == b) return;
		List<XMLElementNode> elemChildren = getElementNodeChildren();
		for (int i = 0; i < elemChildren.size(); i++)
		{
			XMLElementNode child = elemChildren.get(i);
			child.setBeautify(b);
		}
		beautify = b;
	}
	
	public boolean getBeautify()
	{
		return beautify;
	}
	
	// test for equality with another XMLElementNode
	public boolean equals(Object obj)
	{
		if (!(obj instanceof XMLElementNode)) return false; 
		XMLElementNode other = (XMLElementNode)obj;
		// Children are compared pairwise in children() order, so the same children in a different
		// order are unequal.
		if (super.equals(obj) &&
			(encodeChildren == other.encodeChildren) &&
			(encodeValue == other.encodeValue) &&
			Util.equals(getName(), other.getName()) &&
			Util.equals(getValue(), other.getValue()) &&
			Util.equals(getElement().getNamespace(), other.getElement().getNamespace()) &&
			Util.equals(getElement().getNamespacePrefix(), other.getElement().getNamespacePrefix()) &&
			(showAttributes == other.showAttributes) &&
			(showNamespaces == other.showNamespaces) &&
			childrenEquals(other))
					return true;
		else
			return false;
	}
	
	public boolean childrenEquals(XMLElementNode other)
	{
		Enumeration enum1 = children();
		Enumeration enum2 = other.children();
		while (enum1.hasMoreElements()) 
		{
			// if other enumeration has no elements then the number of elements is not the same
			if (!enum2.hasMoreElements())
				return false;
			else if (!enum1.nextElement().equals(enum2.nextElement()))
				return false;
		}
		// if there is still more elements, then size is different
		if (!enum1.hasMoreElements() && enum2.hasMoreElements())
			return false;
		return true;
	}
	
	/**
	 * Read this XMLElementNode object from a SerializationInput context
	 * @param in SerializationInput object to read from
	 * @throws IOException indicating bad read operation
	 */
	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
	{
		int version = in.readByteVersion();
		if ((version > VERSION) || (version < 1))
			throw new UnsupportedVersion(version);
		
		super.readExternal(in);

		String value = "";
		// Cases fall through on purpose. A version 3 stream reads the long value and then the two
		// encoding fields it shares with version 2. A version 1 stream reads neither, so
		// encodeChildren and encodeValue keep their defaults. This read order must stay in step
		// with writeExternal.
		switch (version)
		{
		case 3:
			value = in.readLongString("value");
		case 2:
			encodeChildren = in.readInt("encodeChildren", NO_ENCODE);
			encodeValue = in.readBoolean("encodeValue", true);
		case 1:
			break;
		default:
			throw new UnsupportedVersion(version);
		}
		String name = FileUtil.readUTF(in,"name");
		// Streams older than version 3 store the value as a UTF string after the name, not as a
		// long string before it.
		if(version < 3)
			value = FileUtil.readUTF(in,"value");

		Element e = null;
		boolean namespace = in.readBoolean("namespace");
		if (namespace)
		{
			String nsPrefix = FileUtil.readUTF(in, "prefix");
			String nsURI = FileUtil.readUTF(in, "uri");
			Namespace ns = Namespace.getNamespace(nsPrefix, nsURI);
			e = new Element(name, ns);
		}
		else
		{
			e = new Element(name);
		}
		setUserObject(e);
		
		showAttributes = in.readBoolean("showAttributes");
		showNamespaces = in.readBoolean("showNamespaces");

		int count = in.readInt("childNodesSize");
		for (int i = 0; i < count; i++)
		{
			XMLNode node = XMLNode.readFrom(in,this);
			if (node instanceof XMLElementNode)
			{
				super.add(node);
				Element child = (Element)node.getUserObject();
				XMLElementNode elemNode = (XMLElementNode)node;
				// Under ENCODE the child nodes were parsed out of this element's text, so their
				// elements are kept out of the JDOM content. Adding them would turn the encoded
				// markup into real child elements.
				if (encodeChildren != ENCODE)
				{
					e.addContent(child);
				}
				if(version == 1)
				{
					// Version 1 streams carry no namespace node for a child's own namespace, so
					// one is created here under the same rules the constructor uses.
					if(shouldAddNamespace(elemNode, child, child.getNamespace()))
						elemNode.addNamespace(child.getNamespace());
				}
				
			}
			else if (node instanceof XMLAttributeNode)
			{
				addAttribute((XMLAttributeNode)node);
			} 
			else if (node instanceof XMLNamespaceNode)
			{
				addNamespace((XMLNamespaceNode)node);
			} 
			else
			{
				AppLogger.firewall(NL_UNKNOWN_NODE_TYPE + node.getClass());
			}
		}
		
		if(value != null)
		{
			// A blank or whitespace-only value is not set, which leaves the element text empty.
			// setValue also ignores any value once child elements have been added above.
			if(!"".equals(value.trim()))
				setValue(value);
		}
		resetCache();
	}
	
	/**
	 * Write this XMLElementNode object to a SerializationOutput context
	 * @param out SerializationOutput object to write to
	 * @throws IOException indicating bad write operation
	 */
	protected void writeExternal(SerializationOutput out) throws IOException
	{
		// VERSION must be raised, with a matching case in readExternal, whenever the field order
		// below changes.
		out.writeByteVersion(VERSION);
		super.writeExternal(out);

		// The text of an ENCODE node is the markup its child nodes rebuild, so an empty value is
		// written in its place.
		if(encodeChildren != ENCODE)
			out.writeLongString(getValue(),"value");
		else
			out.writeLongString(StringUtil.STR_EMPTY, "value");
		out.writeInt(encodeChildren, "encodeChildren", NO_ENCODE);
		out.writeBoolean(encodeValue, "encodeValue", true);

		FileUtil.writeUTF(out,getName(),"name");
		// for namespace handling
		Namespace ns = getElement().getNamespace();
		if (ns == null || ns.equals(Namespace.NO_NAMESPACE))
		{
			out.writeBoolean(false, "namespace");
		}
		else
		{
			out.writeBoolean(true, "namespace");
			FileUtil.writeUTF(out, ns.getPrefix(), "prefix");
			FileUtil.writeUTF(out, ns.getURI(), "uri");
		}
		out.writeBoolean(showAttributes, "showAttributes");
		out.writeBoolean(showNamespaces, "showNamespaces");
		
		// This count must equal the number of nodes children() yields below, because readExternal
		// reads exactly that many. When both kinds are shown, the hidden lists are empty and the
		// count is just the tree children.
		int count = getChildNodeCount();
		out.writeInt(count, "childNodesSize");
		if (count > 0)
		{
			for (Enumeration enumr = children(); enumr.hasMoreElements();)
			{
				XMLNode node = (XMLNode)enumr.nextElement();
				node.writeOn(out);
			}
		}
	}

	protected int getXPathIndex()
	{
		return getIndex();
	}
	
	/**
	 * Gets the xpath target; an element with child elements always targets the element
	 * 
	 * @return int target
	 */ 
	protected int getXPathTarget()
	{
		int ret = super.getXPathTarget();
		// An element with child elements always targets the element.
		if(getElementNodeChildren().size() > 0)
			ret = 1;
		return ret;
	}
	
	/**
	 * Must run after any change to the tree children or the show flags, because the filtered
	 * caches are copies.
	 */
	private void resetCache()
	{
		elementNodesCache = null;
		attributeNodesCache = null;
		namespaceNodesCache = null;
	}

	public List<SearchField> getSearchFields()
	{
		List<SearchField> fields = super.getSearchFields(
						IReplaceableConstants.FORM_XML_ELEMENT_NAME,
						IReplaceableConstants.FORM_XML_ELEMENT_VALUE,	
						IReplaceableConstants.FORM_XML_ELEMENT_EXCLUDE);
		List<XMLElementNode> elemChildren = getElementNodeChildren();
		for(XMLElementNode child: elemChildren)
		{
			fields.addAll(child.getSearchFields());
		}
		List<XMLAttributeNode> attrChildren = getAttributeNodes();
		for(XMLAttributeNode child: attrChildren)
		{
			fields.addAll(child.getSearchFields());
		}
		List<XMLNamespaceNode> nsChildren = getNamespaceNodes();
		for(XMLNamespaceNode child: nsChildren)
		{
			fields.addAll(child.getSearchFields());
		}		
		return fields;
	}

    public void accept(ResourceVisitor visitor)
    {
        List<XMLAttributeNode> attrNodes = getAttributeNodes();
        if (attrNodes != null)
        {
            for (XMLAttributeNode attributeNode : attrNodes)
            {
                attributeNode.accept(visitor);
            }

            Enumeration childEnum = children();
            while (childEnum.hasMoreElements())
            {
                Object childEnumEl = childEnum.nextElement();
                if (childEnumEl instanceof XMLElementNode)
                {
                    XMLElementNode childEl = (XMLElementNode) childEnumEl;
                    childEl.accept(visitor);
                }
            }
        }
    }


	/**
	 * Collects the parameterized values of this element and everything below it: the XPath of
	 * each node whose value comes from a data source column, mapped to the column.
	 */
	public void addParameterized(Map<String, String> params)
	{
		List<XMLNode> nodes = new ArrayList<XMLNode>();
		nodes.add(this);
		nodes.addAll(getAttributeNodes());
		for (XMLNode node : nodes)
		{
			if (node.getValueColumnName() != null && node.getXPath() != null)
			{
				params.put(node.getXPath().toString(), node.getValueColumnName());
			}
		}
		for (XMLElementNode child : getElementNodeChildren())
		{
			child.addParameterized(params);
		}
	}

	/**
	 * Parameterizes this element and everything below it again: a node whose XPath was
	 * parameterized takes the same column; otherwise a leaf node whose name is one of the current
	 * columns takes that column.
	 */
	public void attemptParameterize(Map<String, String> params, Set<String> currentColumns)
	{
		List<XMLNode> nodes = new ArrayList<XMLNode>();
		if (getElementNodeChildren().isEmpty())
		{
			nodes.add(this);
		}
		nodes.addAll(getAttributeNodes());
		for (XMLNode node : nodes)
		{
			String column = (params != null && node.getXPath() != null) ? params.get(node.getXPath().toString()) : null;
			if (column == null && currentColumns != null && currentColumns.contains(node.getName()))
			{
				column = node.getName();
			}
			if (column != null)
			{
				node.setValueColumnName(column);
			}
		}
		for (XMLElementNode child : getElementNodeChildren())
		{
			child.attemptParameterize(params, currentColumns);
		}
	}
}
