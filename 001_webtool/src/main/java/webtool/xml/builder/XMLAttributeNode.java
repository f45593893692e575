/*
 * Wraps a JDOM Attribute, stored as the node's user object, and adapts it to the XMLNode API: the
 * name, prefix, namespace and value accessors delegate to that attribute. XPath paths are built by
 * adding an attribute step under the parent element's path. serialize() appends the text `
 * prefix:name="value"` to the context's buffer. The node's state is stored through versioned
 * externalization. Changing the prefix, listing the available prefixes and building a full XPath
 * all depend on the parent element.
 */
package webtool.xml.builder;

import com.ellelia.data.ToolControlDataSourceUser;
import com.ellelia.file.FileUtil;
import com.ellelia.util.IReplaceableConstants;
import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;
import com.ellelia.util.resources.ResourceVisitor;
import com.ellelia.xml.XMLUtil;
import com.ellelia.xml.xpath.XPathBasicNode;

import java.awt.Component;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.IllegalNameException;
import org.jdom.Namespace;

import webtool.util.WebtoolCommonUtil;
import webtool.xml.JDOMUtil;
import webtool.xml.XMLConstants;

/**
 * Representation of XML attribute.
 *
 */
public class XMLAttributeNode extends XMLNode {
	private static final String NL_HAS_NO_PARENT = " has no parent!"; //NON-NLS$

	/**
	 * Used in encoded output to escape quote entities once more: "&quot;" becomes "&amp;quot;".
	 */
	private static final String NL_QUOT                   = "&quot;"; //NON-NLS$
	/**
	 * Replaces NL_QUOT in encoded output, adding one more level of escaping.
	 */
	private static final String NL_AMP_QUOT               = "&amp;quot;"; //NON-NLS$

	/**
	 * Version written by writeExternal; readExternal accepts versions 1 to 3.
	 */
	private static final int VERSION = 3;

	/**
	 * Default constructor. Needed for Externalizable
	 */
	public XMLAttributeNode() {
		// need for Externalizable
	}

	/**
	 * Creates new XMLAttributeNode with specified attribute
	 */
	public XMLAttributeNode(Attribute attribute) {
		super(attribute);
	}

	/**
	 * Returns the wrapped attribute
	 */
	public Attribute getAttribute() {
		// The user object must be an Attribute; it is set by the constructor or by readExternal.
		return (Attribute)getUserObject();
	}

	/**
	 * Returns name (without prefix)
	 */
	@Override
	public String getName() {
		return getAttribute().getName();
	}

	/**
	 * Returns the attribute value, without stubbing parameterized values.
	 */
	@Override
	public String getValue() {
		return getValue(false);
	}

