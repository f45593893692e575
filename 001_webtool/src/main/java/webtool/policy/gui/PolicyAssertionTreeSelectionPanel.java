/*
 * Shows a policy configuration's assertions as a checkbox tree, grouped either by artifact type or
 * by category according to the sort box, with a label counting all and enabled assertions. Each
 * rebuild makes a fresh tree and model and places the tree in the scroll pane. The mouse and key
 * listeners attached to each new tree toggle, enable or delete the assertion on the selected node.
 * After each change they refresh that node and the counter. Popup and close or save actions are
 * sent to the owning PolicyConfigurationControl.
 */
package webtool.policy.gui;

import com.ellelia.gui.ActiveTree;
import com.ellelia.gui.PopupUtil;
import com.ellelia.swing.TreeUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import webtool.app.WebtoolConstants;
import webtool.policy.PolicyConfiguration;
import webtool.policy.PolicyConfigurationAssertion;
import webtool.policy.PolicyConfigurationFileCreator;

public class PolicyAssertionTreeSelectionPanel extends JPanel {

	private static final String STR_POLICY_CONFIG = WebtoolConstants.get("policy.configuration"); //$NON-NLS-1$
	private static final String STR_ARTIFACT = WebtoolConstants.get("artifact2"); //$NON-NLS-1$
	private static final String STR_SORT_CATEGORY = WebtoolConstants.get("category"); //$NON-NLS-1$
	private static final String STR_SORT_BY = WebtoolConstants.get("sort.by"); //$NON-NLS-1$

	/**
	 * Shared with the owning control. reload() asks it to reload before the tree is rebuilt.
	 */
	private PolicyConfiguration policyConfig;
	private PolicyConfigurationControl control;
	private ActiveTree tree;
	/**
	 * Model of the tree now shown; getTree(TreeNode) replaces it on every rebuild, so refreshNode
	 * always targets the visible tree.
	 */
	private DefaultTreeModel treeModel;

	private JLabel ruleCounterLabel;
	private JComboBox sortBox;
	private JScrollPane scrollPane;
	
	/**
	 * Created once and reused by every rebuilt tree; checkboxClicked reads its checkbox bounds to
	 * hit-test clicks.
	 */
	private PolicyAssertionTreeCellRenderer cellRenderer;
	
