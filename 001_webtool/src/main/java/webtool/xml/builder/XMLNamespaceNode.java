/*
 * Models one XML namespace declaration as a builder tree node whose user object is an immutable
 * JDOM Namespace holding its prefix and URI. Any edit replaces that Namespace and, if the node has
 * an element parent, passes the old and new namespaces to it. Serialization appends `
 * xmlns[:prefix]="uri"` to the shared builder, and the prefix can come from a data source column.
 * Binary persistence writes a version byte, the superclass state, then the prefix and URI. XPath
 * features are refused, and the prefix and URI are exposed as search fields.
 */
package webtool.xml.builder;

import com.ellelia.data.DataSourceException;
import com.ellelia.data.ToolControlDataSourceUser;
import com.ellelia.file.FileUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.IReplaceableConstants;
import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;
import com.ellelia.xml.xpath.XPathBasicNode;
import com.ellelia.xtest.common.ui.application.UUIApplication;
import com.ellelia.xtest.common.ui.dialogs.DialogSeverity;
import com.ellelia.xtest.common.ui.dialogs.IXMessageDialog;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.IllegalAddException;
import org.jdom.IllegalNameException;
import org.jdom.Namespace;

import webtool.errview.MiscError;
import webtool.xml.XMLConstants;
import webtool.xml.XPathAdder;

public class XMLNamespaceNode extends XMLNode
{
	//NLs
	private static final String NL_XMLNS = "xmlns";

	/**
	 * Shown by toString in place of an empty prefix, which marks the default namespace.
	 */
	private static final String NL_DEFAULT_NAMESPACE = "[Default]";
	private static final String NL_ATTEMPTED_GET_AVAILABLE_PREFIXES_FROM = "attempted to getAvailablePrefixes() from a namespace node";

	//Version
	private static final int VERSION = 1;
	
	// Format for writing to XML:
	private static final String NAMESPACE_PREFIX = " " + NL_XMLNS;

	public XMLNamespaceNode()
	{
		super();
	}

	public XMLNamespaceNode( Namespace namespace )
	{
		super(namespace);
	}

	/**
	 * Every accessor below casts the user object to Namespace. The Namespace constructor, setValue
	 * and readExternal are what put one there.
	 */
	public Namespace getNamespace() { return (Namespace)getUserObject(); }

	public String getName() { return getNamespace().getPrefix(); }

	public String getValue() { return getNamespace().getURI(); }

	public String getNamespaceURI() { return getValue(); }
	
	/**
	 * For example, prefix "foo" with URI "urn:x" gives "foo:urn:x", and the default namespace
	 * gives ":urn:x".
	 */
	public String toStringFull() { return getName() + ":" + getValue(); }

	public String toString()
	{
		String ret = getName();
		if(StringUtil.equals(ret, "")) return NL_DEFAULT_NAMESPACE;
		else return ret;
	}

	public void setValue( String uri ) throws IllegalAddException, IllegalNameException
	{
		// Namespace is immutable, so a new one is built that keeps the current prefix. For
		// example, prefix "a" with uri "urn:b" binds "a" to "urn:b".
		Namespace newNamespace = Namespace.getNamespace(getNamespace().getPrefix(), uri);
		setValue(newNamespace);
	}

	public void setValue( Namespace newNamespace )
		throws IllegalAddException, IllegalNameException
	{
		Namespace oldNamespace = getNamespace();

		// Uses the static equals so that a prefix-only change still counts as a change. If both
		// prefix and URI match, nothing is replaced and the parent is not told.
		if(!equals(oldNamespace, newNamespace))
		{
			XMLElementNode parentNode = getXMLElementParent();

			setUserObject(newNamespace);

			// The parent element gets both namespaces so it can rebind what used the old one. With
			// no element parent, only this node changes.
			if(parentNode != null)
				parentNode.setNamespace(oldNamespace, newNamespace);
		}
	}

	public boolean isEncoded() { return parentIsEncoded(); }

	public void setName( String name ) throws IllegalAddException, IllegalNameException
	{
		// Keeps the URI and swaps the prefix. Namespace.getNamespace can throw
		// IllegalNameException for a prefix that is not a valid name.
		setValue(Namespace.getNamespace(name, getNamespace().getURI()));
	}

	public void setPrefix( String prefix )
	{
		setName(prefix);
	}

	public Component createControl( ToolControlDataSourceUser toolControl )
	{
		return new XMLNamespaceControl(this,toolControl);
	}

	
	public List<String> getAvailablePrefixes()
	{
		//Should never happen!
		AppLogger.firewall(NL_ATTEMPTED_GET_AVAILABLE_PREFIXES_FROM);
		// A namespace node has no prefix list to offer, so this logs through AppLogger.firewall
		// and returns null.
		return null;
	}

	public XPathBasicNode getXPath()
	{
		return getXPath(false);
	}

	public XPathBasicNode getXPath(boolean addIndicies)
	{
		// Namespace declarations get no XPath here, and each XPath getter returns null.
		return null;
	}

	public XPathBasicNode getGenericXPath()
	{
		return null;
	}

	public String getXPathBranchingPoint()
	{
		return null;
	}

	/**
	 * Return true if ns1 equals ns2 and both namespaces have the same prefix.
	 */
	public static boolean equals( Namespace ns1, Namespace ns2 )
	{
		// For example, "a" and "b" both bound to "urn:x" are not equal, because the prefixes
		// differ even though the URIs match.
		if(ns1.equals(ns2) && StringUtil.equals(ns1.getPrefix(), ns2.getPrefix()))
			return true;
		else
			return false;
	}

