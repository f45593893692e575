/*
 * Puts a tree built over the given node into a panel and answers selection queries from it. It
 * builds a popup menu whose items expand or collapse the whole tree under a node limit, or ask the
 * owning parent panel to reset its settings. State changes and resets are passed on to that parent
 * panel, so the parent must be set before any of these are used.
 */
package webtool.test.grs;

import com.ellelia.swing.TreeUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

import webtool.app.WebtoolConstants;

/**
 * This is the Panel with a GRTTree in it.
 */
public class GRTTreePanel extends JPanel {

	private GRTTree tree;
	private GRTTreeNode treeNode;
	private GRTPanel parentPanel;
	
	private final static String STR_EXPAND_ALL = WebtoolConstants.get("expand.all");
	private final static String STR_COLLAPSE_ALL = WebtoolConstants.get("collapse.all");
	private final static String STR_RESET_PR_SETTINGS = WebtoolConstants.get("grs.reset.pr.settings");
	private final static int MAX_NODES_TO_EXPAND = 500;
	
	public GRTTreePanel(GRTTreeNode node, GRTPanel parentPanel) {
		super(new BorderLayout());
		
		treeNode = node;
		this.parentPanel = parentPanel;
		
		GRTTreeModel model = new GRTTreeModel(node);
		// The tree is given this panel as a constructor argument; the model is rooted at the given
		// node, not at its root.
		tree = new GRTTree(model, this);

		// With BorderLayout, add without a constraint places the tree in the center, so it fills
		// the panel.
		add(tree);
		
	}
	
	public GRTTree getTree() {		
		return tree;
	}
	
	/**
	 * Returns the GRTTreeNode that the user currently has
	 * selected.
	 * @return the Selected Node.
	 */
	public GRTTreeNode getSelectedNode() {
		
		GRTTreeNode selectedNode = null;

		// JTree returns null when nothing is selected, and the method then returns null.
		TreePath tp = tree.getSelectionPath();
		
		if (tp != null) {
		
			// The last component of the selection path is the selected node itself; the cast
			// assumes the model holds only GRTTreeNode objects.
			selectedNode = (GRTTreeNode)tp.getLastPathComponent();
	
		}

		return selectedNode;
	  
	}
	
	/**
	 * Notifies the tree panel that the tree's state has changed.
	 */
	public void stateChanged() {
		
		parentPanel.update();
		
	}
	
	public GRTTreeNode getLastSelectedNode() {
		
		return tree.getLastSelectedNode();
		
	}
	
	/**
	 * Returns the popup menu for this panel.
	 * @return the popup menu
	 */
	protected JPopupMenu getPopupMenu() {
		
    	// A fresh menu with fresh items and listeners is built on every call, so nothing is shared
    	// between popups.
    	JPopupMenu menu = new JPopupMenu();
    	
    	menu.add(getExpandItem());
    	
    	menu.add(getCollapseItem());
    	
    	menu.addSeparator();
    	
    	menu.add(getResetItem());
    	
    	return menu;
    	
    }
    
    private JMenuItem getExpandItem() {
    	
		JMenuItem item = new JMenuItem(STR_EXPAND_ALL);
		item.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent event) {

				// The node limit is passed to the expand helper so that large trees are not opened
				// without bound.
				TreeUtil.expand(tree, MAX_NODES_TO_EXPAND);
				
			}
			
		});
	
		return item;

	}
	
	private JMenuItem getCollapseItem() {

		JMenuItem item = new JMenuItem(STR_COLLAPSE_ALL);
		item.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {

				// The same limit constant is used for collapsing.
				TreeUtil.collapse(tree, MAX_NODES_TO_EXPAND);

			}

		});

		return item;

	}
	
	private JMenuItem getResetItem() {

		JMenuItem item = new JMenuItem(STR_RESET_PR_SETTINGS);
		item.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {

				parentPanel.resetPRSettings();

			}

		});

		return item;

	}
	
	public GRTTreeNode getRootNode() {
		
		// This walks up from the constructor's node, so it can differ from that node when the node
		// is not a root.
		return (GRTTreeNode)treeNode.getRoot();
		
	}
	
	/**
	 * JPanel does not pass setEnabled to its children, so the tree is enabled or disabled
	 * explicitly here.
	 */
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		tree.setEnabled(enable);
	}

}