	public PolicyAssertionTreeSelectionPanel(PolicyConfiguration policyConfig, PolicyConfigurationControl control) {
		super(new GridBagLayout());
		
		this.policyConfig = policyConfig;
		this.control = control; // the parent
		
		// add components
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets.left = 1;
		constraints.insets.right = 1;
		constraints.insets.top = 1;
		constraints.insets.bottom = 1;
		
		// Header row: config label, counter label, "sort by" label and sort box. Only the counter
		// gets weightx 1, so it absorbs spare width.
		constraints.gridy = 0;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.insets.left = 4;
		JLabel policyConfigLabel = new JLabel(STR_POLICY_CONFIG);
		policyConfigLabel.setIcon(PolicyConfigurationFileCreator.getIcon());
		add(policyConfigLabel, constraints);
		constraints.insets.left = 1;
		constraints.weightx = 1;
		ruleCounterLabel = new JLabel();
		// Needs policyConfig to be set already; the counter is filled in before the label is
		// added.
		refreshRuleCounterLabel();
		add(ruleCounterLabel, constraints);
		constraints.weightx = 0;
		JLabel sortByLabel = new JLabel(STR_SORT_BY);
		add(sortByLabel, constraints);
		
		sortBox = new JComboBox(new String[]{STR_ARTIFACT, STR_SORT_CATEGORY});
		
		// Sizes the combo box to the category label plus two spaces, not to the widest item.
		sortBox.setPrototypeDisplayValue(new StringBuilder(String.valueOf(STR_SORT_CATEGORY)).append("  ").toString()); //$NON-NLS-1$
		sortBox.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Any change of sort selection rebuilds the tree with the new grouping.
				reloadTree();
			}
			
		});
		add(sortBox, constraints);
		
		// the tree part
		constraints.gridy += 1;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.fill = GridBagConstraints.BOTH;

		scrollPane = new JScrollPane();
		
		add(scrollPane, constraints);

		cellRenderer = new PolicyAssertionTreeCellRenderer();
		
		// Must come last: reloadTree reads sortBox, and organize writes into scrollPane and uses
		// cellRenderer, all of which are set up above.
		reload();
	}
	
	public void reload() {
		policyConfig.reload();
		reloadTree();
		refreshRuleCounterLabel();
	}
	
	/**
	 * Rebuilds from the current sort box text without reloading the configuration or the counter.
	 */
	public void reloadTree() {
		organize(sortBox.getSelectedItem().toString());
	}
	
	/**
	 * Sets the selection panel to organize assertions by the given sort type.
	 * @param type Either the artifact or the category sort label shown in the sort box.
	 */
	public void organize(String type) {
		TreeNode root = null;
		// A null type returns at once. A string matching neither label leaves root null, so the
		// tree shown stays as it is.
		if (type==null) return;
		
		if (type.equals(STR_SORT_CATEGORY)) {
			remove(tree);
			root = getTreeByCategory();
		} else if (type.equals(STR_ARTIFACT)) {
			root = getTreeByAssetType();
		}
		
		if (root != null) {
			tree = getTree(root);
			scrollPane.setViewportView(tree);
		}
	}
	
	/**
	 * @return The tree component containing all of the assertions to edit.
	 */
	ActiveTree getTree() {
		return tree;
	}
	
	/**
	 * Builds a single-selection tree over a new model. Row height 0 lets the renderer size each
	 * row. Listeners are attached here, so every rebuilt tree gets its own.
	 */
	private ActiveTree getTree(TreeNode root) {
		treeModel = new DefaultTreeModel(root);
		ActiveTree tree = new ActiveTree(treeModel);
		tree.setCellRenderer(cellRenderer);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setRowHeight(0);
		TreeUtil.expand(tree);
		
		tree.addMouseListener(new MouseAdapter() {

			// Path under the pointer at press time. A release counts as a click only if it lands
			// on the same path.
			TreePath lastPathClicked;
			
			public void mousePressed(MouseEvent e) {
				lastPathClicked = PolicyAssertionTreeSelectionPanel.this.tree.getPathForLocation(e.getX(), e.getY());
			}

			public void mouseReleased(MouseEvent e) {
				TreePath path = PolicyAssertionTreeSelectionPanel.this.tree.getPathForLocation(e.getX(), e.getY());
				// Toggles only for a left-button press and release on the same row whose release
				// is inside the checkbox area. Clicking elsewhere on the row just selects it.
				if (path != null && lastPathClicked != null && path.equals(lastPathClicked) && e.getButton() == MouseEvent.BUTTON1 && checkboxClicked(e, path)) {
					DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) path.getLastPathComponent();
					Object obj = treeNode.getUserObject();
					if (obj instanceof PolicyConfigurationAssertion) {
						PolicyConfigurationAssertion assertion = (PolicyConfigurationAssertion)obj;
						assertion.setEnabled(!assertion.isEnabled());
						refreshNode(treeNode);
						refreshRuleCounterLabel();
					}
				} else if (path == null && e.isPopupTrigger() && control != null) {
					PopupUtil.show(getPopupMenu(), PolicyAssertionTreeSelectionPanel.this.tree, e.getX(), e.getY());
				}
			}
			
			private JPopupMenu getPopupMenu() {
				javax.swing.JPopupMenu menu = new javax.swing.JPopupMenu();		
				javax.swing.JMenuItem aMenuItem = null;
				
				aMenuItem = new JMenuItem(WebtoolConstants.get("close")); //$NON-NLS-1$
				aMenuItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						control.close();
					}});	
				menu.add(aMenuItem);
	
				aMenuItem = new JMenuItem(WebtoolConstants.get("save")); //$NON-NLS-1$
				aMenuItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
				    	control.savePolicyConfiguration();
					}});	
				menu.add(aMenuItem);
				
				aMenuItem = new JMenuItem(WebtoolConstants.get("save.as2")); //$NON-NLS-1$
				aMenuItem.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						control.saveWithFileDialog();
					}});	
				menu.add(aMenuItem);
				
				return menu;
			}
			
			// Hit-tests the renderer's checkbox shifted by the row's bounds and narrowed 2 px on
			// each side. For example, checkbox (0,0,16,16) on a row at (40,20) gives x 42..54 and
			// y 20..36, so (45,25) hits and (41,25) misses.
			private boolean checkboxClicked(MouseEvent e, TreePath path) {
				int X_PADDING = 2;
				Rectangle pathBounds = PolicyAssertionTreeSelectionPanel.this.tree.getPathBounds(path);
				// A null result means the path has no bounds, for example when it is not visible,
				// so it is treated as a miss.
				if (pathBounds != null) {
					Rectangle cbBounds = cellRenderer.getCheckBoxBounds();
					int minX = cbBounds.x + pathBounds.x + X_PADDING;
					int maxX = minX + cbBounds.width - 2 * X_PADDING;
					int minY = cbBounds.y + pathBounds.y;
					int maxY = minY + cbBounds.height;
					if (e.getX() >= minX && e.getX() <= maxX &&
						e.getY() >= minY && e.getY() <= maxY) {
						return true;
					}
				}
				return false;
			}
			
		});

		tree.addKeyListener(new KeyListener() {

			// Acts on the lead selection. Enter always enables the assertion and Space toggles it;
			// any other key changes nothing and skips the refresh.
			public void keyPressed(KeyEvent e) {
				TreePath path = PolicyAssertionTreeSelectionPanel.this.tree.getSelectionModel().getLeadSelectionPath();
				if (path != null) {
					DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) path.getLastPathComponent();
					Object obj = treeNode.getUserObject();
					PolicyConfigurationAssertion assertion;
					if (obj instanceof PolicyConfigurationAssertion) {
						assertion = (PolicyConfigurationAssertion)obj;
					} else {
						return; // not an assertion user object, not interested
					}
					
					boolean toUpdate = true;
					switch (e.getKeyCode()) {
					case KeyEvent.VK_ENTER:
						assertion.setEnabled(true);
						break;
					case KeyEvent.VK_SPACE:
						assertion.setEnabled(!assertion.isEnabled());
						break;
					default:
						toUpdate = false;
					}
					if (toUpdate) {
						refreshNode(treeNode);
						refreshRuleCounterLabel();
					}
				}
			}

			// Delete is handled on release and removes the node only when it is a
			// PolicyAssertionTreeNode and its assertion reports itself removable.
			public void keyReleased(KeyEvent e) {
				TreePath path = PolicyAssertionTreeSelectionPanel.this.tree.getSelectionModel().getLeadSelectionPath();
				if (path != null) {
					DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) path.getLastPathComponent();
					Object obj = treeNode.getUserObject();
					if (!(obj instanceof PolicyConfigurationAssertion)) {
						return; // not an assertion user object, not interested
					}
					
					switch (e.getKeyCode()) {
						case KeyEvent.VK_DELETE:
							if (treeNode instanceof PolicyAssertionTreeNode && ((PolicyConfigurationAssertion)obj).removable()) {
								removeNode((PolicyAssertionTreeNode)treeNode);
							}
					}
					
				}
			}

			public void keyTyped(KeyEvent e) {
			}
			
		});
		
		return tree;
	}
	
	/**
	 * Removes a node from the {@link PolicyConfigurationAssertion} and {@link PolicyConfiguration} and causes
	 * the whole tree to be rebuilt.
	 */
	void removeNode(PolicyAssertionTreeNode theNode) {
		// Clearing the selection before detaching keeps the selection from pointing at a node that
		// is no longer in the tree.
		getTree().clearSelection();
		((DefaultMutableTreeNode)theNode.getParent()).remove(theNode);
		theNode.getAssertion().removeFromPolicyConfiguration();
		// Reloads the configuration, rebuilds the tree in the current grouping and refreshes the
		// counter.
		reload();
	}
	
	private void refreshNode(DefaultMutableTreeNode treeNode) {
		// Tells the model one node's display changed so the tree repaints its checkbox without a
		// rebuild.
		treeModel.nodeChanged(treeNode);
	}
	
	private void refreshRuleCounterLabel() {
		// Formats the total assertion count and the enabled count into one localized string.
		ruleCounterLabel.setText(WebtoolConstants.get("number.of.requirements.compound", //$NON-NLS-1$
				new Integer(policyConfig.numAssertions()), new Integer(policyConfig.numEnabled())));
	}

	/**
	 * Every category gets a node under the root, even one with no assertions, and each assertion
	 * becomes a PolicyAssertionTreeNode under its category.
	 */
	private TreeNode getTreeByCategory() {
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(policyConfig.getName());
		Vector categories = policyConfig.getCategories();
		Iterator catsIt = categories.iterator();
		
		for (; catsIt.hasNext();) {
			String aCategory = (String)catsIt.next();
			DefaultMutableTreeNode aCatNode = new DefaultMutableTreeNode(aCategory);
			Iterator assertionsIt = policyConfig.getAssertionsForCategory(aCategory).iterator();
			for (; assertionsIt.hasNext();) {
				PolicyConfigurationAssertion assertion = (PolicyConfigurationAssertion) assertionsIt.next();
				aCatNode.add(new PolicyAssertionTreeNode(this, assertion));
			}
			rootNode.add(aCatNode);
		}
		return rootNode;
	}
	
	/**
	 * Walks every available artifact type in the order getAvailableArtifacts returns them. Types
	 * with no assertions add no node, as addSubtreeForType skips them.
	 */
	private TreeNode getTreeByAssetType() {
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(policyConfig.getName());
		
		for (Iterator it = PolicyConfigurationAssertion.getAvailableArtifacts().iterator(); it.hasNext();) {
			int assetType = ((Integer)it.next()).intValue();
			addSubtreeForType(rootNode, policyConfig.getAssertionsForAssetType(assetType), PolicyConfigurationAssertion.getArtifactString(assetType));
		}
		
		return rootNode;
	}
	
	private void addSubtreeForType(DefaultMutableTreeNode rootNode, Vector assertions, String type) {
		// An empty vector adds nothing, so the by-artifact tree lists only types that have
		// assertions.
		if (assertions.size() > 0) {
			DefaultMutableTreeNode anAssetNode = new DefaultMutableTreeNode(type);
			Iterator it = assertions.iterator();
			
			for (; it.hasNext();) {
				PolicyConfigurationAssertion assertion = (PolicyConfigurationAssertion) it.next();
				anAssetNode.add(new PolicyAssertionTreeNode(this, assertion));
			}
			
			rootNode.add(anAssetNode);
		}
	}

}
