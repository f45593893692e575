/*
 * A clipboard wrapper for an XML tree node. It advertises one data flavor tied to this class and
 * stores or restores the node through XMLNode's serialization.
 */
package webtool.xml.builder;

import com.ellelia.util.ClipboardItem;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;

public class XMLNodeClipboardItem extends ClipboardItem
{
	private static final String NL_PARA_SOFT_XML_NODE = "ParaSoft XML Node";

	/**
	 * With a null node the contents stay unset until readExternal fills them.
	 */
	public XMLNodeClipboardItem()
	{
		this(null);
	}

	public XMLNodeClipboardItem( XMLNode node )
	{
		if( node != null ) {
			contents = node;
		}
		fillFlavors();
	}

	protected void fillFlavors()
	{
		flavors = new DataFlavor[] {
			new DataFlavor(XMLNodeClipboardItem.class, NL_PARA_SOFT_XML_NODE)
		};
	}

	public void readExternal( SerializationInput in )
		throws IOException, ClassNotFoundException
	{
		// The clipboard contents are replaced with a node read from the stream. writeExternal must
		// have written it with writeOn.
		contents = XMLNode.readFrom( in, null );
	}

	public void writeExternal( SerializationOutput out )
		throws IOException
	{
		XMLNode node = (XMLNode)contents;
		node.writeOn( out );
	}
}
