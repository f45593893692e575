/*
 * A Swing tree model whose root is an XML element node. It adds typed root access, creates the
 * tree control, compares models by their roots, and passes visitors to the root element.
 */
package webtool.xml.builder;

import com.ellelia.util.Util;
import com.ellelia.util.resources.ResourceVisitor;

import javax.swing.tree.DefaultTreeModel;

public class XMLTreeModel extends DefaultTreeModel
{
	public XMLTreeModel( XMLNode rootTreeNode )
	{
		super( rootTreeNode );
	}

	public XMLElementNode getRootXMLNode()
	{
		// Casts without checking, so the root must be an XMLElementNode.
		return (XMLElementNode)super.getRoot();
	}

	XMLTreeControl createControl( XMLBuilderControl builderControl, int selectionMode )
	{
		return new XMLTreeControl( this, builderControl, selectionMode );
	}

	/**
	 * Two models are equal when their roots are equal, compared with Util.equals.
	 */
	public boolean equals( Object obj )
	{
		if(!( obj instanceof XMLTreeModel )) return false;
		XMLTreeModel other = (XMLTreeModel)obj;
		return( Util.equals( getRoot(), other.getRoot() ));
	}
	
	/*!
	 * \brief Method passes a ResourceVisitor to the root XML element,
	 * if there is one.
 	*/
	public void accept( ResourceVisitor visitor )
	{
		// With no root, the visitor is not called at all.
		if ( root != null ){
			((XMLElementNode)root).accept( visitor );
		}
	}
}