	/**
	 * Returns the attribute value. When <code>stubValues</code> is
	 * <code>true</code> and a parameterized column is defined, it returns
	 * the parameterized text formatted using
	 * <code>WebtoolCommonUtil.makeStubMarker()</code>.
	 */
	public String getValue(boolean stubValues) {
		// Stubbing applies only when both stubValues is true and a value column is set; otherwise
		// the attribute's own text is returned.
		if (stubValues && valueColumnName != null) {
			return WebtoolCommonUtil.makeStubMarker("Parameterized: " + valueColumnName);
		}
		return getAttribute().getValue();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getPrefix() {
		return getAttribute().getNamespacePrefix();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getNamespaceURI() {
		return getAttribute().getNamespaceURI();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setName(String name) throws IllegalNameException {
		getAttribute().setName(name);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setPrefix(String prefix) throws IllegalNameException {
		Namespace ns;
		// STR_NO_PREFIX removes the namespace. Any other prefix is resolved to a URI on the parent
		// element; without a parent the method returns and nothing changes.
		if (StringUtil.equals(prefix, STR_NO_PREFIX)) {
			ns = Namespace.NO_NAMESPACE;
		} else {
			Element parent = getAttribute().getParent();
			String uri = null;
			if (parent == null) {
				return;
			}
			uri = JDOMUtil.getURI(parent, prefix);
			ns = Namespace.getNamespace(prefix, uri);
		}
		getAttribute().setNamespace(ns);
	}

	/**
	 * Sets the attribute value.
	 */
	@Override
	public void setValue(String value) {
		getAttribute().setValue(value);
	}

	/**
	 * Returns full text representation of attribute, for example
	 * att="value"
	 */
	public String toStringFull() {
		return getName() + "=\"" + getValue() + '\"'; //NON-NLS$
	}

	/**
	 * Returns just name of attribute
	 */
	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Returns gui editor of this node
	 */
	@Override
	public Component createControl(ToolControlDataSourceUser toolControl) {
		return new XMLAttributeControl(this, toolControl);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<String> getAvailablePrefixes() {
		XMLElementNode parent = getXMLElementParent();
		if (parent == null) {
			// Without a parent element there are no prefixes to offer, so a warning is logged and
			// null is returned.
			Logger.getLogger().warn(this + NL_HAS_NO_PARENT);
			return null;
		}
		return parent.getAvailablePrefixes();
	}

	/**
	 * Returns <code>true</code> if specified attribute node requires
	 * namespaceURI to be set.
	 */
	private boolean requiresNamespaceURI() {
		// True only when this attribute has a non-empty namespace URI and another attribute on the
		// same parent has the same local name. For example, with a:id and b:id on one element,
		// each must carry its namespace to be told apart in an XPath.
		XMLElementNode eparent = getXMLElementParent();
		if (eparent == null) {
			return false;
		}
		if (!StringUtil.hasContent(getNamespaceURI())) {
			return false;
		}
		String nodeName = getName();
		List<XMLAttributeNode> siblings = eparent.getAttributeNodes();
		for (XMLAttributeNode sibling :siblings) {
			if (sibling.equals(this)) {
				continue;
			}
			if (StringUtil.equals(sibling.getName(), nodeName) ) {
				return true;
			}
		}
		return false;
	}

	@Override
	public XPathBasicNode getXPath() {
		return getXPath(false);
	}

	@Override
	public XPathBasicNode getXPath(boolean addIndicesOnlyWhenNeeded) {
		// Builds the attribute step and adds it as a child of the parent element's path; the
		// returned node is the parent's path, not the step itself.
		XPathBasicNode node = new XPathBasicNode();
		node.setNodeType( XPathBasicNode.NodeType.ATTRIBUTE );
		node.setNamespace( getNamespaceURI() );
		node.setForceNamespace( requiresNamespaceURI() );
		node.setName( getName() );

		XMLElementNode parent = getXMLElementParent();
		if (parent != null) {
			XPathBasicNode parentNode = parent.getXPath( addIndicesOnlyWhenNeeded );
			parentNode.addChild( node );
			return parentNode;
		}
		// Without a parent only the bare attribute step is returned.
		Logger.getLogger().warn("Null parent despite the node not being root!");
		return node;
	}

	@Override
	public XPathBasicNode getGenericXPath() {
		// Same construction as getXPath, but with the parent's generic path and no warning when
		// there is no parent.
		XPathBasicNode node = new XPathBasicNode();
		node.setNodeType( XPathBasicNode.NodeType.ATTRIBUTE );
		node.setNamespace( getNamespaceURI() );
		node.setForceNamespace( requiresNamespaceURI() );
		node.setName( getName() );

		XMLElementNode parent = getXMLElementParent();
		if (parent != null) {
			XPathBasicNode parentNode = parent.getGenericXPath();
			parentNode.addChild( node );
			return parentNode;
		}
		return node;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void serialize(XMLBuilderSerializationContext context, String indent, boolean encoded) {
		// An attribute excluded in this context writes nothing at all.
		if (isExcluded(context)) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		// The leading space separates the attribute from the element name or the previous
		// attribute.
		sb.append(' ');
		// The prefix and colon are written only for a non-empty prefix.
		if (getPrefix().length() > 0) {
			sb.append(getPrefix());
			sb.append(':'); //NON-NLS$
		}
		sb.append(getName(context));
		sb.append("=\""); //NON-NLS$
		String value = getValue(context);
		sb.append(XMLUtil.toAttributeXML(value, true));
		sb.append('\"'); //NON-NLS$
		// In encoded output each "&quot;" in the built text becomes "&amp;quot;"; the literal
		// quote characters around the value are not changed.
		if (encoded) {
			context.getStringBuilder().append(StringUtil.replace(sb.toString(), NL_QUOT, NL_AMP_QUOT));
		} else {
			context.getStringBuilder().append(sb);
		}
	}

	/**
	 * Two xml attribute nodes are equal if they have the same name,
	 * value and namespaces attach to them (if any)
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof XMLAttributeNode)) {
			return false;
		}
		XMLAttributeNode other = (XMLAttributeNode)obj;

		// Nodes are equal only if the superclass also finds them equal and the value, local name
		// and JDOM namespace all match.
		if (!super.equals(other) ||
				!Util.equals(getValue(), other.getValue()) ||
				!Util.equals(getName(), other.getName()) ||
				!Util.equals(getAttribute().getNamespace(), other.getAttribute().getNamespace())) {
			return false;
		}
		return true;
	}

	/**
	 * Needed for Externalizable
	 */
	@Override
	protected void readExternal(SerializationInput in) throws IOException,
		ClassNotFoundException {
		int version = in.readByteVersion();
		// Versions outside 1 to VERSION are rejected before anything else is read.
		if (version > VERSION || version < 1) {
			throw new UnsupportedVersion(version);
		}
		super.readExternal(in);
		String value = ""; //NON-NLS$
		switch (version) {
			// Version 1 reads its strings through FileUtil.readUTF, in the order name then value;
			// a null value becomes empty.
			case 1:
				{
					String name = FileUtil.readUTF(in, "name"); //NON-NLS$
					value = FileUtil.readUTF(in, "value"); //NON-NLS$
					if (value == null) {
						value = ""; //NON-NLS$
					}
					if (in.readBoolean("namespace")) { //NON-NLS$
						String nsPrefix = FileUtil.readUTF(in, "prefix"); //NON-NLS$
						String nsURI = FileUtil.readUTF(in, "uri"); //NON-NLS$
						Namespace ns = Namespace.getNamespace(nsPrefix, nsURI);
						setUserObject(new Attribute(name, value, ns));
					} else {
						setUserObject(new Attribute(name, value));
					}
				}
				break;
			// Version 3 stores the value first, as a long string, and then falls through to the
			// version 2 reading; the version < 3 check stops the value being read a second time.
			case 3:
				value = in.readLongString("value"); //NON-NLS-1$
			case 2:
				{
					String name = in.readUTF("name"); //NON-NLS$
					if (version < 3) {
						value = in.readUTF("value"); //NON-NLS$
					}
					// The namespace flag is followed by prefix and URI only when it is true,
					// matching writeExternal.
					if (in.readBoolean("namespace")) { //NON-NLS$
						String nsPrefix = in.readUTF("prefix"); //NON-NLS$
						String nsURI = in.readUTF("uri"); //NON-NLS$
						Namespace ns = Namespace.getNamespace(nsPrefix, nsURI);
						setUserObject(new Attribute(name, value, ns));
					} else {
						setUserObject(new Attribute(name, value));
					}
				}
				break;
			default:
				throw new UnsupportedVersion(version);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isEncoded() {
		return this.parentIsEncoded();
	}

	@Override
	protected String getEncodedWarnMessage() {
		StringBuilder myString = new StringBuilder();
		myString.append(XMLConstants.get("cannot.extract.attribute.xpath"));
		myString.append(this.getName());
		myString.append(XMLConstants.get("endquote.newline"));
		myString.append(XMLConstants.get("extract.instructions.0.attribute"));
		return myString.toString();
	}

	@Override
	protected String getEncodedWarnTitle() {
		return XMLConstants.get("warning.attribute.xpath");
	}

	@Override
	protected void writeExternal(SerializationOutput out) throws IOException {
		// The write order must match the version 3 reading: version, superclass data, value, name,
		// namespace flag, then prefix and URI.
		out.writeByteVersion(VERSION);
		super.writeExternal(out);
		out.writeLongString(getValue(), "value"); //NON-NLS-1$
		out.writeUTF(getName(), "name"); //NON-NLS$
		Namespace ns = getAttribute().getNamespace();
		// A null namespace and NO_NAMESPACE are both written as a false flag, so both read back as
		// an attribute without a namespace.
		if (ns == null || ns.equals(Namespace.NO_NAMESPACE)) {
			out.writeBoolean(false, "namespace"); //NON-NLS$
		} else {
			out.writeBoolean(true, "namespace"); //NON-NLS$
			out.writeUTF(ns.getPrefix(), "prefix"); //NON-NLS$
			out.writeUTF(ns.getURI(), "uri"); //NON-NLS$
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getXPathBranchingPoint() {
		// Attributes never offer a branching point; this method always returns null.
		return null;
	}

	@Override
	public List<SearchField> getSearchFields() {
		return super.getSearchFields(
				IReplaceableConstants.FORM_XML_ATTRIBUTE_NAME,
				IReplaceableConstants.FORM_XML_ATTRIBUTE_VALUE,
				IReplaceableConstants.FORM_XML_ATTRIBUTE_EXCLUDE);
	}

	public void accept(ResourceVisitor visitor) {
		// Only a value user method, when one is set, is passed to the visitor.
		if (valueUserMethod != null) {
			valueUserMethod.accept(visitor);
		}
	}
}