	/**
	 * Appends the attribute text with a leading space. Prefix "foo" with URI "urn:x" gives `
	 * xmlns:foo="urn:x"`. A null or empty prefix gives ` xmlns="urn:x"`. A URI bound to a data
	 * source column is taken from the current row; otherwise tool variables in the URI are resolved
	 * first.
	 */
	public void serialize(
		XMLBuilderSerializationContext context,
		String ptsIndent,
		boolean useParaTags )
	{		
		StringBuilder sb = context.getStringBuilder();

		// NAMESPACE_PREFIX already carries the leading space that separates this from the previous
		// attribute.
		sb.append(NAMESPACE_PREFIX);
		String prefix = getPrefix(context);
		if (prefix != null && prefix.length() > 0) {
			sb.append(':');
			sb.append(prefix);
		}
		sb.append("=\"");
		sb.append(getValue(context));
		sb.append('"');
	}
	
	private String getPrefix(XMLBuilderSerializationContext context) {
		// Uses a column-driven prefix only when nameMode is 2, a column name is set and the
		// context has a batch context. Otherwise it uses the namespace's own prefix.
		if (nameMode == 2 && nameColumnName != null &&
			context != null && context.getBatchContext() != null) {
			try {
				return context.getBatchContext().getDataSourceValueAsString(nameColumnName);
			} catch (DataSourceException e) {
				// A data source failure is reported to the batch context with the exception's
				// fatal flag. Execution then falls through to the namespace's own prefix.
				context.getBatchContext().report(new MiscError(null, -1, e.getMessage(), null, e.getDetails(), null), e.isFatal());
			}
		}
		return getNamespace().getPrefix();
	}
	
	public String getPrefix() {
		return getNamespace().getPrefix();
	}


	public boolean equals( Object obj )
	{
		// Equal only to another namespace node that passes super.equals and whose Namespace
		// compares equal through Util.equals.
		if( !(obj instanceof XMLNamespaceNode)) return false;
		XMLNamespaceNode other = (XMLNamespaceNode)obj;
		if (super.equals(other)
				&& Util.equals(this.getNamespace(), other.getNamespace()))
		{
			return true;
		}
		return false;
	}

	 protected void readExternal( SerializationInput in )
		throws IOException, ClassNotFoundException
	{
		int version = in.readByteVersion();
		// Only version 1 is accepted. Any other version throws UnsupportedVersion before the
		// superclass state is read.
		if( version > VERSION || version < VERSION )
		{
			throw new UnsupportedVersion( version );
		}
		// Read order must mirror writeExternal: version byte, superclass state, prefix, then uri.
		super.readExternal(in);
		switch( version )
		{
			case 1:
				{
					String prefix = FileUtil.readUTF( in, "prefix" );
					String uri = FileUtil.readUTF( in, "uri" );
					if( prefix == null ) {
						// A null prefix becomes "", so the rebuilt Namespace takes the
						// default-namespace form.
						prefix = "";
					}
					setUserObject( Namespace.getNamespace( prefix, uri ) );
				}
				break;
			default:
				throw new UnsupportedVersion( version );
		}
	}

	 protected void writeExternal( SerializationOutput out )
		throws IOException
	{
		// readExternal reads these back in this exact order, so both methods must change together.
		out.writeByteVersion( VERSION );
		super.writeExternal(out);
		Namespace ns = getNamespace();
		FileUtil.writeUTF( out, ns.getPrefix(), "prefix" );
		FileUtil.writeUTF( out, ns.getURI(), "uri" );
	}

	 public void addXPath( XPathAdder adder, boolean coverAllOccurrences )
	{
		// Extracting an XPath from a namespace is not supported, so the only effect is a warning
		// dialog.
		displayAttemptToExtractNamespaceXPathWarn();
	}

	private void displayAttemptToExtractNamespaceXPathWarn()
   	{
   		String msg = null;
   		// The message text differs when the parent element is encoded.
   		if(isEncoded())
		{
			msg = XMLConstants.get("cannot.extract.namespace.xpath.encoded");
		}
		else
		{
			msg = XMLConstants.get("cannot.extract.namespace.xpath");
		}
		IXMessageDialog dialog = UUIApplication.get().getXDialogsFactory().createMessageDialog();
		dialog.setTitle(XMLConstants.get("warn.extract.namespace.title"));
		// The prefix goes between the chosen lead-in text and the closing text, followed by the
		// general warning.
		dialog.setMessage(msg + getName() + XMLConstants.get("endquote.newline") + XMLConstants.get("warn.extract.namespace"));
		dialog.setAsync(false);
		dialog.setSeverity(DialogSeverity.Warning);
		dialog.open();
	}
	 
	 public boolean getAttackDefaultValue()
	{
		// Namespace nodes return false here.
		return false;
	}

	public List<SearchField> getSearchFields() {
		// Both fields read and write through this node. Edits therefore go through setName and
		// setValue, which rebuild the Namespace and notify the parent element.
		List<SearchField> fields = new ArrayList<SearchField>();
		
		fields.add(new SearchField(
			IReplaceableConstants.FORM_XML, IReplaceableConstants.FORM_XML_NAMESPACE_PREFIX) {
			public String getValue() {
				return XMLNamespaceNode.this.getName();
			}
			public void setValue(String value) {
				XMLNamespaceNode.this.setName(value);
			}
		});
		
		fields.add(new SearchField(
				IReplaceableConstants.FORM_XML, IReplaceableConstants.FORM_XML_NAMESPACE_URI) {
				public String getValue() {
					return XMLNamespaceNode.this.getValue();
				}
				public void setValue(String value) {
					XMLNamespaceNode.this.setValue(value);
				}
		});
		
		return fields;
	}
}
