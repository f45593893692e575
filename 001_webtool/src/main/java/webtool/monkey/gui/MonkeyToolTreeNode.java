/*
 * Tree node for one tool in the monkey tools panel; its right-click menu depends on where the node
 * sits and whether it is marked custom. Only top-level tools, whose parent is the panel root, get
 * the show-pages and clear-pages actions. Both call pagesForTool with the tool's name, using false
 * to show and true to clear. Custom tools also get a configure action. A node whose user object is
 * not a Tool gets an empty menu.
 */
package webtool.monkey.gui;

import com.ellelia.gui.OutputMutableTreeNode;
import com.ellelia.gui.ToolTreePanel;
import com.ellelia.tool.Tool;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import webtool.app.WebtoolConstants;

class MonkeyToolTreeNode
	extends OutputMutableTreeNode
{
	private static final String STR_SHOW_PAGES = WebtoolConstants.get("show.pages");
	private static final String STR_CLEAR_PAGES = WebtoolConstants.get("clear.pages");
	private static final String STR_CONFIGURE = WebtoolConstants.get("configure");

	/**
	 * Set by setCustom; when true, the popup adds the configure entry.
	 */
	boolean customTool = false;
	final int CHECKBOX_WIDTH = 16;

	MonkeyToolTreeNode(Object source, ToolTreePanel panel, String id)
	{
		super(source, panel, id);
	}

	MonkeyToolTreeNode(Object source, ToolTreePanel panel, Component c, String id)
	{
		super(source, panel, c, id);
	}

	public boolean isCustom()
	{
		return customTool;
	}

	public void setCustom(boolean b)
	{
		customTool = b;
	}
	
	protected JPopupMenu getPopupMenu() {
		JPopupMenu menu = new JPopupMenu();
		Object o = getUserObject();
		if (!(o instanceof Tool)) {
			return menu;
		}
		final Tool tool = (Tool)o;
		// The owning tree panel must be a MonkeyToolsPanel, otherwise this cast fails.
		final MonkeyToolsPanel panel = (MonkeyToolsPanel)treePanel;
	    if (getParent() == panel.getRoot()) {
			JMenuItem item = new JMenuItem(STR_SHOW_PAGES);
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) { panel.pagesForTool(tool.toString(), false); }
			});
			menu.add(item);
			item = new JMenuItem(STR_CLEAR_PAGES);
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) { panel.pagesForTool(tool.toString(), true); }
			});
			menu.add(item);
	    }
	    if (customTool) {
	    	menu.addSeparator();
			JMenuItem item = new JMenuItem(STR_CONFIGURE);
			item.addActionListener(new ActionListener() {
				// Passes this node as well as the tool so the panel knows which node is being
				// configured.
				public void actionPerformed(ActionEvent e) { panel.configure(tool, MonkeyToolTreeNode.this); }
			});
			menu.add(item);
	    }
		return menu;
	}
}
