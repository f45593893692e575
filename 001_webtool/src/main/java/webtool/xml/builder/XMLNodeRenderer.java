/*
 * Draws XML tree nodes in a JTree. The icon is chosen by node type. Element nodes are italic when
 * their encode-children mode is 2, and shown greyed when the tool control ignores their diff
 * XPath. Data-source-excluded nodes are grey, and every cell has a transparent, non-opaque
 * background.
 */
package webtool.xml.builder;

import com.ellelia.gui.ImageUtil;
import com.ellelia.resource.ImageResource;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import webtool.xml.IgnoredXPathManager;

public class XMLNodeRenderer extends DefaultTreeCellRenderer
{
	//NLs
	private static final String NL_DEFAULT = "Default";

	private static final ImageResource images = ImageUtil.getImageResource();
	private static final String NL_ELEMENT_ICON = "xml-element";
	private static final String NL_ELEMENT_ICON_IGNORED = "xml-element-foggy";
	private static final String NL_ATTRIBUTE_ICON = "xml-attribute";
	/**
	 * Alpha 0 makes the background fully transparent.
	 */
	private static final Color transparentColor = new Color(0,0,0,0);
	private static final String NL_NAMESPACE_ICON = "xml-namespace";

	private static final Icon ELEMENT_ICON = ImageUtil.getIcon(images,NL_ELEMENT_ICON);
	private static final Icon ELEMENT_ICON_IGNORED = ImageUtil.getIcon(images,NL_ELEMENT_ICON_IGNORED);
	private static final Icon ATTRIBUTE_ICON = ImageUtil.getIcon(images, NL_ATTRIBUTE_ICON);
	private static final Icon NAMESPACE_ICON = ImageUtil.getIcon(images, NL_NAMESPACE_ICON);

	
	private XMLBuilderControl xmlBuilderControl;
	
	public XMLNodeRenderer(XMLBuilderControl xmlBuilderControl) {
		this.xmlBuilderControl = xmlBuilderControl;
	}
	
	public Component getTreeCellRendererComponent(
			JTree tree,
			Object value,
			boolean sel,
			boolean expanded,
			boolean leaf,
			int row,
			boolean hasFocus)
	{
		// The default renderer sets the text, selection colours and base font first. The
		// type-specific changes below override these.
		super.getTreeCellRendererComponent(tree, value,sel,expanded,leaf,row, hasFocus);
		
		if (value instanceof XMLElementNode)
		{
			XMLElementNode node = (XMLElementNode)value;
			
			if (node.getEncodeChildren() == 2)
			{
				// The font keeps the current size and changes only the style, so rows stay the
				// same height.
				this.setFont(new Font(NL_DEFAULT,Font.ITALIC,getFont().getSize()));
			}
			else
			{
				this.setFont(new Font(NL_DEFAULT,Font.PLAIN,getFont().getSize()));
			}
			if (isIgnored(node, tree))
			{
				this.setIcon(ELEMENT_ICON_IGNORED);
				this.setForeground(Color.lightGray);
			}
			else
			{
				this.setIcon(ELEMENT_ICON);
			}
		}
		else if (value instanceof XMLAttributeNode)
		{
			this.setIcon(ATTRIBUTE_ICON);
		}
		else if (value instanceof XMLNamespaceNode)
		{
			this.setIcon(NAMESPACE_ICON);
		}
		
		// The exclusion check runs after the element styling, so an excluded element turns gray
		// even if the ignore check already made it light gray. Any tree value that is not an
		// XMLNode would fail this cast.
		if (((XMLNode)value).getExcludeUsingDS(true))
		{
			setForeground(Color.gray);
		}
		// Without this, the default renderer's background colour would paint behind each cell.
		setBackground(transparentColor);
		setOpaque(false);
		return this;
	}

	/**
	 * An element counts as ignored only when there is a builder control whose tool control is an
	 * IgnoredXPathManager. The check uses the string form of the node's diff-ignore XPath.
	 */
	private boolean isIgnored(XMLElementNode node, JTree tree) {
		if (xmlBuilderControl != null) {
			Object toolControl = xmlBuilderControl.getToolControl();
			if (toolControl instanceof IgnoredXPathManager) {
				IgnoredXPathManager ignoreManager = (IgnoredXPathManager)toolControl;
				String xpath = node.getDiffIgnoreXPath().toString();
				return ignoreManager.isIgnored(xpath);
			}
		}
		return false;
	}
}
